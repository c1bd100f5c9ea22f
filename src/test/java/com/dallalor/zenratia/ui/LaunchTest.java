/*
 * Walks a new user's first launch through the real screens against the local server. firstLaunch
 * shares that walk with other tests by handing each screen to a visitor before acting on it. Each
 * next call picks the started screen of the expected type and fails if the app did not start it,
 * so the order of steps fixes the order of screens. The other tests cover declining consent, and a
 * catalogue load that fails while the server is down and then succeeds on retry.
 */
package com.dallalor.zenratia.ui;

import static com.dallalor.zenratia.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dallalor.core.view.flowlayout.TagFlowLayout;
import com.dallalor.zenratia.AppTest;
import com.dallalor.zenratia.R;
import com.dallalor.zenratia.server.LocalServer;
import com.dallalor.zenratia.ui.guide.NewUserGuideActivity;
import com.dallalor.zenratia.ui.launch.AreaSelectActivity;
import com.dallalor.zenratia.ui.launch.LaunchCourseSelectActivity;
import com.dallalor.zenratia.ui.main.MainGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.function.Consumer;

/** First launch: consent, permissions, catalogue, guide, area and course, main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    /** The system's part of a permission request: the user answers every permission asked. */
    public static void answerPermissions(Activity activity, int result) {
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        // Every permission in the request gets the same answer, so the granted and denied cases
        // differ only by the value passed.
        int[] results = new int[req.requestedPermissions.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
    }

    private static Dialog consent(AppLauncherActivity launcher) {
        // The consent dialog is shown after launcher work queued on the main looper, so the looper
        // runs until a dialog is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The protocol text tells the consent dialog apart from any other dialog.
        assertNotNull(dialog.findViewById(R.id.tv_protocol));
        return dialog;
    }

    /** A new user's first launch up to the main screen; each screen reached is handed to the visitor. */
    public static MainGroupActivity firstLaunch(AppTest app, Consumer<Activity> visitor) {
        AppLauncherActivity launcher = app.launch(AppLauncherActivity.class, null);
        Dialog consent = consent(launcher);
        visitor.accept(launcher);
        consent.findViewById(R.id.tv_ok).performClick();
        answerPermissions(launcher, PackageManager.PERMISSION_GRANTED);
        // The launcher closes once its start-up work after the permissions ends, and then starts
        // the guide.
        waitFor(launcher::isFinishing);

        NewUserGuideActivity guide = app.next(NewUserGuideActivity.class);
        visitor.accept(guide);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        // Jumps to the last guide page without animation. The pager holds neighbouring pages as
        // children, and clicking each one that has a listener is expected to start area selection.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
        }

        AreaSelectActivity area = app.next(AreaSelectActivity.class);
        visitor.accept(area);
        // Submits without picking an area.
        area.findViewById(R.id.tv_submit).performClick();

        LaunchCourseSelectActivity course = app.next(LaunchCourseSelectActivity.class);
        TagFlowLayout tags = course.findViewById(R.id.tag_course);
        // Course tags come from the server, so the looper runs until at least one is laid out.
        waitFor(() -> tags.getChildCount() > 0);
        visitor.accept(course);
        tags.getChildAt(0).performClick();
        course.findViewById(R.id.tv_submit).performClick();

        MainGroupActivity main = app.next(MainGroupActivity.class);
        // Runs queued main-thread work once, so the main screen settles before the visitor sees
        // it.
        waitFor(() -> true);
        visitor.accept(main);
        return main;
    }

    @Test
    public void firstLaunchReachesMainScreen() {
        MainGroupActivity main = firstLaunch(this, screen -> { });
        ViewGroup tabs = main.findViewById(R.id.main_tab_container);
        assertEquals(4, tabs.getChildCount());
    }

    @Test
    public void decliningConsentClosesTheApp() {
        AppLauncherActivity launcher = launch(AppLauncherActivity.class, null);
        consent(launcher).findViewById(R.id.tv_cancel).performClick();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void catalogueFailureDialogRetries() throws Exception {
        // The app's base URL was taken from the server at start, so the restarted server must use
        // the same port.
        int port = server.getPort();
        server.stop();
        AppLauncherActivity launcher;
        Dialog failure;
        try {
            launcher = launch(AppLauncherActivity.class, null);
            consent(launcher).findViewById(R.id.tv_ok).performClick();
            // Permissions are denied here, and the launcher is still expected to go on to load the
            // catalogue.
            answerPermissions(launcher, PackageManager.PERMISSION_DENIED);
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_right) != null);
            failure = ShadowDialog.getLatestDialog();
            assertEquals("加载数据失败", ((TextView) failure.findViewById(R.id.tv_dialog_content)).getText().toString());
        } finally {
            // Restarted in finally, so later tests in this JVM have a server even when an
            // assertion above fails.
            server = LocalServer.start(port);
        }
        failure.findViewById(R.id.btn_choose_right).performClick();
        waitFor(launcher::isFinishing);
        // After the retry succeeds, the flow goes on to the guide as in a normal launch.
        next(NewUserGuideActivity.class);
    }
}
