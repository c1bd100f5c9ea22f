/*
 * Robolectric tests that drive the app's Me tab and the screens it leads to by clicking real
 * views, then check both what the screens show and what the in-process server's store recorded.
 * Most tests start with signIn, which chains a first launch, the login screen and a resume of the
 * main screen. Photo tests pass through pickPhotos, which answers permissions and feeds the picker
 * result back. The server store and the NetDataManager singleton are shared across tests, so the
 * @After step logs out and restores the store's clock. Asynchronous work is awaited with waitFor
 * polling rather than fixed sleeps.
 */
package com.dallalor.zenratia.ui.me;

import static com.dallalor.zenratia.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.dallalor.core.view.TitleBar;
import com.dallalor.core.view.flowlayout.TagFlowLayout;
import com.dallalor.zenratia.AppTest;
import com.dallalor.zenratia.R;
import com.dallalor.zenratia.bean.CheckVersionBean;
import com.dallalor.zenratia.data.AppConfigKt;
import com.dallalor.zenratia.data.NetDataManager;
import com.dallalor.zenratia.server.Store;
import com.dallalor.zenratia.ui.AppLauncherActivity;
import com.dallalor.zenratia.ui.FragmentContainerActivity;
import com.dallalor.zenratia.ui.LaunchTest;
import com.dallalor.zenratia.ui.address.HelpActivity;
import com.dallalor.zenratia.ui.common.CropImageActivity;
import com.dallalor.zenratia.ui.help.FeedbackActivity;
import com.dallalor.zenratia.ui.help.HelpDetailActivity;
import com.dallalor.zenratia.ui.invite.InviteListActivity;
import com.dallalor.zenratia.ui.launch.AreaSelectActivity;
import com.dallalor.zenratia.ui.launch.LaunchCourseSelectActivity;
import com.dallalor.zenratia.ui.login.LoginActivity;
import com.dallalor.zenratia.ui.main.FreeVipDialog;
import com.dallalor.zenratia.ui.main.MainGroupActivity;
import com.dallalor.zenratia.ui.main.UpdateDialogFragment;
import com.dallalor.zenratia.ui.message.MsgDetailActivity;
import com.dallalor.zenratia.ui.message.MsgListActivity;
import com.dallalor.zenratia.ui.score.ScoreDetailActivity;
import com.dallalor.zenratia.ui.setting.SettingActivity;
import com.dallalor.zenratia.util.AppFileUtil;
import com.dallalor.zenratia.util.DownloadUtil;
import com.dallalor.zenratia.widget.SegmentView;
import com.dallalor.zenratia.widget.SettingItemView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The Me tab and what it opens: profile, membership, invitations, points, messages, settings, help, feedback, area and free VIP. */
@RunWith(RobolectricTestRunner.class)
public class MeTest extends AppTest {

    /**
     * The Robolectric application, used for external file paths, system services and the
     * activities it records as started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test so the next one starts signed out, and with the store's real clock
     * even if a test swapped it, as failedFeedbackUploadIsReported does.
     */
    @After
    public void forgetUser() {
        NetDataManager.INSTANCE.logout();
        server.getStore().setClock(Clock.systemDefaultZone());
    }

    // ---- helpers ----

    /** A new device's first launch, then sign-in on the login screen the main screen's message icon opens. */
    private MainGroupActivity signIn(String phone) {
        // The first-launch callback is empty, so no launch choices are made before the main screen
        // is reached.
        MainGroupActivity main = LaunchTest.firstLaunch(this, s -> { });
        // The message icon is the entry to login here; login then finishes and main is resumed, so
        // it reloads with the signed-in state.
        main.findViewById(R.id.iv_title_msg).performClick();
        login(next(LoginActivity.class), phone);
        resume(main);
        return main;
    }

