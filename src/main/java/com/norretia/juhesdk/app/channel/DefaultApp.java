/*
 * Always reports permissions as satisfied, so the splash flow continues without any permission
 * request.
 */
package com.norretia.juhesdk.app.channel;

import android.app.Activity;

import com.norretia.juhesdk.interfaces.IAppApi;

/**
 * 打底渠道：无需额外权限
 */
public class DefaultApp implements IAppApi {

    @Override
    public boolean checkedPermission(Activity activity) {
        return true;
    }
}
