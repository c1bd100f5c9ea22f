/*
 * Detects whether the device screen has a notch by combining a standard platform check with
 * vendor-specific probes. hasNotchScreen ORs four probes. The first reads a system property, but
 * only when SystemParm reports RomFactory.MIUI; the other three run on any ROM. The reflective
 * probes load classes through the context's class loader and turn every failure into false (or 0
 * for getInt), so they can be called on any device. isAndroidPCutout is separate: it needs an
 * Activity whose window is already attached, because it reads the root window insets.
 */
package com.dallalor.core.sysrom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.util.List;

/**
 * @Description 手机刘海屏工具类
 */
public class PhoneUtil
{
    /**
     * Feature flag passed unchanged to FtFeature.isFeatureSupport in hasNotchAtVivo.
     */
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;// 是否有凹槽

    public static boolean hasNotchScreen(final Context context) {
        final RomFactory romFactory = SystemParm.instance().getRomFactory();
        // Evaluation stops at the first true probe, and the property read runs only for
        // RomFactory.MIUI. SystemParm.instance() builds its singleton from CoreConfig's
        // application on first use.
        return (RomFactory.MIUI.equals(romFactory) && getInt("ro.miui.notch", context) == 1) || hasNotchAtHuawei(context) || hasNotchAtOPPO(context) || hasNotchAtVivo(context);

    }

    public static boolean hasNotchAtHuawei(final Context context) {
        boolean ret = false;
        try {
            final ClassLoader cl = context.getClassLoader();
            final Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            final Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // hasNotchInScreen is invoked as a static method, so the Class object passed as the
            // receiver is ignored. Catching Throwable turns a missing class or method into false.
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (final Throwable e) {
            ret = false;
        }
        return ret;
    }

    public static boolean hasNotchAtOPPO(final Context context) {
        // A declared system feature is enough here, so no reflection is used.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasNotchAtVivo(final Context context) {
        boolean ret = false;
        try {
            final ClassLoader cl = context.getClassLoader();
            final Class FtFeature = cl.loadClass("com.util.FtFeature");
            final Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // The int flag is autoboxed to the Integer that invoke expects.
            ret = (Boolean) get.invoke(FtFeature, PhoneUtil.NOTCH_IN_SCREEN_VOIO);
        } catch (final Throwable e) {
            ret = false;
        }
        return ret;
    }

    /**
     * 获取systemProperty.getInt()
     */
    public static int getInt(String key, Context context) {
        int ret = 0;
        try {
            final ClassLoader cl = context.getClassLoader();
            final Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            final Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = int.class;

            // Resolves the hidden getInt(String, int). Its second argument, 0, is returned when
            // the key is unset, so a missing property reads as 0 and fails the == 1 test in
            // hasNotchScreen.
            final Method get = SystemProperties.getMethod("getInt", typeArgs);

            final Object[] valueArgs = new Object[2];
            valueArgs[0] = new String(key);
            valueArgs[1] = new Integer(0);
            ret = (Integer) get.invoke(SystemProperties, valueArgs);

        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return ret;
    }


    public static boolean isAndroidPCutout(Activity activity) {
        // DisplayCutout exists only from API 28, so older releases always get false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View rootView = activity.getWindow().getDecorView();
            if (rootView != null) {
                // getRootWindowInsets returns null until the decor view is attached to a window,
                // and the method then answers false.
                WindowInsets insets = rootView.getRootWindowInsets();
                if (insets != null) {
                    DisplayCutout displayCutout = insets.getDisplayCutout();
                    if (displayCutout == null)
                        return false;
                    List<Rect> lRect = displayCutout.getBoundingRects();
                    // A cutout with no bounding rectangles counts as no notch.
                    if (lRect == null || lRect.size() == 0)
                        return false;
                    return true;
                }
            }
        }
        return false;

    }
}
