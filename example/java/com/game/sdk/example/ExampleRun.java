package com.game.sdk.example;

import static com.game.sdk.SdkTestSupport.fragment;
import static com.game.sdk.SdkTestSupport.idleFor;
import static com.game.sdk.SdkTestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.SdkTestSupport;
import com.game.sdk.api.bean.AppLoginBean;
import com.game.sdk.api.bean.LoginXhBean;
import com.game.sdk.api.bean.SaveAccountBean;
import com.game.sdk.dialog.Constants;
import com.game.sdk.dialog.GameActivityDialog;
import com.game.sdk.dialog.GameBoxBottomDialog;
import com.game.sdk.dialog.LoginDialog;
import com.game.sdk.dialog.LoginLoadingDialog;
import com.game.sdk.dialog.UpdateGameDialog;
import com.game.sdk.dialog.WebVerifyDialog;
import com.game.sdk.dialog.pay.PayDialog;
import com.game.sdk.login.UserInfoManager;
import com.game.sdk.server.PlatformServer;
import com.game.sdk.utils.MaiySDKManager;
import com.game.sdk.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Starts the platform server's stand-in and the example game under Robolectric, then plays a player's part on
 * the screen (typing, clicking, following the pages' sdk:// links as the pages would), printing what the game's
 * Activity shows; the Activity prints what it hears. Run: mvn -B -q -Pexample test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Fetched through the same getInstance() call GameActivity uses, for the SDK calls that the
     * steps make directly rather than through the game's buttons.
     */
    private final MaiySDKManager sdk = MaiySDKManager.getInstance();
    private PlatformServer server;
    /**
     * startGame replaces controller and game on a restart, and every helper reads game, so helpers
     * always act on the current activity.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    /**
     * ShadowToast keeps returning the latest toast text after it has been printed, so showing()
     * compares against this to print each toast only once.
     */
    private String lastToast;

    @Test
    public void playTheGame() {
        // Port 19917 matches the default port in Constants.BASE_URL, so the SDK reaches this
        // server only while -Dgame.sdk.server is not set to something else.
        server = PlatformServer.start(19917, GameActivity.APP_ID);
        server.setSpeed(true);
        // The finally block runs both stop calls even when a step fails with an AssertionError
        // partway through the run.
        try {
            play();
        } finally {
            UserInfoManager.getInstance().stop();
            server.stop();
        }
    }

    /**
     * The numbers in the step titles are labels, not an order; the steps must run as written
     * because hero2026 from step 5 and the password newpass1 set in step 6 are logged into again
     * in steps 3, 9 and 11.
     */
    private void play() {
        step("1/20 the game starts: initGameSDK, its listener, the permission request, the login dialog");
        startGame();
        // This reads the request that sdk.checkPremission made during GameActivity.onCreate.
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        say("permissions asked: " + String.join(", ", asked.requestedPermissions));
        // The grant goes into the shadow application first so later permission checks see it, and
        // then the result goes to the activity, because Robolectric does not call
        // onRequestPermissionsResult by itself; each 0 is PackageManager.PERMISSION_GRANTED.
        shadowOf(game.getApplication()).grantPermissions(asked.requestedPermissions);
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        say("device id " + PreferenceManager.getInstance().getSdkDeviceId());
        LoginDialog login = fragment(game, LoginDialog.class);
        showing();

        step("5 quick registration (no app id saved yet on a first start, so the player types a name)");
        click(login, "rel_quick_login");
        type(login, "quick_account_name", "hero2026");
        type(login, "et_quick_pass", "secret1");
        click(login, "rel_quick_reigst");
        WebView list = altAccountPage(login);

        step("8 the alt-account list page: the player enters hero2026_1 and keeps it as the default");
        follow(list, "sdk://enter-game?altUsername=hero2026_1&auto=1");
        awaitLogin();
        // setRoleDate in loginSuccess reports role id "1", which is the key looked up here, and
        // the run waits until the server holds it.
        idleUntil(() -> server.role("hero2026", "1") != null);
        say("role the server holds now: " + server.role("hero2026", "1"));
        showing();
        say("speed engine log: " + engineLog());
        // This closes the popup that loginSuccess opened, and GameActivityDialog.close stores the
        // activity status; step 15 relies on that.
        click(fragment(game, GameActivityDialog.class), "activity_close");

        step("16 a server message broadcast on com.game.sdk.GameWebSocket");
        // The receiver for this action was registered by sdk.registerReceiver in
        // GameActivity.onCreate.
        game.sendBroadcast(new Intent("com.game.sdk.GameWebSocket").putExtra("webSocketMessageBean", "维护通知"));
        idleFor(10);

        step("14 user centre (portrait): its page, then its links");
        // This label belongs to the button that GameActivity wires to sdk.openUserInfo.
        button("用户中心");
        GameBoxBottomDialog centre = fragment(game, GameBoxBottomDialog.class);
        WebView page = web(centre, "trumbet_webview");
        follow(page, "sdk://password-change?username=hero2026&password=secret2");
        say("stored password now " + PreferenceManager.getInstance().getAccountPass());
        // Uri.encode escapes the inner URL's ? and & so that they do not split the outer link's
        // query.
        follow(page, "sdk://view?url=" + Uri.encode(Constants.BASE_URL + "/h5/agreement"));
        say("started " + started());
        follow(page, "sdk://reenter-game?altUsername=hero2026_1&auto=1");

        step("13 pay");
        button("充值 6 元");
        PayDialog pay = fragment(game, PayDialog.class);
        say("pay page " + shadowOf(web(pay, "pay_webview")).getLastLoadedUrl());
        follow(web(pay, "pay_webview"), "sdk://close");
        showing();

        step("18 the captcha page on its own");
        sdk.openkeVerify(game, Constants.BASE_URL + "/h5/captcha?ticket=t1&randstr=r1");
        WebVerifyDialog verify = fragment(game, WebVerifyDialog.class);
        follow(web(verify, "verify_webview"), "sdk://captcha?randstr=r1&ticket=t1");
        say("captcha handed on: randstr " + Constants.captcharandstr + ", ticket " + Constants.captchaticket);

        step("17 the server offers version 2 from now on");
        // From here the server offers version 2, so the next login is expected to bring up
        // UpdateGameDialog.
        server.setNewVersion(2, Constants.BASE_URL + "/h5/download/game-2.apk");

        step("12 switching account (automaticSwitching), then 4 phone login with the captcha and the SMS code");
        button("切换账号");
        // The dialog is looked up again from the FragmentManager rather than reusing the earlier
        // reference.
        login = fragment(game, LoginDialog.class);
        click(login, "rel_phone_login");
        type(login, "et_phone", "13800001111");
        click(login, "phone_code");
        String code = passCaptcha(login, "13800001111", "login");
        type(login, "et_phone_code", code);
        click(login, "rel_login");
        follow(altAccountPage(login), "sdk://enter-game?altUsername=m13800001111_1&auto=1");
        awaitLogin();
        idleUntil(() -> shows(UpdateGameDialog.class));
        UpdateGameDialog update = fragment(game, UpdateGameDialog.class);
        showing();
        click(update, "update_game");
        say("started " + started());
        // This turns the version offer off again before the logins that follow.
        server.setNewVersion(0, null);

        step("7 customer service, from 'forgot account/password'");
        button("切换账号");
        login = fragment(game, LoginDialog.class);
        click(login, "forgot_code");
        click(login, "ll_forgot_account");
        GameBoxBottomDialog kefu = fragment(game, GameBoxBottomDialog.class);
        say("customer service page " + shadowOf(web(kefu, "trumbet_webview")).getLastLoadedUrl());
        // Only the customer service dialog is dismissed, so the same LoginDialog reference serves
        // step 6 below.
        kefu.dismiss();

        step("6 password recovery for m13800001111, then login with the new password");
        click(login, "ll_forgot");
        type(login, "account_retrive_phone", "m13800001111");
        click(login, "rel_retrive");
        idleUntil(() -> view(fragment(game, LoginDialog.class), "retrive_ps").getVisibility() == View.VISIBLE);
        click(login, "retrive_phone_code");
        code = passCaptcha(login, "13800001111", "find_password");
        type(login, "et_ps_code", code);
        type(login, "et_password", "newpass1");
        click(login, "rel_receive_sure");
        // Lambdas need effectively final variables and login is reassigned later, so it is copied
        // here; restarted, box and alts are held for the same reason.
        LoginDialog recovering = login;
        idleUntil(() -> "newpass1".equals(((TextView) view(recovering, "et_pass")).getText().toString()));
        showing();
        type(login, "et_account", "m13800001111");
        click(login, "rel_account_login");
        awaitLogin();

        step("3 the game restarts: app info and a random name come now; account login with the saved account");
        // Tearing the activity down runs onDestroy, which unregisters the SDK receiver, while the
        // static GameActivity.logins keeps counting across the new activity.
        controller.pause().stop().destroy();
        startGame();
        login = fragment(game, LoginDialog.class);
        LoginDialog restarted = login;
        idleUntil(() -> !((TextView) view(restarted, "quick_account_name")).getText().toString().isEmpty());
        say("random name offered: " + ((TextView) view(login, "quick_account_name")).getText());
        say("saved account: " + ((TextView) view(login, "et_account")).getText());
        click(login, "rel_account");
        click(login, "rel_account_login");
        awaitLogin();

        step("10 showLoginXhView: the game logs an alt account in itself");
        LoginXhBean xh = new LoginXhBean();
        xh.setXh_username("m13800001111_1");
        xh.setIs_default("1");
        sdk.showLoginXhView(game, xh, game.login);
        awaitLogin();

        step("9 loginGameXh with a saved account, right then wrong password");
        loginSaved("m13800001111", "newpass1");
        awaitLogin();
        loginSaved("m13800001111", "wrong-1");
        // A refused login brings no loginSuccess, so the run waits for the stored access token to
        // become empty instead.
        idleUntil(() -> PreferenceManager.getInstance().getAccessToken().isEmpty());
        showing();

        step("11 loginBox: the game box hands over hero2026's token from a login");
        loginSaved("hero2026", "secret1");
        awaitLogin();
        AppLoginBean box = new AppLoginBean();
        box.setUsername("hero2026");
        box.setToken(PreferenceManager.getInstance().getAccessToken());
        box.setXh_username("");
        sdk.loginBox(game, box, game.login);
        // loginBox counts as done once the stored token differs from the one captured in box.
        idleUntil(() -> !box.getToken().equals(PreferenceManager.getInstance().getAccessToken()));

        step("8 the alt-account list on its own (openGameLoginXhDialog): add an alt account, enter it");
        sdk.openGameLoginXhDialog(game, game.login);
        login = fragment(game, LoginDialog.class);
        WebView alts = altAccountPage(login);
        click(login, "add_account");
        type(login, "ttext_account_name", "hero2026_two");
        click(login, "rel_add_name");
        // This waits for the list page to show again and prints its URL; the returned WebView is
        // not needed because alts still refers to it.
        altAccountPage(login);
        follow(alts, "sdk://enter-game?altUsername=hero2026_two&auto=0");
        awaitLogin();

        step("12 the loading toast's switch button");
        xh.setXh_username("hero2026_1");
        sdk.showLoginXhView(game, xh, game.login);
        // game_account is clicked while the loading dialog from showLoginXhView is still up, so
        // there is no awaitLogin before it.
        click(fragment(game, LoginLoadingDialog.class), "game_account");
        showing();

        step("15 the activity popup again: its status is set, so only the heartbeat starts");
        sdk.openActivityDialog(game);
        showing();
        say("speed engine log: " + engineLog());
        step("done");
    }

    /**
     * setup() takes the activity through create, start and resume, so onCreate's SDK calls and the
     * login dialog exist as soon as this returns.
     */
    private void startGame() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
    }

    /**
     * The login counter is read before waiting, then the loading dialog is printed while it shows;
     * for example, with logins at 3 the wait ends once loginSuccess raises it to 4.
     */
    private void awaitLogin() {
        int before = GameActivity.logins;
        idleUntil(() -> shows(LoginLoadingDialog.class));
        showing();
        idleUntil(() -> GameActivity.logins > before);
        idleUntil(() -> true);
    }

    private void loginSaved(String username, String password) {
        idleFor(1000);
        SaveAccountBean account = new SaveAccountBean();
        account.setUsername(username);
        account.setPassword(password);
        sdk.loginGameXh(game, account, game.login);
    }

    /**
     * This echoes the randstr and ticket from the loaded captcha page back through its client,
     * then waits for the server to record an SMS code for this mobile and type, for example
     * "login" in step 4 and "find_password" in step 6.
     */
    private String passCaptcha(LoginDialog login, String mobile, String type) {
        WebView verify = web(login, "verify_webview");
        idleUntil(() -> verify.getVisibility() == View.VISIBLE);
        Uri captcha = Uri.parse(shadowOf(verify).getLastLoadedUrl());
        say("captcha page " + captcha);
        follow(verify, "sdk://captcha?randstr=" + captcha.getQueryParameter("randstr") + "&ticket=" + captcha.getQueryParameter("ticket"));
        idleUntil(() -> server.lastSmsCode(mobile, type) != null);
        say("the SMS the server printed carries " + server.lastSmsCode(mobile, type));
        return server.lastSmsCode(mobile, type);
    }

    private WebView altAccountPage(LoginDialog login) {
        idleUntil(() -> view(login, "dialog_trumbet").getVisibility() == View.VISIBLE);
        WebView list = web(login, "trumbet_webview");
        say("alt-account page " + shadowOf(list).getLastLoadedUrl());
        return list;
    }

    /**
     * This calls the client's shouldOverrideUrlLoading as a navigation would and ignores the
     * boolean it returns, so nothing loads for a link the client declines.
     */
    private void follow(WebView page, String link) {
        say("page link " + link);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        idleUntil(() -> true);
    }

    private void button(String text) {
        // The first child of the content root is the vertical LinearLayout from
        // GameActivity.onCreate, and every child of it is cast to Button because only buttons are
        // added there.
        ViewGroup buttons = game.findViewById(android.R.id.content);
        buttons = (ViewGroup) buttons.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            if (button.getText().toString().equals(text)) {
                say("taps " + text);
                idleFor(1000);
                button.performClick();
                idleUntil(() -> true);
                return;
            }
        }
        // A label that matches no button ends the run here instead of the tap being skipped
        // silently.
        throw new AssertionError("no button " + text);
    }

    private void click(Fragment fragment, String id) {
        say("taps " + id);
        view(fragment, id).performClick();
        idleUntil(() -> true);
    }

    /**
     * Only the text is set, with no wait afterwards, because typing alone triggers nothing until a
     * later click.
     */
    private void type(Fragment fragment, String id, String text) {
        say("types " + text + " into " + id);
        ((TextView) view(fragment, id)).setText(text);
    }

    private View view(Fragment fragment, String id) {
        return SdkTestSupport.view(game, fragment, id);
    }

    private WebView web(Fragment fragment, String id) {
        return (WebView) view(fragment, id);
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call reports the
     * next start. An explicit intent prints its short class name and extras; an implicit one
     * prints its action and data.
     */
    private String started() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        return intent == null ? "nothing" : intent.getComponent() != null
                ? intent.getComponent().getShortClassName() + " " + intent.getExtras() : intent.getAction() + " " + intent.getDataString();
    }

    private String engineLog() {
        // ShadowLog keeps the logs of the whole run, so the LinkedHashSet drops repeated lines
        // while keeping the order they were first seen in.
        Set<String> lines = new LinkedHashSet<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("demo") || item.msg.startsWith("initGame")) {
                lines.add(item.msg);
            }
        }
        return String.join("; ", lines);
    }

    private boolean shows(Class<? extends Fragment> type) {
        for (Fragment fragment : game.getFragmentManager().getFragments()) {
            // isAdded filters out fragments the manager still lists but that are no longer
            // attached.
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return true;
            }
        }
        return false;
    }

    /** What the game's screen shows now: its dialogs and the latest toast. */
    private void showing() {
        idleUntil(() -> true);
        StringBuilder shown = new StringBuilder();
        for (Fragment fragment : game.getFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.isAdded()) {
                shown.append(fragment.getClass().getSimpleName()).append(' ');
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            shown.append("| toast: ").append(toast);
            lastToast = toast;
        }
        // When no dialog name was appended, the text is empty or starts with the toast's "|", so
        // "the game" is printed in front; a toast alone gives "the game | toast: …".
        say("screen shows: " + (shown.length() == 0 || shown.charAt(0) == '|' ? "the game " + shown : shown));
    }

    private static void step(String title) {
        // The blank line and "==" set each step apart, and say indents by three spaces so its
        // lines sit under the step, apart from the game's "[game]" lines.
        System.out.println();
        System.out.println("== " + title);
    }

    private static void say(String line) {
        System.out.println("   " + line);
    }
}
