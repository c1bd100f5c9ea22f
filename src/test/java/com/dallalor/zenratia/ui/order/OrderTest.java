/*
 * Tests membership purchase: a launch with every course chosen, a course and a month tier picked
 * on the VIP tab, SMS login, order confirmation, the choice of payment, and the order list.
 * Helpers seed accounts straight into the server's Store and read orders back from it, so
 * assertions check both screen text and server state such as points, order status and grades. A
 * WeChat payment is simulated by installing a package signed as the SDK expects and sending a
 * response intent to WXPayEntryActivity. The main field is set by launchApp and is later used by
 * orderListRepaysAndCancels to reach the Me screen.
 */
package com.dallalor.zenratia.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalor.core.data.EventEntity;
import com.dallalor.core.view.flowlayout.TagFlowLayout;
import com.dallalor.zenratia.AppTest;
import com.dallalor.zenratia.R;
import com.dallalor.zenratia.server.Store;
import com.dallalor.zenratia.ui.FragmentContainerActivity;
import com.dallalor.zenratia.ui.LaunchTest;
import com.dallalor.zenratia.ui.launch.LaunchCourseSelectActivity;
import com.dallalor.zenratia.ui.login.LoginActivity;
import com.dallalor.zenratia.ui.main.MainGroupActivity;
import com.dallalor.zenratia.ui.me.MeFragment;
import com.dallalor.zenratia.ui.vip.MemberFragment;
import com.dallalor.zenratia.ui.vip.VipFragment;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenratia.epaper.wxapi.WXPayEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;

