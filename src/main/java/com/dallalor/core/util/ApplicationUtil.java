/*
 * Static helpers built on PackageManager, ActivityManager, window attributes and intents. They
 * read app metadata and versions, ask which app or process is in front, launch other apps or the
 * store, install an APK, and set window brightness. Each call takes its Context or Activity as a
 * parameter and no state is kept between calls. Several lookups swallow exceptions and return a
 * fallback (null, empty string, 0 or false), so callers check the result instead of catching.
 * Every helper that starts an activity from a plain Context adds FLAG_ACTIVITY_NEW_TASK first.
 */
package com.dallalor.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * @Description application tool
 */
public class ApplicationUtil {

    /**
     * 获取当前进程名称
     * 单进程 = packageName
     * 多进程 = packageName:processname
     *
     * @return name process
     */
    public static String getCurProcessName(Context cxt) {
        // The process name is found by matching this pid in the running-process list.
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } else {
            // A null list falls back to the package name, which is the main process's name. A list
            // that lacks this pid gives null.
            return cxt.getPackageName();
        }
        return null;
    }

    /**
     * 获取AndroidManifest.xml中Application节点下的meta-data信息
     *
     * @param context  上下文
     * @param metaName 需要获取值的标签名
     * @return 获取到的meta信息
     */
    public static String getMetaDataValue(final Context context, final String metaName) {
        String metaVal = null;
        try {
            // Without GET_META_DATA, metaData is not filled in. With no meta-data entries the
            // bundle is null; the resulting exception is caught and null is returned. A value
            // declared as a number is not a String and also reads as null.
            final ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            final Bundle bundle = appInfo.metaData;
            metaVal = bundle.getString(metaName);
        } catch (final Exception ex) {
        }
        return metaVal;
    }

    /**
     * 根据meta值获取其对应的标签名
     *
     * @param metaVal meta信息值
     * @return 获取AndroidManifest.xml中Application节点下的meta-data信息
     */
    public static String getMetaDataKey(final Context context, final String metaVal) {
        String metaName = null;
        String curMetaVal = null;

        try {
            final ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            final Bundle bundle = appInfo.metaData;
            // Linear scan that returns the first key whose String value equals metaVal. When
            // several keys share a value, the one returned depends on the key set's iteration
            // order. A null metaVal throws inside the try and yields null.
            Set<String> keys = bundle.keySet();
            if (null != keys && keys.size() > 0) {
                for (String curKey : keys) {
                    curMetaVal = bundle.getString(curKey);
                    if (metaVal.equals(curMetaVal)) {
                        metaName = curKey;
                        break;
                    }
                }
            }
        } catch (final Exception ex) {
        }
        return metaName;
    }

    /**
     * 获取App名字
     */
    public static String getAppName(final Context context) {
        return getAppName(context, null);
    }

    /**
     * 获取App名字
     */
    public static String getAppName(final Context context, final String packageName) {
        // A null packageName means this app's own package.
        final String curPackageName = (packageName == null) ? context.getPackageName() : packageName;
        String appName = "";
        try {
            final PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(curPackageName, 0);
            // The label id is resolved with that package's own resources. Any failure, including a
            // label with no resource id, leaves the empty string.
            final int labelRes = packageInfo.applicationInfo.labelRes;
            appName = packageManager.getResourcesForApplication(packageInfo.applicationInfo).getString(labelRes);
        } catch (final Exception e) {
        }
        return appName;
    }

    /**
     * 获取App版本号
     */
    public static String getAppVersionName(final Context context) {
        return getAppVersionName(context, null);
    }

    /**
     * 获取App版本号
     */
    public static String getAppVersionName(final Context context, final String packageName) {
        final String curPackageName = (packageName == null) ? context.getPackageName() : packageName;
        // The empty string is returned only when the lookup fails. versionName itself can be null
        // when the manifest sets none.
        String appVersionName = "";
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo pinfo = pm.getPackageInfo(curPackageName, 0);
            appVersionName = pinfo.versionName;
        } catch (final Exception e) {
        }
        return appVersionName;
    }

    /**
     * 获取App版本号
     */
    public static int getAppVersionCode(final Context context) {
        return getAppVersionCode(context, null);
    }

    /**
     * 获取App版本号
     */
    public static int getAppVersionCode(final Context context, final String packageName) {
        final String curPackageName = (packageName == null) ? context.getPackageName() : packageName;
        int appVersionCode = 0;
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo pinfo = pm.getPackageInfo(curPackageName, 0);
            // getLongVersionCode exists from API 28. The int cast keeps the low 32 bits, dropping
            // versionCodeMajor: major 1 with code 5 gives 4294967301, which casts to 5.
            if (Build.VERSION.SDK_INT >= 28) {
                appVersionCode = (int) pinfo.getLongVersionCode();
            } else {
                appVersionCode = pinfo.versionCode;
            }
        } catch (final Exception e) {
        }
        return appVersionCode;
    }

    /**
     * 获取当前获得焦点应用包名
     *
     * @param context 上下文
     * @return ComponentName
     */
    public static ComponentName getTopActivityCompomentName(final Context context) {
        if (context == null) {
            return null;
        }
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }

        // Asks for one task, the most recent. From API 21, callers outside the system see mainly
        // their own tasks, so this may report this app's task rather than the real foreground app.
        final List<RunningTaskInfo> lRunningTaskInfo = activityManager.getRunningTasks(1);
        if (lRunningTaskInfo == null || lRunningTaskInfo.size() <= 0) {
            return null;
        }

        final RunningTaskInfo runningTaskInfo = lRunningTaskInfo.get(0);
        final ComponentName componentName = runningTaskInfo.topActivity;
        return componentName;

    }

    /**
     * 当前应用是否在前台
     *
     * @param context 上下文
     * @return true 在前台，false 不在前台
     */
    public static boolean isTopApplication(final Context context) {
        final String curPackageName = context.getPackageName();
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<RunningTaskInfo> lRunningTaskInfo = activityManager.getRunningTasks(1);
        // True only when there is at least one task and its top activity belongs to this package.
        return !(lRunningTaskInfo.size() <= 0) && curPackageName.equals(lRunningTaskInfo.get(0).topActivity.getPackageName());

    }


    /**
     * 当前app处于后台，return true else return false
     *
     * @param context 上下文
     */
    public static boolean isAppRunningBackground(final Context context) {

        String packageName = null;
        List<RunningAppProcessInfo> lRunningAppProcessInfo = null;
        boolean isRunningBackground = false;

        if (context == null) {
            return false;
        }
        packageName = context.getPackageName();

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }

        lRunningAppProcessInfo = activityManager.getRunningAppProcesses();
        if (lRunningAppProcessInfo == null || lRunningAppProcessInfo.size() <= 0) {
            return false;
        }

        // Only the process named exactly as the package, the main process, is examined. Any
        // importance other than visible or foreground, e.g. IMPORTANCE_SERVICE, counts as
        // background. If no such process is listed, the result stays false.
        for (final RunningAppProcessInfo runningAppProcessInfo : lRunningAppProcessInfo) {
            if (runningAppProcessInfo.processName.equals(packageName)) {
                if (runningAppProcessInfo.importance != RunningAppProcessInfo.IMPORTANCE_VISIBLE && runningAppProcessInfo.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // 既不在前台也不可见
                    isRunningBackground = true;
                    break;
                }
            }
        }

        return isRunningBackground;
    }

    /**
     * \ Function: hideApp, just like press the home key
     */
    public static void hideApp(Activity activity, boolean nonRoot) {
        if (activity != null) {
            // With nonRoot false, moveTaskToBack works only when this activity is the root of its
            // task; with true, it moves the task from any activity in it.
            activity.moveTaskToBack(nonRoot);
        }
    }

    public static void showDesk(Context context) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        // NEW_TASK is needed because context may not be an Activity.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(homeIntent);
    }

    /**
     * \ Function: 在应用市场中打开本应用
     */
    public static void gotoMarket(Activity activity) {
        // Nothing is caught here, so with no app handling market URIs startActivity throws
        // ActivityNotFoundException; the two-argument overload returns false instead.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * \ Function: Run markert by other app
     */
    public static boolean gotoMarket(Activity activity, String packageNameApp) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageNameApp);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 根据intent filter 获得所有匹配的Activity
     *
     * @param context
     * @param intent
     * @return
     */
    public static ComponentName[] queryActivitiesForIntentFilter(Context context, Intent intent) {

        // GET_INTENT_FILTERS fills each ResolveInfo's filter. When nothing matches, null is
        // returned rather than an empty array.
        List<ResolveInfo> query = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);

        final int N = query.size();

        if (N > 0) {
            ComponentName[] set = new ComponentName[N];
            for (int i = 0; i < N; i++) {
                ResolveInfo candidate = query.get(i);
                set[i] = new ComponentName(candidate.activityInfo.packageName,
                        candidate.activityInfo.name);
            }
            return set;
        }

        return null;
    }

    /**
     * 获取处理该intent的默认Activity
     *
     * @param context
     * @param intent
     * @return
     */
    public ResolveInfo queryDefaultActivity(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits matches to activities accepting CATEGORY_DEFAULT. When several
        // match and none is preferred, the result can be the system chooser. Unlike the other
        // helpers, this is an instance method.
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo;
    }


    /**
     * 判断某个应用是否安装 packageName包名
     *
     * @param packageName
     * @return
     */
    public static boolean isPackageExist(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        PackageManager pckMan = context.getPackageManager();
        try {
            // Existence is decided by whether getPackageInfo throws NameNotFoundException. From
            // API 30, package-visibility rules can make an installed package look absent.
            pckMan.getPackageInfo(packageName, 0);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 判断手机是否安装QQ客户端
     *
     * @param context
     * @return 是否安装了QQ客户端
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                // Case-insensitive match against two fixed package names; the first match stops
                // the scan.
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断服务是否后台运行
     *
     * @return true 在运行
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. Only the class name of each
        // ComponentName is compared, not its package.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 将自己的app提到前台运行
     */
    public static void takeMyselfToForeground(Context context, Class<?> oClass) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(context, oClass);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // REORDER_TO_FRONT brings an existing instance of oClass to the front instead of creating
        // another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * 将其它app提到前台运行
     * FLAG_ACTIVITY_NEW_TASK ： 非Activity上下文调用startActivity()启动Activity，所以必须要用这个标记。
     * FLAG_ACTIVITY_RESET_TASK_IF_NEEDED 如果该Activity属于另外一个Task，那就需要启动这个Task，如果该Activity本来就运行在当前Task，那么加上这个标记没什么影响。
     */
    public static void takeOtherToForground(Context context, String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
        // A package that is not installed or has no launcher activity has no launch intent.
        if (intent == null) {
            return;
        }
        // setFlags replaces any flags the launch intent already had, and RESET_TASK_IF_NEEDED is
        // then added on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        context.startActivity(intent);
    }

    public static void installApk(Context context, String filePath) {
        File file = new File(filePath);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri data;
        // The FileProvider authority is the package name plus ".fileprovider", so a provider with
        // exactly that authority must be declared in the manifest or getUriForFile throws.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 临时读权限
            // Android 7.0 及以上通过 FileProvider 获取 Uri
            data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            data = Uri.fromFile(file);
        }

        intent.setDataAndType(data, "application/vnd.android.package-archive");
        // addFlags keeps the read grant set earlier; setFlags here would erase it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * set  phone light
     *
     * @param luminance percentage
     *                  e.g. ApplicationUtil.setBrightness(this, 0);  // 0
     */
    public static void setBrightness(Activity activity, int luminance) {
        // The percent value is clamped: above 100 becomes 100. Zero or negatives other than
        // BRIGHTNESS_OVERRIDE_NONE (-1) become 0 on API 17+ and 1 before that. -1 passes through
        // and hands control back to the system setting. For example, 150 becomes 100 and then
        // 1.0f, and 40 becomes 0.4f.
        if (luminance > 0 || luminance == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
            if (luminance > 100) {
                luminance = 100;
            }
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                luminance = 0;
            } else {
                luminance = 1;
            }
        }

        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (luminance == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            layoutParams.screenBrightness = luminance / 100f;
        }
        window.setAttributes(layoutParams);
    }

    /**
     * Brightness
     *
     * @return 20 equals 20%
     */
    public static int getBrightness(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        int luminance = 0;
        try {
            if (lp.screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
                // With no window override, the system setting (0 to 255) is scaled to percent by
                // integer division, e.g. 128 * 100 / 255 = 50.
                luminance = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
            } else {
                // A window override from 0.0 to 1.0 is truncated to percent, e.g. 0.5f gives 50.
                luminance = (int) (
                        lp.screenBrightness * 100);
            }
        } catch (Exception e) {
        }

        return luminance;
    }

    /**
     * Judge app  installed
     *
     * @param context
     * @param pkg     packagename
     * @return is install?
     */
    public static boolean hasPackage(Context context, String pkg) {

        // A null context, or a name that StringUtil.isEmpty rejects, returns false. Any exception,
        // not only NameNotFoundException, counts as not installed.
        if (null == context || StringUtil.isEmpty(pkg)) {
            return false;
        }

        boolean actvInstalled = false;

        try {
            context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_GIDS);
            actvInstalled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return actvInstalled;
    }

    /***
     * start  app
     *
     * @param context
     * @param packageName
     */
    public static void openPackage(Context context, String packageName) {
        // getLaunchIntentForPackage returns null for a package without a launcher activity, and
        // nothing is started then.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
