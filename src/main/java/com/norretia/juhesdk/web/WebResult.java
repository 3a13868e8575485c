/*
 * Maps integer result codes to messages and builds JSON responses holding "code", "msg" and, for
 * results, "data". The toJson variants write code and msg into a given or new JSONObject.
 * makeResult adds the payload on top of those, and build simply delegates to makeResult.
 * findResult does the reverse lookup from a code.
 */
package com.norretia.juhesdk.web;

import org.json.JSONException;
import org.json.JSONObject;

public enum WebResult {

    NETWORK_NOT_ALLOWED(64536, "网络连接被禁止"),
    OPERATION_TOO_FREQUENTLY(-7, "操作过于频繁"),
    PARAM_ERROR(-6, "参数错误"),
    METHOD_INVOKE_ERROR(-5, "Method Invoke Error"),
    METHOD_ACCESS_ERROR(-4, "Method Access Error"),
    METHOD_NOT_FOUND(-3, "No such Method"),
    NO_RESULT(-2, "No Result"),
    UNKNOWN_ERROR(-1, "Unknown Error"),
    FALSE(0, "False"),
    OK(1, "Ok"),
    IDENTIFY_ERROR_401(401, "param error"),
    ORDER_ERROR_900(900, "age under 18, invalid order"),
    ORDER_ERROR_901(901, "age under 18, invalid order"),
    ORDER_ERROR_902(902, "age under 18, invalid order"),
    LOGIN_ERROR_903(903, "age under 18, login time limit"),
    LOGIN_ERROR_904(904, "age under 8, can't login"),
    ORDER_ERROR_905(905, "age under 18, invalid order"),
    ORDER_ERROR_906(906, "age under 18, invalid order"),
    ORDER_ERROR_907(907, "age under 18, invalid order"),
    ORDER_ERROR_908(908, "age under 18, invalid order");


    public static final String CODE = "code";
    public static final String MSG = "msg";
    public static final String DATA = "data";

    public final int code;
    public final String msg;

    WebResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Compares by numeric code, not identity; a Long is narrowed with intValue, and other types
     * such as the String "1" always give false.
     */
    public boolean equal(Object tar) {
        if (tar == null) return false;
        if (tar instanceof WebResult) return code == ((WebResult) tar).code;
        if (tar instanceof Integer) return code == (Integer) tar;
        if (tar instanceof Long) return code == ((Long) tar).intValue();
        return false;
    }

    /**
     * Mutates and returns the caller's object; a JSONException is only printed, so the object may
     * come back without the keys.
     */
    public JSONObject toJson(JSONObject json) {
        try {
            json.put(CODE, code);
            json.put(MSG, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        return toJson(json);
    }

    /**
     * Writes the caller's text in place of the constant's own msg; with a null msg, org.json
     * removes the "msg" key instead of storing null.
     */
    public JSONObject toJson(JSONObject json, String msg) {
        try {
            json.put(CODE, code);
            json.put(MSG, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject toJson(String msg) {
        JSONObject json = new JSONObject();
        return toJson(json, msg);
    }

    public <T> JSONObject makeResult(T object) {
        JSONObject json = toJson();
        try {
            json.put(DATA, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public <T> JSONObject makeResult(T object, String msg) {
        JSONObject json = toJson(msg);
        try {
            json.put(DATA, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Linear scan over values(), returning the first match; e.g. 903 gives LOGIN_ERROR_903, while
     * an unlisted code such as 500 gives UNKNOWN_ERROR (-1), indistinguishable from a real -1.
     */
    public static WebResult findResult(int code) {
        for (WebResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return UNKNOWN_ERROR;
    }

    public static <T> JSONObject build(WebResult gr, T object) {
        return gr.makeResult(object);
    }

    public static <T> JSONObject build(WebResult gr, T object, String msg) {
        return gr.makeResult(object, msg);
    }


}
