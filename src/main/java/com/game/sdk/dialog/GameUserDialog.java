/*
 * Shows a bottom-anchored dialog that hosts a WebView page for the player's account center, builds
 * that page's address from stored session values, and turns special links clicked in the page into
 * native actions. getInstance hands out one shared object. showDialogForLoading inflates the
 * layout, replaces any dialog still open, sizes the window by screen orientation, and then calls
 * initUser, which fills urlBuffer, configures the WebView and loads it. The WebViewClient catches
 * sdk and box9917 links to open screens or other apps, switch the alternate account or store a
 * changed password. Dismissal and account switches go back to the host through ActionCallBlack,
 * and page script can query installed apps through the JsToJava bridge.
 */
package com.game.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.game.sdk.api.bean.LoginXhBean;
import com.game.sdk.api.event.GameSwitchXHEvent;
import com.game.sdk.login.UserInfoManager;
import com.game.sdk.utils.DevicesUtil;
import com.game.sdk.utils.LogUtil;
import com.game.sdk.utils.MResource;
import com.game.sdk.utils.PageJumpUtil;
import com.game.sdk.utils.PreferenceManager;
import com.game.sdk.utils.WindowUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Instance fields are reassigned on every showDialogForLoading call, so after each call mContext,
 * mWebView and mProgressBar refer to the newest dialog.
 */
public class GameUserDialog {

    private static GameUserDialog gameUserDialog;
    /**
     * Static, so at most one dialog is tracked. A new show cancels the previous one, and
     * cancelDialogForLoading sets this to null to mark that nothing is open.
     */
    private static Dialog mLoadingDialog;
    private static onShowLogin onShowLogin;
    WebView mWebView;
    ActionCallBlack callBlack;
    private Activity mContext;
    ProgressBar mProgressBar;

    /**
     * Reused buffer. initUser empties it before each build, so addresses from earlier shows do not
     * pile up.
     */
    StringBuffer urlBuffer = new StringBuffer();

    public GameUserDialog() {

    }

    /**
     * Creates the shared instance on the first call and returns the same object afterwards. The
     * public constructor still allows separate instances.
     */
    public static GameUserDialog getInstance() {
        if (gameUserDialog == null) {
            gameUserDialog = new GameUserDialog();
        }
        return gameUserDialog;
    }

