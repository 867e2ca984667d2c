package com.game.sdk;

import static com.game.sdk.SdkTestSupport.fragment;
import static com.game.sdk.SdkTestSupport.idleFor;
import static com.game.sdk.SdkTestSupport.idleUntil;
import static com.game.sdk.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.game.sdk.api.bean.AppLoginBean;
import com.game.sdk.api.bean.LoginXhBean;
import com.game.sdk.api.bean.LogincallBack;
import com.game.sdk.api.bean.SaveAccountBean;
import com.game.sdk.dialog.Constants;
import com.game.sdk.dialog.LoginDialog;
import com.game.sdk.dialog.LoginLoadingDialog;
import com.game.sdk.server.PlatformServer;
import com.game.sdk.utils.MaiySDKManager;
import com.game.sdk.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The login jobs, run through the login dialog against the platform server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private PlatformServer server;
    private Activity activity;
    private MaiySDKManager sdk;
    /**
     * Every login result, in arrival order; several tests check its size to show that no extra
     * login happened.
     */
    private final List<LogincallBack> logins = new ArrayList<>();
    /**
     * Listener events as text, such as "switchAccount false" or "switchXh player05_1", in arrival
     * order.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs before the server or the SDK is touched, so every test starts from the state
        // SdkTestSupport restores.
        SdkTestSupport.resetSdk();
        // Started on port 0; the port actually in use is read back through server.port() on the
        // next line.
        server = PlatformServer.start(0, "1001");
        // Set before initGameSDK, so the requests made during init already reach this server.
        Constants.BASE_URL = "http://localhost:" + server.port();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = MaiySDKManager.getInstance();
        sdk.initGameSDK(activity);
        sdk.setSDKListener(SdkTestSupport.listener(heard));
        setRole("r1", "hero");
        // Waits until init has stored a random name, so the quick-registration name is in place
        // before any test body runs.
        idleUntil(() -> !PreferenceManager.getInstance().getUser_RandName().isEmpty());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void setRole(String roleid, String rolename) {
        // Only the role id and role name vary between calls; all other fields stay fixed.
        sdk.setRoleDate(activity, roleid, rolename, "g7", "s1", "1001", "10", "z1", "zone 1", "box", "");
    }

    private LoginDialog showLogin() {
        // Each login callback is appended to logins; fragment() then finds the LoginDialog this
        // call added.
        sdk.showLoginView(activity, logins::add);
        return fragment(activity, LoginDialog.class);
    }

    private void click(LoginDialog dialog, String id) {
        view(activity, dialog, id).performClick();
    }

    private void type(LoginDialog dialog, String id, String text) {
        ((TextView) view(activity, dialog, id)).setText(text);
    }

    /** The loading toast waits 4 s after the alt-account login before the game hears of it. */
    private LogincallBack awaitLogin() {
        // A stored GameAppSign marks an accepted login, and the 200 ms beyond the 4 s delay let
        // the callback fire. Since exactly one callback is awaited and get(0) is returned, this
        // helper fits only the first login in a test.
        idleUntil(() -> !PreferenceManager.getInstance().getGameAppSign().isEmpty());
        idleFor(4200);
        idleUntil(() -> logins.size() == 1);
        return logins.get(0);
    }

    /** Follows the captcha page that the dialog opened, as the page would, and returns the SMS code sent then. */
    private String passCaptcha(LoginDialog dialog, String mobile, String type) {
        followCaptcha(dialog);
        // The server records codes by mobile number and purpose, such as "login" or
        // "find_password".
        idleUntil(() -> server.lastSmsCode(mobile, type) != null);
        return server.lastSmsCode(mobile, type);
    }

    /** Hands the captcha page's link to the dialog once its verify page has loaded, as the page would. */
    private void followCaptcha(LoginDialog dialog) {
        WebView verify = view(activity, dialog, "verify_webview");
        // The dialog loads the verify page asynchronously, so the URL is awaited before it is
        // read.
        idleUntil(() -> shadowOf(verify).getLastLoadedUrl() != null);
        Uri page = Uri.parse(shadowOf(verify).getLastLoadedUrl());
        shadowOf(verify).getWebViewClient().shouldOverrideUrlLoading(verify, "sdk://captcha?randstr="
                + page.getQueryParameter("randstr") + "&ticket=" + page.getQueryParameter("ticket"));
    }

    private void awaitAltAccountPage(LoginDialog dialog) {
        // The alt-account list counts as shown once dialog_trumbet is visible.
        idleUntil(() -> view(activity, dialog, "dialog_trumbet").getVisibility() == View.VISIBLE);
    }

    private WebView altAccountPage(LoginDialog dialog) {
        WebView page = view(activity, dialog, "trumbet_webview");
        // The list page must be XH_CENTER_URL followed by a query, and its token parameter must
        // equal the stored access token.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(Constants.XH_CENTER_URL + "?"));
        assertEquals(PreferenceManager.getInstance().getAccessToken(),
                Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("token"));
        return page;
    }

    private void loginSaved(String username, String password) {
        SaveAccountBean account = new SaveAccountBean();
        account.setUsername(username);
        account.setPassword(password);
        // Bypasses the dialog and calls loginGameXh directly with the name and password carried by
        // the SaveAccountBean.
        sdk.loginGameXh(activity, account, logins::add);
    }

    @Test
    public void accountLoginGoesStraightToTheDefaultAltAccount() {
        server.addUser("player01", "secret1", "13800000001");
        server.setDefaultXh("player01", "player01_1");
        LoginDialog dialog = showLogin();
        click(dialog, "rel_account");
        type(dialog, "et_account", "player01");
        type(dialog, "et_pass", "secret1");
        click(dialog, "rel_account_login");

        LogincallBack login = awaitLogin();
        assertEquals("player01_1", login.getUsername());
        assertTrue(login.getSign().matches("[0-9A-F]{32}"));
        assertEquals(PreferenceManager.getInstance().getGameAppSign(), login.getSign());
        assertTrue(login.getLogintime() > 0);
        assertTrue(PreferenceManager.getInstance().getGameLoginStatus());
    }

    @Test
    public void phoneLoginPassesTheCaptchaAndTheSmsCode() {
        LoginDialog dialog = showLogin();
        click(dialog, "rel_phone_login");
        type(dialog, "et_phone", "13800000002");
        click(dialog, "phone_code");
        String code = passCaptcha(dialog, "13800000002", "login");
        type(dialog, "et_phone_code", code);
        click(dialog, "rel_login");

        awaitAltAccountPage(dialog);
        assertEquals("m13800000002", PreferenceManager.getInstance().getUserName());
        altAccountPage(dialog);
    }

    @Test
    public void choosingAnAltAccountOnTheListPageLogsItIn() {
        server.addUser("player03", "secret3", "13800000004");
        LoginDialog dialog = showLogin();
        click(dialog, "rel_account");
        type(dialog, "et_account", "player03");
        type(dialog, "et_pass", "secret3");
        click(dialog, "rel_account_login");
        awaitAltAccountPage(dialog);

        WebView page = altAccountPage(dialog);
        // Without a default, the list page appears, and the link it would send for player03_1 with
        // auto=1 completes the login.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sdk://enter-game?altUsername=player03_1&auto=1");
        assertEquals("player03_1", awaitLogin().getUsername());
    }

    @Test
    public void quickRegistrationTakesTheServersRandomName() {
        LoginDialog dialog = showLogin();
        click(dialog, "rel_quick_login");
        String name = ((TextView) view(activity, dialog, "quick_account_name")).getText().toString();
        assertEquals(PreferenceManager.getInstance().getUser_RandName(), name);
        type(dialog, "et_quick_pass", "secret9");
        click(dialog, "rel_quick_reigst");

        awaitAltAccountPage(dialog);
        assertEquals(name, PreferenceManager.getInstance().getUserName());
        assertEquals("secret9", PreferenceManager.getInstance().getAccountPass());
        altAccountPage(dialog);
    }

    @Test
    public void passwordRecoverySetsTheNewPasswordForTheNextLogin() {
        server.addUser("player02", "oldpass1", "13800000003");
        LoginDialog dialog = showLogin();
        click(dialog, "forgot_code");
        click(dialog, "ll_forgot");
        type(dialog, "account_retrive_phone", "player02");
        click(dialog, "rel_retrive");
        idleUntil(() -> view(activity, dialog, "retrive_ps").getVisibility() == View.VISIBLE);
        click(dialog, "retrive_phone_code");
        String code = passCaptcha(dialog, "13800000003", "find_password");
        type(dialog, "et_ps_code", code);
        type(dialog, "et_password", "newpass1");
        click(dialog, "rel_receive_sure");

        TextView password = view(activity, dialog, "et_pass");
        idleUntil(() -> "newpass1".equals(password.getText().toString()));
        assertEquals(View.VISIBLE, view(activity, dialog, "rel_account_bg").getVisibility());
        type(dialog, "et_account", "player02");
        click(dialog, "rel_account_login");
        awaitAltAccountPage(dialog);
        assertEquals("player02", PreferenceManager.getInstance().getUserName());
    }

    @Test
    public void savedAccountWithAWrongPasswordEndsInSwitchAccountOnce() {
        server.addUser("player04", "secret4", "13800000005");
        server.setDefaultXh("player04", "player04_1");
        loginSaved("player04", "secret4");
        awaitLogin();
        idleFor(1000);
        loginSaved("player04", "wrong-4");

        idleUntil(() -> heard.contains("switchAccount false"));
        idleFor(5000);
        assertEquals("[switchAccount false]", heard.toString());
        assertEquals(1, logins.size());
        assertEquals("", PreferenceManager.getInstance().getAccessToken());
    }

    @Test
    public void gameBoxLoginWithAnEarlierTokenEntersItsAltAccount() {
        server.addUser("player05", "secret5", "13800000006");
        server.setDefaultXh("player05", "player05_1");
        loginSaved("player05", "secret5");
        awaitLogin();

        AppLoginBean handOver = new AppLoginBean();
        handOver.setUsername("player05");
        handOver.setToken(PreferenceManager.getInstance().getAccessToken());
        handOver.setXh_username("");
        sdk.loginBox(activity, handOver, logins::add);

        idleUntil(() -> heard.contains("switchXh player05_1"));
    }

    @Test
    public void loggedInGameUploadsItsRolesAndHearsTheHeartbeat() {
        server.addUser("player06", "secret6", "13800000007");
        server.setDefaultXh("player06", "player06_1");
        loginSaved("player06", "secret6");
        awaitLogin();

        assertEquals(null, server.role("player06", "r1"));
        // This second initGameSDK, made while logged in, is what uploads r1 from setUp.
        sdk.initGameSDK(Robolectric.buildActivity(Activity.class).setup().get());
        idleUntil(() -> server.role("player06", "r1") != null);

        setRole("r2", "mage");
        idleUntil(() -> server.role("player06", "r2") != null);
        assertEquals("mage", server.role("player06", "r2").get("rolename"));
        assertEquals("player06_1", server.role("player06", "r2").get("xh_username"));

        sdk.openActivityDialog(activity);
        idleUntil(() -> !heard.isEmpty());
        // The event text serves as the failure message, so a wrong event is printed.
        assertTrue(heard.get(0), heard.get(0).startsWith("heart {") && heard.get(0).contains("\"username\":\"player06\""));
    }

    @Test
    public void gameLogsAnAltAccountInOnlyForItsOwnUser() {
        server.addUser("player08", "secret8", "13800000009");
        server.setDefaultXh("player08", "player08_1");
        loginSaved("player08", "secret8");
        awaitLogin();
        LoginXhBean other = new LoginXhBean();
        other.setXh_username("player01_1");
        other.setIs_default("0");
        // Cleared so that the wait below counts only a toast raised by this request.
        ShadowToast.reset();
        sdk.showLoginXhView(activity, other, logins::add);
        // Runs the pending transaction, so the loading dialog is already in the fragment list when
        // it is checked.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LoginLoadingDialog));
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        idleFor(5000);
        assertFalse(activity.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LoginLoadingDialog));
        assertEquals(1, logins.size());

        LoginXhBean own = new LoginXhBean();
        own.setXh_username("player08_1");
        own.setIs_default("1");
        sdk.showLoginXhView(activity, own, logins::add);
        idleUntil(() -> logins.size() == 2);
        assertEquals("player08_1", logins.get(1).getUsername());
    }

    @Test
    public void accountLoginAfterThreeWrongPasswordsGoesOnThroughTheCaptcha() {
        server.addUser("player09", "secret9", "13800000010");
        server.setDefaultXh("player09", "player09_1");
        LoginDialog dialog = showLogin();
        click(dialog, "rel_account");
        type(dialog, "et_account", "player09");
        for (int i = 0; i < 3; i++) {
            type(dialog, "et_pass", "wrong-" + i);
            click(dialog, "rel_account_login");
            idleUntil(() -> ShadowToast.shownToastCount() > 0);
            // Cleared on each round, so the next wait needs a fresh toast.
            ShadowToast.reset();
        }
        type(dialog, "et_pass", "secret9");
        click(dialog, "rel_account_login");
        followCaptcha(dialog);

        assertEquals("player09_1", awaitLogin().getUsername());
    }

    @Test
    public void phoneCodeIsAskedOnlyForAMobileNumber() {
        LoginDialog dialog = showLogin();
        type(dialog, "et_phone", "2380000001");
        click(dialog, "phone_code");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        idleFor(500);
        assertEquals(null, shadowOf((WebView) view(activity, dialog, "verify_webview")).getLastLoadedUrl());
    }

    @Test
    public void refusalsAndEmptyFieldsAreShownToThePlayer() {
        server.addUser("player07", "secret7", "13800000008");
        LoginDialog dialog = showLogin();

        click(dialog, "rel_account");
        type(dialog, "et_account", "player07");
        type(dialog, "et_pass", "");
        click(dialog, "rel_account_login");
        assertEquals("为空数据", ShadowToast.getTextOfLatestToast());

        click(dialog, "rel_quick_login");
        // Overwrites the prefilled random name with the name of an existing account.
        type(dialog, "quick_account_name", "player07");
        type(dialog, "et_quick_pass", "secret9");
        click(dialog, "rel_quick_reigst");
        // The first toast that differs from the empty-field toast is the registration refusal.
        idleUntil(() -> !"为空数据".equals(ShadowToast.getTextOfLatestToast()));
        String taken = ShadowToast.getTextOfLatestToast();

        click(dialog, "rel_phone_login");
        type(dialog, "et_phone", "13800000008");
        click(dialog, "phone_code");
        String code = passCaptcha(dialog, "13800000008", "login");
        // Picks whichever of 000000 and 111111 differs from the real code, so the entry is always
        // wrong.
        type(dialog, "et_phone_code", code.equals("000000") ? "111111" : "000000");
        click(dialog, "rel_login");
        // Skips both the registration toast and the code-sent toast 验证码已发送, so the toast read
        // afterwards is the refusal of the wrong code.
        idleUntil(() -> !taken.equals(ShadowToast.getTextOfLatestToast())
                && !"验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(taken, taken.contains("已存在"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("验证码"));
        assertFalse(PreferenceManager.getInstance().getGameLoginStatus());
        assertEquals("", PreferenceManager.getInstance().getAccessToken());
    }
}
