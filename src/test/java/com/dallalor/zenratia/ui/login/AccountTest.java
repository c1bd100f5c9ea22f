/*
 * Drives the account screens through their real views against the shared local server, and checks
 * the results in three places: toasts, saved preferences and the server's Store. Helpers fill
 * forms and click as a user would, and call reaches the server directly to set up or check
 * accounts. WeChat and QQ replies are faked by sending the intents or activity results those apps
 * would return. Each test uses its own phone number for new accounts, since the Store lives for
 * the whole JVM. 13800000000 with password 123456 is an account the tests expect to exist.
 */
package com.dallalor.zenratia.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.dallalor.core.data.EventEntity;
import com.dallalor.core.util.EventBusManager;
import com.dallalor.zenratia.AppTest;
import com.dallalor.zenratia.R;
import com.dallalor.zenratia.bean.ThirdRegistInfo;
import com.dallalor.zenratia.server.Store;
import com.dallalor.zenratia.ui.AppLauncherActivity;
import com.dallalor.zenratia.ui.FragmentContainerActivity;
import com.dallalor.zenratia.ui.LaunchTest;
import com.dallalor.zenratia.ui.main.MainGroupActivity;
import com.dallalor.zenratia.ui.setting.SettingActivity;
import com.dallalor.zenratia.util.SharePreferencesUtil;
import com.dallalor.zenratia.viewmodel.UserViewModel;
import com.dallalor.zenratia.widget.SettingItemView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zenratia.epaper.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Account jobs: password and SMS login, register, forgot and change password, WeChat and QQ login, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /** What the app posts on the event bus while a test runs. */
    public static class Events {
        /**
         * Keys in posting order, for the time the instance is registered.
         */
        final List<String> keys = new ArrayList<>();

        @Subscribe
        public void onEvent(EventEntity event) {
            keys.add(event.getKey());
        }
    }

    /**
     * Registered only by the tests that check events, and only once the screens they do not watch
     * are open.
     */
    private final Events events = new Events();

    @After
    public void leaveBus() {
        // Runs after each test, so a later test's posts do not reach this instance.
        EventBusManager.INSTANCE.unregister(events);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String pref(String key) {
        // A missing key reads as the empty string, which is what tests compare against after
        // logout or a failed login.
        return SharePreferencesUtil.getString(key, "");
    }

    /** A server call made by the test itself (account set-up and checks), answering the envelope's code. */
    private static int call(String path, String json) throws Exception {
        // Built with a plain OkHttpClient, so the app's signing interceptor is not involved.
        Request request = new Request.Builder().url(server.getBaseUrl() + "/" + path)
                .post(RequestBody.create(json, MediaType.get("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Returns the code field of the JSON envelope; the try block closes the response.
            return new JSONObject(response.body().string()).getInt("code");
        }
    }

    private static void newAccount(String phone, String pwd) throws Exception {
        // The server stores the code it sends, and the Store hands it back for the registration
        // call.
        call("api/user/sendMsg", "{\"telephone\":\"" + phone + "\"}");
        String code = server.getStore().smsCode(phone);
        // Set-up fails here, before any screen is touched, unless registration answers 200.
        assertEquals(200, call("api/user/regist",
                "{\"telephone\":\"" + phone + "\",\"code\":\"" + code + "\",\"userPsw\":\"" + pwd + "\"}"));
    }

    private static boolean serverAccepts(String phone, String pwd) throws Exception {
        return call("api/user/pwdlogin", "{\"telephone\":\"" + phone + "\",\"userPsw\":\"" + pwd + "\"}") == 200;
    }

    /** Password mode on the login screen with the agreement ticked, phone and password typed. */
    private static void fillPasswordLogin(LoginActivity login, String phone, String pwd) {
        // Switches the login screen to password mode. iv_check then toggles the agreement tick, so
        // a second click elsewhere unticks it.
        login.findViewById(R.id.ttv_pwd).performClick();
        login.findViewById(R.id.iv_check).performClick();
        type(login, R.id.et_tel, phone);
        type(login, R.id.et_pwd, pwd);
    }

    /**
     * Leaves the login saved in preferences; the login screen is finishing by the time this
     * returns.
     */
    private LoginActivity passwordLogin(String phone, String pwd) {
        LoginActivity login = launch(LoginActivity.class, null);
        fillPasswordLogin(login, phone, pwd);
        login.findViewById(R.id.tv_submit).performClick();
        waitFor(login::isFinishing);
        return login;
    }

    @Test
    public void passwordLoginShowsUserOnMe() {
        MainGroupActivity main = LaunchTest.firstLaunch(this, screen -> { });
        FragmentContainerActivity me = openMe(main);
        // Before login, the Me screen shows the not-logged-in entry.
        assertEquals(View.VISIBLE, me.findViewById(R.id.tv_unlogin).getVisibility());
        me.findViewById(R.id.tv_unlogin).performClick();
        LoginActivity login = next(LoginActivity.class);
        // Registering here records only the events posted from the login onwards.
        EventBusManager.INSTANCE.register(events);

        fillPasswordLogin(login, "13800000000", "123456");
        login.findViewById(R.id.tv_submit).performClick();
        waitFor(login::isFinishing);

        assertFalse(pref("token").isEmpty());
        assertEquals(user("13800000000").userID, pref("userID"));
        assertTrue(events.keys.contains("login_success"));
        // Opened again because the earlier Me screen was drawn before login.
        me = openMe(main);
        assertEquals(View.GONE, me.findViewById(R.id.tv_unlogin).getVisibility());
        assertEquals("13800000000", ((SettingItemView) me.findViewById(R.id.siv_mobile)).getValue());
    }

    @Test
    public void emptyFieldOrUntickedAgreementSendsNothing() {
        // The server's login count for the account shows afterwards whether any login request was
        // sent.
        int logins = user("13800000000").logins;
        LoginActivity login = launch(LoginActivity.class, null);
        fillPasswordLogin(login, "13800000000", "");
        // With an empty password the submit button stays disabled.
        assertFalse(login.findViewById(R.id.tv_submit).isEnabled());
        type(login, R.id.et_pwd, "123456");
        // This second click unticks the agreement ticked in fillPasswordLogin, so submit is
        // refused with a toast.
        login.findViewById(R.id.iv_check).performClick();
        login.findViewById(R.id.tv_submit).performClick();
        assertEquals("请先同意协议内容", toast());
        // Lets queued main-thread work run before the server count is compared.
        waitFor(() -> true);
        assertEquals(logins, user("13800000000").logins);
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = launch(LoginActivity.class, null);
        fillPasswordLogin(login, "13800000000", "654321");
        login.findViewById(R.id.tv_submit).performClick();
        // 654321 is not the account's password, and the server's message comes back as a toast.
        waitFor(() -> "账号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertEquals("", pref("token"));
    }

    @Test
    public void smsCodeLogsIn() {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.iv_check).performClick();
        type(login, R.id.et_tel, "13900000001");
        TextView getCode = login.findViewById(R.id.tv_code);
        getCode.performClick();
        waitFor(() -> server.getStore().smsCode("13900000001") != null);
        // Once a code is sent, the button is disabled and counts down, its text ending in 秒.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("秒"));

        type(login, R.id.et_pwd, server.getStore().smsCode("13900000001"));
        login.findViewById(R.id.tv_submit).performClick();
        waitFor(login::isFinishing);
        assertEquals(user("13900000001").userID, pref("userID"));
    }

    @Test
    public void registerNewPhoneOpensMain() {
        launch(LoginActivity.class, null).findViewById(R.id.tv_register).performClick();
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.et_phone, "13800000000");
        // After typing, isRepeat turns true once the screen learns the number is taken, and the
        // code request is then refused with a toast.
        waitFor(() -> register.isRepeat());
        register.findViewById(R.id.tv_code).performClick();
        assertEquals("您输入的电话已存在", toast());

        String phone = "13700050001";
        type(register, R.id.et_phone, phone);
        register.findViewById(R.id.tv_code).performClick();
        waitFor(() -> server.getStore().smsCode(phone) != null);
        type(register, R.id.et_code, server.getStore().smsCode(phone));
        type(register, R.id.et_pwd, "abc12345");
        register.findViewById(R.id.iv_check).performClick();
        register.findViewById(R.id.tv_submit).performClick();
        waitFor(register::isFinishing);

        next(MainGroupActivity.class);
        assertNotNull(user(phone));
        assertEquals(user(phone).userID, pref("userID"));
    }

    @Test
    public void forgotPasswordSetsNewOne() throws Exception {
        String phone = "13700050002";
        newAccount(phone, "old12345");
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.ttv_pwd).performClick();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        VerifyPhoneActivity verify = next(VerifyPhoneActivity.class);

        type(verify, R.id.et_phone, "13700050099");
        // ViewModelProvider on the activity returns the ViewModel the screen itself uses, so the
        // test sees the same lookup result.
        LiveData<Boolean> registered = new ViewModelProvider(verify).get(UserViewModel.class).isRepeatLiveData();
        // Waits for the existence check on the unknown number to answer before asking for a code.
        waitFor(() -> registered.getValue() != null);
        verify.findViewById(R.id.tv_code).performClick();
        assertEquals("您输入的电话未注册", toast());

        type(verify, R.id.et_phone, phone);
        waitFor(() -> verify.isRepeat());
        verify.findViewById(R.id.tv_code).performClick();
        // The screen keeps the code once the send has gone through.
        waitFor(() -> verify.getRealCode() != null);
        String code = server.getStore().smsCode(phone);
        // A code that is surely wrong: 123456 becomes 123457, and 999999 wraps to 0.
        type(verify, R.id.et_code, String.valueOf((Integer.parseInt(code) + 1) % 1000000));
        verify.findViewById(R.id.tv_submit).performClick();
        // The verify screen opens the new-password screen without checking the code; the server
        // rejects the code only on submit.
        SetPwdByCodeActivity wrong = next(SetPwdByCodeActivity.class);
        type(wrong, R.id.et_pwd, "new12345");
        type(wrong, R.id.et_pwd1, "new12345");
        wrong.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(wrong.isFinishing());
        // Closed by hand, since a rejected code leaves the screen open.
        wrong.finish();

        type(verify, R.id.et_code, code);
        verify.findViewById(R.id.tv_submit).performClick();
        SetPwdByCodeActivity setPwd = next(SetPwdByCodeActivity.class);
        type(setPwd, R.id.et_pwd, "new12345");
        type(setPwd, R.id.et_pwd1, "new12345");
        setPwd.findViewById(R.id.tv_submit).performClick();
        // A successful reset closes both the new-password and verify screens but leaves login
        // open.
        waitFor(() -> setPwd.isFinishing() && verify.isFinishing());
        assertFalse(login.isFinishing());

        // The old password must now fail and the new one log in.
        fillPasswordLogin(login, phone, "old12345");
        login.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> "账号或密码错误".equals(toast()));
        type(login, R.id.et_pwd, "new12345");
        login.findViewById(R.id.tv_submit).performClick();
        waitFor(login::isFinishing);
    }

    @Test
    public void changePasswordSendsUpPwd() throws Exception {
        String phone = "13700050003";
        newAccount(phone, "old12345");
        passwordLogin(phone, "old12345");
        // A fresh main screen is launched because the helper finished only the login screen.
        openMe(launch(MainGroupActivity.class, null)).findViewById(R.id.siv_setting).performClick();
        SettingActivity setting = next(SettingActivity.class);
        setting.findViewById(R.id.siv_modify_pwd).performClick();
        ModifyPwdActivity modify = next(ModifyPwdActivity.class);

        type(modify, R.id.et_pwd_old, "old12345");
        type(modify, R.id.et_pwd, "new12345");
        // The mismatch is caught on the screen before any request is sent.
        type(modify, R.id.et_pwd1, "new12346");
        modify.findViewById(R.id.tv_submit).performClick();
        assertEquals("两次密码不一致", toast());
        type(modify, R.id.et_pwd1, "new12345");
        modify.findViewById(R.id.tv_submit).performClick();
        waitFor(modify::isFinishing);

        assertEquals("修改成功", toast());
        // Checked against the server directly, bypassing the app's saved state.
        assertTrue(serverAccepts(phone, "new12345"));
        assertFalse(serverAccepts(phone, "old12345"));
    }

    /** WeChat's certificate, which the WeChat SDK checks on the installed WeChat app. */
    private static final String WECHAT_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * Registers a package with the Robolectric package manager, so SDKs that look for the app find
     * it installed. With a null signature, no signature is set.
     */
    private static void installApp(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        if (signature != null) info.signatures = new Signature[]{signature};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The WeChat app's part after the user agrees: its SDK channel hands the auth response to the app's WXEntryActivity. */
    private void wechatAnswers(String code) {
        // Tapping WeChat login started an activity in WeChat's package, which is taken off the
        // queue here.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "cgkc_app";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.bundle = bundle;
        // The SDK channel's send is recorded as a started activity, which next then creates as
        // WXEntryActivity with this bundle.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        next(WXEntryActivity.class);
    }

    /** The screen of this type once the app has started it, the network answering meanwhile. */
    private <T extends Activity> T awaitNext(Class<T> type) {
        // Holds the last matching intent seen across rounds.
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor(() -> {
            // Drains every queued start in each round, since the screen is started only after the
            // network answers and other starts may be queued before it.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) started.set(i);
            }
            return started.get() != null;
        });
        return launch(type, started.get());
    }

    /** Binds a phone on the screen a first third-party login opens, which logs in and opens the main screen. */
    private ThirdRegistInfo bindPhone(String phone) {
        ThirdRegistMobileActivity bind = awaitNext(ThirdRegistMobileActivity.class);
        // The request bean is read before submit, for the checks of login type and id.
        ThirdRegistInfo info = bind.getReqBean();
        type(bind, R.id.et_phone, phone);
        bind.findViewById(R.id.tv_code).performClick();
        waitFor(() -> server.getStore().smsCode(phone) != null);
        type(bind, R.id.et_code, server.getStore().smsCode(phone));
        bind.findViewById(R.id.tv_submit).performClick();
        waitFor(bind::isFinishing);
        // Binding logs in and opens the main screen.
        next(MainGroupActivity.class);
        assertEquals(user(phone).userID, pref("userID"));
        return info;
    }

    @Test
    public void wechatLoginBindsThenLogsStraightIn() {
        installApp("com.tencent.mm", new Signature(WECHAT_SIGNATURE));
        // Built outside launch, so closeApp does not track it and the test destroys it itself.
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = first.get();
        login.findViewById(R.id.iv_check).performClick();
        login.findViewById(R.id.iv_wechat_login).performClick();
        wechatAnswers("wx-code-1");

        String phone = "13700050004";
        ThirdRegistInfo info = bindPhone(phone);
        assertEquals("微信", info.loginType);
        // The server stores the WeChat id it received as the account's union id.
        assertEquals(info.UID, user(phone).wxUnionId);
        assertTrue(login.isFinishing());
        first.pause().stop().destroy();

        // The second WeChat login with the same code finds the bound account and logs in directly:
        // the login count rises by exactly 1, and no bind screen is needed.
        int logins = user(phone).logins;
        LoginActivity again = launch(LoginActivity.class, null);
        again.findViewById(R.id.iv_check).performClick();
        again.findViewById(R.id.iv_wechat_login).performClick();
        wechatAnswers("wx-code-1");
        waitFor(again::isFinishing);
        assertEquals(logins + 1, user(phone).logins);
    }

    @Test
    public void qqLoginBindsPhone() {
        // QQ is installed without a signature.
        installApp("com.tencent.mobileqq", null);
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.iv_check).performClick();
        login.findViewById(R.id.iv_qq_login).performClick();

        // The QQ SDK starts an activity for result in QQ's package.
        ShadowActivity.IntentForResult toQQ = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", toQQ.intent.getPackage());
        Intent result = new Intent().putExtra("key_response",
                "{\"openid\":\"QQOPENID1\",\"access_token\":\"qq-token\",\"expires_in\":\"7776000\"}");
        // Delivers the reply to the login screen as QQ returning would.
        shadowOf(login).receiveResult(toQQ.intent, Activity.RESULT_OK, result);

        String phone = "13700050005";
        ThirdRegistInfo info = bindPhone(phone);
        assertEquals("QQ", info.loginType);
    }

    @Test
    public void logoutRestartsAtLauncher() throws Exception {
        passwordLogin("13800000000", "123456");
        MainGroupActivity main = launch(MainGroupActivity.class, null);
        FragmentContainerActivity me = openMe(main);
        // Registered after Me opens, so only the logout's events are recorded.
        EventBusManager.INSTANCE.register(events);
        String token = pref("token");
        me.findViewById(R.id.siv_logout).performClick();
        // The right button confirms the logout dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_right).performClick();

        // Logout is done once the saved token is cleared.
        waitFor(() -> pref("token").isEmpty());
        // The old token no longer works on the server.
        assertNotEquals(200, call("api/user/userInfo", "{\"token\":\"" + token + "\"}"));
        assertEquals("", pref("userID"));
        assertTrue(events.keys.contains("logout"));
        assertTrue(me.isFinishing() && main.isFinishing());
        // The app restarts at the launcher after Me and the main screen close.
        next(AppLauncherActivity.class);
    }
}
