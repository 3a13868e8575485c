/*
 * Builds the screen for either container activity from its bundle, with one overload per activity
 * class so each activity can pass itself as its own type.
 */
package com.brinefen.sdk.interfaces;

import android.os.Bundle;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.VerticalContainerActivity;

/**
 * Picks the view for a container activity from the FUNCTION_CODE in the bundle.
 */
public interface IViewBuilder {

    IContainerView create(ContainerActivity containerActivity, Bundle bundle);

    IContainerView create(VerticalContainerActivity containerActivity, Bundle bundle);
}
