/*
 * Decrypts a Base64 string with an RSA public key held in the class and returns the plaintext as
 * UTF-8. The ciphertext is split into 128-byte blocks, and each block is decrypted on its own.
 */
package com.brinefen.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCvpbgcdrpv5jRD4JZ33M3XVm8yOetRUGKoMx2uKoXZWazlqN9GboxnPQUFL6bALm2mZBN6nsZl2/FINcSciBMjPnyttmN28Fe0x7YQSEG6wms5XonHFMnJOplRj8ufwxSjsNeAuYWZ/paUEkM+RUEpRW19Nf4My7WBm17/NvQXOQIDAQAB";
    public static final String KEY_ALGORITHM = "RSA/ECB/PKCS1Padding";

    /**
     * Each call decodes the key and builds a new Cipher. Bad Base64, a key that fails to parse, or
     * a block that fails the PKCS1 padding check ends in an exception.
     */
    public static String decryptByPublicKey(String sign) throws Exception {
        byte[] keyBytes = Base64.decode(PUBLIC_KEY);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);

        // 对数据解密
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, publicKey);

        byte[] signbuf = Base64.decode(sign);
        // 密文分段大小为 128 字节
        int MAX_DECRYPT_BLOCK = 128; //最大解密字节数
        int inputLen = signbuf.length;
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段解密
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int signSize;
        // For example, 300 input bytes are decrypted as blocks at offsets 0 and 128 of 128 bytes
        // each, then 44 bytes at offset 256. The loop ends when offSet reaches 384.
        while ((signSize = inputLen - offSet) > 0) {
            if (signSize > MAX_DECRYPT_BLOCK) {
                cache = cipher.doFinal(signbuf, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(signbuf, offSet, signSize);
            }
            out.write(cache);
            i++;
            offSet = i * MAX_DECRYPT_BLOCK;
        }
        signbuf = out.toByteArray();
        return new String(signbuf, "UTF-8");
    }

}
