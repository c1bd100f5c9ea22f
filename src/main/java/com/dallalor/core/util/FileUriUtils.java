/*
 * Resolves a Uri to a readable local path. File Uris and Uris without a scheme give their path
 * directly. Content Uris first try the media store data column and, if that does not give an
 * existing file, are copied into the app cache; any other scheme gives null. Both query helpers
 * follow one pattern: they read one column of the first row and return null on any error or empty
 * result.
 */
package com.dallalor.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uri 转成本地文件路径
 */
public class FileUriUtils {

    private final Context context;

    public FileUriUtils(Context context) {
        this.context = context;
    }

    /**
     * file:// 直接取路径；content:// 先查 _data 列，查不到（分区存储）时复制到缓存目录，返回副本路径
     */
    public String getFilePathByUri(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String path = queryDataColumn(uri);
        // The data column can be empty or name a file that does not exist here, so only an
        // existing file is returned; in every other case the content is copied.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return path;
        }
        return copyToCache(uri);
    }

    private String queryDataColumn(Uri uri) {
        Cursor cursor = null;
        try {
            // The query can throw for providers that do not know this column, and the catch below
            // turns that into null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogUtil.writeDebug("queryDataColumn:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private String getDisplayName(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogUtil.writeDebug("getDisplayName:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private String copyToCache(Uri uri) {
        String name = getDisplayName(uri);
        // Without a display name, the current time in milliseconds, written as decimal digits with
        // no extension, becomes the file name.
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache is used instead.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // A file of the same name already in the cache is overwritten.
        File out = new File(dir, name);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtil.writeDebug("copyToCache:" + e);
            return null;
        }
        // The path is returned only after both streams have closed, so the copy is complete when
        // callers open it.
        return out.getAbsolutePath();
    }
}
