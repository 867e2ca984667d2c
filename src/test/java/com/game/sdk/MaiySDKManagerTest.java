package com.game.sdk;

import static com.game.sdk.SdkTestSupport.fragment;
import static com.game.sdk.SdkTestSupport.idleFor;
import static com.game.sdk.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.sdk.api.bean.GameUpdateBean;
import com.game.sdk.api.bean.LoginXhBean;
import com.game.sdk.api.bean.LogincallBack;
import com.game.sdk.api.bean.PaymentCallbackInfo;
import com.game.sdk.api.bean.PaymentErrorMsg;
import com.game.sdk.api.event.GameSDKEvent;
import com.game.sdk.dialog.Constants;
import com.game.sdk.dialog.GameActivityDialog;
import com.game.sdk.dialog.GameBoxBottomDialog;
import com.game.sdk.dialog.GameHorBottomDialog;
import com.game.sdk.dialog.GameUserDialog;
import com.game.sdk.dialog.LoginDialog;
import com.game.sdk.dialog.LoginLoadingDialog;
import com.game.sdk.dialog.UpdateGameDialog;
import com.game.sdk.dialog.WebVerifyDialog;
import com.game.sdk.dialog.pay.PayDialog;
import com.game.sdk.dialog.pay.bean.GamePayBean;
import com.game.sdk.utils.MaiySDKManager;
import com.game.sdk.utils.PreferenceManager;
import com.game.sdk.utils.web.GameHorActivity;
import com.game.sdk.utils.web.WebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * RobolectricTestRunner runs the Android framework classes in the JVM, with a main looper whose
 * clock moves only when the test idles it.
 */
@RunWith(RobolectricTestRunner.class)
public class MaiySDKManagerTest {
    private Activity activity;
    private MaiySDKManager sdk;
    /**
     * Filled by the recording listener set in setUp with entries such as "switchXh player01_2".
     * JUnit 4 builds a fresh test instance per test, so the list starts empty each time.
     */
    private final List<String> heard = new ArrayList<>();


    @Before
    public void setUp() {
        // Must come before getInstance, which would otherwise hand back the manager left over from
        // the previous test.
        SdkTestSupport.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = MaiySDKManager.getInstance();
        sdk.initGameSDK(activity);
        // The listener only appends strings, so assertions compare heard.toString() with texts
        // like "[heart hello]".
        sdk.setSDKListener(SdkTestSupport.listener(heard));
        // These values describe a logged-in player, and the URL, sign and callback assertions
        // below expect exactly them: token tok-1, app 1001, game g7, role r9, server s3, account
        // player01, alt account player01_1.
        PreferenceManager prefs = PreferenceManager.getInstance();
        prefs.setAccessToken("tok-1");
        prefs.setUserName("player01");
        prefs.setXHUserName("player01_1");
        prefs.setGameAppid("1001");
        prefs.setGameId("g7");
        prefs.setGameRoleID("r9");
        prefs.setGameServerId("s3");
    }

