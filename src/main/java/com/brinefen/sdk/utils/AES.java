/*
 * Encrypts and decrypts strings with one key fixed at construction. The constructor hashes the key
 * text into a 16-byte AES key, Cipher puts a fresh random IV in front of each message, and
 * InvCipher splits that IV back off before decrypting. Both methods report failure as an empty
 * string instead of throwing.
 */
package com.brinefen.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC over a key taken from the first 16 bytes of SHA-256(key). The text form is Base64 of
 * a random 16-byte IV followed by the cipher text.
 */
public class AES {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private SecretKeySpec keySpec;

    public AES(String key) {
        try {
            // A null key fails here and comes out as IllegalStateException, so a bad key shows up
            // at construction rather than on each call.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            keySpec = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 加密, "" on failure
     */
    public String Cipher(String plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(TRANSFORMATION);
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Example: a 5-byte plain text pads to one 16-byte block, so out is 32 bytes and the
            // Base64 text is 44 characters. The same text gives different output on every call
            // because the IV is random.
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return android.util.Base64.encodeToString(out, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 解密, "" when the text is not something Cipher made with this key
     */
    public String InvCipher(String text) {
        try {
            byte[] in = android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(TRANSFORMATION);
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