    /**
     * The layout and view ids are looked up by name with getIdentifier, so the host package must
     * contain fragment_gamebox_dialog with progress_trumbet and trumbet_webview.
     */
    public Dialog showDialogForLoading(Activity context, String url) {
        this.mContext = context;
        int layoutId = mContext.getResources().getIdentifier("fragment_gamebox_dialog", "layout", mContext.getPackageName());

        View view = LayoutInflater.from(mContext).inflate(layoutId, null);

        int progressId = mContext.getResources().getIdentifier("progress_trumbet", "id", mContext.getPackageName());
        int webViewId = mContext.getResources().getIdentifier("trumbet_webview", "id", mContext.getPackageName());
        mProgressBar = view.findViewById(progressId);
        mWebView = view.findViewById(webViewId);
        // A dialog left over from an earlier call is cancelled before the static field is
        // overwritten, so two panels are never shown at once.
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
        mLoadingDialog = new Dialog(context, MResource.getIdByName(context, "style", "MyDialog"));
        mLoadingDialog.setCancelable(true);// 可以用“返回键”取消
        mLoadingDialog.setCanceledOnTouchOutside(true);// 点击外部可取消
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The equality check matters because Dialog.cancel delivers this callback through
                // a posted message. When an older dialog is cancelled to make room for a new one,
                // the callback arrives after mLoadingDialog already points at the new dialog and
                // is ignored, so the new dialog stays open.
                if (dialog == mLoadingDialog)
                    cancelDialogForLoading();
            }
        });
        mLoadingDialog.setContentView(view,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 显示Dialog
        mLoadingDialog.show();
        // Landscape gives a 360dp wide panel filling the height at the bottom. Portrait gives a
        // full-width panel half the display tall.
        if (!DevicesUtil.isScreenOriatationPortrait(context)) {
            Log.d("ScreenOrient(getActivity()) ", "横屏显示");
            Window window = mLoadingDialog.getWindow();
            View decorView = mLoadingDialog.getWindow().getDecorView();
            decorView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            // The animation style is written straight into the attributes object and takes effect
            // with the setAttributes call below.
            mLoadingDialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(mContext, "style", "ActionSheetDialogStyle");
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.width = WindowUtil.dp2px(context, 360);
            window.setAttributes(layoutParams);
        } else {
            Display d = context.getWindowManager().getDefaultDisplay();
            // getHeight is the display height in pixels. The cast truncates, so a height of 1081
            // gives a 540-pixel panel.
            int height = d.getHeight();
            Window window = mLoadingDialog.getWindow();
            View decorView = mLoadingDialog.getWindow().getDecorView();
            decorView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            mLoadingDialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(mContext, "style", "ActionSheetDialogStyle");
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = (int) (height * 0.5);
            window.setAttributes(layoutParams);
        }
        // Runs after show, once mWebView and mProgressBar hold the views from this call's layout.
        initUser(url);

        return mLoadingDialog;
    }

    /**
     * The field is set to null right after cancel, so the posted cancel callback finds no match
     * and does not run this method again. dialogDismiss is only reported when a dialog was
     * actually open.
     */
    public void cancelDialogForLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
            if (callBlack != null) {
                callBlack.dialogDismiss(mContext);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initUser(String urlType) {
        urlBuffer.delete(0, urlBuffer.length());
        LogUtil.e("initUsermType  " + urlType);

        mProgressBar.setMax(100);
        // The user-center address from Constants.USER_CENTER_URL is loaded as given. Every other
        // address gets the channel, device, app, game, token, user, role and server parameters
        // from PreferenceManager.
        if (!Constants.USER_CENTER_URL.equals(urlType)) {
            urlBuffer.append(urlType + "?");
            urlBuffer.append("agent=" + PreferenceManager.getInstance().getGameChannel());
            String sdkDeviceId = PreferenceManager.getInstance().getSdkDeviceId();
            // imei is skipped when the stored device id is null or empty. The other parameters are
            // appended unconditionally, even when their stored value is empty.
            if (!TextUtils.isEmpty(sdkDeviceId)) {
                urlBuffer.append("&imei=" + sdkDeviceId);
            }
            urlBuffer.append("&appId=" + PreferenceManager.getInstance().getGameAppid());
            urlBuffer.append("&gameId=" + PreferenceManager.getInstance().getGameId());
            urlBuffer.append("&token=" + PreferenceManager.getInstance().getAccessToken());
            urlBuffer.append("&username=" + PreferenceManager.getInstance().getUserName());
            urlBuffer.append("&altUsername=" + PreferenceManager.getInstance().getXHUserName());
            urlBuffer.append("&roleId=" + PreferenceManager.getInstance().getGameRoleID());
            urlBuffer.append("&serverId=" + PreferenceManager.getInstance().getGameServerId());
        } else {
            urlBuffer.append(urlType);
        }
        WebSettings webSettings = mWebView.getSettings();
        //条件1：设置WebView的编码，防止网页乱码的情况
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //开启DOMStorage功能(可使用localStorage相关API)
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBlockNetworkImage(false);//解决图片不显示
        webSettings.setBlockNetworkLoads(false);//解决图片不显示
        //向webView添加javascript接口，“aoyou”为供js调用的对象
        mWebView.addJavascriptInterface(new JsToJava(), "aoyou");
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The bar hides from 80 percent on, before the page fully finishes. Below that it shows
        // and mirrors the value against the max of 100 set above.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (mProgressBar != null) {
                    if (newProgress >= 80) {
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setProgress(newProgress);
                    }
                }
            }
        }

        );
        // Made visible before loading starts, so the bar shows until the first progress callback
        // reaches 80.
        mProgressBar.setVisibility(View.VISIBLE);
        mWebView.loadUrl(urlBuffer.toString());
        LogUtil.e("initUsermType  urlBuffer  " + urlBuffer.toString());

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e("initUsermType urlConection  " + url);
                // view.getUrl is the page that holds the clicked link, not the target url. The sdk
                // and box9917 actions below only run while that page passes
                // Constants.isPlatformPage.
                if (!Constants.isPlatformPage(view.getUrl()))
                    return !url.startsWith("http"); // other sites' pages only follow web links
                // Matched with contains, so the marker may appear anywhere in the url. The url
                // query parameter opens in the SDK's WebView activity, with a flag that is true
                // when the screen is not portrait.
                if (url.contains("sdk://view")) {
                    //  解析URL跳转
                    final Uri parse = Uri.parse(url);
                    String url_ = parse.getQueryParameter("url");
                    if (!DevicesUtil.isScreenOriatationPortrait(mContext)) {
                        PageJumpUtil.jumpWebViewActvity(mContext, url_, true);
                    } else {
                        PageJumpUtil.jumpWebViewActvity(mContext, url_, false);
                    }
                    return true;
                } else if (url.contains("box9917://")) {
                    LogUtil.e("urlConection+  " + url);
                    String[] parts = url.split("//");
                    String[] packageNames = new String[]{
                            "com.aoyou.yx9917",
                            "com.aoyou.btwtg3",
                            "com.zhangjian.haiwan",
                    };
                    // When no installed app handles the link as a scheme, the code falls back to
                    // starting a fixed activity class in the listed packages, in order. A failed
                    // start moves on to the next package, and the loop stops after the first
                    // successful start.
                    if (!checkUrlScheme(url)) {


                        for (int i = 0; i < packageNames.length; i++) {
                            String packageName = packageNames[i];
                            if (checkApKisExist(mContext, packageName)) {
                                try {
                                    String classnames = "com.gznb.game.ui.main.activity.MainActivity";//对应包名下的某个启动页的类
                                    ComponentName cn = new ComponentName(packageName,
                                            classnames);
                                    Intent intent = new Intent();
                                    intent.setComponent(cn);
                                    if (parts.length > 1) {
                                        String fromType = parts[1];
                                        if (fromType != null) {
                                            intent.putExtra("from_type", fromType);
                                        } else {
                                            intent.putExtra("from_type", "");
                                        }
                                    } else {
                                        intent.putExtra("from_type", "");
                                    }
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Intent.ACTION_MAIN);
                                    // This second setAction replaces the first, so the intent
                                    // carries ACTION_VIEW.
                                    intent.setAction(Intent.ACTION_VIEW);
                                    mContext.startActivity(intent);
                                    // After a launch, the page's window.pullupapp function is
                                    // called so the page knows the app was opened.
                                    mWebView.loadUrl("javascript:window.pullupapp({app: 'box9917'})");
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        try {
                            Uri uri = Uri.parse(url);
                            // An app registered for the scheme receives the link itself.
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            mContext.startActivity(intent);
                            mWebView.loadUrl("javascript:window.pullupapp({app: 'box9917'})");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Both branches return true, so the WebView never tries to load a box9917
                    // address.
                    return true;
                } else if (url.contains("sdk://reenter-game")) {
                    final Uri parse = Uri.parse(url);
                    String altUsername = parse.getQueryParameter("altUsername");
                    // auto is passed through unchanged as is_default. The switch, both
                    // notifications and the close only happen when a callback is registered.
                    String auto = parse.getQueryParameter("auto");
                    if (callBlack != null) {
                        LoginXhBean loginbean = new LoginXhBean();
                        loginbean.setXh_username(altUsername);
                        loginbean.setIs_default(auto);
                        UserInfoManager.getInstance().getXhLogin(loginbean, mContext);
                        //回调sdk switchXhId  start
                        EventBus.getDefault().post(new GameSwitchXHEvent(loginbean));
                        if (callBlack != null) {
                            callBlack.switchXh(new GameSwitchXHEvent(loginbean));
                        }
                        cancelDialogForLoading();
                    }
                    return true;
                } else if (url.startsWith("sdk://browser")) {
                    final Uri parse = Uri.parse(url);
                    // Opens the url parameter in an outside app. This branch does not return here,
                    // so it falls through to the final return, which gives true for this non-http
                    // link.
                    String url_ = parse.getQueryParameter("url");
                    Uri weburi = Uri.parse(url_);
                    Intent intent = new Intent(Intent.ACTION_VIEW, weburi);
                    mContext.startActivity(intent);
                } else if (url.startsWith("sdk://password-change")) {
                    final Uri parse = Uri.parse(url);
                    String username = parse.getQueryParameter("username");
                    // Both values are written straight into PreferenceManager without any
                    // confirmation shown to the player.
                    String password = parse.getQueryParameter("password");
                    LogUtil.e("initUsermType username  " + username);
                    PreferenceManager.getInstance().setAccountPass(password);
                    PreferenceManager.getInstance().setUserName(username);
                }
                // The final rule covers unmatched links and the browser and password branches:
                // links starting with http load in the WebView, and every other scheme is
                // swallowed.
                return !url.startsWith("http");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
    }

    /**
     * Set this before showing, since dialogDismiss and the whole reenter-game switch are skipped
     * while it is null.
     */
    public void setActionCallBlack(ActionCallBlack actionCallBlack) {
        this.callBlack = actionCallBlack;
    }

    /**
     * A null or empty name returns false without a lookup. GET_UNINSTALLED_PACKAGES also counts
     * packages whose data was kept after uninstall.
     */
    public boolean checkApKisExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 检测url的scheme
     *
     * @param url
     * @return
     */
    public boolean checkUrlScheme(String url) {

        //检查手机上是否安装自定义scheme对应的app
        // 自定义的scheme
        Uri uri = Uri.parse(url);
        // 获取最适当的app打开该scheme
        Intent customIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Returns true when at least one activity can handle ACTION_VIEW for the URI. It uses
        // mContext, so showDialogForLoading must have run first.
        List<ResolveInfo> activityLists = mContext.getPackageManager().queryIntentActivities(customIntent, 0);
        return !activityLists.isEmpty();

    }

    /**
     * dialogDismiss fires after cancelDialogForLoading closes an open dialog, and switchXh fires
     * after a reenter-game link.
     */
    public interface ActionCallBlack {
        void dialogDismiss(Activity activity);

        void loginXh(Activity activity, int type);

        void switchXh(GameSwitchXHEvent gameSwitchXHEvent);

    }

    public interface onShowLogin {
        void showLogin();
    }

    public class JsToJava {
        @JavascriptInterface
        public boolean hasApp(String gameId) {

            LogUtil.e("gameId==hasApp= " + gameId);
            if (gameId == null || "".equals(gameId))
                return false;
            if (checkUrlScheme(gameId)) {
                return true;
            } else {
                try {
                    mContext.getPackageManager().getApplicationInfo(gameId,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
        }

        @JavascriptInterface
        public boolean checkApkExist(String packageName) {
            if (packageName == null || "".equals(packageName))
                return false;
            try {
                if (checkUrlScheme(packageName)) {
                    return true;
                } else {
                    mContext.getPackageManager().getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                }

                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