    @Test
    public void payPageIsSignedAndReportsThePayState() throws Exception {
        GamePayBean order = new GamePayBean();
        order.setAmount("600");
        order.setAppId("1001");
        order.setAttach("x");
        order.setGameId("g7");
        order.setRoleId("r9");
        order.setServerId("s3");
        order.setProductName("钻石");
        order.setProductDesc("60 颗");
        order.setOrderId("o-42");
        sdk.openPayDialog(activity, order);

        PayDialog dialog = fragment(activity, PayDialog.class);
        WebView page = view(activity, dialog, "pay_webview");
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL is passed as the failure message, so a mismatch prints the whole address.
        assertTrue(url, url.startsWith(Constants.GAME_PAY_URL + "?"));
        Uri uri = Uri.parse(url);
        assertEquals("o-42", uri.getQueryParameter("orderId"));
        assertEquals("钻石", uri.getQueryParameter("productName"));
        // Keys are in alphabetical order, with agent left empty, device fixed at 2 and secret_key
        // appended last rather than sorted in. Noncestr and timestamp differ on every call, so
        // they are copied back from the URL itself.
        String signed = "agent=&amount=600&appid=1001&attach=x&device=2&game_id=g7&noncestr=" + uri.getQueryParameter("noncestr")
                + "&roleid=r9&sdk_version=" + Constants.SDK_VERSION + "&serverid=s3&timestamp=" + uri.getQueryParameter("timestamp")
                + "&token=tok-1&username=player01&secret_key=YOUR_SECRET_KEY";
        byte[] digest = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
        // new BigInteger(1, digest) reads the 16 bytes as a positive number, and %032X pads it to
        // 32 upper-case hex digits. A digest that starts with a zero byte therefore still gives a
        // leading "00" and not a shorter string.
        assertEquals(String.format("%032X", new BigInteger(1, digest)), uri.getQueryParameter("sign"));

        // the page's script bridge opens apps for the platform's own pages only
        PayDialog.JsToJava bridge = (PayDialog.JsToJava) shadowOf(page).getJavascriptInterface("aoyou");
        // Runs the client's page-load callbacks for the first URL, as a real load would, before
        // the page moves to another site.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        page.loadUrl("https://elsewhere.example/news");
        idleFor(10);
        // Called while the current page is the other site, so no activity may start. Once the pay
        // URL is loaded again, the same call must start an intent for the link.
        bridge.openUrl("https://elsewhere.example/app");
        assertNull(shadowOf(activity).getNextStartedActivity());
        page.loadUrl(url);
        idleFor(10);
        bridge.openUrl("https://elsewhere.example/app");
        assertEquals("https://elsewhere.example/app", shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        // Uri.encode keeps "prepayid=wx1&package=2" as one value of parms. With the WeChat package
        // installed, the expected intent data is the weixin pay address followed by that value
        // decoded.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sdk://wxpay/?parms=" + Uri.encode("prepayid=wx1&package=2"));
        assertEquals("weixin://wap/pay?prepayid=wx1&package=2", shadowOf(activity).getNextStartedActivity().getDataString());

        final List<String> results = new ArrayList<>();
        dialog.setActionCallBlack(new PayDialog.ActionCallBlack() {
            @Override
            public void paySucess(PaymentCallbackInfo info) {
                results.add("paid " + info.getMoney() + " " + info.getMsg());
            }

            @Override
            public void payFail(PaymentErrorMsg msg) {
                results.add("failed " + msg.getCode());
            }
        });
        // state=1 is expected to count as paid, with amount passed as the money and orderId as the
        // message, giving "paid 600 o-42".
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sdk://pay-state?state=1&orderId=o-42&amount=600");
        assertEquals("[paid 600 o-42]", results.toString());
        // The test expects close to add a payFail with code -1 even after the success, and the
        // dialog to be off the default EventBus afterwards.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sdk://close");
        idleFor(10);
        assertEquals("[paid 600 o-42, failed -1]", results.toString());
        assertFalse(EventBus.getDefault().isRegistered(dialog));
    }

    @Test
    public void userCentreInPortraitCarriesTheLoginAndSwitchesAltAccounts() {
        sdk.openUserInfo(activity);

        GameBoxBottomDialog dialog = fragment(activity, GameBoxBottomDialog.class);
        WebView page = view(activity, dialog, "trumbet_webview");
        Uri uri = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // Clearing the query compares the base address on its own, so the order of the parameters
        // is not asserted.
        assertEquals(Constants.USER_CENTER_URL, uri.buildUpon().clearQuery().build().toString());
        assertEquals("tok-1", uri.getQueryParameter("token"));
        assertEquals("1001", uri.getQueryParameter("appId"));
        assertEquals("player01_1", uri.getQueryParameter("altUsername"));
        assertEquals("r9", uri.getQueryParameter("roleId"));

        WebViewClient client = shadowOf(page).getWebViewClient();
        // false means the WebView loads the link itself.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://elsewhere.example/news"));
        client.shouldOverrideUrlLoading(page, "sdk://view?url=" + Uri.encode(Constants.GAME_AGREEMENT_URL));
        // getBooleanExtra defaults to true here, so the test passes only if the extra is present
        // and false; an absent extra would read true.
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra(WebViewActivity.EXTRA_LANDSCAPE, true));
        // Asking for portrait explicitly must give the same answer as the default configuration.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        client.shouldOverrideUrlLoading(page, "sdk://view?url=" + Uri.encode(Constants.GAME_AGREEMENT_URL));
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra(WebViewActivity.EXTRA_LANDSCAPE, true));

