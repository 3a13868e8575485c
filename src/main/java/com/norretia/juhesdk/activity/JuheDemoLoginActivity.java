/*
 * Shows a demo account-login screen. It takes the channel id from the launching Intent and
 * pre-fills both fields. On the login button it validates the input, packs it into a JSON string
 * and sends it through LittleApiImp.juheLogin with the app id and channel from ConfigManager. The
 * asynchronous callback reshapes the server reply into a result object for the static
 * loginSuccessCallBack, which each response path calls, so it must be assigned before a reply can
 * arrive. Cancel just closes the screen.
 */
package com.norretia.juhesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norretia.juhesdk.interfaces.JuheDemoOnLoginSuccess;
import com.norretia.juhesdk.middle.common.JUHE_RESULT;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.norretia.juhesdk.middle.manager.LittleApiImp;
import com.brinefen.sdk.notchlib.NotchScreenManager;
import com.brinefen.sdk.web.WebAPICallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆demo页
 * <p/>
 * 接入平台的登陆页
 */
public class JuheDemoLoginActivity extends Activity {

    /**
     * Stays null when the Intent has no "channelId" extra; putting that null into the result
     * JSONObject then leaves the "channelId" key out.
     */
    private String channelId;//页面跳转进来的时候会附带当前的渠道标示
    /**
     * Static, so the caller sets it before starting this activity and every instance reports to
     * the same listener; it must be non-null by the time a login reply arrives.
     */
    public static JuheDemoOnLoginSuccess loginSuccessCallBack = null; //登录结果回调

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are resolved by name at runtime, so the host app's resources must
        // define "juhe_login" and the ids used below under exactly these names.
        setContentView(getResources().getIdentifier("juhe_login", "layout", getPackageName()));  //加载示例的布局
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        //获取跳转时附带的渠道Id
        Intent intent = getIntent();
        if (intent != null) {
            String extraChannelId = intent.getStringExtra("channelId");
            if (extraChannelId != null) {
                channelId = extraChannelId;
            }
        }

        final TextView loginNameEditText = findViewById(getResources().getIdentifier("login_name_editText", "id", getPackageName()));
        final TextView passwordEditText = findViewById(getResources().getIdentifier("password_editText", "id", getPackageName()));

        loginNameEditText.setText("demotest");  //测试账号方便登录
        passwordEditText.setText("demotest");  //测试密码

        //登陆按钮
        Button loginActionBtn = findViewById(getResources().getIdentifier("login_action_btn", "id", getPackageName()));
        loginActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed first, so input of only spaces counts as empty and is rejected below
                // with a toast, without any request being sent.
                final String loginName = loginNameEditText.getText().toString().trim();
                final String password = passwordEditText.getText().toString().trim();

                if (loginName.length() == 0) {
                    Toast.makeText(JuheDemoLoginActivity.this, "请输入账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (password.length() == 0) {
                    Toast.makeText(JuheDemoLoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // This catch covers only building the request body; errors while reading the reply
                // are handled inside the callback.
                try {
                    JSONObject para = new JSONObject();
                    para.put("loginName", loginName);
                    para.put("password", password);
                    final String loginPara = para.toString();
                    // App id and channel are read from ConfigManager on each click rather than
                    // cached, so configuration changes made before the click apply to the request.
                    int appId = ConfigManager.instance().getAppId();
                    Log.d("DefaultImp", "============Login Start==============");
                    LittleApiImp.juheLogin(appId, ConfigManager.instance().getJuheChannel(),
                            loginPara, null, null, new WebAPICallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    Log.d("DefaultImp", "============Login Success==============" + response.toString());

                                    JSONObject jsonObject_Cp = new JSONObject();
                                    try {
                                        // A missing "code", "msg" or "data" field throws here and
                                        // lands in the catch below, which shows a toast and fails
                                        // the login.
                                        int responseCode = response.getInt("code");
                                        String responseMsg = response.getString("msg");
                                        //登录接口返回成功
                                        if (responseCode == 0) {
                                            // Only "token" is optional in data: if it is absent,
                                            // accessToken is an empty string, while a missing
                                            // channelUserName or channelUserId throws into the
                                            // catch below.
                                            JSONObject jsonObject = response.getJSONObject("data");
                                            String token = "";
                                            if (jsonObject.has("token")) {
                                                token = jsonObject.getString("token");
                                            }
                                            jsonObject_Cp.put("userName", jsonObject.getString("channelUserName"));    //渠道的userName
                                            jsonObject_Cp.put("userId", jsonObject.getString("channelUserId"));    //渠道的userId
                                            jsonObject_Cp.put("accessToken", token);   //渠道的accessToken

                                            // The success result always carries code 0 and passes
                                            // the server msg through; for example data
                                            // {"channelUserName":"a","channelUserId":"7"} yields
                                            // userName "a", userId "7", accessToken "", code 0.
                                            jsonObject_Cp.put("code", 0);
                                            jsonObject_Cp.put("msg", responseMsg);
                                            jsonObject_Cp.put("channelId", channelId);
                                            (JuheDemoLoginActivity.loginSuccessCallBack).onLoginSuccess(jsonObject_Cp);
                                            // The screen closes only on success; a non-zero code,
                                            // a parse error or a network failure keeps it open so
                                            // the user can try again.
                                            finish();
                                        } else {

                                            (JuheDemoLoginActivity.loginSuccessCallBack).onLoginFailed(JUHE_RESULT.SERVER_ERROR.code, responseMsg);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A reply that cannot be read is reported with
                                        // SERVER_ERROR, the same code as a non-zero server code,
                                        // and is also shown to the user.
                                        Toast.makeText(JuheDemoLoginActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
                                        (JuheDemoLoginActivity.loginSuccessCallBack).onLoginFailed(JUHE_RESULT.SERVER_ERROR.code, "发生错误");
                                    }

                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    // A transport failure maps to NETWORK_ERROR, which separates
                                    // it from replies that arrived but were rejected or
                                    // unreadable.
                                    Log.v("DefaultImp", msg);
                                    Log.d("DefaultImp:", "============Login Fail=============");
                                    (JuheDemoLoginActivity.loginSuccessCallBack).onLoginFailed(JUHE_RESULT.NETWORK_ERROR.code, msg);
                                }

                            });
                } catch (JSONException e) {
                    // Reached only if building the request JSON fails; no request is sent and the
                    // callback is not told.
                    e.printStackTrace();
                }
            }
        });

        //取消登陆
        Button logCancelBtn = findViewById(getResources().getIdentifier("cancel_action_btn", "id", getPackageName()));
        logCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing here does not call loginSuccessCallBack, so the caller gets no failure
                // notice for a cancelled login.
                finish();
            }
        });

    }
}
