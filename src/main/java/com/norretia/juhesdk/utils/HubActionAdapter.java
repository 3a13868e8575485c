package com.norretia.juhesdk.utils;

import com.netease.yofun.external.HubAction;

/**
 * 网易 yofun 渠道（19）闪屏/退出事件的空实现，按需覆盖。
 */
public class HubActionAdapter implements HubAction {

    // 闪屏结束
    @Override
    public void onSplash() {
    }

    // 退出事件，realQuit: true-执行退出，false-不执行退出
    @Override
    public void onQuit(boolean realQuit) {
    }
}
