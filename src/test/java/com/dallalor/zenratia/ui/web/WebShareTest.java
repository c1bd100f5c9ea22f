/*
 * Drives app screens under Robolectric against a local test server to check in-app web pages,
 * share sheets, the agreement pages, scan results, the picked-image viewer, the customer-service
 * page and app-wide reactions to network and foreground changes. Each test reaches its screen the
 * way a user would: a first launch, a banner or grid tap, a login, or a posted event. It then
 * plays the role of WebView, system dialogs, the gallery or other apps through shadows. Pages the
 * WebView would load are read straight from the local server with fetch, so assertions compare
 * against what the server really serves.
 */
package com.dallalor.zenratia.ui.web;

import static com.dallalor.zenratia.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallalor.core.data.EventEntity;
import com.dallalor.core.util.BitmapUtils;
import com.dallalor.zenratia.AppTest;
import com.dallalor.zenratia.R;
import com.dallalor.zenratia.bean.BannerBean;
import com.dallalor.zenratia.data.NetDataManager;
import com.dallalor.zenratia.service.CoreService;
import com.dallalor.zenratia.ui.AppLauncherActivity;
import com.dallalor.zenratia.ui.LaunchTest;
import com.dallalor.zenratia.ui.address.HelpActivity;
import com.dallalor.zenratia.ui.common.ImagePagerActivity;
import com.dallalor.zenratia.ui.help.FeedbackActivity;
import com.dallalor.zenratia.ui.home.HomeFragment;
import com.dallalor.zenratia.ui.login.LoginActivity;
import com.dallalor.zenratia.ui.main.MainGroupActivity;
import com.dallalor.zenratia.ui.papergroup.PaperGroupActivity;
import com.dallalor.zenratia.ui.protocol.OfficeInfoActivity;
import com.dallalor.zenratia.ui.protocol.UserPrivateProtocolActivity;
import com.dallalor.zenratia.ui.scan.ScanResultActivity;
import com.dallalor.zenratia.ui.share.ShareDescActivity;
import com.dallalor.zenratia.ui.share.ShareDialog;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.bingoogolapple.bgabanner.BGABanner;

/** In-app web pages, sharing, agreement pages, scan result, image viewer, customer service and app-wide events. */
@RunWith(RobolectricTestRunner.class)
public class WebShareTest extends AppTest {

