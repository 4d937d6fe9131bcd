/*
 * Robolectric tests of the account flows: password login, the saved-account drop-down,
 * registration by code, password reset, and QQ and WeChat sign-in. They drive the real screens by
 * typing into fields and clicking buttons. A StubServer class rule answers the network calls, so
 * the values the assertions expect, such as id 1001 for player01 or gamebox7 for the first QQ
 * openid, are what its answers must contain. Each test starts logged out with no saved accounts.
 * Wait calls sit between an action and its assertion wherever the screen's answer depends on the
 * server, and toasts are read through ShadowToast.
 */
package com.valvanex.cczhushou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valvanex.cczhushou.db.UserLoginInfoDao;
import com.valvanex.cczhushou.network.HttpUrl;
import com.valvanex.cczhushou.ui.ForgetPwdActivity;
import com.valvanex.cczhushou.ui.LoginActivityOld;
import com.valvanex.cczhushou.ui.MessageDetailsActivity;
import com.valvanex.cczhushou.ui.RegisterActivity;
import com.valvanex.cczhushou.util.MyApplication;
import com.valvanex.cczhushou.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * As a class rule, one stub server serves every test, and all tests share its users. That is
     * why the tests that register pick random names and numbers.
     */
    @ClassRule
    public static final StubServer server = new StubServer();
    private final UserLoginInfoDao dao = UserLoginInfoDao.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void loggedOut() {
        // logout clears both the static session and the stored one, so a login from an earlier
        // test cannot reach the MyApplication.onCreate call below.
        MyApplication.logout();
        // The loop relies on getUserLoginInfo returning null once no account is left. Each pass
        // deletes the first name in the list.
        while (dao.getUserLoginInfo() != null) {
            dao.deleteUserLoginByName(dao.getUserLoginInfo().get(0).username);
        }
    }

    /**
     * This sets the text directly; no key events or focus changes happen.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void login(LoginActivityOld screen, String name, String password) {
        type(screen, R.id.et_username, name);
        type(screen, R.id.et_pwd, password);
        // performClick runs the button's listener, which means the screen's own checks and its
        // request.
        screen.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void loginSavesTheAccountOnceAndTheSessionForTheNextStart() throws Exception {
        LoginActivityOld screen = Robolectric.buildActivity(LoginActivityOld.class).setup().get();
        // A wrong password must give 密码错误 and leave the session logged out.
        login(screen, "player01", "wrong1");
        Wait.toast("密码错误");
        assertFalse(MyApplication.isLogined);
        // Logging in twice with the same account must still leave one saved entry. isLogined is
        // reset after each round so the next Wait.until sees a fresh login, not the previous one.
        for (int i = 0; i < 2; i++) {
            login(screen, "player01", "abc123");
            Wait.until(() -> MyApplication.isLogined);
            // The reset keeps one round's toasts from mixing with the next round's.
            ShadowToast.reset();
            MyApplication.isLogined = false;
        }
        assertEquals(1, dao.getUserLoginInfo().size());
        // A successful login sets result code 200 for whoever opened the login screen, and closes
        // it.
        assertEquals(200, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // Only id is cleared before onCreate is called by hand as a fresh start, so id coming back
        // as 1001 proves it was read from the saved preferences.
        MyApplication.id = null;
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertTrue(MyApplication.isLogined);
        assertEquals("1001", MyApplication.id);
        assertEquals("player01", MyApplication.username);
    }

    @Test
    public void loginChecksAccountThenPasswordAndSendsNothingBad() throws Exception {
        LoginActivityOld screen = Robolectric.buildActivity(LoginActivityOld.class).setup().get();
        // Each row holds the account, the password and the expected toast. The account is checked
        // first: the third row has a bad account and a bad password but expects the account
        // message. Lengths 5 and 13 sit just outside 6 to 12, and Chinese characters fail the
        // letters-or-digits rule.
        String[][] cases = {
                {"", "", "请输入账号"},
                {"player01", "", "请输入密码"},
                {"abc12", "x", "账号只能由6到12位英文或数字组成"},
                {"abcdefghijklm", "x", "账号只能由6到12位英文或数字组成"},
                {"玩家player01", "abc123", "账号只能由6到12位英文或数字组成"},
                {"player01", "abc12", "密码只能由6到12位英文或数字组成"},
                {"player01", "abcdefghijklm", "密码只能由6到12位英文或数字组成"},
                {"player01", "密码abc123", "密码只能由6到12位英文或数字组成"},
        };
        for (String[] c : cases) {
            login(screen, c[0], c[1]);
            // The message on failure names the row, for example abc12/x.
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // The pause gives any request that had been sent time to show a further toast, which would
        // break the count below.
        Wait.settle(500);
        assertEquals(cases.length, ShadowToast.shownToastCount());
        // No account was saved, so validation stopped every login.
        assertNull(dao.getUserLoginInfo());
    }

    @Test
    public void savedAccountsDropDownFillsAndDeletes() {
        // Saved in this order, the list must show player01 at index 0 and tester88 at index 1, as
        // the clicks below assume.
        dao.saveUserLoginInfo("tester88", "pass8888");
        dao.saveUserLoginInfo("player01", "abc123");
        LoginActivityOld screen = Robolectric.buildActivity(LoginActivityOld.class).setup().get();
        screen.findViewById(R.id.iv_userselect).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv_pw);
        assertEquals(2, list.getAdapter().getCount());
        // An item click with a null view still reaches the list's listener, which fills both
        // fields from the chosen entry.
        list.performItemClick(null, 1, 1);
        assertEquals("tester88", ((EditText) screen.findViewById(R.id.et_username)).getText().toString());
        assertEquals("pass8888", ((EditText) screen.findViewById(R.id.et_pwd)).getText().toString());

        screen.findViewById(R.id.iv_userselect).performClick();
        // The delete button comes from a row view the adapter builds; clicking it must remove the
        // entry from both the adapter and the dao.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ib_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(dao.findUserLoginInfoByName("player01"));
        assertTrue(dao.findUserLoginInfoByName("tester88"));
    }

    @Test
    public void registerByCodeLogsInAndClosesBothScreens() throws Exception {
        LoginActivityOld login = Robolectric.buildActivity(LoginActivityOld.class).setup().get();
        // Register is opened for a result with request code 100. The same Intent then builds the
        // RegisterActivity under test, extras included.
        login.findViewById(R.id.btn_register).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        Intent intent = started.intent;
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // The suffix runs from 100000 to 999999, so the name is new on the shared server, and with
        // the prefix it is nine characters, inside 6 to 12.
        String name = "new" + (100000 + new Random().nextInt(900000));
        type(screen, R.id.et_username, name);
        Button code = screen.findViewById(R.id.btn_get_identifycode);
        code.performClick();
        Wait.toast("验证码已经发送");
        // While the countdown runs the button is disabled and its text shows the seconds left.
        assertFalse(code.isEnabled());
        assertTrue(code.getText().toString().contains("秒"));
        type(screen, R.id.et_pwd, "secret99");
        // server.code gives the code the stub issued for this name with type 4, the type the
        // register flow asks for; the reset flow uses 5.
        type(screen, R.id.et_yzm, server.code(name, "4"));
        ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        screen.findViewById(R.id.btn_register).performClick();
        Wait.toast("注册成功");
        assertEquals(200, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertEquals(name, MyApplication.username);
        assertTrue(dao.findUserLoginInfoByName(name));
        // Feeding 200 back to the login screen must close it too.
        shadowOf(login).receiveResult(intent, 200, null);
        assertTrue(login.isFinishing());

        // The countdown would keep the button disabled, so it is enabled by hand to ask again for
        // the now-registered name, which must be refused.
        code.setEnabled(true);
        code.performClick();
        Wait.toast("该账号已被注册");

        String other = "new" + (100000 + new Random().nextInt(900000));
        RegisterActivity offline = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(offline, R.id.et_username, other);
        offline.findViewById(R.id.btn_get_identifycode).performClick();
        type(offline, R.id.et_pwd, "secret99");
        type(offline, R.id.et_yzm, server.code(other, "4"));
        ((CheckBox) offline.findViewById(R.id.checkbox)).setChecked(true);
        // The stub is told to leave the next user/login request unanswered, so registration
        // succeeds but the login that follows it does not.
        StubServer.dropNext("user/login");
        offline.findViewById(R.id.btn_register).performClick();
        // The test continues once the dropped request has been consumed; the short settle gives
        // the screen time to react before the check.
        Wait.until(() -> StubServer.dropPath == null);
        Wait.settle(200);
        assertFalse(offline.isFinishing()); // registered, but its login got no answer
    }

    @Test
    public void registerChecksTheAgreementThenEachFieldInOrder() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With the agreement box unchecked, the agreement toast comes before any field check, even
        // though every field is empty.
        screen.findViewById(R.id.btn_register).performClick();
        assertEquals("请先同意用户协议及隐私政策", ShadowToast.getTextOfLatestToast());
        ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        // Fields are first checked for presence in the order account, password, code, then for
        // format in the same order. 12345 fails as a code while 123456 passes.
        String[][] cases = {
                {"", "", "", "请输入账号"},
                {"player02", "", "", "请输入密码"},
                {"player02", "abc123", "", "请输入验证码"},
                {"abc12", "abc123", "123456", "账号只能由6到12位英文或数字组成"},
                {"player02", "密码abc123", "123456", "密码只能由6到12位英文或数字组成"},
                {"player02", "abc123", "12345", "验证码格式错误"},
        };
        for (String[] c : cases) {
            type(screen, R.id.et_username, c[0]);
            type(screen, R.id.et_pwd, c[1]);
            type(screen, R.id.et_yzm, c[2]);
            screen.findViewById(R.id.btn_register).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // The get-code button validates the account on its own, before any request.
        type(screen, R.id.et_username, "abc");
        screen.findViewById(R.id.btn_get_identifycode).performClick();
        assertEquals("账号只能由6到12位英文或数字组成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsResetByCode() throws Exception {
        // The number has 11 digits: 139 followed by eight digits from 10000000 to 99999999.
        String phone = "139" + (10000000 + new Random().nextInt(90000000));
        // The account is created directly through the stub's API, so this test does not go through
        // the register screen.
        server.post("user/code", "phone", phone, "type", "4");
        server.post("user/register", "username", phone, "code", server.code(phone, "4"), "password", "oldpass1");
        LoginActivityOld login = Robolectric.buildActivity(LoginActivityOld.class).setup().get();
        login.findViewById(R.id.btn_forget).performClick();
        // The Intent the login screen started for ForgetPwdActivity builds the screen under test.
        ForgetPwdActivity screen = Robolectric.buildActivity(ForgetPwdActivity.class,
                Wait.started(login, ForgetPwdActivity.class)).setup().get();
        View code = screen.findViewById(R.id.btn_verify);
        type(screen, R.id.et_phone, "13900000000");
        code.performClick();
        // An unknown number must give 用户不存在 and leave the button enabled, because no code was
        // sent.
        Wait.toast("用户不存在");
        assertTrue(code.isEnabled());
        type(screen, R.id.et_phone, phone);
        code.performClick();
        Wait.toast("验证码已发送");
        assertFalse(code.isEnabled());

        // A wrong code must be rejected before the real code, of type 5, is tried.
        type(screen, R.id.et_verify, "000000");
        type(screen, R.id.et_password, "newpass2");
        type(screen, R.id.et_password_confirm, "newpass2");
        screen.findViewById(R.id.btn_confirm).performClick();
        Wait.toast("验证码错误");
        type(screen, R.id.et_verify, server.code(phone, "5"));
        screen.findViewById(R.id.btn_confirm).performClick();
        Wait.toast("密码重置成功");
        assertTrue(screen.isFinishing());
        // A login straight at the server with the new password must succeed, which its reply shows
        // with "a": "1".
        assertTrue(server.post("user/login", "username", phone, "password", "newpass2").contains("\"a\": \"1\""));
    }

    @Test
    public void forgottenPasswordChecksPhoneCodePasswordAndRepeatInOrder() {
        ForgetPwdActivity screen = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        // A phone number needs exactly 11 digits: 10 here and 12 below both fail. The code needs
        // six characters, and the password message here mentions lowercase, unlike the register
        // one.
        String[][] cases = {
                {"1390000000", "", "", "", "请输入正确的手机号码"},
                {"13900000000", "12345", "", "", "请输入正确的验证码"},
                {"13900000000", "123456", "abc12", "abc12", "密码只能由6到12位小写英文或数字组成"},
                {"13900000000", "123456", "abc123", "abc124", "请保证前后输入的密码一致"},
        };
        for (String[] c : cases) {
            type(screen, R.id.et_phone, c[0]);
            type(screen, R.id.et_verify, c[1]);
            type(screen, R.id.et_password, c[2]);
            type(screen, R.id.et_password_confirm, c[3]);
            screen.findViewById(R.id.btn_confirm).performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        type(screen, R.id.et_phone, "139000000001");
        screen.findViewById(R.id.btn_verify).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.btn_verify).isEnabled()); // nothing was sent: no countdown
    }

    @Test
    public void registerScreenLinksOpenThePrivacyAndAgreementPages() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        screen.findViewById(R.id.tv_privacy).performClick();
        // Each link must open the in-app web screen with HttpUrl's privacy or agreement address as
        // its url extra.
        assertEquals(HttpUrl.privacy_url, Wait.started(screen, MessageDetailsActivity.class).getStringExtra("url"));
        screen.findViewById(R.id.tv_agement).performClick();
        assertEquals(HttpUrl.agreement_url, Wait.started(screen, MessageDetailsActivity.class).getStringExtra("url"));
    }

    @Test
    public void qqSignInThroughItsClientLogsInTheServersThirdPartyUser() throws Exception {
        LoginActivityOld screen = Robolectric.buildActivity(LoginActivityOld.class).setup().get();
        screen.findViewById(R.id.iv_login_qq).performClick();
        // Without the QQ package installed, the screen refuses with a toast and starts nothing.
        Wait.toast("请安装QQ后在进行授权登录");
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering a PackageInfo named com.tencent.mobileqq with the shadow PackageManager is
        // enough for the screen to go ahead.
        shadowOf(screen.getPackageManager()).installPackage(qq);
        screen.findViewById(R.id.iv_login_qq).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        // The sign-in is started with request code 11101. The faked result carries the openid,
        // token and expiry as string extras.
        assertEquals(11101, signIn.requestCode);
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("openid", "QQ-OPENID-1003")
                .putExtra("access_token", "qq-token-1").putExtra("expires_in", "7776000"));
        Wait.toast("登陆成功");
        // The first openid must log in as the existing user gamebox7 with id 1003.
        assertEquals("gamebox7", MyApplication.username);
        assertEquals("1003", MyApplication.id);
        assertTrue(screen.isFinishing());

        MyApplication.logout();
        LoginActivityOld again = Robolectric.buildActivity(LoginActivityOld.class).setup().get();
        again.findViewById(R.id.iv_login_qq).performClick();
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("openid", "QQ-OPENID-2077").putExtra("access_token", "qq-token-2").putExtra("expires_in", "7776000"));
        Wait.until(again::isFinishing);
        assertEquals("QQ用户2077", MyApplication.role); // a new user takes the QQ nickname
    }

    @Test
    public void wechatSignInAnswerLogsInWhenTheLoginScreenResumes() throws Exception {
        // The controller is kept so the login screen can be paused and resumed around the WeChat
        // answer, because resuming is when it acts.
        ActivityController<LoginActivityOld> login = Robolectric.buildActivity(LoginActivityOld.class).setup();
        login.get().findViewById(R.id.iv_login_wechat).performClick();
        // No WeChat app is installed, so the answer is fed straight into WXEntryActivity.onResp.
        Wait.toast("请安装微信后在进行授权登录");
        login.pause();
        // A new SendAuth.Resp has errCode 0, which is ERR_OK, so only the code needs to be set.
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "wx-code-42";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(answer);
        Wait.until(entry::isFinishing);
        login.resume();
        Wait.toast("登陆成功");
        assertTrue(login.get().isFinishing());
        assertTrue(MyApplication.role.startsWith("微信用户")); // the server's new third-party user
        // A password login for the new third-party user must be refused with 密码错误.
        assertTrue(server.post("user/login", "username", MyApplication.username, "password", "x").contains("密码错误"));

        MyApplication.logout();
        ShadowToast.reset();
        // logout cleared openid and the other sign-in fields, so a new login screen that resumes
        // has nothing to sign in with.
        Robolectric.buildActivity(LoginActivityOld.class).setup();
        Wait.settle(300);
        assertEquals(0, ShadowToast.shownToastCount()); // no sign-in by itself

        // The same answer now carries the cancel code, so the toast and finish happen at once,
        // before any network call.
        answer.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXEntryActivity cancelled = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        cancelled.onResp(answer);
        assertEquals("用户取消了登录", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());
    }
}