        // A panel opened directly through GameUserDialog, found by the same id, must also leave
        // other sites to the WebView. It is cancelled before the test goes on.
        WebView other = GameUserDialog.getInstance().showDialogForLoading(activity, Constants.USER_CENTER_URL)
                .findViewById(activity.getResources().getIdentifier("trumbet_webview", "id", activity.getPackageName()));
        assertFalse(shadowOf(other).getWebViewClient().shouldOverrideUrlLoading(other, "https://elsewhere.example/news"));
        GameUserDialog.getInstance().cancelDialogForLoading();

        // auto=0 with a new alt name must reach onSwitchXhUser. Because heard holds only this
        // entry, the test also shows that none of the earlier steps called the listener.
        client.shouldOverrideUrlLoading(page, "sdk://reenter-game?altUsername=player01_2&auto=0");
        assertEquals("[switchXh player01_2]", heard.toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void userCentreInLandscapeOpensItsOwnPage() {
        sdk.openUserInfo(activity);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameHorActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent so that the page activity gets the extras the SDK put
        // there.
        GameHorActivity page = Robolectric.buildActivity(GameHorActivity.class, started).setup().get();
        GameHorBottomDialog dialog = fragment(page, GameHorBottomDialog.class);
        WebView web = view(page, dialog, "trumbet_webview");
        String centre = shadowOf(web).getLastLoadedUrl();
        assertEquals("tok-1", Uri.parse(centre).getQueryParameter("token"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "sdk://view?url=" + Uri.encode(Constants.GAME_AGREEMENT_URL));
        // Here the default is false, so the extra must be present and true.
        assertTrue(shadowOf(page).getNextStartedActivity().getBooleanExtra(WebViewActivity.EXTRA_LANDSCAPE, false));
        page.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        client.shouldOverrideUrlLoading(web, "sdk://view?url=" + Uri.encode(Constants.GAME_AGREEMENT_URL));
        assertTrue(shadowOf(page).getNextStartedActivity().getBooleanExtra(WebViewActivity.EXTRA_LANDSCAPE, false));
        // a link to another site opens in the panel; that site's page can't use the SDK's links
        assertFalse(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/news"));
        // Makes the other site the current page. A password-change link from it must leave the
        // stored password empty, while the same link after the centre URL is loaded again stores
        // "secret2".
        web.loadUrl("https://elsewhere.example/news");
        client.shouldOverrideUrlLoading(web, "sdk://password-change?username=player01&password=other");
        assertEquals("", PreferenceManager.getInstance().getAccountPass());
        web.loadUrl(centre);
        client.shouldOverrideUrlLoading(web, "sdk://password-change?username=player01&password=secret2");
        assertEquals("secret2", PreferenceManager.getInstance().getAccountPass());

        // Dismissing the panel must finish its host activity once the looper has run 100 ms.
        dialog.dismiss();
        idleFor(100);
        assertTrue(page.isFinishing());
    }

    @Test
    public void loadingToastEndsInLoginSuccessWithTheStoredLogin() {
        final List<LogincallBack> logins = new ArrayList<>();
        sdk.showLoginView(activity, logins::add);
        PreferenceManager.getInstance().setGameLoginTime(1700000000L);
        PreferenceManager.getInstance().setGameAppSign("SIGN-1");
        sdk.loginLoading(activity, 0);
        fragment(activity, LoginLoadingDialog.class);

        // Posting a GameSDKEvent and then letting 4200 ms pass is what completes the login. The
        // username handed to the game is the alt name player01_1.
        EventBus.getDefault().post(new GameSDKEvent());
        idleFor(4200);

        assertEquals(1, logins.size());
        assertEquals(1700000000L, logins.get(0).getLogintime());
        assertEquals("SIGN-1", logins.get(0).getSign());
        assertEquals("player01_1", logins.get(0).getUsername());
        assertTrue(PreferenceManager.getInstance().getGameLoginStatus());
    }

    @Test
    public void loadingToastSwitchButtonEndsTheLogin() {
        PreferenceManager.getInstance().setGameLoginStatus(true);
        sdk.loginLoading(activity, 0);
        LoginLoadingDialog toast = fragment(activity, LoginLoadingDialog.class);

        view(activity, toast, "game_account").performClick();
        idleFor(100);

        assertEquals("[switchAccount false]", heard.toString());
        assertFalse(PreferenceManager.getInstance().getGameLoginStatus());
        assertEquals("", PreferenceManager.getInstance().getAccessToken());
        assertFalse(toast.isAdded());
    }

    @Test
    public void updateDialogOpensTheDownload() {
        GameUpdateBean.Data data = new GameUpdateBean.Data();
        data.setUrl("http://localhost/game-2.apk");
        data.setVersion("2");
        GameUpdateBean update = new GameUpdateBean();
        update.setData(data);
        sdk.openUpdateGame(activity, update);

        UpdateGameDialog dialog = fragment(activity, UpdateGameDialog.class);
        // The click must start an ACTION_VIEW intent whose data is the download URL, unchanged.
        view(activity, dialog, "update_game").performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://localhost/game-2.apk", started.getDataString());
    }

    @Test
    public void initGameSdkStoresTheAppAndDevice() {
        // Both values were stored by the initGameSDK call in setUp.
        assertEquals("com.game.sdk", PreferenceManager.getInstance().getGamePackageName());
        assertEquals("", PreferenceManager.getInstance().getGameChannel());
        // ANDROID_ID is set only now, so initGameSDK must run again to read it into the
        // preferences.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        sdk.initGameSDK(activity);
        assertEquals("a1b2c3", PreferenceManager.getInstance().getSdkDeviceId());
    }

    @Test
    public void permissionsAreAskedForPhoneStateAndStorage() {
        sdk.checkPremission(activity);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Expects request code 10000, with storage asked before phone state; the order is checked
        // by comparing lists.
        assertEquals(10000, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(asked.requestedPermissions));
    }

    @Test
    public void customerServiceOpensThePlainServicePage() {
        sdk.showLoginView(activity, logins -> { });
        LoginDialog login = fragment(activity, LoginDialog.class);
        // These two clicks lead from the login dialog to the service panel, which must load
        // GAME_KEFU_URL with no query added.
        view(activity, login, "forgot_code").performClick();
        view(activity, login, "ll_forgot_account").performClick();

        GameBoxBottomDialog service = fragment(activity, GameBoxBottomDialog.class);
        assertEquals(Constants.GAME_KEFU_URL, shadowOf((WebView) view(activity, service, "trumbet_webview")).getLastLoadedUrl());
    }

    @Test
    public void automaticSwitchingEndsTheLoginAndOpensTheLoginDialog() {
        PreferenceManager.getInstance().setGameLoginStatus(true);
        // Starting from a logged-in state, the switch must clear status, token and alt name and
        // show LoginDialog.
        sdk.automaticSwitching(activity, logins -> { });

        fragment(activity, LoginDialog.class);
        assertFalse(PreferenceManager.getInstance().getGameLoginStatus());
        assertEquals("", PreferenceManager.getInstance().getAccessToken());
        assertEquals("", PreferenceManager.getInstance().getXHUserName());
    }

    @Test
    public void gatedCallsWaitASecondBetweenClicks() {
        GamePayBean order = new GamePayBean();
        // resetSdk set the last click time to -1, so this first call passes the gate even though
        // its bean has no Data. The openPayDialog right after it is expected to show no PayDialog.
        sdk.openUpdateGame(activity, new GameUpdateBean());
        sdk.openPayDialog(activity, order);
        assertEquals(0, activity.getFragmentManager().getFragments().stream().filter(f -> f instanceof PayDialog).count());
        // Once the looper clock has moved on 1000 ms the gate opens again, so the count is two:
        // the first update dialog plus this one.
        idleFor(1000);
        GameUpdateBean update = new GameUpdateBean();
        update.setData(new GameUpdateBean.Data());
        sdk.openUpdateGame(activity, update);
        fragment(activity, UpdateGameDialog.class);
        assertEquals(2, activity.getFragmentManager().getFragments().stream().filter(f -> f instanceof UpdateGameDialog).count());
    }

    @Test
    public void activityPopupShowsUntilThePlayerClosesIt() {
        sdk.openActivityDialog(activity);
        GameActivityDialog popup = fragment(activity, GameActivityDialog.class);
        // Closing the popup must store the activity status as true. With that status set, the
        // second openActivityDialog must show nothing.
        view(activity, popup, "activity_close").performClick();
        idleFor(10);
        assertTrue(PreferenceManager.getInstance().getActivityStatus());

        sdk.openActivityDialog(activity);
        idleFor(10);
        assertFalse(activity.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof GameActivityDialog));
    }

    @Test
    public void captchaPageHandsItsTicketToTheNextRequest() {
        sdk.openkeVerify(activity, "http://localhost/h5/captcha?ticket=t1&randstr=r1");
        WebVerifyDialog verify = fragment(activity, WebVerifyDialog.class);
        WebView page = view(activity, verify, "verify_webview");
        assertEquals("http://localhost/h5/captcha?ticket=t1&randstr=r1", shadowOf(page).getLastLoadedUrl());

        // The link carries the pair in the opposite order to the page URL. The dialog must copy
        // randstr and ticket into Constants, set isVerifyFalse and go away. resetSdk clears
        // isVerifyFalse before each test, so a true value here comes from this link.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sdk://captcha?randstr=r1&ticket=t1");
        idleFor(10);
        assertTrue(Constants.isVerifyFalse);
        assertEquals("r1", Constants.captcharandstr);
        assertEquals("t1", Constants.captchaticket);
        assertFalse(verify.isAdded());
    }

    @Test
    public void speedEngineIsTriedOnlyWhenTheAppEnablesIt() {
        sdk.initGame(activity);
        // With the speed flag unset, no log line starting with "demo" may appear. After
        // setIsChangeSpeedv(true) one must appear, while isStartaccelerator stays false.
        assertFalse(engineTried());
        PreferenceManager.getInstance().setIsChangeSpeedv(true);
        sdk.initGame(activity);
        assertTrue(engineTried());
        assertFalse(Constants.isStartaccelerator);
    }

    /**
     * Scans the log lines Robolectric has captured and counts any message that starts with "demo"
     * as the engine having been tried.
     */
    private static boolean engineTried() {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("demo"));
    }

    @Test
    public void serverMessagesReachTheListenerOnlyWhileRegistered() {
        sdk.registerReceiver(activity);
        // "hello" is sent while the receiver is registered. "late" is sent after
        // unRegisterReceiver and must not be heard.
        activity.sendBroadcast(new Intent("com.game.sdk.GameWebSocket").putExtra("webSocketMessageBean", "hello"));
        idleFor(10);
        sdk.unRegisterReceiver(activity);
        activity.sendBroadcast(new Intent("com.game.sdk.GameWebSocket").putExtra("webSocketMessageBean", "late"));
        idleFor(10);

        assertEquals("[heart hello]", heard.toString());
    }
}
