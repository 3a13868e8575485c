/*
 * Prints the string that CommonUtils.instance().md5 returns for a fixed sample order. The input is
 * built from name-value pairs in alphabetical order of name, with the app key placeholder added at
 * both ends.
 */
package com.brinefen.sdk.test;

import com.brinefen.sdk.utils.CommonUtils;

public class Test {
    public static void main(String[] args) {
        System.out.print(CommonUtils.instance().md5("YOUR_APP_KEY"
                + "accountId10020"
                + "amount1.01"
                + "channelId3"
                + "clientIp203.0.113.10"
                + "deviceIdasfsasag45s6ag45"
                + "orderNo20192465464"
                + "productDesc" + "测试商品描述"
                + "productId1000"
                + "productName" + "测试商品"
                + "roleId1"
                + "roleName" + "asgasgs"
                + "serverId123123"
                + "serverName" + "safsafsa"
                + "timestamp1574839815197"
                + "YOUR_APP_KEY"));
    }
}
