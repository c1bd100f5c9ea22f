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
    private static final int FORMAT_PNG = 2;
    private static final int FORMAT_GIF = 3;
    private static final int FORMAT_BMP = 4;
    private static final int FORMAT_WEBP = 5;

    /**
     * @return 1 JPEG，2 PNG，3 GIF，4 BMP，5 WEBP，0 未知或读取失败
     */
    public static int getImagesFormat(String path) {
        byte[] head = new byte[12];
        int read = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            int len;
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
        if (read >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return FORMAT_JPEG;
        }
        if (read >= 8 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return FORMAT_PNG;
        }
        if (read >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return FORMAT_GIF;
        }
        if (read >= 2 && head[0] == 'B' && head[1] == 'M') {
            return FORMAT_BMP;
        }
        if (read >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return FORMAT_WEBP;
        }
        return FORMAT_UNKNOWN;
    }
}
