/*
 * Holds process-wide user state behind a lazily created singleton. Age, phone number and the
 * tourist and authenticated flags live only in memory. The game and SDK stage numbers are kept in
 * the LittleSDKAllUser preferences, while tourist credentials are read from the LittleSDKUser
 * preferences and decrypted with AES on request. init(Context) must run before anything that
 * touches preferences, because it sets the context, editor and cached user object that the stage
 * setters and credential getters use.
 */
package com.brinefen.sdk.imp.middle.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinefen.sdk.utils.AES;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
    /**
     * Cached copy of the stored tourist credentials, still encrypted; it is filled by init and not
     * refreshed afterwards.
     */
    private JSONObject user;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    // user info
    private int age = 18;
    /**
     * age starts at 18, but clearSession sets it to 0.
     */
    private String phoneNumber = "";


    private boolean tourist;
    private boolean authen;

    /**
     * A new AES object is built on each call, and encode and decode use the same key.
     */
    private String aes_encode(String src) {
        AES mAES = new AES("AES_KEY_PLACEHOLDER");
        return mAES.Cipher(src);
    }

    private String aes_decode(String src) {
        AES mAES = new AES("AES_KEY_PLACEHOLDER");
        return mAES.InvCipher(src);
    }

    private Context mContext;
    private SharedPreferences mKV;
    private SharedPreferences.Editor mEditor;

    /**
     * Created on the first instance() call; every later caller shares it.
     */
    private static UserManager sharedUserManager;

    public static UserManager instance() {
        if (sharedUserManager == null) {
            sharedUserManager = new UserManager();
        }
        return sharedUserManager;
    }

    private int gameStage = 0;
    private int sdkStage = 0;
    private static final String GAME_STAGE = "GAME_STAGE";
    private static final String SDK_STAGE = "SDK_STAGE";
    private static String allUserInfo = "LittleSDKAllUser";
    private static String shareUserInfo = "LittleSDKUser";

    public void init(Context context) {
        mContext = context;
        mKV = context.getSharedPreferences(allUserInfo, Context.MODE_PRIVATE);
        mEditor = mKV.edit();
        // Restores stages saved by earlier runs; the int casts rely on the values having been
        // stored with putInt, as setGameStage and setSdkStage do.
        Map<String, ?> data = mKV.getAll();
        if (data.containsKey(GAME_STAGE)) {
            gameStage = (int) data.get(GAME_STAGE);
        }
        if (data.containsKey(SDK_STAGE)) {
            sdkStage = (int) data.get(SDK_STAGE);
        }
        user = getUserInfo();
    }

    public String getTouristUser() {
        try {
            String touristUser = "";
            if (user != null) {
                // The stored value is decrypted on every call; a JSONException falls through to
                // return an empty string.
                touristUser = aes_decode(user.getString("tourist_user"));
            }
            return touristUser;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public String getTouristPassword() {
        try {
            String touristPassword = "";
            if (user != null) {
                touristPassword = aes_decode(user.getString("tourist_pass"));
            }
            return touristPassword;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public boolean isAuthened() {
        return authen;
    }

    public void setAuthen(boolean authen) {
        this.authen = authen;
    }

    public void setTourist(boolean tourist) {
        this.tourist = tourist;
    }

    public boolean isTourist() {
        return tourist;
    }

    public int getGameStage() {
        return gameStage;
    }

    public int getSdkStage() {
        return sdkStage;
    }

    public void setGameStage(int stage) {
        gameStage = stage;
        // The write is committed at once, so the new stage is on disk before the method returns.
        mEditor.putInt(GAME_STAGE, stage);
        commit();
    }

    public void setSdkStage(int stage) {
        sdkStage = stage;
        mEditor.putInt(SDK_STAGE, stage);
        commit();
    }

    /**
     * Missing keys default to empty strings, so both keys are always present in the returned
     * object.
     */
    private JSONObject getUserInfo() {
        JSONObject obj = new JSONObject();
        SharedPreferences userKV = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
        try {
            obj.put("tourist_user", userKV.getString("tourist_user", ""));
            obj.put("tourist_pass", userKV.getString("tourist_pass", ""));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return obj;
    }

    /**
     * Resets only the in-memory fields, leaving the user marked as a tourist who is not
     * authenticated; persisted stages and credentials are untouched.
     */
    public void clearSession() {
        age = 0;
        phoneNumber = "";
        tourist = true;
        authen = false;
    }

    /**
     * commit() writes synchronously and applies every edit queued on the shared editor, not just
     * the latest one.
     */
    public void commit() {
        mEditor.commit();
    }
}
