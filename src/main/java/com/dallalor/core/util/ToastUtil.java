/*
 * Shows short text messages through static methods. Plain messages take one of two paths depending
 * on CoreConfig.isNotificationEnable. One path uses a single cached system Toast that is styled
 * once. The other uses a MyToast shown on the most recently added activity in ActivityTask. Icon
 * messages reuse one cached Toast built from toast_icon. The centred variant inflates a new Toast
 * every time, and falls back to a plain Toast posted to the main thread when building it throws.
 * Resource-id overloads resolve their text through the application context from CoreConfig.
 */
package com.dallalor.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallalor.core.CoreConfig;
import com.dallalor.core.R;
import com.dallalor.core.base.ActivityTask;

public class ToastUtil {

    /**
     * Created on first use and then reused, so a new message replaces the text of the one on
     * screen instead of queueing another Toast.
     */
    private static Toast sysToast;
    /**
     * Shared by showIconToast and showRspError. Whichever runs first inflates the view, and later
     * calls only swap the text and icon.
     */
    private static Toast iconToast;

    private static void showToast(String text, int length) {
        if (CoreConfig.isNotificationEnable){ //如果开启了通知权限，则用系统Toast
            showSysToast(text, length);
        } else {
            showMyToast(text, length);
        }
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances. The styling below
     * runs only on creation: a dark mask background, padding from a dimension resource, and white
     * 14sp message text.
     */
    private static synchronized void showSysToast(String text, int length) {
        if (sysToast == null) {
            Context mApplication = CoreConfig.getInstance().getApplication();
            sysToast = Toast.makeText(mApplication, "", Toast.LENGTH_SHORT);

            sysToast.getView().setBackgroundColor(mApplication.getResources().getColor(R.color.mask_black_dark));
            int toastPadding = mApplication.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_half_margin);
            sysToast.getView().setPadding(toastPadding, toastPadding, toastPadding, toastPadding);
            // android.R.id.message is the text view inside the default Toast layout, which is
            // restyled here.
            TextView textView = (TextView) sysToast.getView().findViewById(android.R.id.message);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(14f);
        }

        sysToast.setText(text);
        sysToast.setDuration(length);
        sysToast.show();
    }

    private static void showMyToast(String text, int length) {
        // The last element of activityList is treated as the foreground activity. With an empty
        // list nothing is shown and the message is dropped.
        Activity mContext = null;
        if (ActivityTask.getInstance().activityList.size()>0){
            mContext = ActivityTask.getInstance().activityList.get(ActivityTask.getInstance().activityList.size()-1);
        }
        if (mContext != null) {
            MyToast.makeText(mContext, text, length).show();
        }
    }

    public static void showToastLong(String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    public static void showToastShort(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * The string is looked up in the application's resources, and an unknown id makes getString
     * throw.
     */
    public static void showToastLong(int resId) {
        Context mApplication = CoreConfig.getInstance().getApplication();
        String text = mApplication.getResources().getString(resId);
        showToast(text, Toast.LENGTH_LONG);
    }

    public static void showToastShort(int resId) {
        Context mApplication = CoreConfig.getInstance().getApplication();
        String text = mApplication.getResources().getString(resId);
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showNetUnAvailableToast() {
        Context mApplication = CoreConfig.getInstance().getApplication();
        String text = mApplication.getResources().getString(R.string.network_unavailable);
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showServerErrorToast() {
        Context mApplication = CoreConfig.getInstance().getApplication();
        String text = mApplication.getResources().getString(R.string.connect_server_error);
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * 带icon的Toast
     */
    public static void showIconToast(String text, int resId) {

        if (iconToast == null) {
            Application mApplication = CoreConfig.getInstance().getApplication();
            iconToast = new Toast(mApplication);
            View view = LayoutInflater.from(mApplication).inflate(R.layout.toast_icon, null);
            TextView tvToast = (TextView) view.findViewById(R.id.tv_toast);
            // Caps the text width at 85% of the screen width so long text wraps; a 1080 px display
            // gives 918 px.
            tvToast.setMaxWidth((int)(UIUtil.getDisplayMetrics(mApplication).widthPixels * 0.85));
            iconToast.setView(view);
            iconToast.setGravity(Gravity.CENTER, 0, 0);
        }

        ((TextView) iconToast.getView().findViewById(R.id.tv_toast)).setText(text);
        ((ImageView)iconToast.getView().findViewById(R.id.iv_icon)).setImageResource(resId);
        // Text and icon are set on every call because the Toast instance is shared between
        // callers.
        iconToast.show();
    }

    /**
     * 带icon显示请求错误提示
     */
    public static void showRspError(String text, int resId) {
        // Same build-once logic as showIconToast, on the same field.
        if (iconToast == null) {
            Application mApplication = CoreConfig.getInstance().getApplication();
            iconToast = new Toast(mApplication);
            View view = LayoutInflater.from(mApplication).inflate(R.layout.toast_icon, null);
            TextView tvToast = (TextView) view.findViewById(R.id.tv_toast);
            tvToast.setMaxWidth((int)(UIUtil.getDisplayMetrics(mApplication).widthPixels * 0.85));
            iconToast.setView(view);
            iconToast.setGravity(Gravity.CENTER, 0, 0);
        }

        ((TextView) iconToast.getView().findViewById(R.id.tv_toast)).setText(text);
        ((ImageView)iconToast.getView().findViewById(R.id.iv_icon)).setImageResource(resId);
        iconToast.show();
    }

    /**
     * 在屏幕中间显示Toast
     */
    public static void showCentreToast(String text) {
        //如果内容为空，不弹出Toast
        if (TextUtils.isEmpty(text)) {
            return;
        }

        getCentreToast(text, true);
    }

    /**
     * Builds a fresh Toast from layout_centre_text on every call, so centred messages do not share
     * a view with the cached toasts.
     */
    private static void getCentreToast(String text, boolean isShow) {
        Context context = CoreConfig.getInstance().getApplication();
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_centre_text, null);
            TextView textView = (TextView) layout.findViewById(R.id.tv_text);

            textView.setText(text);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);

            // Gravity.CENTER with zero offsets places the toast in the middle of the screen.
            toast.setGravity(Gravity.CENTER, 0, 0);

            toast.setView(layout);
            toast.show();

        } catch (Exception e) {
            // A thread without a looper cannot show a toast, so the plain one is shown from the main thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
        }

    }
}
