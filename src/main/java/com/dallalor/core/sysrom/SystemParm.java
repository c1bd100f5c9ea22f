/*
 * Lazily computes device and ROM facts, held in a process-wide singleton. instance() creates the
 * object on its first call, taking the application context from CoreConfig, so that application
 * must be set first. getRomFactory works out the ROM once and caches it. Below API 26 it first
 * loads build properties into a BuildMap, then runs vendor tests in a fixed order, and the first
 * match wins. The tests combine Build fields, that map, and two live ways to read system
 * properties: reflection on android.os.SystemProperties and running the getprop command.
 */
package com.dallalor.core.sysrom;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dallalor.core.CoreConfig;
import com.dallalor.core.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description 系统参数
 */
public class SystemParm {

    private static final String TAG = SystemParm.class.getSimpleName();

    // start check celular ROM
    private static final String KEY_HUAWEI_MANUFACTURER_FLAG = "huawei";
    private static final String KEY_REDMI_FLAG = "redmi"; //红米brand flag
    private static final String KEY_NOTE_FLAG = "note"; // redmi note
    private static final String KEY_3_FLAG = "3"; // redmi note 3

    /**
     * miui
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String KEY_XIAOMI_BRAND_FLAG = "Xiaomi";

    /**
     * Vivo
     */
    private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";

    /**
     * 华为
     */
    private static final String KEY_HUAWEI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_VERSION_CODE = "ro.build.version.emui";

    /**
     * OPPO
     */
    private static final String KEY_VERSION_OPPO = "ro.build.version.opporom";

    /**
     * 锤子科技
     */
    private static final String KEY_SMARTISAN_MANUFACTURER_FLAG = "smartisan";

    private static final String KEY_MEIZU_BRAND_FLAG = "Meizu";

    private static final String sdkVersionName = "1.0.0";
    // end check celular ROM

    //============================
    // The entire system is unique
    public static ExecutorService globExecutorPool = Executors.newFixedThreadPool(3);
    //============================
    private String system_models;
    private String system_language;
    private String system_version;
    /**
     * init stores the application context rather than the context passed in, so an Activity given
     * to init is not kept by the singleton.
     */
    private Context mContext = null;

    private String packageName;
    private String versionName;
    private int versionCode = 0;
    private String doordu_appid;
    private String doordu_secretkey;
    private String doordu_grant_type;

    private String guid;
    /**
     * Null until getRomFactory first runs; afterwards it holds the cached answer for the process.
     */
    private RomFactory romFactory;
    // singleton model
    private static SystemParm mSystemParm = null;

    /**
     * Constructor
     * 不需要传参，Context 从 CoreConfig 的 Application 中获取
     */
    private SystemParm() {
        // init calls getApplicationContext on this value, so a null application makes
        // construction, and instance(), throw.
        init(CoreConfig.getInstance().getApplication());
    }

    public void init(Context context) {
        this.mContext = context.getApplicationContext();
    }


    /**
     * 单例模式
     *
     * @return
     */
    public static SystemParm instance() {
        // Created on the first call and returned unchanged afterwards.
        if (mSystemParm == null) {
            mSystemParm = new SystemParm();
        }
        return mSystemParm;
    }

    public String getSystemModelNum() {
        // Build.MODEL is cached on first read.
        if (this.system_models == null)
            this.system_models = android.os.Build.MODEL;
        return this.system_models;
    }

