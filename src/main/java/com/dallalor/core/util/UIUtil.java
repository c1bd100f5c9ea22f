/*
 * Converts between pixel, dp and sp sizes using a context's display metrics, reads system bar
 * heights and presence, styles the status bar, and walks or measures views. The status bar height
 * is cached in a static field after its first positive lookup. setCusomDensity rescales the
 * application's and an activity's DisplayMetrics so the screen width equals 360 dp. It records the
 * device's own density values the first time it runs, and setOrginalDensity later writes those
 * back to an activity. Vendor-specific status bar flags are reached by reflection, and any failure
 * there is swallowed and reported as false.
 */
package com.dallalor.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * UI显示计算，各ui相关的常量
 * 
 */
public class UIUtil {

	//状态栏高度 ， 避免重复计算
	private static int sStatusBarHeight = 0;
	private static Context mContext;

	//设计手机竖屏宽度
	private final static int SCREEN_WIDTH_DP = 360;
	/**
	 * 原始分辨率，density和densityDPI
	 */
	public static float sNoncompatDensity;
	public static float sNoncompatScaleDensity;
	public static int sNoncompatDensityDpi;
	/**
	 * Set once setCusomDensity has written new metrics and cleared by setOrginalDensity. It lets
	 * later override calls return early.
	 */
	private static boolean isCustomDesity;

	public static Context getmContext() {
		return mContext;
	}

	public static void setmContext(Context mContext) {
		UIUtil.mContext = mContext;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		Resources resources = context.getResources();
		return resources.getDisplayMetrics();
	}

	/**
	 * 原始设备的屏幕分辨率信息
	 *
	 * @param context
	 */
	public static DisplayMetrics getDefaultDisplayMetrics(Context context) {
		DisplayMetrics noncompatDisplayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// getRealMetrics reports the full display size, including areas covered by system bars,
		// unlike getDisplayMetrics.
		windowManager.getDefaultDisplay().getRealMetrics(
				noncompatDisplayMetrics);
		return noncompatDisplayMetrics;
	}

	/**
	 * 根据手机的分辨率从 px 的单位 转成为 sp
	 */
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = getDisplayMetrics(context).scaledDensity;
		// Adding 0.5 before the int cast rounds positive results half up. For example, 40 px at
		// scaledDensity 3 is 13.33, plus 0.5 is 13.83, truncated to 13.
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = getDisplayMetrics(context).scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp的单位 转成为 px像素
	 */
	public static int dp2px(Context context, float dp) {
		// For example, 10.2 dp at density 3 is 30.6, plus 0.5 is 31.1, stored as 31.
		final float scale = getDisplayMetrics(context).density;
		return (int) (dp * scale + 0.5); // add 0.5 to prevent deviation from
		// floating point converting to integer
	}