    /** What the WebView fetches for this address: the page the local server serves at its path. */
    private static String fetch(String url) throws IOException {
        try (InputStream in = new URL(server.getBaseUrl() + new URL(url).getFile()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns the text after the first start marker, up to the next end marker. For example,
     * "<title>Hi</title>" with "<title>" and "</title>" gives "Hi". The end is searched only from
     * i, so an end marker that appears earlier in the text is ignored.
     */
    private static String between(String text, String start, String end) {
        int i = text.indexOf(start) + start.length();
        return text.substring(i, text.indexOf(end, i));
    }

    /**
     * Picks the first attached fragment of the given class. The test fails with an AssertionError
     * rather than returning null, so callers can use the result directly.
     */
    private static <T extends Fragment> T fragment(MainGroupActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The receiver is called when the dialog answers the JsResult. getResult is true for a confirm
     * and false for a cancel, so the flag holds the last answer given.
     */
    private static JsResult jsResult(AtomicBoolean answer) {
        return new JsResult(r -> answer.set(r.getResult()));
    }

    /**
     * Switches the login screen to password mode and ticks the agreement box before filling in the
     * fields. The submit tap comes last, and the method waits until the login screen is finishing,
     * which is how a successful login is detected.
     */
    private static void logIn(LoginActivity login, String phone) {
        login.findViewById(R.id.ttv_pwd).performClick();
        login.findViewById(R.id.iv_check).performClick();
        ((EditText) login.findViewById(R.id.et_tel)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.tv_submit).performClick();
        waitFor(login::isFinishing);
    }

    /** First launch, then a tap on the home screen's in-app banner. */
    private WebActivity openBannerPage() {
        // The empty callback leaves every first-launch screen with its default handling.
        MainGroupActivity main = LaunchTest.firstLaunch(this, screen -> { });
        // The home fragment and its banner data arrive asynchronously, so both waits are needed
        // before the banner can be tapped.
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(HomeFragment.class::isInstance));
        HomeFragment home = fragment(main, HomeFragment.class);
        BGABanner banner = main.findViewById(R.id.banner);
        waitFor(() -> home.getBanners() != null && banner.getItemCount() > 0);
        List<BannerBean> banners = home.getBanners();
        // Index of the first banner whose type value is "2", the in-app kind. If none matches, the
        // loop runs past the list and throws IndexOutOfBoundsException.
        int inApp = 0;
        while (!"2".equals(banners.get(inApp).type.value)) inApp++;
        banner.getItemView(inApp).performClick();
        return next(WebActivity.class);
    }

    @Test
    public void webPageShowsJsDialogsAndShares() throws Exception {
        // Plays the WebView's chrome client by hand: it feeds in the served page title, then a JS
        // alert, then a JS confirm, and checks the app's own dialogs for each.
        WebActivity web = openBannerPage();
        WebView view = web.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(view);
        String url = shadow.getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/web/"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());

        // The title comes from the served HTML, so the header must show exactly what the page
        // declares.
        String title = between(fetch(url), "<title>", "</title>");
        shadow.getWebChromeClient().onReceivedTitle(view, title);
        assertEquals(title, ((TextView) web.findViewById(R.id.tv_title)).getText().toString());

        AtomicBoolean alerted = new AtomicBoolean();
        assertTrue(shadow.getWebChromeClient().onJsAlert(view, url, "活动已结束", jsResult(alerted)));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("活动已结束", ((TextView) alert.findViewById(R.id.tv_dialog_content)).getText().toString());
        // The flag is already true before the close button is tapped, so the app confirms the
        // alert's JsResult as soon as it shows its dialog.
        assertTrue(alerted.get());
        alert.findViewById(R.id.btn_close).performClick();

        AtomicBoolean confirmed = new AtomicBoolean();
        shadow.getWebChromeClient().onJsConfirm(view, url, "确定领取优惠？", jsResult(confirmed));
        // The right-hand button is the accept choice; it must confirm the JsResult with true.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_right).performClick();
        assertTrue(confirmed.get());

        web.findViewById(R.id.iv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void jsConfirmAnsweredCancel() {
        WebActivity web = openBannerPage();
        WebView view = web.findViewById(R.id.web_view);
        AtomicBoolean confirmed = new AtomicBoolean();
        JsResult result = jsResult(confirmed);
        // The left-hand button must cancel the JsResult. The shadow records the cancellation, and
        // the flag stays false because the cancel answer is false.
        shadowOf(view).getWebChromeClient().onJsConfirm(view, web.url, "确定离开？", result);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_left).performClick();
        assertTrue(shadowOf(result).wasCancelled());
        assertFalse(confirmed.get());
    }

    @Test
    public void paperShareExplainedThenSentToWeChatAndQQ() {
        MainGroupActivity main = LaunchTest.firstLaunch(this, screen -> { });
        // The first tap on grid cell 0 while logged out leads to login. After logging in, the same
        // cell opens the paper screen.
        nav(main, 0);
        logIn(next(LoginActivity.class), "13800000000");
        nav(main, 0);
        PaperGroupActivity paper = next(PaperGroupActivity.class);
        // The share-explanation icon gets its click listener only once the screen's data is in, so
        // the test waits for the listener and not just the view.
        waitFor(() -> paper.findViewById(R.id.iv_share_desc) != null && paper.findViewById(R.id.iv_share_desc).hasOnClickListeners());
        paper.findViewById(R.id.iv_share_desc).performClick();
        ShareDescActivity desc = next(ShareDescActivity.class);
        desc.findViewById(R.id.iv_back).performClick();
        assertTrue(desc.isFinishing());
        paper.findViewById(R.id.iv_know).performClick();

        // No WeChat package is installed on the shadow device, so this share must stop with the
        // check-WeChat toast.
        shareTo(paper, R.id.tv_share, 0);
        assertEquals("请检查微信", ShadowToast.getTextOfLatestToast());

        // Installing a package with QQ's name makes the QQ share path go on to start QQ for a
        // result, instead of stopping early.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(paper.getPackageManager()).installPackage(qq);
        shareTo(paper, R.id.tv_share, 1);
        Intent toQQ = shadowOf(paper).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", toQQ.getPackage());
        assertTrue(toQQ.getStringExtra(QQShare.SHARE_TO_QQ_TARGET_URL).contains("shareExercise"));
        // A response of ret 0 handed back through onActivityResult is what the app treats as a
        // successful share.
        shadowOf(paper).receiveResult(toQQ, Activity.RESULT_OK, new Intent().putExtra(Constants.KEY_RESPONSE, "{\"ret\":0}"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    private static void nav(MainGroupActivity main, int position) {
        waitFor(() -> main.findViewById(R.id.rv_home_nav) != null);
        // A RecyclerView creates no child views until it is measured and laid out, so without
        // these two calls getChildAt would return null.
        RecyclerView grid = main.findViewById(R.id.rv_home_nav);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.getChildAt(position).performClick();
    }

    /** Opens the share sheet and taps a target (0 WeChat, 1 QQ, 2 Moments, 3 QZone). */
    private static void shareTo(Activity screen, int shareButton, int target) {
        screen.findViewById(shareButton).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog);
        RecyclerView grid = sheet.findViewById(R.id.rv_share);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.getChildAt(target).performClick();
        // Tapping a target must also dismiss the sheet.
        assertFalse(sheet.isShowing());
    }

    @Test
    public void referralPageSavesLongPressedImage() throws Exception {
        // A mounted external storage state is required before the app will write to the gallery
        // folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File gallery = new File(BitmapUtils.SAVE_PIC_PATH);
        // Files already in the gallery are noted so that only the file this test saves is counted
        // and later deleted.
        List<File> before = gallery.exists() ? Arrays.asList(gallery.listFiles()) : new ArrayList<>();
        WebOtherActivity.showActivity(RuntimeEnvironment.getApplication(), server.getBaseUrl() + "/share/index.html");
        WebOtherActivity page = next(WebOtherActivity.class);
        assertEquals("推荐赚助学金", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        WebView view = page.findViewById(R.id.web_view);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        String url = shadowOf(view).getLastLoadedUrl();
        // The first img src in the served page is resolved against the page address, so a relative
        // src becomes an absolute URL like the one the WebView reports.
        String image = new URL(new URL(url), between(fetch(url), "<img src=\"", "\"")).toString();

        // A long press on the page is routed through the hit-test result, which is set here to an
        // image at that URL.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        assertTrue(shadowOf(view).getOnLongClickListener().onLongClick(view));
        LaunchTest.answerPermissions(page, PackageManager.PERMISSION_GRANTED);
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        List<File> saved = new ArrayList<>(Arrays.asList(gallery.listFiles()));
        saved.removeAll(before);
        assertEquals(1, saved.size());
        // The saved file must decode as a bitmap 320 pixels wide; this checks that the served
        // image itself was written, not a placeholder.
        assertEquals(320, BitmapFactory.decodeFile(saved.get(0).getPath()).getWidth());
        saved.get(0).delete();
    }

    @Test
    public void agreementAndPrivacyPagesLoadTheirTexts() {
        // On a launch with no stored consent, the launcher shows the agreement dialog, and its
        // protocol link opens the two-page agreement screen.
        launch(AppLauncherActivity.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_protocol).performClick();
        UserPrivateProtocolActivity protocol = next(UserPrivateProtocolActivity.class);
        List<Fragment> pages = protocol.getSupportFragmentManager().getFragments();
        assertEquals(2, pages.size());
        String agreement = shownHtml(pages.get(0));
        assertTrue(agreement, agreement.contains("用户协议"));
        WebView agreementView = pages.get(0).requireView().findViewById(R.id.web_view);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, agreementView.getSettings().getMixedContentMode());

        ViewGroup segments = protocol.findViewById(R.id.segment_view);
        // Tapping the second segment must move the pager to page 1.
        segments.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) protocol.findViewById(R.id.view_pager)).getCurrentItem());
        String privacy = shownHtml(pages.get(1));
        assertTrue(privacy, privacy.contains("隐私政策"));
    }

    private static String shownHtml(Fragment page) {
        ShadowWebView web = shadowOf((WebView) page.requireView().findViewById(R.id.web_view));
        // The agreement texts go through loadDataWithBaseURL rather than loadUrl. The wait covers
        // their asynchronous fetch, and the raw HTML passed in is returned.
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void scannedTextIsShownAndCopied() {
        LaunchTest.firstLaunch(this, screen -> { });
        String text = "ZR-2024-0315 会计基础 第3章";
        // Scan results reach the app as an event-bus message. The running app must answer a
        // "scan_result" event by opening the result screen with its text.
        EventBus.getDefault().post(new EventEntity("scan_result", text));
        ScanResultActivity result = next(ScanResultActivity.class);
        assertEquals(text, ((TextView) result.findViewById(R.id.tv_result)).getText().toString());
        result.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageViewerSwipesThroughPickedImages() throws Exception {
        FeedbackActivity feedback = launch(FeedbackActivity.class, null);
        RecyclerView grid = feedback.findViewById(R.id.rv_grid);
        // Cell 0 of the empty feedback grid is the add button. After permissions are granted it
        // starts the gallery picker for a result, whose intent is captured next.
        cell(grid, 0).performClick();
        LaunchTest.answerPermissions(feedback, PackageManager.PERMISSION_GRANTED);
        Intent gallery = shadowOf(feedback).getNextStartedActivityForResult().intent;
        ArrayList<LocalMedia> picked = new ArrayList<>();
        // Two images are copied from the server into app storage and returned as the picker's
        // selection. Files.copy fails if a file of that name already exists.
        for (String name : new String[]{"banner1.png", "cover.png"}) {
            File file = new File(feedback.getFilesDir(), name);
            try (InputStream in = new URL(server.getBaseUrl() + "/static/" + name).openStream()) {
                Files.copy(in, file.toPath());
            }
            LocalMedia media = new LocalMedia();
            media.setPath(file.getPath());
            media.setRealPath(file.getPath());
            media.setMimeType("image/png");
            picked.add(media);
        }
        shadowOf(feedback).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
        // Cell 1 now holds the second picked image, so the viewer must open on page index 1 of the
        // 2 pages.
        cell(grid, 1).performClick();

        ImagePagerActivity viewer = next(ImagePagerActivity.class);
        ViewPager pages = viewer.findViewById(R.id.view_pager);
        ViewGroup dots = viewer.findViewById(R.id.ll_point);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        // Exact 1000-pixel specs give the pager a real width, which a fake drag needs in order to
        // change pages.
        pages.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1000, 1000);
        pages.beginFakeDrag();
        // Dragging 700 of the 1000 pixels to the right passes the page threshold and settles on
        // the previous page, index 0.
        pages.fakeDragBy(700);
        pages.endFakeDrag();
        waitFor(() -> pages.getCurrentItem() == 0);
        // The dot row marks the current page by disabling its dot, so after the swipe dot 0 is
        // disabled and dot 1 is enabled.
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());
        pages.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** The image view of a feedback grid cell, laid out as on screen. */
    private static View cell(RecyclerView grid, int position) {
        // Layout is redone on every call so that views bound after the picker result are present.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        return grid.getChildAt(position).findViewById(R.id.iv_src);
    }

    @Test
    public void qqServicePageOpensQQChat() throws Exception {
        HelpActivity help = launch(HelpActivity.class, null);
        help.findViewById(R.id.fab_kefu).performClick();
        WebQQServiceActivity service = next(WebQQServiceActivity.class);
        assertEquals("在线客服", ((TextView) service.findViewById(R.id.tv_title)).getText().toString());
        WebView view = service.findViewById(R.id.web_view);
        String url = shadowOf(view).getLastLoadedUrl();
        // The chat link is taken from the anchor with id "qq" in the served page. Its HTML-escaped
        // ampersands are decoded to match the URL a WebView would hand over.
        String chat = between(fetch(url), "id=\"qq\" href=\"", "\"").replace("&amp;", "&");

        // Returning true means the app handles the link itself instead of loading it. Here it does
        // so by starting an ACTION_VIEW intent for the exact URL.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, chat));
        Intent toQQ = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, toQQ.getAction());
        assertEquals(chat, toQQ.getDataString());
    }

    @Test
    public void networkChangeRefreshesUserInfo() {
        logIn(launch(LoginActivity.class, null), "13800000000");
        int before = NetDataManager.INSTANCE.getUserInfoBean().point;
        // The store is locked while the user's points are changed, since the server reads the
        // store from its own threads.
        synchronized (server.getStore()) {
            server.getStore().users.values().stream().filter(u -> "13800000000".equals(u.telephone)).findFirst().get().point += 50;
        }
        // A connectivity broadcast must make the app fetch user info again. The wait ends only
        // when the cached points show the extra 50.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> NetDataManager.INSTANCE.getUserInfoBean().point == before + 50);
    }

    @Test
    public void comingToForegroundStartsCoreService() {
        ActivityController<OfficeInfoActivity> screen = Robolectric.buildActivity(OfficeInfoActivity.class).setup();
        try {
            // The app decides foreground versus background from the running-process list, so its
            // importance is set before each lifecycle change.
            importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
            screen.pause().stop();
            // Drains every service start queued so far, so that the next start seen can only come
            // from the return to the foreground.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
            importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            screen.restart().start().resume();
            waitFor(() -> true);
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // getComponent is read without a null check, so the test also fails with an exception
            // if no service was started at all.
            assertEquals(CoreService.class.getName(), service.getComponent().getClassName());
        } finally {
            // The screen is destroyed even when an assertion fails, so its lifecycle does not leak
            // into later tests.
            screen.pause().stop().destroy();
        }
    }

    /** The system's view of the app's process: in front, or gone to the background. */
    private static void importance(int importance) {
        // The shadow ActivityManager returns this single entry from getRunningAppProcesses. Its
        // process name is the app's package, so it is read as the app's own process.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = RuntimeEnvironment.getApplication().getPackageName();
        process.importance = importance;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }
}