    /** Seeded users sign in with their password, new phones with the SMS code (which makes the account). */
    private void login(LoginActivity login, String phone) {
        // Toggled before any input, so each login attempt starts from this view having been
        // clicked once.
        login.findViewById(R.id.iv_check).performClick();
        ((EditText) login.findViewById(R.id.et_tel)).setText(phone);
        // A phone the store already knows takes the password path with the fixed password; an
        // unknown phone falls to the SMS branch.
        if (user(phone) != null) {
            login.findViewById(R.id.ttv_pwd).performClick();
            ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        } else {
            login.findViewById(R.id.tv_code).performClick();
            // The code request is asynchronous, so the test polls until the store has a code for
            // this phone, then types that exact code.
            waitFor(() -> server.getStore().smsCode(phone) != null);
            ((EditText) login.findViewById(R.id.et_pwd)).setText(server.getStore().smsCode(phone));
        }
        login.findViewById(R.id.tv_submit).performClick();
        // Login success is taken to be the login activity finishing; a failed login would leave
        // this wait unmet.
        waitFor(login::isFinishing);
    }

    /** Every text shown under the view, one per line. */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // A TextView counts only when it is itself visible, but recursion into a ViewGroup does
        // not check the group's own visibility. A visible text inside a hidden parent is therefore
        // still collected.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static TextView right(Activity a) {
        // The title bar's right-hand text, which several screens use as their action button (crop
        // confirm, mark all read, open feedback, submit).
        return ((TitleBar) a.findViewById(R.id.titlebar)).tv_right;
    }

    /** A photo in the gallery: a PNG file on the device's storage. */
    private File photo(String name) throws Exception {
        File f = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        // 240 by 180 pixels in 30-pixel squares gives an 8 by 6 checkerboard. For pixel (45, 10),
        // 45/30 + 10/30 = 1, which is odd, so it takes the second colour.
        BufferedImage img = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) for (int y = 0; y < 180; y++) img.setRGB(x, y, (x / 30 + y / 30) % 2 == 0 ? 0x2E86DE : 0xFECA57);
        ImageIO.write(img, "png", f);
        return f;
    }

    /** The gallery's part: the user grants storage and camera, the picker returns the chosen photos. */
    private void pickPhotos(Activity screen, File... photos) {
        // Granting permissions is what lets the screen go on to launch the picker, so the
        // started-for-result intent is read only after this step.
        LaunchTest.answerPermissions(screen, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        // The screen must request the picker with request code 5, or the result below would be
        // delivered under a code the screen does not expect.
        assertEquals(5, gallery.requestCode);
        List<LocalMedia> picked = new ArrayList<>();
        for (File f : photos) {
            LocalMedia m = new LocalMedia();
            // Both the path and the real path point at the generated file, and the MIME type is
            // set to PNG for each entry.
            m.setPath(f.getAbsolutePath());
            m.setRealPath(f.getAbsolutePath());
            m.setMimeType("image/png");
            picked.add(m);
        }
        // Delivered as RESULT_OK through PictureSelector's own result packing, matching what the
        // screen unpacks.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
    }

    // ---- jobs ----

    @Test
    public void editProfileSavesNicknameGenderAndCroppedAvatar() throws Exception {
        String phone = "19910100002";
        MainGroupActivity main = signIn(phone);
        FragmentContainerActivity me = openMe(main);
        me.findViewById(R.id.cl_user_info).performClick();
        UserInfoEditActivity edit = next(UserInfoEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_nick)).setText("小明同学");
        ((SegmentView) edit.findViewById(R.id.segment_view)).getRightTextView().performClick();

        edit.findViewById(R.id.iv_head).performClick();
        pickPhotos(edit, photo("head.png"));
        // The crop request is captured before the crop activity is taken, so its result can later
        // be routed back to the edit screen under the same request.
        ShadowActivity.IntentForResult cropRequest = shadowOf(edit).getNextStartedActivityForResult();
        CropImageActivity crop = next(CropImageActivity.class);
        right(crop).performClick();
        assertTrue(crop.isFinishing());
        // The crop activity's result code and intent are forwarded to the edit screen as if the
        // system had returned them.
        shadowOf(edit).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        edit.findViewById(R.id.tv_submit).performClick();
        // A first submit while the avatar is still uploading only shows a wait toast and keeps the
        // screen open. The test then waits for the upload and submits again.
        assertEquals("头像上传中，请稍候", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        waitFor(() -> !edit.getUploading());
        edit.findViewById(R.id.tv_submit).performClick();
        waitFor(edit::isFinishing);
        assertEquals("信息保存成功", ShadowToast.getTextOfLatestToast());

        Store.User u = user(phone);
        assertEquals("小明同学", u.nickName);
        assertEquals("女", u.sex);
        // The key is what follows "/oss/", skipping its 5 characters. For example, a URL ending in
        // "/oss/public/42/a.jpg" gives "public/42/a.jpg", which must sit under the user's own
        // folder.
        String key = u.portrait.substring(u.portrait.indexOf("/oss/") + 5);
        assertTrue(key.startsWith("public/" + u.userID + "/"));
        byte[] jpeg = server.getStore().uploaded(key);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the PNG picked from the gallery reached
        // the server re-encoded as JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // The cached user bean must carry the same portrait URL as the store, showing the app
        // refreshed its copy after saving.
        assertEquals(u.portrait, NetDataManager.userInfoBean.portrait);
        resume(me);
        TextView nick = me.findViewById(R.id.tv_nick);
        assertEquals("小明同学", nick.getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the nickname shows the
        // gender icon.
        assertEquals(R.drawable.icon_female, shadowOf(nick.getCompoundDrawables()[2]).getCreatedFromResId());
    }

    @Test
    public void unchangedProfileIsNotSaved() {
        MainGroupActivity main = signIn("13800000000");
        String before = user("13800000000").nickName;
        FragmentContainerActivity me = openMe(main);
        me.findViewById(R.id.cl_user_info).performClick();
        UserInfoEditActivity edit = next(UserInfoEditActivity.class);
        assertEquals(before, ((EditText) edit.findViewById(R.id.et_nick)).getText().toString());
        // With nothing changed the submit button stays disabled, so there is no way to send an
        // unchanged profile.
        assertFalse(edit.findViewById(R.id.tv_submit).isEnabled());
        Dialog shown = ShadowDialog.getLatestDialog();
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        // The latest dialog is still the one from before pressing back, so leaving an unchanged
        // form shows no confirmation dialog.
        assertEquals(shown, ShadowDialog.getLatestDialog());
        assertEquals(before, user("13800000000").nickName);
    }

    @Test
    public void membershipListKeepsOneDividerAcrossRefreshes() {
        MainGroupActivity main = signIn("13900000001");
        FragmentContainerActivity me = openMe(main);
        me.findViewById(R.id.ll_vip).performClick();
        UserMemberActivity members = next(UserMemberActivity.class);
        RecyclerView list = members.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(texts(list).contains("北京市-会计"));
        assertTrue(texts(list).contains("会员"));
        // Two user-info reloads, each awaited until the list has been given a new adapter. This
        // shows the list was rebuilt twice.
        for (int i = 0; i < 2; i++) {
            RecyclerView.Adapter<?> shown = list.getAdapter();
            NetDataManager.INSTANCE.getUserInfo();
            waitFor(() -> list.getAdapter() != shown);
        }
        // After those rebuilds the list must still hold exactly one item decoration, so
        // decorations are not added again on each refresh.
        assertEquals(1, list.getItemDecorationCount());
    }

    @Test
    public void invitationsAndPointsHistoryShowServerRecords() {
        MainGroupActivity main = signIn("13800000000");
        FragmentContainerActivity me = openMe(main);
        me.findViewById(R.id.siv_invite).performClick();
        InviteListActivity invites = next(InviteListActivity.class);
        RecyclerView inviteList = invites.findViewById(R.id.recycler_view);
        waitFor(() -> inviteList.getChildCount() > 0);
        // The invitee's phone is expected masked, with only the first three and last four digits
        // shown.
        assertTrue(texts(inviteList).contains("邀请用户：139****0001"));

        me.findViewById(R.id.siv_score).performClick();
        ScoreDetailActivity score = next(ScoreDetailActivity.class);
        // The score header must show the store's point total as a plain number.
        assertEquals(String.valueOf(user("13800000000").point), ((TextView) score.findViewById(R.id.tv_score)).getText().toString());
        RecyclerView records = score.findViewById(R.id.recycler_view);
        waitFor(() -> texts(records).contains("初始积分"));
        assertTrue(texts(records).contains("+10000"));
    }

    @Test
    public void messagesOpenDetailAndMarkAllRead() {
        String phone = "19910100005";
        MainGroupActivity main = signIn(phone);
        // Unread messages must be counted before the list is opened, so the Me badge and the dots
        // have something to clear.
        waitFor(() -> NetDataManager.INSTANCE.getMsgUnreadCount() > 0);
        main.findViewById(R.id.iv_title_msg).performClick();
        MsgListActivity list = next(MsgListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 3);
        // The first row's dot is visible, showing it starts unread.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_dot).getVisibility());

        String title = ((TextView) rows.getChildAt(0).findViewById(R.id.tv_msg_title)).getText().toString();
        rows.getChildAt(0).performClick();
        MsgDetailActivity detail = next(MsgDetailActivity.class);
        TextView detailTitle = detail.findViewById(R.id.tv_msg_title);
        // The detail title loads asynchronously and must match the row that was tapped; the body
        // is checked as HTML passed to the WebView.
        waitFor(() -> title.equals(detailTitle.getText().toString()));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("<p>"));
        detail.finish();

        // The list's title-bar action marks every message read; success is that no row still shows
        // its dot.
        right(list).performClick();
        waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (rows.getChildAt(i).findViewById(R.id.iv_dot).getVisibility() == View.VISIBLE) return false;
            }
            return true;
        });
        String id = user(phone).userID;
        for (Store.Message m : server.getStore().messages) {
            // Messages addressed to this user, or to everyone (null userID), must all list the
            // user in readBy. Other users' messages are not checked.
            if (id.equals(m.userID) || m.userID == null) assertTrue(m.readBy.contains(id));
        }
        list.finish();
        resume(main);
        waitFor(() -> NetDataManager.INSTANCE.getMsgUnreadCount() == 0);
        // After main resumes and the unread count drops to 0, the Me page hides its message
        // number.
        assertEquals(View.GONE, openMe(main).findViewById(R.id.tv_msg_num).getVisibility());
    }

    @Test
    public void versionCheckDownloadsApkForInstaller() throws Exception {
        MainGroupActivity main = LaunchTest.firstLaunch(this, s -> { });
        // A first launch is expected to bring up the update dialog by itself, under the tag
        // "updateFragment".
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("updateFragment") != null);
        UpdateDialogFragment update = (UpdateDialogFragment) main.getSupportFragmentManager().findFragmentByTag("updateFragment");
        CheckVersionBean bean = update.getArguments().getParcelable("arg");
        assertEquals("1.1.0", bean.getVersionCode());
        update.getDialog().findViewById(R.id.update_tv).performClick();
        LaunchTest.answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        // Drains every activity already recorded as started, so the next one seen is the one
        // opened once the download completes.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = DownloadUtil.Companion.get().getDownLoadFile("/apk/", "epaper-app.apk");
        // The downloaded file must match, byte for byte, what the update's source URL serves.
        try (InputStream in = new URL(bean.getSource()).openStream()) {
            assertTrue(Arrays.equals(in.readAllBytes(), Files.readAllBytes(apk.toPath())));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download must leave a notification with this id.
        assertNotNull(shadowOf(nm).getNotification(19174436));
    }

    @Test
    public void missingApkIsNotInstalled() {
        MainGroupActivity main = LaunchTest.firstLaunch(this, s -> { });
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("updateFragment") != null);
        UpdateDialogFragment update = (UpdateDialogFragment) main.getSupportFragmentManager().findFragmentByTag("updateFragment");
        // The release the check names is gone from the server, which answers 404.
        update.getUpdateBean().setSource(server.getBaseUrl() + "/download/zenratia-0.0.1.apk");
        View updateTv = update.getDialog().findViewById(R.id.update_tv);
        updateTv.performClick();
        LaunchTest.answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // The update button hides while the download runs and only comes back once it has ended.
        // Here that end is the failed request.
        assertEquals(View.GONE, updateTv.getVisibility());
        waitFor(() -> updateTv.getVisibility() == View.VISIBLE);
        // No installer was started and no APK file was left, so a failed download ends without an
        // install.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(DownloadUtil.Companion.get().getDownLoadFile("/apk/", "epaper-app.apk").exists());
    }

    /** Settings, from the Me page's 设置 row. */
    private SettingActivity settings(MainGroupActivity main) {
        openMe(main).findViewById(R.id.siv_setting).performClick();
        return next(SettingActivity.class);
    }

    @Test
    public void settingsClearTheCache() throws Exception {
        MainGroupActivity main = signIn("19910100007");
        File cached = new File(AppFileUtil.getCacheDir(), "page.html");
        // A 2048-byte file gives the cache a nonzero size before clearing.
        Files.write(cached.toPath(), new byte[2048]);
        SettingActivity settings = settings(main);
        SettingItemView cache = settings.findViewById(R.id.siv_clear_cache);
        cache.performClick();
        // Done only when the row reads 0.0KB and the file is gone, since the value and the
        // deletion may finish at different times.
        waitFor(() -> "0.0KB".equals(cache.getValue()) && !cached.exists());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("清除缓存"));
    }

    @Test
    public void settingsVersionRowOffersTheUpdate() {
        SettingActivity settings = settings(signIn("19910100003"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The first click happens with no active network. Then the network is restored, and only
        // the second click is awaited to bring up the update fragment.
        shadowOf(cm).setActiveNetworkInfo(null);
        settings.findViewById(R.id.siv_version).performClick();
        shadowOf(cm).setActiveNetworkInfo(online);
        settings.findViewById(R.id.siv_version).performClick();
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("updateFragment") != null);
    }

    @Test
    public void settingsLogoutRestartsAtLauncher() {
        settings(signIn("19910100004")).findViewById(R.id.tv_logout).performClick();
        // Logout is confirmed through the stored login flag, after which the launcher activity
        // must be the next one started.
        waitFor(() -> !AppConfigKt.getLoginState());
        next(AppLauncherActivity.class);
    }

    @Test
    public void helpCentreListsServerArticlesAndDetailOpensFeedback() {
        openMe(signIn("13800000000")).findViewById(R.id.siv_help).performClick();
        HelpActivity help = next(HelpActivity.class);
        RecyclerView list = help.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 3);
        assertTrue(texts(list).contains("如何开通会员？"));
        list.getChildAt(0).performClick();
        HelpDetailActivity detail = next(HelpDetailActivity.class);
        String html = shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("进入“我的-会员中心”"));
        // The help WebView must refuse mixed content, whatever the article HTML contains.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) detail.findViewById(R.id.web_view)).getSettings().getMixedContentMode());
        right(detail).performClick();
        next(FeedbackActivity.class);
    }

    /** Feedback opened from the help centre, filled in with a type, text and two photos. */
    private FeedbackActivity feedbackForm(String phone) throws Exception {
        openMe(signIn(phone)).findViewById(R.id.siv_help).performClick();
        HelpActivity help = next(HelpActivity.class);
        right(help).performClick();
        FeedbackActivity form = next(FeedbackActivity.class);
        TagFlowLayout types = form.findViewById(R.id.tag_flow);
        // Feedback types load from the server. There must be four, and the first one tapped is
        // sent as feedbackQuestion "1".
        waitFor(() -> types.getChildCount() == 4);
        assertTrue(texts(types).contains("功能建议"));
        types.getChildAt(0).performClick();
        ((EditText) form.findViewById(R.id.et_input)).setText("希望增加夜间模式");
        RecyclerView grid = form.findViewById(R.id.rv_grid);
        // Before any photo is added the grid holds a single cell, and its image view opens the
        // picker.
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.iv_src).performClick();
        pickPhotos(form, photo("a.png"), photo("b.png"));
        // Both picked photos must be compressed before the form is returned, since submitting
        // uploads the compressed list.
        waitFor(() -> form.getCompressList().size() == 2);
        return form;
    }

    @Test
    public void feedbackUploadsPhotosAndSubmits() throws Exception {
        String phone = "19910100008";
        FeedbackActivity form = feedbackForm(phone);
        int before = server.getStore().feedback.size();
        right(form).performClick();
        waitFor(form::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // Index "before" is the entry this submit appended, so earlier tests' feedback does not
        // get in the way.
        Map<String, Object> sent = server.getStore().feedback.get(before);
        assertEquals(user(phone).userID, sent.get("userID"));
        assertEquals("希望增加夜间模式", sent.get("feedbackContent"));
        assertEquals("1", sent.get("feedbackQuestion"));
        String attach = (String) sent.get("feedAttachIDs");
        String prefix = server.getBaseUrl() + "/oss/";
        int n = 0;
        // Strips brackets and quotes from the JSON-style list, then splits on commas. For example,
        // ["u1","u2"] becomes u1 and u2, and each must be stored under feedback/.
        for (String url : attach.replaceAll("[\\[\\]\"]", "").split(",")) {
            assertTrue(url, url.startsWith(prefix + "feedback/"));
            assertNotNull(server.getStore().uploaded(url.substring(prefix.length())));
            n++;
        }
        assertEquals(2, n);
    }

    @Test
    public void failedFeedbackUploadIsReported() throws Exception {
        FeedbackActivity form = feedbackForm("19910100009");
        int before = server.getStore().feedback.size();
        // The signed upload policy has expired by the time the photo reaches the upload host.
        Clock real = Clock.systemDefaultZone();
        // The first instant read returns the real time and every later read is an hour ahead. The
        // upload policy is signed with the first read and checked with a later one.
        server.getStore().setClock(new Clock() {
            private int reads;

            @Override
            public ZoneId getZone() {
                return real.getZone();
            }

            @Override
            public Clock withZone(ZoneId zone) {
                // Returns itself, so the clock stays in the real zone and keeps its read counter
                // whatever zone is asked for.
                return this;
            }

            @Override
            public Instant instant() {
                return real.instant().plusSeconds(reads++ == 0 ? 0 : 3600);
            }
        });
        right(form).performClick();
        waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        // On the failed upload the form stays open and no feedback record is added.
        assertFalse(form.isFinishing());
        assertEquals(before, server.getStore().feedback.size());
    }

    @Test
    public void freeVipIsClaimedForTheChosenCourse() {
        String phone = "19910100010";
        MainGroupActivity main = LaunchTest.firstLaunch(this, s -> { });
        FreeVipDialog gift = null;
        // Keeps the last FreeVipDialog among the dialogs shown at first launch. Tapping its image
        // while signed out leads to login.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof FreeVipDialog) gift = (FreeVipDialog) d;
        gift.findViewById(R.id.iv_advert).performClick();
        login(next(LoginActivity.class), phone);
        resume(main);
        // After login and resume, the gift dialog must be showing again, and this time it leads to
        // area selection.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FreeVipDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_advert).performClick();
        AreaSelectActivity area = next(AreaSelectActivity.class);
        assertEquals(View.VISIBLE, area.findViewById(R.id.tv_desc).getVisibility());
        area.findViewById(R.id.tv_submit).performClick();
        LaunchCourseSelectActivity course = next(LaunchCourseSelectActivity.class);
        TagFlowLayout tags = course.findViewById(R.id.tag_course);
        waitFor(() -> tags.getChildCount() > 0);
        // The first course is preselected, so submitting without touching the tags still chooses
        // one.
        assertTrue(tags.getChildAt(0).findViewById(R.id.tv_tag).isSelected());
        course.findViewById(R.id.tv_submit).performClick();
        waitFor(course::isFinishing);
        UserMemberActivity members = next(UserMemberActivity.class);
        RecyclerView list = members.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(texts(list).contains("北京市-会计"));
        Store.User u = user(phone);
        // Claiming adds exactly one grade to the user and clears the newly flag to 0.
        assertEquals(1, u.grade.size());
        assertEquals(0, u.newly);
    }

    @Test
    public void areaChangeSavesToServer() {
        String phone = "19910100006";
        MainGroupActivity main = signIn(phone);
        FragmentContainerActivity me = openMe(main);
        me.findViewById(R.id.siv_area).performClick();
        AreaSelectActivity area = next(AreaSelectActivity.class);
        ((WheelView) area.findViewById(R.id.wheel_wiew)).setCurrentItem(1);
        area.findViewById(R.id.tv_submit).performClick();
        LaunchCourseSelectActivity course = next(LaunchCourseSelectActivity.class);
        TagFlowLayout tags = course.findViewById(R.id.tag_course);
        waitFor(() -> tags.getChildCount() > 0);
        tags.getChildAt(0).performClick();
        course.findViewById(R.id.tv_submit).performClick();
        TextView title = main.findViewById(R.id.tv_course_select);
        // The main screen's course title changes once the new area and course are saved, which is
        // the signal that the save finished.
        waitFor(() -> "行政执法".equals(title.getText().toString()));
        Store.User u = user(phone);
        assertEquals("2", u.province);
        assertEquals(List.of("21"), u.courses);
        // The Me container is finished as part of this flow.
        assertTrue(me.isFinishing());
    }
}
