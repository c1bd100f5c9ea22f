/*
 * Supplies a shared base for the app's activities. onCreate sets density and status-bar colour,
 * inflates the layout from getLayoutResId and registers with the event bus. It then calls the
 * initView, initData and bindEvent hooks in that order, and finishes the activity if any of them
 * throws. A static s_isBackground flag shared by every subclass turns onStart/onStop into app-wide
 * to_foreground and to_background events on the default EventBus. Touch dispatch drops ACTION_DOWN
 * events that land within 300 ms of the last accepted one, and each activity holds at most one
 * progress dialog, released in onDestroy.
 */
package com.dallalor.core.base;

import android.app.Dialog;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dallalor.core.CoreConfig;
import com.dallalor.core.R;
import com.dallalor.core.data.CoreConstants;
import com.dallalor.core.data.EventEntity;
import com.dallalor.core.dialog.IDialog;
import com.dallalor.core.util.ApplicationUtil;
import com.dallalor.core.util.CleanLeakUtils;
import com.dallalor.core.util.EventBusManager;
import com.dallalor.core.util.KeyBoardUtil;
import com.dallalor.core.util.LogUtil;
import com.dallalor.core.util.NetworkUtil;
import com.dallalor.core.util.SystemUtil;
import com.dallalor.core.util.ToastUtil;
import com.dallalor.core.util.UIUtil;
import com.dallalor.core.view.LoadPageHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * 基类
 */
public abstract class BaseActivity extends AppCompatActivity{

    /**
     * Holds the CoreConstants value of the last lifecycle callback reached; it is set in onCreate,
     * onStart, onResume, onPause, onStop and onDestroy, but not in onRestart.
     */
    public int life_cycle;
    protected BaseActivity mThis;
    /**
     * Read only in onCreate, so a subclass must set it before super.onCreate runs, for example in
     * a field initializer; when true the default status bar colour is skipped.
     */
    protected boolean selfStatusBarColor;
    protected boolean saveInstance;
    /**
     * When true, dispatchTouchEvent skips the fast-click filter for this activity.
     */
    protected boolean enableFastClick;
    /**
     * 前后台标志
     */
    public static boolean s_isBackground = true;
    /**
     * Time of the last ACTION_DOWN accepted by isFastClick; it is static, so one 300 ms window
     * spans all activities.
     */
    private static long lastClickTime;
    private Dialog progressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThis = this;
        // Runs before setContentView, so inflation below happens after whatever it changes.
        UIUtil.setCusomDensity(this);
        life_cycle = CoreConstants.LIFE_CYCLE_CREATE;
        ActivityTask.getInstance().addActivity(this);
        if (!selfStatusBarColor) UIUtil.setStatusBarColor(this);
        int layoutResId = getLayoutResId();
        // A layout id of 0 skips setContentView, letting a subclass build its content itself.
        if (layoutResId != 0) {
            setContentView(layoutResId);
        }
        // Registered before the init hooks run; onDestroy unregisters it.
        EventBusManager.INSTANCE.register(this);
        // If any init hook throws, the activity is finished and onCreate returns early, so the
        // keyboard-hiding listener below is never set.
        try {
            initView();
            initData();
            bindEvent();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        View contentView = findViewById(android.R.id.content);
        if (contentView != null) {
            // Tapping empty content area hides the soft keyboard; child views that consume their
            // own clicks do not reach this listener.
            contentView.setOnClickListener(v -> KeyBoardUtil.hideKeyBoard(BaseActivity.this));
        }
    }

    protected abstract int getLayoutResId();

    protected void initView() {
    }

    protected void initData() {
    }

