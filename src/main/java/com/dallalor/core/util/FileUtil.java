/*
 * File helpers that copy files, delete and measure them, format byte counts and extract
 * extensions. deleteFile and getFileSize recurse into a directory's children before finishing with
 * the directory itself.
 */
package com.dallalor.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtil {

    public static void copyFile(File in, File out) throws IOException {
        File parent = out.getParentFile();
        // Missing parent directories of the target are created first; the result of mkdirs is not
        // checked, so a failure shows up as an exception from FileOutputStream.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream is = new FileInputStream(in);
        try {
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }

    /**
     * 删除文件，或删除目录及其全部内容
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are removed before the directory itself, because File.delete
                    // removes only empty directories; if listFiles returns null on an I/O error,
                    // the directory stays in place.
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * @return 文件大小，目录为其全部内容的大小（字节）
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Sizes add up recursively: a folder holding files of 1000 and 24 bytes plus a
                // subfolder with 2048 bytes totals 3072.
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * 字节数转成 B/KB/MB/GB 显示
     */
    public static String showFileSize(long size) {
        // The thresholds are powers of 1024: 1023 gives 1023B, 1536 gives 1.50KB and 1048576 gives
        // 1.00MB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        } else {
            return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
        }
    }

    /**
     * @return 扩展名（不含点），没有扩展名时为空串
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf(File.separatorChar);
        int dot = path.lastIndexOf('.');
        // A dot before the last separator belongs to a directory, and a trailing dot means there
        // is no extension: /a.b/c and /a/c. both give an empty string, while /a/b.tar.gz gives gz.
        if (dot <= slash || dot == path.length() - 1) {
            return "";
        }
        return path.substring(dot + 1);
    }
}
