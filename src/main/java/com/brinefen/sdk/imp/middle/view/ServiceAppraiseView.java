/*
 * Collects feedback on a support conversation. One radio group sets score to 1–3 and another sets
 * isOk to 1 for yes or 0 for no, and a text field holds an optional comment. Commit sends these,
 * with the SDK access token and the bundle's createTime, through LittleApiImp.evaluateChat. The
 * starting values score = 0 and isOk = 3 mean "not chosen yet", and setClick enables commit only
 * once both have been set. On server code 0 a ServiceDialog is shown, and its cancel returns
 * result 101 to the caller and finishes.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.dialog.ServiceDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.WebAPICallback;

import java.util.List;

import org.json.JSONObject;

public class ServiceAppraiseView implements IContainerView {

    Activity activity;
    String closeTime;
    /**
     * 3 means the yes/no question has not been answered yet; the listener only ever assigns 1 or
     * 0.
     */
    int isOk = 3;
    /**
     * 0 means no rating has been picked yet; the listener only ever assigns 1, 2 or 3.
     */
    int score = 0;

    Button btn_commit;

    EditText et_content;

    public ServiceAppraiseView(final VerticalContainerActivity activity, final Bundle bundle) {
        this.activity = activity;
        // getLong returns 0 when the key is missing, so an absent createTime is sent as the string
        // "0".
        closeTime = String.valueOf(bundle.getLong("createTime"));
        activity.setContentView(activity.getResources().getIdentifier("serciveappraise", "layout", activity.getPackageName()));
        activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        btn_commit = activity.findViewById(
                activity.getResources().getIdentifier("btn_commit",
                        "id", activity.getPackageName()));
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluateChat();
            }
        });
        et_content = activity.findViewById(
                activity.getResources().getIdentifier("et_content",
                        "id", activity.getPackageName()));

        RadioGroup rg_rating = activity.findViewById(activity.getResources().
                getIdentifier("radioGroup", "id", activity.getPackageName()));
        final RadioButton radio_1 = activity.findViewById(activity.getResources().
                getIdentifier("radio_1", "id", activity.getPackageName()));
        final RadioButton radio_2 = activity.findViewById(activity.getResources().
                getIdentifier("radio_2", "id", activity.getPackageName()));
        final RadioButton radio_3 = activity.findViewById(activity.getResources().
                getIdentifier("radio_3", "id", activity.getPackageName()));
        rg_rating.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked ID is matched against the three buttons. An ID matching none of
                // them, such as -1 after the group is cleared, leaves score unchanged.
                if (checkedId == radio_1.getId()) {
                    score = 1;
                } else if (checkedId == radio_2.getId()) {
                    score = 2;
                } else if (checkedId == radio_3.getId()) {
                    score = 3;
                }
                setClick();
            }
        });
        RadioGroup rg_isService = activity.findViewById(activity.getResources().
                getIdentifier("rg2", "id", activity.getPackageName()));
        final RadioButton rb_yes = activity.findViewById(activity.getResources().
                getIdentifier("rb_yes", "id", activity.getPackageName()));
        final RadioButton rb_no = activity.findViewById(activity.getResources().
                getIdentifier("rb_no", "id", activity.getPackageName()));

        rg_isService.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rb_yes.getId()) {
                    isOk = 1;
                } else if (checkedId == rb_no.getId()) {
                    isOk = 0;
                }
                setClick();
            }
        });
    }

    /**
     * Only enables the button and never disables it, so once both answers are given commit stays
     * enabled even if the choices change.
     */
    private void setClick() {
        if (score != 0 && isOk != 3) {
            btn_commit.setEnabled(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    private void evaluateChat() {
        String accessToken = YoFiSdkImp.instance().getAccessToken();
        String content = et_content.getText().toString();
        // All values go out as strings: score 2 and a "no" answer are sent as "2" and "0", and an
        // empty comment is sent as "".
        LittleApiImp.evaluateChat(accessToken, closeTime, String.valueOf(isOk),
                content, String.valueOf(score), new WebAPICallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                ServiceDialog dialog = new ServiceDialog(activity);
                                dialog.setDialogInterface(new ServiceDialog.Callback() {
                                    @Override
                                    public void onCancel() {
                                        // Result code 101 tells the activity that opened this
                                        // screen that the evaluation was submitted.
                                        activity.setResult(101);
                                        activity.finish();
                                    }
                                });
                                dialog.show();

                            } else {
                                String msg = response.getString("msg");
                                ToastUtils.show(activity, msg);
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A failed request only shows the message as a toast; the screen stays
                        // open so the user can commit again.
                        ToastUtils.show(activity, msg);
                    }
                });
    }
}
