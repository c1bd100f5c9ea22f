/*
 * Drives the core library's dialogs, list picker, permission helper, toast and date utilities on a
 * bare AppCompatActivity under Robolectric. setUp initialises CoreConfig with the application and
 * then builds and resumes a fresh activity for each test. Callbacks append to the got list, so a
 * single assertion checks both the answers and their order. idle runs the main looper's queued
 * work, such as RecyclerView layout, before results are read.
 */
package com.dallalor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalor.core.dialog.FullListItemDialog;
import com.dallalor.core.dialog.IDialog;
import com.dallalor.core.util.TimeUtil;
import com.dallalor.core.util.ToastUtil;
import com.galvelin.core.utils.DateFormatUtil;
import com.jallenia.livepermissions.LivePermissions;
import com.jallenia.livepermissions.PermissionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The core library's jobs, used the way the app's screens use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreJobsTest {

    private AppCompatActivity activity;
    /**
     * JUnit makes a new instance for each test, so this list starts empty in each one.
     */
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() {
        CoreConfig.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chooseDialogAnswersYesAndCancel() {
        IDialog.getInstance().showChooseDialog(activity, "标题", "确定退出吗？", true, got::add);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_right).performClick();
        IDialog.getInstance().showChooseDialog(activity, "标题", "确定退出吗？", true, got::add);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_left).performClick();
        assertEquals(Arrays.asList(IDialog.YES, IDialog.CANCEL), got);
    }

    @Test
    public void fullListPickerReturnsIndexAndMore() {
        ArrayList<String> items = new ArrayList<>(Arrays.asList("10题", "20题", "30题"));
        // The listener returns a value, so the Java lambda records the position and returns null.
        new FullListItemDialog(activity, "每轮题数", items, 0, "更多", p -> { got.add(p); return null; }).show();
        // Rows are bound only after the posted layout runs on the main looper, so the child count
        // is read after idling.
        idle();
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog_item);
        assertEquals(3, rv.getChildCount());
        // Clicking the third row reports its position, 2.
        rv.getChildAt(2).performClick();
        new FullListItemDialog(activity, "每轮题数", items, 0, "更多", p -> { got.add(p); return null; }).show();
        idle();
        // The more row reports 1000, a value outside the three positions 0 to 2, so the caller can
        // tell it from a row.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_more).performClick();
        assertEquals(Arrays.asList(2, 1000), got);
    }

    @Test
    public void fullListPickerChecksOnlyTheChosenRowWhileScrolled() {
        ArrayList<String> items = new ArrayList<>();
        for (int i = 1; i <= 30; i++) items.add(i + "题");
        new FullListItemDialog(activity, "每轮题数", items, 0, null, p -> null).show();
        idle();
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog_item);
        // Twenty scrolls of one row height each push the first rows off screen, so their views are
        // reused for later rows. After each scroll, every visible row must show the check mark
        // only if it reads 1题, the item at the chosen index 0.
        for (int i = 0; i < 20; i++) {
            rv.scrollBy(0, rv.getChildAt(0).getHeight());
            idle();
            for (int j = 0; j < rv.getChildCount(); j++) {
                View row = rv.getChildAt(j);
                boolean chosen = "1题".equals(((TextView) row.findViewById(R.id.tv_item)).getText().toString());
                assertEquals(chosen, row.findViewById(R.id.iv_check).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void permissionRequestReportsGrantAndDeny() {
        Application app = RuntimeEnvironment.getApplication();
        // setup left the activity resumed, so the observer is active and receives results as they
        // arrive.
        new LivePermissions(activity).request(Manifest.permission.CAMERA).observe(activity, got::add);
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        // The app's permission state changes too, so a later permission check agrees with the
        // granted result passed next.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A second activity has its own fragment manager and so its own LiveFragment, which keeps
        // the two requests' results apart.
        AppCompatActivity other = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new LivePermissions(other).request(Manifest.permission.READ_CALENDAR).observe(other, got::add);
        req = shadowOf(other).getLastRequestedPermission();
        // A denied answer for READ_CALENDAR is expected to come back as Deny carrying that
        // permission, not as Rationale.
        other.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(2, got.size());
        assertTrue(got.get(0) instanceof PermissionResult.Grant);
        assertTrue(got.get(1) instanceof PermissionResult.Deny);
        assertEquals(Manifest.permission.READ_CALENDAR, ((PermissionResult.Deny) got.get(1)).getPermissions()[0]);
    }

    @Test
    public void toastShowsText() {
        ToastUtil.showToastShort("已复制");
        idle();
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void datesFormatAndParseBack() {
        long t = TimeUtil.date2TimeStamp("2026-12-17 08:30", "yyyy-MM-dd HH:mm");
        assertEquals("2026-12-17 08:30", TimeUtil.getyMdHmFormatStr(t));
        // date2TimeStamp returns milliseconds. Dividing by 1000 hands formatTime a seconds value,
        // while the next line passes the full milliseconds, and both must format to the same date.
        assertEquals("2026-12-17", DateFormatUtil.Companion.formatTime(String.valueOf(t / 1000), "yyyy-MM-dd"));
        assertEquals("2026-12-17 08:30", DateFormatUtil.Companion.formatTime(String.valueOf(t), "yyyy-MM-dd HH:mm"));
        // formatTime also takes a date-time text and reformats it, here dropping the year and the
        // seconds.
        assertEquals("12-17 08:30", DateFormatUtil.Companion.formatTime("2026-12-17 08:30:00", "MM-dd HH:mm"));
    }
}
