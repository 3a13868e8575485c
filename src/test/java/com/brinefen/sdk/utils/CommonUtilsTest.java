/*
 * Rebuilds the request sign by hand and compares it with both getSign overloads. The expected
 * string is the app key, then each name followed by its value in ascending name order, then the
 * key again. It is hashed with MD5 over UTF-8 and written as 32 lowercase hex digits. The JSON
 * overload must give the same sign as the map overload even when the object already holds a sign
 * field.
 */
package com.brinefen.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The request sign the server checks, on the inputs of com.brinefen.sdk.test.Test.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void signIsMd5OfKeyAndSortedPairsAndLeavesOutSign() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // init comes first so CommonUtils can reach the app's resources, where the key is looked
        // up by name as a string resource.
        CommonUtils.instance().init(app);
        String key = app.getString(app.getResources().getIdentifier("YOFI_APPKEY", "string", app.getPackageName()));
        assertFalse(key.isEmpty());

        String joined = key + "accountId10020" + "amount1.01" + "channelId3" + "clientIp203.0.113.10"
                + "deviceIdasfsasag45s6ag45" + "orderNo20192465464" + "productDesc测试商品描述" + "productId1000"
                + "productName测试商品" + "roleId1" + "roleNameasgasgs" + "serverId123123" + "serverNamesafsafsa"
                + "timestamp1574839815197" + key;
        byte[] digest = MessageDigest.getInstance("MD5").digest(joined.getBytes(StandardCharsets.UTF_8));
        // %032x keeps the leading zeros that BigInteger would drop, so a digest whose first byte
        // is 0x0a still gives 32 digits.
        String expected = String.format("%032x", new BigInteger(1, digest));

        // A HashMap keeps no order, so a match proves getSign sorts the names itself.
        Map<String, String> params = new HashMap<>();
        String[] pairs = {"serverName", "safsafsa", "timestamp", "1574839815197", "productName", "测试商品", "accountId", "10020",
                "roleName", "asgasgs", "amount", "1.01", "productDesc", "测试商品描述", "channelId", "3", "orderNo", "20192465464",
                "clientIp", "203.0.113.10", "roleId", "1", "deviceId", "asfsasag45s6ag45", "serverId", "123123", "productId", "1000"};
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        // WebAPI's form requests
        assertEquals(expected, CommonUtils.instance().getSign(params));

        // ChatView's picture upload signs a JSON object that may already carry a sign
        JSONObject json = new JSONObject(params);
        // The stale sign must be left out of the signed string; otherwise this digest would differ
        // from the one the map gave.
        json.put("sign", "stale");
        assertEquals(expected, CommonUtils.instance().getSign(json));
    }
}
