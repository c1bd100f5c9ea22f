/*
 * Hashes a string's UTF-8 bytes with MD5 and turns the 16-byte digest into 32 lowercase hex
 * characters.
 */
package com.dallalor.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 通用工具
 */
public class Utils {

    /**
     * @return 字符串（UTF-8）的 32 位小写十六进制 MD5
     */
    public static String getMD5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xF drops the sign bits of negative bytes. For example, (byte) 0xA7 is
            // -89, b >> 4 is -6, masking gives 10, and the pair written is a7.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
