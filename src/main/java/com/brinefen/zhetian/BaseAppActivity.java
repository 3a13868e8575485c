/*
 * Hosts the Unity player and bridges it to Android: Unity calls the public methods, and replies go
 * back by UnitySendMessage to the game object named in UNITY_GAMEOBJECT_TAG. onCreate reads
 * cp_state from the launching Intent, starts the SDK init step, the orientation listener and the
 * notch layout, and registers the Bluetooth receiver that onDestroy unregisters. Login, logout and
 * pay share the sdk_init and sdk_login fields and hand off to protected sdk* hooks that are empty
 * or return defaults here; a subclass fills them in and reports through the sdk*Callback methods.
 * The other methods answer device queries such as memory, CPU temperature, device id and OBB path.
 */
package com.brinefen.zhetian;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableMaybeObserver;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import notchtools.geek.com.notchtools.NotchTools;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAppActivity extends UnityPlayerActivity {

    /**
     * Every UnitySendMessage in this class targets this name, so it must match the game object's
     * name in the loaded Unity scene for messages to arrive.
     */
    public String UNITY_GAMEOBJECT_TAG = "ChannelManager";

    /**
     * Created while the activity is constructed on the main thread, so posted work runs there;
     * alertMessage relies on this to build dialogs on the UI thread.
     */
    public Handler mHandler = new Handler();

    protected int cp_state = 0; // 启动时通过Intent传入的状态

    // 记录当前SDK初始化状态，0=未初始化，1=初始化中，2=初始化完成
    protected int sdk_init = 0;
    // 记录当前SDK登陆状态，0=未登陆，1= 登陆中，2=登陆完成
    protected int sdk_login = 0;
    // 记录是否需要等待SDK初始化后重新登陆
    protected boolean sdk_need_login = false;

    OrientationEventListener mOrientationListener;//屏幕方向改变监听器
    // 状态条方向，默认1
    int mStatusBarOrientation = 1;
    WifiManager wifiManager = null;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two must stay paired, since
     * unregistering a receiver that was never registered throws.
     */
    private BluetoothMonitorReceiver bleListenerReceiver = null;

    boolean mHasNotch = false;
    int mNotchPadding = 0;
    String mNotchRectsJson = "";

    boolean mAndroidIsNotch = false;//是否是刘海屏手机
    int mNotchStatusHeight = 0;
    int mNotchHeight = 0;//刘海区域的高度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("zwjzwj", "BaseAppActivity onCreate");
        super.onCreate(savedInstanceState);
        // paramsInit runs first so cp_state is set before any SDK hook can read it.
        paramsInit();

        baseSdkInit();
        orientationListener();
        notchSupport();

        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

        bleListenerReceiver = new BluetoothMonitorReceiver();

        //创建IntentFilter
        IntentFilter bleListenerReceiverFilter = new IntentFilter();

        //动作监听
        bleListenerReceiverFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//蓝牙开关状态变化
        bleListenerReceiverFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//蓝牙断开状态
        bleListenerReceiverFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);//蓝牙建立连接状态
        bleListenerReceiverFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");//蓝牙关闭
        bleListenerReceiverFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");//蓝牙开启
        // The registerReceiver overload with a flags argument exists from API 26, so older devices
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(bleListenerReceiver,bleListenerReceiverFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(bleListenerReceiver,bleListenerReceiverFilter);
        }
    }

    private void paramsInit() {
        Intent intent = getIntent();
        // Without an Intent, cp_state keeps 0, the same value used when the extra is absent.
        if(intent == null) {
            return;
        }

        cp_state = intent.getIntExtra("cp_state", 0);
    }

    // ================================== Common BEGIN ==================================
    public int getCpState() {
        return cp_state;
    }

    /**
     * Marks init as running before the overridable sdkInit; an override has to set sdk_init to 2
     * at some point for login to ever reach sdkLogin.
     */
    private void baseSdkInit() {
        sdk_init = 1;
        sdkInit();
    }
    /**
     * The base version puts sdk_init back to 0, so without an override the SDK never counts as
     * initialised and each login call re-enters sdkInit.
     */
    protected void sdkInit() {
        sdk_init = 0;
    }
    // ================================== Common END ==================================


    // ================================== Bussiness Interface BEGIN ==================================
    // 登陆接口，对应Unity Login接口，返回值表示能否进行Login操作
    // 只有SDK初始化完成后才可以调用自身sdkLogin函数，否则需要缓存该信息，等待sdk初始化完成后再进行Login调用
    public boolean login() {
        // Any value other than 0 or 2 is treated as init still running, so only the pending flag
        // is set. Every path returns true, including those where the login is only deferred.
        if(sdk_init == 0) {
            Log.i("zwjzwj", "AppActivity login sdk not init");
            sdk_need_login = true;
            sdkInit();
            return true;
        } else if(sdk_init != 2) {
            Log.i("zwjzwj", "AppActivity login sdk init no result");
            sdk_need_login = true;
            return true;
        } else {
            sdk_need_login = false;
        }

        // State 1 means a login is in flight, so a repeated call does not start a second one. Any
        // other value, including 2, calls sdkLogin again.
        if(sdk_login == 1) {
            Log.i("zwjzwj", "AppActivity login wait for login result");
            return true;
        } else {
            sdk_login = 1;
            sdkLogin();
        }
        return true;
    }

    /**
     * Only state 2 counts as logged in; logout and pay both gate on it.
     */
    private boolean isSdkLogin() {
        return (sdk_login == 2);
    }

    // 登陆成功后调用回调函数，该回调会返回给Unity层，进而触发OnLoginSuccess
    protected void sdkLoginCallback(String loginResult) {
        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_TAG, "OnLoginSuccess", loginResult);
    }

    public void logout() {
        Log.i("BaseAppActivity", "logout");

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }, 1000);

        Log.i("BaseAppActivity", "logout");

        // When not logged in, Unity still gets OnLogoutSuccess at once with an empty result.
        // Otherwise the callback is left to sdkLogout, which does nothing in this class.
        if (!isSdkLogin()){
            sdkLogoutCallback("");
            return;
        }

        sdkLogout();
    }
    // 登出成功后调用回调函数，该回调会返回给Unity层，进而触发OnLogoutSuccess
    protected void sdkLogoutCallback(String logoutResult) {
        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_TAG, "OnLogoutSuccess", logoutResult);
    }

    /**
     * Returns false without calling sdkPay unless sdk_login is 2; the base sdkPay also returns
     * false, so true can only come from an override.
     */
    public boolean pay(String payParams) {
        if(!isSdkLogin()) {
            return false;
        }

        return sdkPay(payParams);
    }

    // 调起手机SDK充值
    protected boolean sdkPay(String payParams) {
        return false;
    }

    /**
     * Builds a tag such as zh-CN from the first default locale; a locale without a country gives a
     * bare trailing hyphen, e.g. en-.
     */
    protected String getLanguage(){
        Locale locale = LocaleList.getDefault().get(0);
        return locale.getLanguage()+"-"+locale.getCountry();
    }

    // 渠道序号
    public int getGameChannelId() {
        return 0;
    }

    protected void sdkGameStage(int stage){

    }

    public void sdkExitGame(){

    }

    protected void sdkLogin() {

    }

    protected void sdkLogout() {

    }

    protected void sdkStatisCreateRole(String roleName) {

    }

    protected void sdkStatisLevelup(String levelup) {

    }

    protected void sdkStatisLogin(String userId) {

    }

    public void sdkSwitchAccount() {

    }

    public void sdkShowUserCenter() {

    }

    protected void sdkStatisCustom(String key, String param) {

    }
    // ================================== Bussiness Interface END ==================================


    // ================================== Unity Interface BEGIN ==================================
    protected void sdkCommon(int action, String arg) {
        Log.i("zwjzwj", "sdkCommon id="+action+", json="+arg);
        // Each handled action replies through sdkCommonCallback. If arg is not valid JSON, or the
        // action is not 2, 4 or 5, only a log line is written and Unity gets no reply.
        try {
            // 校验参数是否为合法JSON
            JSONObject json = new JSONObject(arg);
            switch(action) {
                case 2:
                    // cpu temperature
                    Log.i("zwjzwj", "CPU Temperature ready");
                    JSONObject temp_json = new JSONObject();
                    temp_json.put("cpuTemp", getCpuTemperature());
                    sdkCommonCallback(action, temp_json.toString());
                    break;
                case 4:
                    // 可用内存与总内存
                    JSONObject mem_json = new JSONObject();
                    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    // availMem and totalMem are device-wide byte counts, unlike action 5, which
                    // measures only this process's Java heap.
                    activityManager.getMemoryInfo(memoryInfo);
                    mem_json.put("availableMemory", memoryInfo.availMem);
                    mem_json.put("totalMemory", memoryInfo.totalMem);
                    sdkCommonCallback(action, mem_json.toString());
                    break;
                case 5:
                    Log.i("zwjzwj", "ANDROID_GET_CURMEM");
                    JSONObject cur_mem_json = new JSONObject();
                    long curMem = getUsedMemorySize();
                    cur_mem_json.put("curMemory", curMem);
                    Log.i("zwjzwj", "sdkCommon sdkCommonCallback curMemory="+cur_mem_json.toString());
                    sdkCommonCallback(action, cur_mem_json.toString());
                    break;
                default:
                    Log.e("zwjzwj", "No unity event="+action);
                    break;
            }
        } catch(JSONException e) {
            Log.e("zwjzwj", "sdkCommon params error"+e.toString());
        }
    }

    /**
     * Java heap in use by this runtime, in bytes, as totalMemory minus freeMemory: 64 MB allocated
     * with 20 MB free gives 44 MB. Native and graphics memory are not counted, and -1 comes back
     * if the runtime calls throw.
     */
    public static long getUsedMemorySize() {
        long freeSize = 0L;
        long totalSize = 0L;
        long usedSize = -1L;
        try {
            Runtime info = Runtime.getRuntime();
            freeSize = info.freeMemory();
            totalSize = info.totalMemory();
            usedSize = totalSize - freeSize;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return usedSize;
    }

    public static int getCpuTemperature() {
        // The one-element array lets the observer write the result from inside the anonymous
        // class. The value is read right after subscribing and disposing, so it holds a reading
        // only if onSuccess runs during subscribeWith; otherwise, and on error or an empty result,
        // 0 is returned.
        int[] tempInt= {0};

        Disposable disposable= CpuUtil.getCpuTemperatureFinder()
                .subscribeWith(new DisposableMaybeObserver<CpuTemperatureResult>() {
                    @Override
                    public void onSuccess(CpuTemperatureResult result) {
                        //数据来源文件路径及温度值
                        Log.i("zwjzwj", "CpuTemperatureResult path "+ result.getFilePath() + " temp " + result.getTemp());
                        tempInt[0] = result.getTemp();
                    }

                    @Override
                    public void onError(Throwable e) {
                        //未读取到CPU温度
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        disposable.dispose();

        return tempInt[0];
    }
    /**
     * OnCommon receives the action number and the payload joined by an underscore, e.g. action 5
     * with {"curMemory":1024} becomes 5_{"curMemory":1024}.
     */
    protected void sdkCommonCallback(Integer action, String arg) {
        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_TAG, "OnCommon", action+"_"+arg);
    }


    // 游戏充值成功时，调用该接口通知Unity更新商品状态，将触发Unity的OnPaySuccess
    protected void sdkPaySuccessCallback(String productId) {
        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_TAG, "OnPaySuccess", productId);
    }

    protected void sdkPayFailCallback(String productId) {
        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_TAG, "chan", productId);
    }

    /**
     * The base version reports an empty JSON array right away, meaning no purchases.
     */
    protected void queryPurchase(String jsonProductsId) {
        queryPurchaseCallback("[]");
    }

    protected void queryPurchaseCallback(String list) {
        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_TAG, "OnQueryPurchaseSuccess", list);
    }

    public void sdkShowContact(String username, String phone, String email, String desc){}

    public void tapTapOpenReview(){

    }

    // ================================== Unity Interface END ==================================

    // ================================== Common Interface BEGIN ==================================
    // 获取当前设备id
    public String getMyDeviceId() {
        return getUniqueID(this);
    }

    /**
     * Tries three sources in order: a UUID derived from the Android ID, so the same ID always maps
     * to the same UUID; then the build-derived getUUID; then a random UUID, which differs on every
     * call.
     */
    public String getUniqueID(Context context){
        //使用AndroidID来生成设备UUID
        String AndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uuid = null;
        // 有些手机获取的AndroidID是固定值 9774d56d682e549c，取到这种固定值就认为是非法的
        if( !TextUtils.isEmpty(AndroidID) && !"9774d56d682e549c".equals(AndroidID)){
            try{
                // nameUUIDFromBytes hashes the UTF-8 bytes with MD5 into a version 3 UUID.
                uuid = UUID.nameUUIDFromBytes(AndroidID.getBytes("utf8")).toString();
            }catch(UnsupportedEncodingException e){
                e.printStackTrace();
            }
        }
        // AndroidID可能获取不到，改用设备信息生成
        if(TextUtils.isEmpty(uuid)){
            uuid = getUUID();
        }

        if(TextUtils.isEmpty(uuid)){
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    private static String getUUID() {
        // A 15-character string: 35 followed by one digit per Build field, each digit being that
        // field's length mod 10. A 6-character BRAND adds 6 and a 12-character MODEL adds 2. The
        // hash of this string and the hash of the serial become the UUID's two halves, so devices
        // with equal field lengths and serial get the same id.
        String uuid = "35"+ //前两位固定为35
                Build.BOARD.length()%10 + Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
                Build.ID.length()%10 +Build.MANUFACTURER.length()%10 +
                Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
                Build.TAGS.length()%10 + Build.TYPE.length()%10 +
                Build.USER.length()%10;
        String serial = "";
        // If reading SERIAL throws, the literal serial is hashed in its place.
        try {
            serial = Build.SERIAL;
            return new UUID(uuid.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            serial = "serial";
        }
        return new UUID(uuid.hashCode(), serial.hashCode()).toString();
    }


    private void orientationListener() {

        mOrientationListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {

                int statusBarOrientation = 0;//0 无变化
                // Sensor angles run 0–359 degrees, or -1 when the device lies flat. 260–280 maps
                // to 1 and 80–100 maps to 2, so 270 gives 1 and 95 gives 2. Anything else, such as
                // 0, 180 or -1, is ignored and the stored value is kept.
                if (orientation >= 260 && orientation <= 280) {
                    statusBarOrientation = 1;
                } else if (orientation >= 80 && orientation <= 100) {
                    statusBarOrientation = 2;
                }

                if (statusBarOrientation == 0)
                {
                    return;
                }

                // Unity is told only on a change. Since the field starts at 1, a first reading in
                // the 260–280 band sends nothing.
                if (statusBarOrientation == mStatusBarOrientation)
                {
                    return;
                }

                Log.i("zwjzwj", "statusBarOrientation changed to " + statusBarOrientation);
                mStatusBarOrientation = statusBarOrientation;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The message carries no payload; Unity reads the new value through
                        // getStatusBarOrientation.
                        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_TAG, "OnStatusBarOrientationChange", "");
                    }
                });
            }
        };

        // Without a usable sensor the listener stays off and mStatusBarOrientation stays at 1.
        if (mOrientationListener.canDetectOrientation()) {
            Log.v("zwjzwj", "Can detect orientation");
            mOrientationListener.enable();
        } else {
            Log.v("zwjzwj", "Cannot detect orientation");
            mOrientationListener.disable();
        }
    }

    public int getStatusBarOrientation() {
        return mStatusBarOrientation;
    }

    //适配刘海屏
    public void notchSupport() {
        // Applies the full-screen layout during onCreate, then measures the status bar and notch
        // heights once; getNotchStatusHeight and getNotchHeight return these stored values.
        NotchTools.getFullScreenTools().fullScreenUseStatusForActivityOnCreate(this);

        setNotchData();
    }

    private void setNotchData() {
        mNotchStatusHeight = NotchTools.getFullScreenTools().getStatusHeight(getWindow());
        mNotchHeight = NotchTools.getFullScreenTools().getNotchHeight(getWindow());
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Full-screen mode is reapplied each time the window regains focus, such as after a
            // dialog closes.
            NotchTools.getFullScreenTools().fullScreenUseStatusForOnWindowFocusChanged(this);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public boolean hasNotch() {
        Log.i("zwjzwj", "get mHasNotch"+mHasNotch);
        return mHasNotch;
    }

    public int getNotchPadding() {
        Log.i("zwjzwj", "get mNotchPadding"+mNotchPadding);
        return mNotchPadding;
    }

    public String getNotchRectsJson() {
        Log.i("zwjzwj", "get mNotchPadding"+mNotchPadding);
        return mNotchRectsJson;
    }

    public void startVibrator(int ms) {
        Log.i("zwjzwj", "startVibrator "+ms);
        Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        // ms is taken as milliseconds for a single vibration.
        vib.vibrate(ms);//震动ms毫秒
    }
    public void stopVibrator() {
        Log.i("zwjzwj", "stopVibrator ");
        Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        vib.cancel();//取消震动
    }
    /**
     * Exact, case-sensitive match against every installed package name; false if none matches.
     */
    public boolean isExistApp(String packageName) {
        PackageManager manager = this.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> installedPackages = manager.getInstalledPackages(0);
        for (int i = 0; i < installedPackages.size(); i++) {
            PackageInfo packageInfo = installedPackages.get(i);
            if (packageInfo.packageName.compareTo(packageName) == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Releases the orientation listener and the receiver that onCreate set up.
        super.onDestroy();
        mOrientationListener.disable();

        unregisterReceiver(bleListenerReceiver);
    }

    // ================================== Common Interface END ==================================

    // 获取刘海信息
    public boolean androidIsNotch() {
        // Queries the window on each call and caches the answer in mAndroidIsNotch.
        mAndroidIsNotch = NotchTools.getFullScreenTools().isNotchScreen(this.getWindow());
        return mAndroidIsNotch;
    }
    // 获取刘海高度
    public int getNotchStatusHeight() {
        return mNotchStatusHeight;
    }
    public int getNotchHeight() {
        return mNotchHeight;
    }

    public int GetWifiSignalStrength(){
        // RSSI of the current connection in dBm, a negative number such as -55, where values
        // nearer 0 mean a stronger signal.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getRssi();
    }

    public void alertMessage(final String title, final String arg, final String okText) {
        // Posted through mHandler so the dialog is built on the main thread even when Unity calls
        // from its own thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseAppActivity.this);
                builder.setTitle(title);
                builder.setMessage(arg);
                builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_TAG, "OnAlertOff", "");
                    }
                });

                // Back and outside touches cannot close the dialog, so the OK button, which sends
                // OnAlertOff, is the only way out.
                builder.setCancelable(false);
                builder.create().show();
            }
        });
    }


    // 获取主OBB文件路径，不存在时返回空字符串
    public String getMainObbPath(){
        // Expected path is <external
        // storage>/Android/obb/<package>/main.<versionCode>.<package>.obb, so version 12 of
        // com.example.game gives main.12.com.example.game.obb. The result is empty if the package
        // lookup fails, storage is not mounted, the folder is missing, versionCode is 0 or the
        // file is absent.
        String obb_type="main";
        String packageName=this.getPackageName();
        String str = "";
        int version = 0;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = Environment.getExternalStorageDirectory();
            File obb_file = new File(file.toString() + "/Android/obb/"+ packageName);
            Log.d("zwjzwj","期望File为"+obb_file);
            if (obb_file.exists()) {
                if (version > 0) {
                    str = obb_file + File.separator + obb_type + "." + version + "." + packageName + ".obb";
                    Log.d("zwjzwj","期望str3为"+str);
                    File f = new File(str);
                    if (!f.isFile()) {
                        str = "";
                    }
                }
            }
        }
        return str;
    }
    public int getSystemVersionSDKInt() { return Build.VERSION.SDK_INT;}
    public String getSystemVersion() { return Build.VERSION.RELEASE;}

    public String getAppPackageName(){ return "";}
    public String getAppPackageVersion(){ return "";}
    public String getAppPackageBuild(){ return "";}
}