	public static int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5); // add 0.5 to prevent deviation from
		// floating point converting to integer
	}

	public static int double2Int(double value) {
		// Truncates toward zero like an int cast, so 2.9 gives 2 and -2.9 gives -2.
		return new Double(value).intValue();
	}

	/**
	 * 状态栏高度
	 * 
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight(Context context) {
		// Only positive values are cached, so the lookup repeats until one succeeds.
		if (sStatusBarHeight > 0) {
			return sStatusBarHeight;
		}
		try {
			// Reads the platform's internal dimension id by reflection and resolves it to pixels.
			// Any failure, such as a missing class or field, falls back to 25 dp.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			sStatusBarHeight = context.getResources().getDimensionPixelSize(x);

		} catch (Exception e1) {
			sStatusBarHeight = UIUtil.dp2px(context, 25);
		}
		return sStatusBarHeight;
	}

	public static int getNavigationBarHeight(Context context){
		int navigationBarHeight = 0;
		Resources rs = context.getResources();
    	// Checks only that the config resource exists, not its boolean value. When it is absent,
    	// the height stays 0.
    	int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
    	if (id != 0) {
    		int navigation_bar_height = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
    		navigationBarHeight = context.getResources().getDimensionPixelSize(navigation_bar_height);
			LogUtil.writeDebug("导航栏高度：" + navigationBarHeight);
    	}
    	
		return navigationBarHeight;
	}

	public static void changeTextSize(ViewGroup parent, int size) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// Recurses into nested groups so every TextView in the tree gets the size, which
			// setTextSize(float) reads as sp.
			if (child instanceof TextView) {
				((TextView) child).setTextSize(size);
			} else if (child instanceof ViewGroup) {
				changeTextSize((ViewGroup) child,size);
			}
		}
	}

	/**
	 * 丈量View大小
	 */
	public static  void measureView(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 is UNSPECIFIED with size 0. A fixed layout width therefore gives an
		// exact spec, while MATCH_PARENT or WRAP_CONTENT leaves the width unconstrained.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, lp.width);
		int lpHeight = lp.height;
		int childHeightSpec;
		// Only a positive fixed height is exact; MATCH_PARENT, WRAP_CONTENT and 0 all measure
		// without a bound. Afterwards, getMeasuredWidth and getMeasuredHeight hold the result.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 判断事件的纵坐标是否落在该view的纵向范围内
	 */
	public static boolean isTouchView(View view,MotionEvent event){
		if(view!=null){
			int[] location = {0,0};
			// Compares only the vertical position. Points exactly on the top or bottom edge, and
			// any event when the view is null, count as outside.
			view.getLocationInWindow(location);
			int up = location[1];//获得该view在窗口中的坐标
			int down = up + view.getHeight();

			if( event.getY() > up && event.getY() < down  ){
				return true;
			}
		}
		return false;
	}

	public static void setStatusBarColor(Activity activity, int colorId) {
		setStatusBarRealColor(activity, colorId);
	}

	public static void setStatusBarColor(Activity activity) {
		setStatusBarRealColor(activity, 0xFF00AAFF);
		
	}

    /**
     * 设置状态栏颜色
     */
	public static void setStatusBarRealColor(Activity activity,int colorId) {
            //5.0版本以上
            if (Build.VERSION.SDK_INT >= 21) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // setStatusBarColor takes a packed colour value, so colorId must be a colour
                // rather than a resource id. Below API 21 nothing changes.
                activity.getWindow().setStatusBarColor(colorId);
            }
	}

    /**
     * 设置状态栏图标显示样式
     * @param isDarkMode 是否为 darkMode
     */
    public static void setStatusBarLightMode(Activity activity, boolean isDarkMode){
        // Runs only on API 21 and 22 and tries both vendor helpers. Each returns false on devices
        // without its flags, so both can be called on any device.
        if (Build.VERSION.SDK_INT >= 21 && 23 > Build.VERSION.SDK_INT) {
            LogUtil.writeDebug("-------setStatusBarLightMode");
            MIUISetStatusBarLightMode(activity, isDarkMode);
            FlymeSetStatusBarLightMode(activity, isDarkMode);
        }
    }

    /**
     * 设置小米MIUI状态栏图标为深色
     */
    public static boolean MIUISetStatusBarLightMode(Activity activity, boolean isDarkMode) {
        boolean result = false;
        if (activity != null) {
            Class<? extends Window> clazz = activity.getWindow().getClass();
            try {
                int darkModeFlag = 0;
                // Reads a vendor flag constant by reflection. setExtraFlags(value, mask) then
                // either sets it for dark icons or passes 0 under the same mask to clear it.
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (isDarkMode) {
                    extraFlagMethod.invoke(activity.getWindow(), darkModeFlag, darkModeFlag);//黑色字体
                } else {
                    extraFlagMethod.invoke(activity.getWindow(), 0, darkModeFlag);//清除黑色字体
                }
                // Reached only when every reflective step succeeded. Any exception leaves the
                // result false.
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 设置魅族Flyme状态栏图标为深色
     */
    public static boolean FlymeSetStatusBarLightMode(Activity activity, boolean isDarkMode) {
        boolean result = false;
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag bit comes from a static field, read with a null receiver, while
                // meizuFlags holds the per-window bits. OR-ing with bit b sets it, and AND-ing
                // with ~b clears only that bit.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (isDarkMode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The changed attributes take effect only once written back to the window.
                activity.getWindow().setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }
    
    /**
     * 是否用透明标志
     * 
     * @param on
     */
    public static void setTranslucentStatus(Activity activity, boolean on) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            // Applies on API 19 and later only. The translucent flag is set or cleared without
            // touching other window flags.
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }
	/**
	 *
	 * 判断是否有导航栏
	 */
	public static boolean hasNavigationBar(Context context) {
		int sdkInt = Build.VERSION.SDK_INT;
		if (sdkInt >= 19) {
			boolean hasNavigationBar = false;
			Resources rs = context.getResources();
			int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
			// Starts from the platform config value, then lets a system property read by
			// reflection override it: "1" gives false, "0" gives true, and anything else keeps the
			// config value. Below API 19 the answer is always false.
			if (id > 0) {
				hasNavigationBar = rs.getBoolean(id);
			}
			try {
				Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
				Method m = systemPropertiesClass.getMethod("get", String.class);
				String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
				if ("1".equals(navBarOverride)) {
					hasNavigationBar = false;
				} else if ("0".equals(navBarOverride)) {
					hasNavigationBar = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return hasNavigationBar;
		} else {
			return false;
		}
	}

	public static void setContextNull(View view) {
		try{
			Class<?> class1 = View.class;
			// Clears the View's private context and parent references by reflection. Any failure
			// is only logged.
			Field mContext = class1.getDeclaredField("mContext");
			mContext.setAccessible(true);
			mContext.set(view,null);
			Field mParent = class1.getDeclaredField("mParent");
			mParent.setAccessible(true);
			mParent.set(view,null);
		}catch (Exception e){
			LogUtil.writeDebug("setContextNull:" + e);
		}
	}

	/**
	 * 通过 density 的比值来设置屏幕宽度
	 * @param activity
	 */
	public static void setCusomDensity(Activity activity) {
		// Null or finishing activities are skipped.
		if(activity == null || activity.isFinishing()){
			return;
		}
		DisplayMetrics appDisplayMetrics = activity.getApplication()
				.getResources().getDisplayMetrics();
		// Zero means nothing has been recorded yet. The first call stores the device's own
		// density, scaled density and dpi, which the ratio below and setOrginalDensity rely on.
		if (sNoncompatDensity == 0) {
			//只需要第一次初始化
			sNoncompatDensity = appDisplayMetrics.density;
			sNoncompatScaleDensity = appDisplayMetrics.scaledDensity;
			sNoncompatDensityDpi = appDisplayMetrics.densityDpi;

		} else {
			//如果不是第一次初始化
			if (isCustomDesity && activity.getResources().getDisplayMetrics().density == appDisplayMetrics.density) {
				//如果已经改变了，且本页面也已改变，则不用修改，已经OK
				return;
			}

		}
		//最终的需要改变的density
		float targetDensity = appDisplayMetrics.widthPixels / ((float) SCREEN_WIDTH_DP);

		// The target density makes the width 360 dp, so 1080 px gives 3.0. If that is within 0.1
		// of the device density, nothing changes and the flag keeps its value.
		if (Math.abs(targetDensity - sNoncompatDensity) < 0.1) {
			return;
		}
		isCustomDesity = true;
		// 计算后的 scaledDensity值
		float targetScaleDensity = targetDensity
				* (sNoncompatScaleDensity / sNoncompatDensity);

		// The font scale is kept by scaling scaledDensity by the same ratio. Device values 2.75
		// and 3.025 with target 3.0 give 3.3, and densityDpi becomes 3.0 × 160 = 480.
		int targetDensityDpi = (int) (targetDensity * 160);
		// Both the application's and the activity's metrics are written, so resources read through
		// either context see the new values.
		appDisplayMetrics.density = targetDensity;
		appDisplayMetrics.scaledDensity = targetScaleDensity;
		appDisplayMetrics.densityDpi = targetDensityDpi;
		DisplayMetrics activityDisplayMetrics = activity
				.getResources().getDisplayMetrics();
		activityDisplayMetrics.density = targetDensity;
		activityDisplayMetrics.scaledDensity = targetScaleDensity;
		activityDisplayMetrics.densityDpi = targetDensityDpi;
	}

	/**
	 * 设置为原来的显示
	 * @param activity
	 */
	public static void setOrginalDensity(Activity activity){
		//如果改变了，而不是原始设备,则用原始的进行计算
		if(isCustomDesity){
			// Only the activity's metrics are restored, and the application metrics keep the
			// override values. Clearing the flag makes the next setCusomDensity call apply the
			// override again.
			isCustomDesity = false;
			DisplayMetrics activityDisplayMetrics = activity.getResources()
					.getDisplayMetrics();
			activityDisplayMetrics.density = sNoncompatDensity;
			activityDisplayMetrics.scaledDensity = sNoncompatScaleDensity;
			activityDisplayMetrics.densityDpi = sNoncompatDensityDpi;
		}
	}
}
