/*
 * Holds no state: getInstance creates the one object on first use, and Get hands the url and
 * callback straight to HttpUtils, sharing its client and timeouts.
 */
package com.brinefen.sdk.imp.middle.common;

/**
 * 拉取CDN配置用的GET请求，不带任何请求头。结果在主线程回调（经 HttpUtils.Get）。
 */
public class CDNHttpUtils {

    private static CDNHttpUtils instance;

    public static CDNHttpUtils getInstance() {
        if (instance == null) {
            instance = new CDNHttpUtils();
        }
        return instance;
    }

    public void Get(String url, MyCallBack callBack) {
        HttpUtils.getInstance().Get(url, callBack);
    }
}
