/*
 * Loads the system build.prop file once, at construction, and answers key lookups from that
 * snapshot. A separate static helper reads a live system property through reflection.
 */
package com.dallalor.core.sysrom;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * /system/build.prop 中的属性
 */
public class BuildProperties implements BuildMap {

    private final Properties properties;

    /**
     * Any read failure, such as a missing or unreadable file, escapes from newInstance as
     * IOException, so callers get either a loaded map or no object at all.
     */
    private BuildProperties() throws IOException {
        properties = new Properties();
        InputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }

    public static BuildProperties newInstance() throws IOException {
        return new BuildProperties();
    }

    @Override
    public String getValue(String spkey) {
        return properties.getProperty(spkey);
    }

    @Override
    public boolean containsKey(String spkey) {
        return properties.containsKey(spkey);
    }

    @Override
    public boolean isEmpty() {
        return properties.isEmpty();
    }

    /**
     * 通过反射调用 android.os.SystemProperties.get；调用失败时返回 null
     */
    public static String getSystemProperty(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            // The method is static, so the first argument to invoke is ignored; the platform
            // returns def when the key is not set.
            return (String) method.invoke(clazz, key, def);
        } catch (Exception e) {
            Log.e("BuildProperties", "getSystemProperty: " + e.getMessage());
            return null;
        }
    }
}