    /**
     * Default hook: a tap on the shared R.id.tv_empty_error view retries through refreshData when
     * the network is up, otherwise it shows a no-network toast. Subclasses that override this
     * should call super to keep the retry.
     */
    protected void bindEvent() {
        View view = findViewById(R.id.tv_empty_error);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        refreshData();
                    } else {
                        ToastUtil.showNetUnAvailableToast();
                    }
                }
            });
        }
    }

    /**
     * Retry hook called from the empty/error view; it does nothing by default.
     */
    protected void refreshData() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        life_cycle = CoreConstants.LIFE_CYCLE_START;
        // s_isBackground starts true, so the first activity start in the process also counts as
        // coming to the foreground. Clearing the flag means later starts post nothing until onStop
        // marks the app as backgrounded.
        if (s_isBackground) {
            NetworkUtil.isNetworkAvailable();
            // The notification-enabled state is refreshed on each foreground transition.
            CoreConfig.isNotificationEnable = SystemUtil.INSTANCE.isNotificationEnable();
            s_isBackground = false;
            EventBus.getDefault().post(new EventEntity("to_foreground", null));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        life_cycle = CoreConstants.LIFE_CYCLE_RESUME;
    }

    @Override
    protected void onStop() {
        super.onStop();
        life_cycle = CoreConstants.LIFE_CYCLE_STOP;
        // The check runs only while the app is marked foreground, so each background transition
        // posts to_background once.
        if (!s_isBackground) {
            s_isBackground = ApplicationUtil.isAppRunningBackground(this);
            if (s_isBackground) {
                EventBus.getDefault().post(new EventEntity("to_background", null));
                LogUtil.writeDebug("去后台了"+this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        life_cycle = CoreConstants.LIFE_CYCLE_PAUSE;
        // While paused, the volume keys of this activity are directed to the system stream.
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        // 隐藏软键盘
        View currentFocus = getCurrentFocus();
        // With nothing focused the decor view is used, because hiding the keypad needs some view
        // of this window.
        if (currentFocus == null) {
            KeyBoardUtil.hideSoftKeypad(getWindow().getDecorView());
        } else {
            KeyBoardUtil.hideSoftKeypad(currentFocus);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and the activity unregistered before super.onDestroy runs.
        life_cycle = CoreConstants.LIFE_CYCLE_DESTROY;
        ActivityTask.getInstance().removeActivity(this);
        dismissProgressDialog();
        EventBusManager.INSTANCE.unregister(this);
        CleanLeakUtils.fixInputMethodManagerLeak(this);
        super.onDestroy();
    }

    public void showToast(String string) {
        ToastUtil.showToastShort(string);
    }

    public void showProgressDialog() {
        showProgressDialog(getString(R.string.wait_moment));
    }

    public void showProgressDialog(boolean cancelAble) {
        showProgressDialog(getString(R.string.wait_moment), cancelAble);
    }

    public void showProgressDialog(String msg) {
        // A new dialog is made when none is held, or when the held one is hidden and the activity
        // is not finishing. While one is showing the call does nothing, so msg is not changed.
        if (progressDialog == null || (!progressDialog.isShowing() && !isFinishing()))
            progressDialog = IDialog.getInstance().showProgressDialog(this, msg);
    }

    public void showProgressDialog(String msg, boolean cancelAble) {
        if (progressDialog == null || (!progressDialog.isShowing() && !isFinishing())) {
            progressDialog = IDialog.getInstance().showProgressDialog(this, msg);
            // The one flag controls both back-press and touch-outside cancelling.
            progressDialog.setCancelable(cancelAble);
            progressDialog.setCanceledOnTouchOutside(cancelAble);
        }
    }

    public void dismissProgressDialog() {
        if (null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The reference is cleared so the next show call builds a fresh dialog.
            progressDialog = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Example: if a down was accepted at t=1000 ms, a down at 1200 is consumed (true is
        // returned, children never see it) and lastClickTime stays 1000. A down at 1350 gives 350
        // and passes. Only ACTION_DOWN is filtered, so the rest of a gesture whose down passed is
        // delivered.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !enableFastClick) {
            if (isFastClick()) {
                return true;
            }
        }
        // An exception thrown during dispatch is swallowed, and the event is reported as not
        // handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // A negative difference (clock set back) is not treated as fast and resets the reference
        // time.
        if (timeD >= 0 && timeD <= 300) {
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }
    }

    protected void setStatusBarFullTransparent() {
        // Lays content out under a transparent status bar; below API 21 nothing changes.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    protected void setStatusBarFullBlackText() {
        // The light-status-bar flag, which draws dark icons, needs API 23; older versions keep the
        // default icons and get a fixed bar colour instead of white.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.WHITE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(0xFFDDDDDD);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // With saveInstance false nothing is written to outState, including the framework's view
        // and fragment state, so a recreated activity starts from its layout.
        if (saveInstance) {
            super.onSaveInstanceState(outState);
        }
    }

    protected void showEmptyOrError(LoadPageHolder loadPageHolder) {
        // A reachable network means there is simply no data (EMPTY); no network means ERROR.
        if (NetworkUtil.isNetworkAvailable()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY);
        }else {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR);
        }
    }

    protected boolean isFullTransparent() {
        return false;
    }
}
