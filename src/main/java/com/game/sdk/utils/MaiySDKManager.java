/*
 * Connects the host game to the SDK's login, account-switch, loading, customer-service,
 * user-center, payment and update dialogs, and receives the dialogs' actions through the
 * ActionCallBlack interfaces it implements. Login entry points store the caller's LoginInterFace
 * in mCallback. When a dialog later calls closeLoading, a LogincallBack built from stored
 * preferences is delivered to that listener 100 ms later. initGameSDK stores the context that
 * setRoleDate checks, initializes preferences, registers on EventBus and starts server requests.
 * Events from EventBus and the websocket broadcast are relayed to the GameSDKListener given to
 * setSDKListener.
 */
package com.game.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.game.sdk.api.bean.AppLoginBean;
import com.game.sdk.api.bean.GameUpdateBean;
import com.game.sdk.api.bean.GameUploadRoleBean;
import com.game.sdk.api.bean.LoginAccountBean;
import com.game.sdk.api.bean.LoginXhBean;
import com.game.sdk.api.bean.LogincallBack;
import com.game.sdk.api.bean.SaveAccountBean;
import com.game.sdk.api.event.GameSwitchXHEvent;
import com.game.sdk.api.event.GameWebEvent;
import com.game.sdk.api.event.GameXHEvent;
import com.game.sdk.dialog.Constants;
import com.game.sdk.dialog.GameActivityDialog;
import com.game.sdk.dialog.GameBoxBottomDialog;
import com.game.sdk.dialog.GameLoadingUtil;
import com.game.sdk.dialog.LoadingDialog;
import com.game.sdk.dialog.LoginDialog;
import com.game.sdk.dialog.UpdateGameDialog;
import com.game.sdk.dialog.WebVerifyDialog;
import com.game.sdk.dialog.face.GameSDKListener;
import com.game.sdk.dialog.pay.PayDialog;
import com.game.sdk.dialog.pay.bean.GamePayBean;
import com.game.sdk.login.UserInfoManager;
import com.game.sdk.net.web.bean.WebSocketMessageBean;
import com.game.sdk.utils.callback.LoginInterFace;
import com.game.sdk.utils.file.GameFileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ssy185.sdk.gamehelper.GameHelper;
import com.ssy185.sdk.gamehelper.InitCallback;
import com.ssy185.sdk.gamehelper.Jni;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MaiySDKManager implements  LoginDialog.ActionCallBlack, GameLoadingUtil.ActionCallBlack,GameBoxBottomDialog.ActionCallBlack,UpdateGameDialog.ActionCallBlack,LoadingDialog.ActionCallBlack {
    /**
     * Single shared instance, created the first time getInstance is called and reused after that.
     */
    private static MaiySDKManager maiySDKManager;
    public static boolean isSupportOaid = true;
    /**
     * Set by setIsSupportOaid(boolean, int) and read back as a decimal string by getErrorCode.
     */
    public static int errorCode;

    /**
     * Activity last passed to showLoginView, loginXh or loginGameXh; other entry points leave it
     * unchanged.
     */
    public Activity activity;
    /**
     * Filled in asynchronously by appIdsUpdater; stays null until the MiitHelper callback fires.
     */
    private static String oaid;
    /**
     * Listener from the most recent showLoginView, openGameLoginXhDialog, loginGameXh,
     * automaticSwitching, showLoginXhView or loginBox call; each call replaces the previous one,
     * and closeLoading reports success to whichever is current.
     */
    LoginInterFace mCallback;
    /**
     * Stored by initGameSDK; while it is null, setRoleDate saves role data but makes no server
     * calls.
     */
    public Context mApplication;

    /**
     * Host InitCallback stored through setActionCallBlack.
     */
    InitCallback callBlack;
    public static MaiySDKManager getInstance() {
        if(maiySDKManager == null){
            maiySDKManager = new MaiySDKManager();
        }
        return maiySDKManager;
    }

    /**
     * Receives account-switch, alternate-account switch and websocket heartbeat notifications;
     * events arriving while it is null are dropped.
     */
    private GameSDKListener gameSDKListener;

    /**
     * Opens LoginDialog in mode 0 with this manager as its callback, so the dialog's actions come
     * back to loginLoading, closeLoading and the other overrides below.
     */
    public void showLoginView(Activity activity, LoginInterFace mCallback) {
        this.mCallback = mCallback;
        this.activity = activity;

        LoginDialog loginDialog = LoginDialog.newInstance(0);
        loginDialog.setActionCallBlack(this);
        loginDialog.show(activity.getFragmentManager(), "GameActivityDialog");
    }

    /**
     * Opens mode 1 without replacing mCallback, so a later success goes to whatever listener an
     * earlier login call stored.
     */
    public void openLoginXhDialog(Activity activity) {
        LoginDialog loginDialog = LoginDialog.newInstance(1);
        loginDialog.setActionCallBlack(this);
        loginDialog.show(activity.getFragmentManager(), "GameActivityDialog");
    }

    /**
     * Same dialog as openLoginXhDialog, but replaces mCallback first; the activity field is not
     * updated.
     */
    public void openGameLoginXhDialog(Activity activity, LoginInterFace mCallback) {
        this.mCallback = mCallback;
        LoginDialog loginDialog = LoginDialog.newInstance(1);
        loginDialog.setActionCallBlack(this);
        loginDialog.show(activity.getFragmentManager(), "GameActivityDialog");
    }

    @Override
    public void loginLoading(Activity activity, int loadingType) {
        LoadingDialog.getInstance().showDialogForLoading(activity, false);
        LoadingDialog.getInstance().setActionCallBlack(this);
    }

    @Override
    public void openkefu(Activity activity, int loadingType) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (DevicesUtil.isScreenOriatationPortrait(activity)) {
            if (gameBoxBottomDialog != null && gameBoxBottomDialog.getDialog() != null && gameBoxBottomDialog.getDialog().isShowing())
                gameBoxBottomDialog.dismiss();
            else {
                gameBoxBottomDialog = GameBoxBottomDialog.newInstance(Constants.GAME_KEFU_URL);
                gameBoxBottomDialog.setActionCallBlack(this);
                gameBoxBottomDialog.show(activity.getFragmentManager(), "GameActivityDialog");
            }
        } else {
            PageJumpUtil.jumpGamectvity(activity, Constants.GAME_KEFU_URL);
        }

    }

    @Override
    public void openkeVerify(Activity activity, String isRemove) {
        WebVerifyDialog.newInstance(isRemove).show(activity.getFragmentManager(), "GameActivityDialog");

    }

    /**
     * Replaced on every closeLoading call; new Handler() binds to the calling thread's Looper, so
     * closeLoading must run on a thread that has one.
     */
    private Handler mDelyHandler;

    @Override
    public void closeLoading(final Activity activity) {
        LogUtil.e("活动dialog==00000" + "============activity" + activity);

        if (activity == null) {
            return;
        }


        // Shows the success toast with the user name that loginGameXh or other flows stored in
        // preferences.
        GameSucessToastUtil.ToastShow(activity, PreferenceManager.getInstance().getUserName(), 2000, 0);

        mDelyHandler = new Handler();
        // The 100 ms delay lets the toast appear before the login state change is published.
        mDelyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The status is written before posting, so subscribers that read
                // getGameLoginStatus while handling GameWebEvent see true.
                PreferenceManager.getInstance().setGameLoginStatus(true);
                EventBus.getDefault().post(new GameWebEvent(PreferenceManager.getInstance().getGameLoginStatus()));
                LogUtil.e("urlBuffer." + "动dialog==0()==isRemove  mCallback " + mCallback);
                // Without a stored listener the login state is still saved and published, but the
                // host gets no loginSuccess call.
                if (mCallback != null) {
                    LogincallBack logincallBack = new LogincallBack();
                    logincallBack.setLogintime(PreferenceManager.getInstance().getGameLoginTime());
                    logincallBack.setSign(PreferenceManager.getInstance().getGameAppSign());
                    logincallBack.setUsername(PreferenceManager.getInstance().getXHUserName());
                    UserInfoManager.getInstance().updateGame(activity);
                    mCallback.loginSuccess(logincallBack);
                    LogUtil.e("urlBuffer.toString()" + "==isRemove" + "  切换 ");
                }
            }
        }, 100);


    }


    /**
     * The heartbeat starts on every call; the activity dialog appears only while the stored
     * activity status is false.
     */
    public void openActivityDialog(final Activity activity) {
        LogUtil.e("UserInfoManager   openActivityDialog  " + PreferenceManager.getInstance().getActivityStatus());
        UserInfoManager.getInstance().startHeartbeat(activity);
        LogUtil.e("UserInfoManager   openActivityDialog2  " + PreferenceManager.getInstance().getActivityStatus());
        if (!PreferenceManager.getInstance().getActivityStatus()) {
            LogUtil.e("UserInfoManager   openActivityDialog3  " + PreferenceManager.getInstance().getActivityStatus());
            GameActivityDialog gameActivityDialog = GameActivityDialog.newInstance(0);
            gameActivityDialog.show(activity.getFragmentManager(), "GameActivityDialog");
        }
    }

    /**
     * In portrait, an existing sheet is dismissed when Constants.isShow is false, and otherwise a
     * new user-center sheet is created. The very first call always creates one because the field
     * starts null.
     */
    public void openUserInfo(Activity activity) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        LogUtil.e("GameActivityDialog===openGameUserDialog " + (DevicesUtil.isScreenOriatationPortrait(activity)));

        if (DevicesUtil.isScreenOriatationPortrait(activity)) {
            if (gameBoxBottomDialog != null && !Constants.isShow)
                gameBoxBottomDialog.dismiss();
            else {
                gameBoxBottomDialog = GameBoxBottomDialog.newInstance(Constants.USER_CENTER_URL);
                gameBoxBottomDialog.setActionCallBlack(this);
                gameBoxBottomDialog.show(activity.getFragmentManager(), "GameActivityDialog");
            }
        } else {
            PageJumpUtil.jumpGamectvity(activity, Constants.USER_CENTER_URL);
        }

    }

    /**
     * Same toggle logic as openUserInfo, but opens the URL the caller supplies instead of the
     * fixed user-center address.
     */
    public void openGameUserDialog(Activity activity, String url) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        LogUtil.e("GameActivityDialog===openGameUserDialog " + (DevicesUtil.isScreenOriatationPortrait(activity)));

        if (DevicesUtil.isScreenOriatationPortrait(activity)) {
            if (gameBoxBottomDialog != null && !Constants.isShow)
                gameBoxBottomDialog.dismiss();
            else {
                gameBoxBottomDialog = GameBoxBottomDialog.newInstance(url);
                gameBoxBottomDialog.setActionCallBlack(this);
                gameBoxBottomDialog.show(activity.getFragmentManager(), "GameActivityDialog");
            }
        } else {
            PageJumpUtil.jumpGamectvity(activity, url);
        }

    }

    /**
     * Continues only when DevicesUtil.isFastClick() returns true; openUpdateGame, loginGameXh and
     * automaticSwitching use the same guard.
     */
    public void openPayDialog(Activity activity, GamePayBean gamePayBean) {
        if (!DevicesUtil.isFastClick()) {
            return;
        }
        PayDialog.newInstance(gamePayBean).show(activity.getFragmentManager(), "GameActivityDialog");

    }

    /**
     * Returns as soon as the accelerator has started once, and initializes GameHelper only when
     * the stored speed flag is on.
     */
    public void initGame(Activity activity) {
        LogUtil.d("initGame","initGame: ");
        if (Constants.isStartaccelerator) {
            return;
        }
        if (PreferenceManager.getInstance().getIsChangeSpeedv()) {
            GameHelper.getInstance().init(activity, "YOUR_APP_ID", "YOUR_APP_KEY", true, "0", new InitCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.d("demo", "加载成功");
                    // Setting the flag only on success means a failed init is retried on the next
                    // initGame call.
                    Constants.isStartaccelerator = true;
                    Jni.getInstance().setEE(true);
                }

                @Override
                public void onFailed() {
                    LogUtil.d("demo", "加载失败");
                }
            });
        }

    }

    @Override
    public void loginXh(Activity activity, int loadingType) {
        this.activity = activity;
        LoadingDialog.getInstance().showDialogForLoading(activity, false);
        LoadingDialog.getInstance().setActionCallBlack(this);
    }

    @Override
    public void switchXh(GameSwitchXHEvent event) {
        if (gameSDKListener != null) {
            Log.d("gamesdktest", "onSwitchXhUser--start");
            gameSDKListener.onSwitchXhUser(event);

        }


    }

    @Override
    public void switchAccount(boolean event) {
        if (gameSDKListener != null) {
            Log.d("gamesdktest", "switchAccount--start");
            gameSDKListener.onSwitchAccount(false);

        }


    }
    public void setSDKListener(GameSDKListener gameSDKListener) {
        this.gameSDKListener = gameSDKListener;
    }
    /**
     * Shows the update dialog with this manager as callback, so its confirm action lands in
     * updateGame.
     */
    public void openUpdateGame(Activity activity, GameUpdateBean gameUpdateBean) {
        if (DevicesUtil.isFastClick()) {
            UpdateGameDialog updateGameDialog = UpdateGameDialog.newInstance(gameUpdateBean);
            updateGameDialog.setActionCallBlack(this);
            updateGameDialog.show(activity.getFragmentManager(), "GameActivityDialog");
        }
    }

    /**
     * The activity is recorded even when the click guard rejects the call. The credentials are
     * copied into a LoginAccountBean and also persisted, because closeLoading's toast later reads
     * the user name back from preferences. The loading dialog is shown before the account login
     * request of type 0 is sent.
     */
    public void loginGameXh(Activity activity, SaveAccountBean accountBean, LoginInterFace mCallback) {
        this.activity = activity;
        if (DevicesUtil.isFastClick()) {
            this.mCallback = mCallback;
            LoginAccountBean loginAccountBean = new LoginAccountBean();
            loginAccountBean.setPassword(accountBean.getPassword());
            loginAccountBean.setUsername(accountBean.getUsername());
            PreferenceManager.getInstance().setAccountPass(accountBean.getPassword());
            PreferenceManager.getInstance().setUserName(accountBean.getUsername());
            LoadingDialog.getInstance().showDialogForLoading(activity, false);
            LoadingDialog.getInstance().setActionCallBlack(this);
            UserInfoManager.getInstance().getAccountLogin(loginAccountBean, 0, activity);
        }
    }

    /**
     * Clears stored data before opening a fresh mode-0 login dialog, so the new login does not
     * reuse the previous account's saved state.
     */
    public void automaticSwitching(Activity activity, LoginInterFace mCallback) {
        if (DevicesUtil.isFastClick()) {
            DataUtil.clearData(activity);
            this.mCallback = mCallback;
            LoginDialog loginDialog = LoginDialog.newInstance(0);
            loginDialog.setActionCallBlack(this);
            loginDialog.show(activity.getFragmentManager(), "GameActivityDialog");
        }

    }

    @Override
    public void updateGame(Activity activity, GameUpdateBean gameUpdateBean) {
        Uri uri = Uri.parse(gameUpdateBean.getData().getUrl());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void setActionCallBlack(InitCallback callBlack) {
        this.callBlack = callBlack;
    }

    /**
     * Always persists the role fields. The app-info, random-name and role-upload requests run only
     * after initGameSDK has stored a context.
     */
    public void setRoleDate(Context mContext, String roleid, String rolename, String userid, String serverid, String appid, String rolelevel, String zoneid, String zonename, String boxID, String gameExt) {
        // Initializing here lets the method save data even if it is called before initGameSDK.
        PreferenceManager.init(mContext);
        PreferenceManager.getInstance().setGameBoxID(boxID);
        PreferenceManager.getInstance().setGameAppid(appid);
        PreferenceManager.getInstance().setGameId(userid);
        PreferenceManager.getInstance().setGameRoleID(roleid);
        PreferenceManager.getInstance().setGameServerId(serverid);
        PreferenceManager.getInstance().setGameRoleName(rolename);
        PreferenceManager.getInstance().setGame_app_game_rolelevel(rolelevel);
        PreferenceManager.getInstance().setGame_app_game_zoneid(zoneid);
        PreferenceManager.getInstance().setGame_app_game_zonename(zonename);
        PreferenceManager.getInstance().setGame_app_gameExt(gameExt);

        if (mApplication == null) {
            return;
        }
        UserInfoManager.getInstance().getSdkAppInfo();
        UserInfoManager.getInstance().getRamdomName(0);
        // Role data is uploaded only for a session already flagged as logged in; the bean is built
        // from the values just saved plus the stored user names.
        if (PreferenceManager.getInstance().getGameLoginStatus()) {
            GameUploadRoleBean gameUploadRoleBean = new GameUploadRoleBean();
            gameUploadRoleBean.setExt(PreferenceManager.getInstance().getGame_app_gameExt());
            gameUploadRoleBean.setRoleid(PreferenceManager.getInstance().getGameRoleID());
            gameUploadRoleBean.setRolelevel(PreferenceManager.getInstance().getGame_app_game_rolelevel());
            gameUploadRoleBean.setRolename(PreferenceManager.getInstance().getGameRoleName());
            gameUploadRoleBean.setUsername(PreferenceManager.getInstance().getUserName());
            gameUploadRoleBean.setXh_username(PreferenceManager.getInstance().getXHUserName());
            gameUploadRoleBean.setZoneid(PreferenceManager.getInstance().getGame_app_game_zoneid());
            gameUploadRoleBean.setZonename(PreferenceManager.getInstance().getGame_app_game_zonename());
            UserInfoManager.getInstance().setRoleMsg(gameUploadRoleBean);
        }

    }

    /**
     * Shows loading and sends the alternate-account login request; the activity field is not
     * updated here.
     */
    public void showLoginXhView(Activity activity, LoginXhBean loginXhBean, LoginInterFace mCallback) {
        this.mCallback = mCallback;
        LoadingDialog.getInstance().showDialogForLoading(activity, false);
        LoadingDialog.getInstance().setActionCallBlack(this);

        UserInfoManager.getInstance().getXhLogin(loginXhBean, activity);
    }

    /**
     * Request code that onRequestPermissionsResult uses to recognise results from checkPremission.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    /**
     * Asks for both permissions in one prompt; the result is delivered to the host activity, which
     * must forward it to this manager's onRequestPermissionsResult.
     */
    public void checkPremission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, MY_PERMISSION_REQUEST_CODE);
    }

    /**
     * Returns false at the first permission that is not granted; an empty array yields true.
     */
    private boolean checkPermissionAllGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            for(int i = 0; i < grantResults.length; i++){
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    break;
                }
            }
        }

    }

    /**
     * A null context returns before any setup, leaving mApplication null so that setRoleDate later
     * skips its server calls.
     */
    public void initGameSDK(final Context mContext) {
        this.mApplication = mContext;
        if (mApplication == null) {
            return;
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must come before saveAppInfo and the other PreferenceManager.getInstance() calls below.
        PreferenceManager.init(mContext);
        GameFileUtils.newInstance(mApplication);
        saveAppInfo(mContext);
        //获取msa oaid
        MiitHelper miitHelper = new MiitHelper(appIdsUpdater);
        // The device-id lookup is asynchronous; its result reaches oaid and preferences through
        // appIdsUpdater.
        miitHelper.getDeviceIds(mContext);
        boolean isChinaPhone = false;

        // A non-empty value from getIdfa selects the oaid branch; otherwise the IMEI is stored as
        // the device id.
        String idfa = DevicesUtil.getIdfa(mContext);
        if (!TextUtils.isEmpty(idfa)) {
            isChinaPhone = true;
        }
        if (isChinaPhone) {
            // getOaid returns whatever appIdsUpdater has stored so far; the callback writes the
            // value again when it arrives.
            PreferenceManager.getInstance().setSdkDeviceOaid(getOaid());
        } else {
            String IMEI = DevicesUtil.getIMEI(mContext);
            PreferenceManager.getInstance().setSdkDeviceId(IMEI);
        }

        // App info and a random name are fetched only when an appid is already stored, for example
        // by an earlier setRoleDate call.
        if (!TextUtils.isEmpty(PreferenceManager.getInstance().getGameAppid())) {
            UserInfoManager.getInstance().getSdkAppInfo();
            UserInfoManager.getInstance().getRamdomName(0);
        }

        // Re-uploads role data for a session that is still flagged as logged in from before.
        if (PreferenceManager.getInstance().getGameLoginStatus()) {
            GameUploadRoleBean gameUploadRoleBean = new GameUploadRoleBean();
            gameUploadRoleBean.setExt(PreferenceManager.getInstance().getGame_app_gameExt());
            gameUploadRoleBean.setRoleid(PreferenceManager.getInstance().getGameRoleID());
            gameUploadRoleBean.setRolelevel(PreferenceManager.getInstance().getGame_app_game_rolelevel());
            gameUploadRoleBean.setRolename(PreferenceManager.getInstance().getGameRoleName());
            gameUploadRoleBean.setUsername(PreferenceManager.getInstance().getUserName());
            gameUploadRoleBean.setXh_username(PreferenceManager.getInstance().getXHUserName());
            gameUploadRoleBean.setZoneid(PreferenceManager.getInstance().getGame_app_game_zoneid());
            gameUploadRoleBean.setZonename(PreferenceManager.getInstance().getGame_app_game_zonename());
            UserInfoManager.getInstance().setRoleMsg(gameUploadRoleBean);
        }

        // Uses the library's default configuration for this context before any image loading
        // happens.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(mContext);
        // 图片加载器初始化
        ImageLoader.getInstance().init(config);

        Constants.isClickActivity = false;

    }

    /**
     * Stores channel, version code and package name in preferences.
     */
    private void saveAppInfo(Context mContext) {
        // The version code is turned into a string by concatenation, e.g. 12 becomes "12".
        PreferenceManager.getInstance().setGameChannel(DevicesUtil.getChannel(mContext));
        String versionCode = DevicesUtil.getVersionCode(mContext) + "";
        PreferenceManager.getInstance().setGameAppversion(versionCode);
        PreferenceManager.getInstance().setGamePackageName(mContext.getPackageName());
    }

    /**
     * Receives the asynchronous device id and keeps the static field and preferences in step.
     */
    private MiitHelper.AppIdsUpdater appIdsUpdater = new MiitHelper.AppIdsUpdater() {
        @Override
        public void OnIdsAvalid(String oaid) {
            MaiySDKManager.oaid = oaid;
            PreferenceManager.getInstance().setSdkDeviceOaid(oaid);
        }
    };

    public static String getOaid() {
        return oaid;
    }

    /**
     * Returns the stored code as text, e.g. errorCode 0 gives "0".
     */
    public static String getErrorCode() {
        return String.valueOf(errorCode);
    }

    public static boolean isSupportOaid() {
        return isSupportOaid;
    }

    public static void setIsSupportOaid(boolean isSupportOaid) {
    }

    /**
     * Records the error code that getErrorCode reports.
     */
    public static void setIsSupportOaid(boolean isSupportOaid, int erroCode) {
        MaiySDKManager.errorCode = erroCode;
    }

    /**
     * Most recent bottom sheet; its showing state decides whether the open methods dismiss it or
     * create a new one.
     */
    GameBoxBottomDialog gameBoxBottomDialog;

    /**
     * One receiver instance shared by registerReceiver and unRegisterReceiver; unregistering a
     * receiver that was never registered makes Android throw IllegalArgumentException.
     */
    private final ChatMessageReceiver chatMessageReceiver = new ChatMessageReceiver();

    public void registerReceiver(Activity activity) {
        // Listens for the websocket broadcast action that ChatMessageReceiver turns into heartbeat
        // callbacks.
        activity.registerReceiver(chatMessageReceiver, new IntentFilter("com.game.sdk.GameWebSocket"));
    }

    public void unRegisterReceiver(Activity activity) {
        activity.unregisterReceiver(chatMessageReceiver);
    }

    /**
     * Stores the listener and starts the box login; success is expected to come back through
     * closeLoading.
     */
    public void loginBox(Activity activity, AppLoginBean appLoginBean, LoginInterFace mCallback) {
        this.mCallback = mCallback;
        UserInfoManager.getInstance().getGameBoxInfo(activity, appLoginBean);
    }


    /**
     * Delivered on the main thread, and only while this manager is registered, which initGameSDK,
     * openkefu, openUserInfo and openGameUserDialog arrange. The login bean is wrapped in a
     * GameSwitchXHEvent so the host sees the same event type as switchXh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gameSDKEvent(GameXHEvent messageBean) {
        if (gameSDKListener != null) {
            GameSwitchXHEvent gameSwitchXHEvent = new GameSwitchXHEvent(messageBean.getmLoginXhBean());
            gameSDKListener.onSwitchXhUser(gameSwitchXHEvent);
        }
    }

    /**
     * Heartbeat text that arrives through EventBus takes the same listener path as the broadcast
     * handled by ChatMessageReceiver.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gameSDKEvent(WebSocketMessageBean messageBean) {
        if (gameSDKListener != null)
            gameSDKListener.onWebSocketHeart(messageBean.getMsg());
    }

    /**
     * Reads the "webSocketMessageBean" string extra and forwards it as a heartbeat; the extra may
     * be null if the sender omitted it.
     */
    private class ChatMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String ms = intent.getStringExtra("webSocketMessageBean");
            if (gameSDKListener != null)
                gameSDKListener.onWebSocketHeart(ms);
        }
    }


}
