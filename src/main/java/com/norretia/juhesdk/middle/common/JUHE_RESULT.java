/*
 * Fixed result codes, each pairing a negative code from -1001 to -1003 with its user-facing
 * message.
 */
package com.norretia.juhesdk.middle.common;

/**
 * 聚合SDK结果码
 */
public enum JUHE_RESULT {

    INIT_ERROR(-1001, "初始化失败"),
    SERVER_ERROR(-1002, "服务器返回错误"),
    NETWORK_ERROR(-1003, "网络异常，请检查网络是否正常");

    public final int code;
    public final String msg;

    JUHE_RESULT(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
