/*
 * Asks the channel SDK for the server state, then opens AppActivity. On success the integer state
 * field of the JSON reply goes in as the cp_state extra, which BaseAppActivity reads in
 * paramsInit. On failure a toast is shown only when the network is not allowed, and AppActivity
 * opens without the extra.
 */
package com.brinefen.zhetian;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.brinefen.sdk.IFlashCallback;
import com.norretia.juhesdk.sdk.JuheSDK;
import com.norretia.juhesdk.web.WebResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends BaseLaunchActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("zwjzwj", "LaunchActivity onCreate");
        super.onCreate(savedInstanceState);
    }

    // 查询服务器状态后进入游戏界面
    @Override
    protected void sdkprepare()
    {
        Log.i("zwjzwj", "JuheSDK getServerState");
        JuheSDK.getServerState(this,new IFlashCallback() {
            @Override
            public void onSuccess(String content) {
                int cp_state = 0;
                try {
                    JSONObject json = new JSONObject(content);
                    // A reply that is not JSON or has no integer state leaves cp_state at 0, and
                    // the game still starts.
                    cp_state = json.getInt("state");
                    Log.i("zwjzwj", "LaunchActivity YoFiSDK getServerState"+cp_state);
                } catch(JSONException e) {
                    e.printStackTrace();
                }

                Bundle bundle = new Bundle();
                bundle.putInt("cp_state", cp_state);
                Intent intent = new Intent(LaunchActivity.this, AppActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // finish removes the launch screen, so back does not return to it.
                finish();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if(errorCode == WebResult.NETWORK_NOT_ALLOWED.code) {
                    Toast.makeText(LaunchActivity.this, "网络没打开", Toast.LENGTH_SHORT).show();
                }
                // the game goes on with the default state, as it does when the answer carries none
                changeActivity();
            }
        });
    }
}
