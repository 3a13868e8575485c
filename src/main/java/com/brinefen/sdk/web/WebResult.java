/*
 * A fixed table of result codes with messages. Each constant can render itself as an org.json
 * object with "code" and "msg" keys, and makeResult or the static build helpers add a "data"
 * payload. findResult maps a raw integer back to its constant, so a code read from a response can
 * be compared or rendered again.
 */
package com.brinefen.sdk.web;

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
	LOGIN_ERROR_909(909, ""),
	ORDER_ERROR_905(905, "age under 18, invalid order"),
	ORDER_ERROR_906(906, "age under 18, invalid order"),
	ORDER_ERROR_907(907, "age under 18, invalid order"),
	ORDER_ERROR_908(908, "age under 18, invalid order"),

	TOKEN_ERROR_111(111, "登录过期，请重新登录")
	;



	public static final String CODE = "code";
	public static final String MSG = "msg";
	public static final String DATA = "data";

	public final int code;
	public final String msg;

	WebResult(int code, String msg){
		this.code = code;
		this.msg = msg;
	}

	/**
	 * Compares by numeric code, so a WebResult, Integer or Long carrying the same value counts as
	 * a match. Null and any other type give false. Unlike equals, this is not an identity check.
	 */
	public boolean equal(Object other)
	{
		if(other == null)
			return false;
		if(other instanceof WebResult)
			return code == ((WebResult)other).code;
		if(other instanceof Integer)
			return code == ((Integer)other).intValue();
		if(other instanceof Long)
			return code == ((Long)other).intValue();
		return false;
	}

	/**
	 * Writes into the caller's object and returns that same object, overwriting any existing code
	 * and msg keys. A JSONException is only printed, and the object keeps whatever had already
	 * been put.
	 */
	public JSONObject toJson(JSONObject out)
	{
		try {
			out.put(CODE, code);
			out.put(MSG, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	public JSONObject toJson()
	{
		JSONObject out = new JSONObject();
		toJson(out);
		return out;
	}

	/**
	 * Works like toJson(out), except the given msg replaces this constant's own message; the code
	 * stays the same.
	 */
	public JSONObject toJson(JSONObject out, String msg)
	{
		try {
			out.put(CODE, code);
			out.put(MSG, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	public JSONObject toJson(String msg)
	{
		JSONObject out = new JSONObject();
		toJson(out, msg);
		return out;
	}

	/**
	 * For OK with data x, the result is {"code":1,"msg":"Ok","data":x}.
	 */
	public <T> JSONObject makeResult(T data)
	{
		JSONObject out = toJson();
		try {
			out.put(DATA, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	public <T> JSONObject makeResult(T data, String msg)
	{
		JSONObject out = toJson(msg);
		try {
			out.put(DATA, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Scans in declaration order. A code with no constant, such as 2, falls back to UNKNOWN_ERROR
	 * rather than null.
	 */
	public static WebResult findResult(int code){
		for(WebResult gr : WebResult.values()){
			if(gr.code == code) return gr;
		}

		return UNKNOWN_ERROR;
	}

	public static <T> JSONObject build(WebResult gr, T data)
	{
		return gr.makeResult(data);
	}

	public static <T> JSONObject build(WebResult gr, T data, String msg)
	{
		return gr.makeResult(data, msg);
	}

}