/** VIP membership: the VIP tab and the course-bundle page, order confirm, payment and the order list. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends AppTest {

    /**
     * Set by launchApp; tests that build orders through payType depend on it being set there.
     */
    private MainGroupActivity main;

    /** An account on the server with these points, as the seed's accounts are. */
    private static Store.User account(String phone, int points) {
        // The user id is "9" plus the phone, and the nickname uses the phone from index 7, so
        // "13790090002" gives "用户0002".
        Store.User u = new Store.User();
        u.userID = "9" + phone;
        u.telephone = phone;
        u.nickName = "用户" + phone.substring(7);
        u.point = points;
        // Users are keyed by id, so seeding the same phone twice replaces the earlier entry.
        server.getStore().users.put(u.userID, u);
        return u;
    }

    /** The user's latest order on the server. */
    private static Store.Order orderOf(String phone) {
        Store.User u = user(phone);
        Store.Order last = null;
        // Returns the last matching order in the orders map's iteration order, and null when the
        // user is unknown or has no order.
        for (Store.Order o : server.getStore().orders.values()) if (u != null && o.userID.equals(u.userID)) last = o;
        return last;
    }

    /** A new user's first launch with all of the province's courses chosen. */
    private MainGroupActivity launchApp() {
        main = LaunchTest.firstLaunch(this, screen -> {
            if (screen instanceof LaunchCourseSelectActivity) {
                TagFlowLayout tags = screen.findViewById(R.id.tag_course);
                // Each tag from the second one onward is clicked once; the first tag is left as
                // the screen set it.
                for (int i = 1; i < tags.getChildCount(); i++) tags.getChildAt(i).performClick();
            }
        });
        return main;
    }

    /** The screen of this type the app starts next, once the network has answered. */
    private <T extends Activity> T await(Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Started intents are drained one by one and those for other screens are dropped;
            // waitFor retries until the wanted one appears after the network reply.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return launch(type, found[0]);
    }

    private static <T extends Fragment> T fragment(FragmentActivity host, Class<T> type) {
        // A fragment is attached only after a transaction runs, so its presence is polled before
        // it is cast and returned.
        waitFor(() -> host.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(host.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** From the VIP tab: the first course and a month tier, logging in when asked, up to the order confirmation. */
    private OrderConfirmActivity orderFromVipTab(String phone, int tierId) {
        launchApp();
        ((ViewGroup) main.findViewById(R.id.main_tab_container)).getChildAt(3).performClick();
        View vip = fragment(main, MemberFragment.class).requireView();
        // Waiting for the 3-month price to show means the prices have loaded from the server.
        waitFor(() -> text(vip, R.id.tv_money_3month).contains("79"));
        TagFlowLayout courses = vip.findViewById(R.id.tag_course);
        courses.getChildAt(0).performClick();
        vip.findViewById(R.id.tv_open_vip).performClick();
        smsLogIn(next(LoginActivity.class), phone);
        // Logging in refreshes the page and clears the course selection, so the course is picked
        // again once it shows as unselected.
        waitFor(() -> !courses.getChildAt(0).isSelected());
        courses.getChildAt(0).performClick();
        vip.findViewById(tierId).performClick();
        vip.findViewById(R.id.tv_open_vip).performClick();
        return next(OrderConfirmActivity.class);
    }

    private PayTypeActivity payType(String phone, int tierId) {
        // Submitting the confirmation opens the payment-method screen.
        orderFromVipTab(phone, tierId).findViewById(R.id.tv_submit).performClick();
        return next(PayTypeActivity.class);
    }

    /** The WeChat app on the phone, signed as the WeChat SDK checks it. */
    private static void installWeChat() throws Exception {
        // The SDK's expected signature is read by reflection, so the installed fake package passes
        // the SDK's signature check.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** What the WeChat app does after a payment: it sends its response to the app's WXPayEntryActivity. */
    private void payResultFromWeChat(BaseResp resp) {
        Bundle extras = new Bundle();
        // The response is written into the extras the same way the SDK serialises it.
        resp.toBundle(extras);
        // The extras carry a token, an SDK version, the sending package and a checksum computed by
        // the SDK over that version and package.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", Build.VERSION.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum",
                        com.tencent.mm.opensdk.channel.a.a.a(null, Build.VERSION.SDK_INT, "com.tencent.mm"));
        launch(WXPayEntryActivity.class, intent);
    }

    @Test
    public void vipTabOrdersAMembership() {
        OrderConfirmActivity confirm = orderFromVipTab("13790090001", R.id.cl_vip_12month);
        assertEquals("开通会员", text(confirm, R.id.tv_order_type));
        assertEquals("待支付金额: ¥239", text(confirm, R.id.tv_money));
        LinearLayout rows = confirm.findViewById(R.id.ll_valid_time);
        // Each course's validity period is its own row; the last row is expected to show the
        // 12-month course.
        assertEquals("会计:12个月", ((TextView) rows.getChildAt(rows.getChildCount() - 1)).getText().toString());
    }

    @Test
    public void vipTabRefreshAfterLoginSurvivesRotation() {
        launchApp();
        ((ViewGroup) main.findViewById(R.id.main_tab_container)).getChildAt(3).performClick();
        fragment(main, MemberFragment.class);
        // The login event and the recreate come back to back, so the refresh must survive the
        // fragment being torn down; the test passes when the 200 ms idle runs without an
        // exception.
        EventBus.getDefault().post(new EventEntity("login_success", null));
        main.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void vipPageQuotesACourseBundleAndAnUpgrade() {
        String phone = "13790090002";
        // An existing member of course "11" expiring in 29 days gives the page a member row that
        // can be upgraded.
        Store.Member member = new Store.Member();
        member.grade = "normal";
        member.province = "1";
        member.course = "11";
        member.expiration = LocalDate.now().plusDays(29);
        account(phone, 100).grade.add(member);
        launchApp().findViewById(R.id.iv_title_msg).performClick();
        smsLogIn(next(LoginActivity.class), phone);

        // VipFragment is hosted directly in an empty container instead of being reached through
        // navigation.
        FragmentContainerActivity host = launch(FragmentContainerActivity.class, new Intent());
        VipFragment vipPage = new VipFragment();
        host.getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container, vipPage).commitNow();
        View page = vipPage.requireView();
        TagFlowLayout courses = page.findViewById(R.id.tag_course);
        assertEquals(2, courses.getChildCount());
        courses.getChildAt(0).performClick();
        courses.getChildAt(1).performClick();
        page.findViewById(R.id.tv_open_vip).performClick();
        // Two courses selected give a bundle order with one validity row per course.
        OrderConfirmActivity bundle = await(OrderConfirmActivity.class);
        assertEquals("待支付金额: ¥430.2", text(bundle, R.id.tv_money));
        assertEquals(2, ((LinearLayout) bundle.findViewById(R.id.ll_valid_time)).getChildCount());
        waitFor(() -> vipPage.getCoursePriceBean() != null);
        assertEquals("开通会员", text(page, R.id.tv_open_vip));

        RecyclerView members = page.findViewById(R.id.rv_member);
        // The single row comes from the seeded member, and its upgrade is priced separately as
        // 升级会员.
        waitFor(() -> members.getChildCount() == 1);
        members.getChildAt(0).findViewById(R.id.tv_upgrade).performClick();
        OrderConfirmActivity upgrade = await(OrderConfirmActivity.class);
        assertEquals("升级会员", text(upgrade, R.id.tv_order_type));
        assertEquals("待支付金额: ¥15", text(upgrade, R.id.tv_money));
    }

    @Test
    public void pointsPayForTheMembership() {
        String phone = "13790090003";
        account(phone, 10000);
        PayTypeActivity pay = payType(phone, R.id.cl_vip_3month);
        // The 79 yuan tier costs 7900 points, and 10000 − 7900 leaves the 2100 asserted below.
        assertEquals("需要: 7900积分", text(pay, R.id.tv_score_pay));
        pay.findViewById(R.id.rl_score).performClick();
        PaySuccessActivity success = await(PaySuccessActivity.class);
        assertEquals(2100, user(phone).point);
        assertEquals("已支付", orderOf(phone).status);
        // Paying with points grants the membership straight away as a grade entry for course "11".
        assertEquals("11", user(phone).grade.get(0).course);

        success.findViewById(R.id.tv_submit).performClick();
        MainGroupActivity home = next(MainGroupActivity.class);
        // Leaving the success screen returns home, where the course selector becomes visible.
        waitFor(() -> home.findViewById(R.id.tv_course_select).getVisibility() == View.VISIBLE);
    }

    @Test
    public void notEnoughPointsIsRefused() {
        String phone = "13790090004";
        // No account is seeded, so login creates one with 100 points, far below 7900; no order is
        // created and the points stay the same.
        PayTypeActivity pay = payType(phone, R.id.cl_vip_3month);
        pay.findViewById(R.id.rl_score).performClick();
        assertEquals("积分不够", ShadowToast.getTextOfLatestToast());
        assertNull(orderOf(phone));
        assertEquals(100, user(phone).point);
    }

    @Test
    public void weChatPaySuccessReachesPaySuccess() throws Exception {
        String phone = "13790090005";
        installWeChat();
        PayTypeActivity pay = payType(phone, R.id.cl_vip_3month);
        pay.findViewById(R.id.tv_wechat).performClick();
        // With WeChat installed the payment request is sent and the screen stays open while the
        // order waits.
        waitFor(() -> pay.getWxPayBean() != null);
        Store.Order order = orderOf(phone);
        assertEquals("待支付", order.status);
        assertFalse(pay.isFinishing());

        order.status = "已支付"; // what WeChat Pay's notice to the server would do
        order.payOrderID = "4200000001";
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The prepay id must match the request the pay screen holds.
        resp.prepayId = pay.getWxPayBean().prepayid;
        payResultFromWeChat(resp);
        await(PaySuccessActivity.class);
    }

    @Test
    public void orderListRepaysAndCancels() {
        String phone = "13790090006";
        PayTypeActivity pay = payType(phone, R.id.cl_vip_3month);
        pay.findViewById(R.id.tv_wechat).performClick();
        // WeChat is not installed in this test, so tapping it ends the payment screen and leaves
        // the order pending.
        waitFor(pay::isFinishing);
        Store.Order order = orderOf(phone);
        assertEquals("待支付", order.status);

        FragmentContainerActivity me = openMe(main);
        View meView = fragment(me, MeFragment.class).requireView();
        View orders = meView.findViewById(R.id.siv_order);
        // The tag icon on the orders row shows once an unpaid order is found.
        waitFor(() -> orders.findViewById(R.id.iv_tag_image).getVisibility() == View.VISIBLE);
        orders.performClick();
        OrderListActivity list = next(OrderListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("待支付，前往付款", text(rows.getChildAt(0), R.id.tv_status));

        rows.getChildAt(0).performClick();
        PayTypeActivity repay = next(PayTypeActivity.class);
        repay.findViewById(R.id.tv_alipay).performClick();
        // Alipay records its pay type on the order and shows a dialog that closes again; the order
        // stays pending and the screen stays open.
        waitFor(() -> "支付宝".equals(order.payType) && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("待支付", order.status);
        assertFalse(repay.isFinishing());

        rows.getChildAt(0).findViewById(R.id.tv_cancel).performClick();
        // Confirming the dialog cancels the order, and the row and the server both show it as
        // closed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_right).performClick();
        waitFor(() -> "订单已关闭".equals(text(rows.getChildAt(0), R.id.tv_status)));
        assertEquals("已关闭", order.status);
    }
}