    public RomFactory getRomFactory() {
        if (this.romFactory == null) {
            // Set to OTHER before probing, so if a probe throws, later calls return OTHER instead
            // of probing again.
            this.romFactory = RomFactory.OTHER;
            BuildProperties prop = null;
            try {
                // 仅在 Android 8.0 以下读取 build 属性
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // From API 26 on, prop stays null and each vendor test falls back to Build
                    // fields and live property reads.
                    prop = BuildProperties.newInstance();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The tests run in this order and stop at the first match, so a device passing several
            // is tagged by the earliest. isMeizuFlymeOS and isSmartisanOS ignore prop.
            if (isMeizuFlymeOS()) {

                this.romFactory = RomFactory.MEIZU;

            } else if (isMiUiRomSystem(prop)) {

                this.romFactory = RomFactory.MIUI;

            } else if (isHuaWeiRomSystem(prop)) {

                this.romFactory = RomFactory.HUAWEI;

            } else if (isOPPO(prop)) {

                this.romFactory = RomFactory.OPPO;

            } else if (isVivo(prop)) {

                this.romFactory = RomFactory.VIVO;

            } else if (isSmartisanOS()) {
                this.romFactory = RomFactory.SMARTISAN;
            } else {
                this.romFactory = RomFactory.OTHER;
            }
        }
        return this.romFactory;
    }

    private boolean isOPPO(BuildMap prop) {
        // Any one of four sources is enough: the manufacturer name, the loaded map, a reflective
        // SystemProperties.get, or the getprop command. The live reads still run when prop is
        // loaded.
        return Build.MANUFACTURER.toLowerCase().contains("oppo")
                || (prop != null && prop.getValue(SystemParm.KEY_VERSION_OPPO) != null)
                || !StringUtil.isEmpty(BuildProperties.getSystemProperty(SystemParm.KEY_VERSION_OPPO, ""))
                || !StringUtil.isEmpty(getProp(SystemParm.KEY_VERSION_OPPO));

    }

    private boolean isVivo(BuildMap prop) {
        // Same four-source test as isOPPO, keyed on KEY_VERSION_VIVO.
        return Build.MANUFACTURER.toLowerCase().contains("vivo")
                || (prop != null && prop.getValue(SystemParm.KEY_VERSION_VIVO) != null)
                || !StringUtil.isEmpty(BuildProperties.getSystemProperty(SystemParm.KEY_VERSION_VIVO, ""))
                || !StringUtil.isEmpty(getProp(SystemParm.KEY_VERSION_VIVO));
    }

    private boolean isMiUiRomSystem(BuildMap prop) {
        boolean isMIUI = false;
        String brand = Build.MANUFACTURER;
        // Without the map, only the lowercased manufacturer is tested. With the map, the
        // manufacturer is not consulted; instead the three MIUI keys and exact, case-sensitive
        // Build.BRAND and Build.BOARD values are checked.
        if (prop == null) {
            isMIUI = brand.toLowerCase().contains("xiaomi") || brand.toLowerCase().contains("miui");
        } else {
            isMIUI = prop.getValue(SystemParm.KEY_MIUI_VERSION_CODE) != null || prop.getValue(SystemParm.KEY_MIUI_VERSION_NAME) != null || prop.getValue(SystemParm.KEY_MIUI_INTERNAL_STORAGE) != null || Build.BRAND.equals(SystemParm.KEY_XIAOMI_BRAND_FLAG) || Build.BOARD.equals("XiaoMi/MIUI") || Build.BRAND.equals("XiaoMi") || Build.BRAND.equals("MIUI");
        }
        return isMIUI;
    }

    private boolean isHuaWeiRomSystem(BuildMap prop) {
        boolean isEMUI = false;
        String brand = Build.MANUFACTURER;
        if (brand != null) {
            isEMUI = brand.toLowerCase().contains(KEY_HUAWEI_MANUFACTURER_FLAG);
        }
        // A manufacturer match decides it, e.g. "HUAWEI" lowercases to contain "huawei". Otherwise
        // the map, when present, is asked for the API-level key. With neither, the result is
        // false.
        return (!isEMUI && prop != null) ? prop.containsKey(KEY_HUAWEI_API_LEVEL) : isEMUI;
    }

    public static boolean isMeizuFlymeOS() {
        // Reads ro.build.display.id by reflection. Both the empty default and the null from a
        // failed read return false through TextUtils.isEmpty.
        String systemVer = getSystemProperty("ro.build.display.id", "");

        if (TextUtils.isEmpty(systemVer)) {
            return false;
        }

        if (systemVer.toLowerCase().contains("flyme")) {
            return true;
        }


        return false;

    }

    public static boolean isSmartisanOS() {
        String brand = Build.MANUFACTURER;

        if (brand != null) {
            // Case-insensitive substring match on the manufacturer.
            return brand.toLowerCase().contains(KEY_SMARTISAN_MANUFACTURER_FLAG);
        }

        return false;
    }

    /**
     * redmi note3
     */
    public static boolean isRedMiNote3() {

        // The "redmi" test lowercases the model first, but "note" and "3" are matched
        // case-sensitively against the model as it is. For example, "redmi note 3" passes.
        String models = Build.MODEL;

        if (models == null) {
            return false;
        }

        if (!models.toLowerCase().contains(KEY_REDMI_FLAG)) {
            return false;
        }

        if (!models.contains(SystemParm.KEY_NOTE_FLAG)) {
            return false;
        }

        if (!models.contains(KEY_3_FLAG)) {
            return false;
        }

        return true;
    }

    // start reflect
    // See also BuildProperties
    private static String getSystemProperty(String propName, String defaultValue) {
        try {
            Class[] paramTypes = new Class[]{String.class, String.class};
            Object[] params = new Object[]{propName, defaultValue};
            // Class.forName uses this class's own loader, while PhoneUtil.getInt uses the
            // context's loader.
            Class clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", paramTypes);
            // get is static, so clazz as the receiver is ignored. When the property is unset,
            // defaultValue is returned.
            return (String) method.invoke(clazz, params);
        } catch (Exception e) {
            Log.e("systemparam", "SystemUtil=================>" + e.getMessage());
            // A reflection failure returns null rather than defaultValue, so callers see both null
            // and the default.
            return null;
        }
    }
    // end reflect


    /**
     * 获取系统属性
     * You can see the corresponding system properties under the [adb shell getprop] command
     */
    public static String getProp(String property) {
        BufferedReader input = null;
        try {
            // Runs getprop as a separate process and returns only the first line of its output, or
            // null if the output is empty.
            Process p = Runtime.getRuntime().exec("getprop " + property);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            String line = input.readLine();
            // The reader is closed here and again in finally; closing a BufferedReader a second
            // time has no effect.
            input.close();
            return line;
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read prop " + property, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
