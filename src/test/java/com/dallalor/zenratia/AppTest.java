package com.dallalor.zenratia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallalor.core.util.EventBusManager;
import com.dallalor.zenratia.data.NetDataManager;
import com.dallalor.zenratia.server.LocalServer;
import com.dallalor.zenratia.server.Store;
import com.dallalor.zenratia.ui.FragmentContainerActivity;
import com.dallalor.zenratia.ui.login.LoginActivity;
import com.dallalor.zenratia.ui.main.MainGroupActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared by the app's tests: one local server for the JVM, the setting that points the app at it, screens started and closed as Android does, looper idling. */
public class AppTest {

    public static LocalServer server;

    static {
        try {
            server = LocalServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("zenratia.server", server.getBaseUrl());
    }

    private final List<ActivityController<?>> started = new ArrayList<>();

    /** The phone has its shared storage, so pictures the app saves stay inside the test's files. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper, its delayed tasks included, until the condition holds; the network answers on other threads meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            main.idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            main.idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The server's account for this phone, if any. */
    public static Store.User user(String phone) {
        for (Store.User u : server.getStore().users.values()) if (phone.equals(u.telephone)) return u;
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The Me screen, opened from the main screen's title-bar head. */
    public FragmentContainerActivity openMe(MainGroupActivity main) {
        main.findViewById(R.id.iv_head).performClick();
        FragmentContainerActivity me = next(FragmentContainerActivity.class);
        waitFor(() -> true);
        return me;
    }

    /** Logs in by SMS code, as a user does on the login screen; an unknown phone gets a new account. */
    public static void smsLogIn(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.et_tel)).setText(phone);
        login.findViewById(R.id.iv_check).performClick();
        login.findViewById(R.id.tv_code).performClick();
        waitFor(() -> server.getStore().smsCode(phone) != null);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(server.getStore().smsCode(phone));
        login.findViewById(R.id.tv_submit).performClick();
        waitFor(login::isFinishing);
    }

    /** Creates and resumes a screen as Android does for this intent. */
    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The screen of this type that the app started last, created and resumed. */
    public <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName()))) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) throw new AssertionError("not started: " + type.getSimpleName());
        return launch(type, intent);
    }

    /** The screen comes to the front again, as when the screen over it closes: paused, then resumed. */
    public void resume(Activity screen) {
        for (ActivityController<?> c : started) {
            if (c.get() == screen) c.pause().resume();
        }
    }

    /** Android ends the process between tests: its screens and the app leave the shared event bus. */
    @After
    public void closeApp() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> c = started.get(i);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        EventBusManager.INSTANCE.unregister(RuntimeEnvironment.getApplication());
        NetDataManager.INSTANCE.setAreaCourseArr(null);
        NetDataManager.INSTANCE.setUserInfoBean(null);
    }
}
