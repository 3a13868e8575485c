/*
 * Always reports permissions as satisfied, so the splash flow continues without any permission
 * request.
 */
package com.norretia.juhesdk.app.channel;

import android.app.Activity;

import com.norretia.juhesdk.interfaces.IAppApi;

/**
 * 渠道1（YoFi）：闪屏无需额外权限
 */
public class YoFiApp implements IAppApi {

    @Override
    public boolean checkedPermission(Activity activity) {
        return true;
    }
}
