/*
 * Shows a payment-method chooser inside a ContainerActivity and starts the payment the user picks.
 * The constructor inflates the layout by resource name, fills in the product name and amount from
 * the PayInfo in the bundle, and routes the three radio buttons to this class's onClick, which
 * stores the choice in payType. The confirm button reads payType: Alipay goes through
 * LittleApiImp.alipay and then posts to mHandler, while WeChat and sandbox pass the order to
 * WebPayView and finish this screen. The close button and the back key both report onFailed(0, "")
 * to the SDK's pay callback before finishing.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.WebPayView;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.PayResult;
import com.brinefen.sdk.web.WebAPICallback;
import com.brinefen.sdk.widget.WidgetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayView implements IContainerView, View.OnClickListener {
    private ContainerActivity activity;
    private PayInfo payInfo;
    private String orderId = "";
    private String registerTime;
    private int payType;
    RelativeLayout layoutAli;
    RelativeLayout layoutWechat;
    RelativeLayout layoutSandBox;
    RadioButton radioAli;
    RadioButton radioWechat;
    RadioButton radioSandBox;
    private Button btnClose;

    public PayView(ContainerActivity activity, Bundle bundle) {
        this.activity = activity;
        registerTime = activity.getSharedPreferences("REGISTER_TIME", 0).getString("time", "");
        // Bundle.getInt returns 0 when the key is absent, so the sandbox row is only made visible
        // when the caller passes exactly 1.
        int sandBoxType = bundle.getInt("SANDBOX");
        // Alipay is set in payType up front, so pressing confirm without touching a radio button
        // starts an Alipay payment.
        payType = Constants.PAY_TYPE.ALI.getValue();
        // The layout must be set before any findViewById below. Every view is looked up by
        // resource name, so a name missing from the package gives id 0 and a null view.
        activity.setContentView(activity.getResources().getIdentifier("payview", "layout", activity.getPackageName()));
        btnClose = activity.findViewById(activity.getResources().getIdentifier("wypay_bt_close", "id", activity.getPackageName()));
        layoutAli = activity.findViewById(activity.getResources().getIdentifier("layout_ali", "id", activity.getPackageName()));
        layoutWechat = activity.findViewById(activity.getResources().getIdentifier("layout_wechat", "id", activity.getPackageName()));
        layoutSandBox = activity.findViewById(activity.getResources().getIdentifier("layout_sandbox", "id", activity.getPackageName()));
        if (sandBoxType == 1) {
            layoutSandBox.setVisibility(View.VISIBLE);
        }

        radioAli = activity.findViewById(activity.getResources().getIdentifier("radio_ali", "id", activity.getPackageName()));
        radioAli.setOnClickListener(this);
        radioWechat = activity.findViewById(activity.getResources().getIdentifier("radio_wechat", "id", activity.getPackageName()));
        radioWechat.setOnClickListener(this);
        radioSandBox = activity.findViewById(activity.getResources().getIdentifier("radio_sandbox", "id", activity.getPackageName()));
        radioSandBox.setOnClickListener(this);
        orderId = bundle.getString("APP_ORDER_ID");
        // payInfo is dereferenced straight away for the product name and amount, so the bundle
        // must carry PAY_INFO.
        payInfo = bundle.getParcelable("PAY_INFO");
        TextView tvProductName = activity.findViewById(activity.getResources().getIdentifier("tx_product_name", "id", activity.getPackageName()));
        TextView tvAmoumt = activity.findViewById(activity.getResources().getIdentifier("tx_amount", "id", activity.getPackageName()));
        tvProductName.setText(payInfo.getProductName());
        tvAmoumt.setText(payInfo.getAmount());
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing counts as a failed payment with code 0 and an empty message, the same
                // report the back key sends.
                YoFiSdkImp.instance().getPayCallback().onFailed(0, "");
                activity.finish();
            }
        });

        Button btnConfirm = activity.findViewById(activity.getResources().getIdentifier("btn_pay", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the three known pay types start anything; any other payType value makes
                // confirm do nothing.
                if (payType == Constants.PAY_TYPE.ALI.getValue()) {
                    doAlipay();
                } else if (payType == Constants.PAY_TYPE.WECHAT.getValue()) {
                    doWechatPay();
                } else if (payType == Constants.PAY_TYPE.SANDBOX.getValue()) {
                    doSandBoxPay();
                }

            }
        });
    }

    private void toBindView() {

    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        // only back leaves the pay screen, as its close button does
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Back reports the same failure as the close button, so the caller hears about a cancelled
        // payment whichever way the screen is left.
        YoFiSdkImp.instance().getPayCallback().onFailed(0, "");
        activity.finish();
		return true;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onDestory() { }

    /**
     * The no-argument Handler binds to the looper of the thread that builds PayView, so
     * handleMessage runs there even when the message is posted from the worker thread in doAlipay.
     * Only a result status of "9000" counts as success; any other status leaves the screen open
     * and calls neither pay callback.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
                // The amount string is parsed as a float and truncated toward zero, so "6.99" is
                // recorded as 6 and "0.5" as 0; a non-numeric amount makes Float.valueOf throw.
                int amount = (int) Float.valueOf(payInfo.getAmount()).floatValue();
                Map<String, Object> map = new HashMap<>();
                map.put("amount", amount);
                YoFiSdkImp.instance().eventRecord(1, "Purchase", map);
                YoFiSdkImp.instance().getPayCallback().onSuccess("pay success");
                activity.finish();
            }
        }
    };

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		// Activity results are only logged; this view never acts on them.
		Log.d("YoFiSdk", "requestCode = " + requestCode);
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

    @Override
    public void onClick(final View v) {
	    if (v.getId() == activity.getResources().getIdentifier("radio_ali", "id", activity.getPackageName())) {
            radioAli.setChecked(true);
            radioWechat.setChecked(false);
            radioSandBox.setChecked(false);
            payType = Constants.PAY_TYPE.ALI.getValue();
            layoutAli.setBackgroundResource(activity.getResources().getIdentifier("img_bg_light_blue_2x", "drawable", activity.getPackageName()));
            layoutWechat.setBackgroundResource(0);
            layoutSandBox.setBackgroundResource(0);

        } else if (v.getId() == activity.getResources().getIdentifier("radio_wechat", "id", activity.getPackageName())) {
            radioAli.setChecked(false);
            radioWechat.setChecked(true);
            radioSandBox.setChecked(false);
            payType = Constants.PAY_TYPE.WECHAT.getValue();
            layoutAli.setBackgroundResource(0);
            layoutWechat.setBackgroundResource(activity.getResources().getIdentifier("img_bg_light_blue_2x", "drawable", activity.getPackageName()));
            layoutSandBox.setBackgroundResource(0);
        } else if (v.getId() == activity.getResources().getIdentifier("radio_sandbox", "id", activity.getPackageName())) {
            radioAli.setChecked(false);
            radioWechat.setChecked(false);
            radioSandBox.setChecked(true);
            payType = Constants.PAY_TYPE.SANDBOX.getValue();
            layoutAli.setBackgroundResource(0);
            layoutWechat.setBackgroundResource(0);
            layoutSandBox.setBackgroundResource(activity.getResources().getIdentifier("img_bg_light_blue_2x", "drawable", activity.getPackageName()));
        }
    }

    private void doAlipay() {
        if (!checkAppInstalled(activity, "alipays://")) {
            Log.d("YoFiSdk", "zhifubao not installed");
            ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("alipay_app_install", "string", activity.getPackageName())));
        } else {
            // The loading dialog is created before the request and dismissed in both callbacks, so
            // it closes whether the server answers or the call fails.
            final LoadingDialog dialog = new LoadingDialog(activity, activity.getResources().getString(activity.getResources().getIdentifier("paying", "string", activity.getPackageName())));
            dialog.show();
            LittleApiImp.alipay(orderId, new WebAPICallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    int code = 0;
                    try {
                        code = response.getInt("code");
                        response.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog is dismissed before branching on the code, so it is gone before
                    // the success thread starts or the error toast appears.
                    dialog.dismiss();
                    if (code == 0) {
                        // On code 0 a short-lived thread posts a message with what = 1 to
                        // mHandler, which then checks the result status on the handler's thread.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 1;
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        try {
                            // A non-zero code shows the server's own msg text as a toast and
                            // leaves the chooser open for another try.
                            ToastUtils.show(activity, response.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    dialog.dismiss();
                    ToastUtils.show(activity, msg);
                }
            });
        }
    }

    private void doWechatPay() {
        // Hands the order id, amount, BOTH_H5 = false and the WeChat pay type to WebPayView, then
        // finishes this chooser. This path sends nothing to the pay callback.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(activity, WebPayView.class);
        bundle.putString("APP_ORDER_ID", orderId);
        bundle.putString("APP_ORDER_AMOUNT", payInfo.getAmount());
        bundle.putBoolean("BOTH_H5", false);
        bundle.putInt("PAY_TYPE", Constants.PAY_TYPE.WECHAT.getValue());
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
    }

    private void doSandBoxPay() {
        // Same hand-off as doWechatPay; only PAY_TYPE differs, carrying the sandbox value.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(activity, WebPayView.class);
        bundle.putString("APP_ORDER_ID", orderId);
        bundle.putString("APP_ORDER_AMOUNT", payInfo.getAmount());
        bundle.putBoolean("BOTH_H5", false);
        bundle.putInt("PAY_TYPE", Constants.PAY_TYPE.SANDBOX.getValue());
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Checks whether any activity resolves a VIEW intent for the given URI, which tests for a
     * handler of a scheme rather than for a package name. resolveActivity returns null when
     * nothing can handle it.
     */
    public static boolean checkAppInstalled(Context context, String pkgUri) {
        Intent mIntent = new Intent("android.intent.action.VIEW");
        Uri uri = Uri.parse(pkgUri);
        mIntent.setData(uri);
        ComponentName comp = mIntent.resolveActivity(context.getPackageManager());
        if (comp == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when the URL contains both "platformapi" and "startapp" anywhere, for example
     * "x/platformapi/y/startapp", or the joined form "platformapi/startapp".
     */
    public boolean parseScheme(String url) {
        return url.contains("platformapi/startapp")
                || (url.contains("platformapi") && url.contains("startapp"));
    }
}
