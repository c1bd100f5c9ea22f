/*
 * Detects JPEG files by reading at most the first three bytes and comparing them with the JPEG
 * start bytes.
 */
package com.dallalor.core.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按文件头判断图片类型
 */
public class FileTypeUtil {

    private static final int FORMAT_UNKNOWN = 0;
    private static final int FORMAT_JPEG = 1;

    /**
     * @return 1 JPEG，0 其他、未知或读取失败
     */
    public static int getImagesFormat(String path) {
        byte[] head = new byte[3];
        int read = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            int len;
            // A single read can return fewer bytes than requested, so the loop keeps reading until
            // three bytes are in or the file ends.
            while (read < head.length && (len = in.read(head, read, head.length - read)) != -1) {
                read += len;
            }
        } catch (IOException e) {
            return FORMAT_UNKNOWN;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Masking with 0xFF compares the bytes as unsigned values; a file shorter than three bytes
        // is reported as unknown.
        if (read >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return FORMAT_JPEG;
        }
        return FORMAT_UNKNOWN;
    }
}
