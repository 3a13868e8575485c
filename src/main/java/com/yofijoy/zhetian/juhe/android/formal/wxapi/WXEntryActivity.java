/*
 * Takes the WeChat SDK's answer to a login request and turns a successful auth response into an
 * in-app broadcast. The activity only hands its launching intent to the WeChat API and closes, so
 * it never shows any UI of its own.
 */
package com.yofijoy.zhetian.juhe.android.formal.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers the login request here; the code goes to YouFeiWebViewActivity as the
 * WECHAT_BROADCAST broadcast with extra "code".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id is looked up by resource name at run time. A build without a WECHAT_APPID
        // string resource gets id 0 here, and getString then throws.
        String appId = getString(getResources().getIdentifier("WECHAT_APPID", "string", getPackageName()));
        WXAPIFactory.createWXAPI(this, appId, false).handleIntent(getIntent(), this);
        // The activity finishes straight after handing the intent over.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("WXEntryActivity", "onResp type=" + resp.getType() + " errCode=" + resp.errCode);
        // Cancelled or denied logins, and responses that are not auth responses, are only logged.
        // Nothing is broadcast for them.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent("WECHAT_BROADCAST");
            // Setting the package limits delivery to receivers inside this app.
            intent.setPackage(getPackageName());
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
            sendBroadcast(intent);
        }
    }
}
