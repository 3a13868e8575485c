/*
 * Picks the content view a container activity shows, using the FUNCTION_CODE int from the
 * launching Bundle. There is one overload per activity type, and Java chooses between them by the
 * declared type of the activity argument, so a code produces a view only through the overload that
 * lists it. Any unlisted code returns null, including the 0 that getInt gives when the key is
 * absent, and the caller must handle that null.
 */
package com.brinefen.sdk.imp.middle;

import android.os.Bundle;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.view.ChatView;
import com.brinefen.sdk.imp.middle.view.CheckUpdateView;
import com.brinefen.sdk.imp.middle.view.NewContactView;
import com.brinefen.sdk.imp.middle.view.PayView;
import com.brinefen.sdk.imp.middle.view.PopView;
import com.brinefen.sdk.imp.middle.view.ServiceAppraiseView;
import com.brinefen.sdk.imp.middle.view.TapTapCheckUpdateView;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.interfaces.IViewBuilder;

/**
 * 创建View的时候可以让Container Activity和View对应起来
 */
public class YoFiViewBuilder implements IViewBuilder {
    @Override
    public IContainerView create(ContainerActivity containerActivity, Bundle bundle) {
        IContainerView view = null;
        int functionCode = bundle.getInt(Constants.FUNCTION_CODE);
        switch (functionCode) {
            // For example, a bundle with FUNCTION_CODE 3 (FUNC_CODE_PAY) gets a PayView, while 17
            // and 18 give the two update views.
            case Constants.FUNC_CODE_PAY:
                view = new PayView(containerActivity, bundle);
                break;
            case Constants.FUNC_CODE_CHECK_UPDATE:
                view = new CheckUpdateView(containerActivity, bundle);
                break;
            case Constants.FUNC_CODE_TAPTAP_CHECK_UPDATE:
                view = new TapTapCheckUpdateView(containerActivity, bundle);
                break;
        }
        return view;
    }

    @Override
    public IContainerView create(VerticalContainerActivity containerActivity, Bundle bundle) {
        IContainerView view = null;
        int functionCode = bundle.getInt(Constants.FUNCTION_CODE);
        switch (functionCode) {
            // Codes 20, 21, 22 and 19 are served only here, so a ContainerActivity asking for them
            // gets null.
            case Constants.FUNC_CODE_CHAT:
                view = new ChatView(containerActivity, bundle);
                break;
            case Constants.FUNC_CODE_POP:
                view = new PopView(containerActivity, bundle);
                break;
            case Constants.FUNC_CODE_SERVICE:
                view = new ServiceAppraiseView(containerActivity, bundle);
                break;
            case Constants.FUNC_CODE_NEW_CONTACT:
                view = new NewContactView(containerActivity, bundle);
                break;
        }
        return view;
    }
}
