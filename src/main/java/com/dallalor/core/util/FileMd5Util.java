/*
 * Computes a file's MD5 by streaming it through a MessageDigest in 8 KB chunks, so memory use does
 * not grow with file size, and then hex-encodes the digest.
 */
package com.dallalor.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件 MD5
 */
public class FileMd5Util {

    /**
     * @return 32 位小写十六进制 MD5
     */
    public static String getFileMD5String(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Wrapped in IOException so callers handle a single checked exception type.
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return Utils.toHex(digest.digest());
    }
}
