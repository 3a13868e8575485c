/*
 * Keeps only the resultStatus entry of the raw map: the result and memo entries are dropped, and a
 * missing key also gives null.
 */
package com.brinefen.sdk.web;

import java.util.Map;

/**
 * 支付宝支付结果. The raw result maps resultStatus, result and memo; "9000" means paid. A null
 * result (no pay run) leaves the status null.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
