package com.norretia.juhesdk.interfaces;

import android.app.Activity;

/**
 * 渠道应用级接口
 */
public interface IAppApi {

    /**
     * @return true 权限已满足，闪屏继续；false 已发起权限申请（请求码 JuheSplashActivity.REQUEST_PERMISSION_CODE）
     */
    boolean checkedPermission(Activity activity);
}
