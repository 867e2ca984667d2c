package com.game.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ProgressBar;

import com.game.sdk.api.bean.GameRoleBean;
import com.game.sdk.api.bean.LoginXhBean;
import com.game.sdk.api.event.GameSwitchXHEvent;
import com.game.sdk.utils.DevicesUtil;
import com.game.sdk.utils.LogUtil;
import com.game.sdk.utils.MResource;
import com.game.sdk.utils.PageJumpUtil;
import com.game.sdk.utils.PreferenceManager;
import com.game.sdk.utils.WindowUtil;

import org.greenrobot.eventbus.EventBus;

public class GameBoxBottomDialog extends DialogFragment {
    /**
     * Reused across initUser calls: initUser clears it to length 0 first, so a second load never
     * appends onto the previous address.
     */
    StringBuffer urlBuffer = new StringBuffer();

    WebView mWebView;
    ProgressBar mProgressBar;

    private static GameRoleBean mGameRoleBean;

    private Context mContext;

    /**
     * Set by the host through setActionCallBlack and may stay null; the reenter-game link does
     * nothing while it is null.
     */
    ActionCallBlack callBlack;

    /**
     * The address is stored in the arguments Bundle under the key "url", and onCreateView reads it
     * back with the same key; arguments set this way are kept when the system recreates the
     * fragment.
     */
    public static GameBoxBottomDialog newInstance(String webUrl) {
        Bundle args = new Bundle();
        args.putString("url", webUrl);
        GameBoxBottomDialog dialog = new GameBoxBottomDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Ids are looked up by name at run time instead of through generated R constants, so the
        // host package must contain a layout and views with these exact names; getIdentifier
        // returns 0 for any name it cannot find.
        int layoutId = getResources().getIdentifier("fragment_gamebox_dialog","layout",getActivity().getPackageName());
        View view = inflater.inflate(layoutId,container,false);

        int progressBar_id = getResources().getIdentifier("progress_trumbet","id",getActivity().getPackageName());
        int webview_id = getResources().getIdentifier("trumbet_webview","id",getActivity().getPackageName());

        mProgressBar = view.findViewById(progressBar_id);
        mWebView =  view.findViewById(webview_id);

        Log.d("ScreenOrient(getActivity()) ","屏幕导向 "+ScreenOrient(getActivity()));
        // Landscape branch: the window sits at the bottom, takes the full height and gets a fixed
        // width of 360 dp converted by WindowUtil.dp2px.
        if(!DevicesUtil.isScreenOriatationPortrait(getActivity())) {
            Log.d("ScreenOrient(getActivity()) ","横屏显示");
            setStyle(DialogFragment.STYLE_NO_TITLE, MResource.getIdByName(getActivity(), "style","ActionSheetDialogStyle"));
            Window popWindow = getDialog().getWindow();

            popWindow.requestFeature(Window.FEATURE_NO_TITLE);

            View decorView = getDialog().getWindow().getDecorView();
            decorView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByName(getActivity(), "style", "ActionSheetDialogStyle");
            decorView.setPadding(0, 0, 0, 0);

            // 获取到当前的对话框布局参数
            WindowManager.LayoutParams decorViewParams = popWindow.getAttributes();
            // 指定在屏幕底端显示
            decorViewParams.gravity = Gravity.BOTTOM|Gravity.FILL_HORIZONTAL;

            decorViewParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            decorViewParams.width = WindowUtil.dp2px(getActivity(), 360f);

            popWindow.setAttributes(decorViewParams);
        }else {

            // Portrait branch: the window is pinned to the bottom at half the display height and
            // full width; for example, a display 1920 px high gives a window 960 px high after the
            // int cast.
            WindowManager wm = getActivity().getWindowManager();
            Display display = wm.getDefaultDisplay();
            int screenHeigth = display.getHeight();
            setStyle(DialogFragment.STYLE_NO_TITLE, MResource.getIdByName(getActivity(), "style","ActionSheetDialogStyle"));
            Window popWindow = getDialog().getWindow();
            popWindow.requestFeature(Window.FEATURE_NO_TITLE);

            View decorView = getDialog().getWindow().getDecorView();
            decorView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByName(getActivity(), "style", "ActionSheetDialogStyle");
            decorView.setPadding(0, 0, 0, 0);

            // 获取到当前的对话框布局参数
            WindowManager.LayoutParams decorViewParams = popWindow.getAttributes();
            // 指定在屏幕底端显示
            decorViewParams.gravity = Gravity.BOTTOM;
            // 高度为屏幕高度的一半
            decorViewParams.height = (int) (screenHeigth * 0.5);
            decorViewParams.width = WindowManager.LayoutParams.MATCH_PARENT; // 指定宽度占满整个屏幕

            popWindow.setAttributes(decorViewParams);
        }

        // This must run after mProgressBar and mWebView are assigned above, because initUser uses
        // both straight away.
        initUser(getArguments().getString("url"));

        return view;
    }

    /**
     * Hides the navigation bar at once, then reapplies a fuller set of flags each time the system
     * UI visibility changes, so the bar is hidden again after the user reveals it. From KitKat on
     * the set includes immersive sticky mode; on older versions it uses low profile instead.
     */
    public void hideNavigationBar(final Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                } else {
                    uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                }
                window.getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns the requested orientation when the activity is fixed to exactly PORTRAIT or
     * LANDSCAPE. Any other value, including sensor or reverse modes, is replaced by a measurement
     * of the display: 1080x2340 gives PORTRAIT. The comparison is strict, so a square display
     * gives LANDSCAPE.
     */
    public int ScreenOrient(Activity activity) {
        int orient = activity.getRequestedOrientation();
        if (orient != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && orient != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {// 方向未固定时按屏幕宽高判断
            WindowManager windowManager = activity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            orient = screenWidth < screenHeight ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return orient;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // The instance is removed from the manager before showing, so the same dialog object
            // can be shown again. If the transaction or show throws, for example after the
            // activity has saved its state, the exception is printed and the dialog is not shown.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
            // This is reached only when super.show returns normally; onDismiss sets the flag back
            // to true.
            Constants.isShow =false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Constants.isShow =true;
    }

    private void initUser(String url){
        LogUtil.e("initUserm"+"Type  " +url );
        // 100 matches the 0 to 100 range that WebChromeClient.onProgressChanged reports.
        mProgressBar.setMax(100);
        urlBuffer.setLength(0);
        if (Constants.GAME_KEFU_URL.equals(url)){
            urlBuffer.append(url);
        }else {
            urlBuffer.append(url+"?");
            urlBuffer.append("agent=" +  PreferenceManager.getInstance().getGameChannel());
            String deviceId = PreferenceManager.getInstance().getSdkDeviceId();
            // The imei pair is left out when the stored device id is null or empty, so the next
            // pair still starts with "&appId=".
            if(!TextUtils.isEmpty(deviceId))
                urlBuffer .append("&imei="+ deviceId);
            urlBuffer.append("&appId=" +  PreferenceManager.getInstance().getGameAppid());
            urlBuffer.append("&gameId=" + PreferenceManager.getInstance().getGameId());
            urlBuffer.append("&token=" + PreferenceManager.getInstance().getAccessToken());
            urlBuffer.append("&username=" + PreferenceManager.getInstance().getUserName());
            urlBuffer.append("&altUsername=" + PreferenceManager.getInstance().getXHUserName());
            urlBuffer.append("&roleId=" + PreferenceManager.getInstance().getGameRoleID());
            urlBuffer.append("&serverId=" + PreferenceManager.getInstance().getGameServerId());
            urlBuffer.append("&sdkVersion=" + Constants.SDK_VERSION);
        }
        // 获取settings,简单设置
        WebSettings webSeting = mWebView.getSettings();
        //设置默认字符编码
        webSeting.setDefaultTextEncodingName("utf-8");
        //设置javascript相关选项
        webSeting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSeting.setJavaScriptEnabled(true);
        webSeting.setUseWideViewPort(true);
        webSeting.setLoadWithOverviewMode(true);
        webSeting.setDomStorageEnabled(true);
        webSeting.setDatabaseEnabled(true);
        webSeting.setAppCacheEnabled(true);
        webSeting.setBlockNetworkImage(false);
        webSeting.setBlockNetworkLoads(false);
        // 添加js监听 这样html就能调用客户端
        mWebView.addJavascriptInterface(new JsToJava(), "aoyou");
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources; the setter exists
            // only from Lollipop on, hence the version check.
            webSeting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Guards against a progress callback arriving after the bar reference is gone.
                if (mProgressBar == null ) {
                    return;
                }else {
                    // The bar is hidden at 80 rather than 100, so a report of 85 hides it. A later
                    // page that reports below 80 shows it again with that value.
                    if (newProgress >= 80) {
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setProgress(newProgress);
                    }
                }
            }
        });

        mProgressBar.setVisibility(View.VISIBLE);
        mWebView.loadUrl(urlBuffer.toString());
        mWebView.setWebViewClient(new WebViewClient(){
            // Returning true stops the WebView from loading the link itself. The final return
            // makes http and https links load in place, while every other scheme is consumed here,
            // whether or not a branch below matched it.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e("initUserm"+"Type urlConection  " +url );
                if (!Constants.isPlatformPage(view.getUrl()))
                    return !url.startsWith("http"); // other sites' pages only follow web links
                // contains is used rather than startsWith, so the marker matches anywhere in the
                // link, and this branch is tested first. The link's "url" parameter opens in a
                // separate web activity, with true passed when the screen is landscape.
                if (url.contains("sdk://view")) {
                    Uri uri = Uri.parse(url);
                    String urlType = uri.getQueryParameter("url");
                    if (ScreenOrient(getActivity()) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                        PageJumpUtil.jumpWebViewActvity(getActivity(), urlType, true);
                    }else {
                        PageJumpUtil.jumpWebViewActvity(getActivity(), urlType, false);
                    }
                }else if(url.contains("box9917://")){
                    LogUtil.e("urlConection+  "+url);
                    String[] split = url.split("//");
                    String[] packageNames = {
                        "com.aoyou.yx9917",
                        "com.aoyou.btwtg3",
                        "com.zhangjian.haiwan"
                    };

                    LogUtil.e("urlConection+ checkUrlScheme  "+checkUrlScheme(url));
                    if (checkUrlScheme(url)){
                        try {
                            Uri parse = Uri.parse(url);
                            Intent intent2 = new Intent();
                            intent2.setAction(Intent.ACTION_VIEW);
                            intent2.setData(parse);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);
                            mWebView.loadUrl("javascript:window.pullupapp({app: 'box9917'})");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        // The loop stops at the first successful start; if startActivity throws,
                        // the error is printed and the next package in the list is tried.
                        for (int i = 0; i < packageNames.length; i++) {
                            String packageName = packageNames[i];
                            if (checkApKisExist(getActivity(), packageName)) {
                                try {
                                    ComponentName componentName = new ComponentName(packageName, "com.gznb.game.ui.main.activity.MainActivity");
                                    Intent intent = new Intent();
                                    intent.setComponent(componentName);
                                    if (split.length > 1) {
                                        String fromType = split[1];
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
                                    intent.setAction(Intent.ACTION_VIEW);
                                    getActivity().startActivity(intent);
                                    mWebView.loadUrl("javascript:window.pullupapp({app: 'box9917'})");
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }else if (url.contains("sdk://reenter-game")) {
                    Uri uri = Uri.parse(url);
                    String altUsername = uri.getQueryParameter("altUsername");
                    String auto = uri.getQueryParameter("auto");
                    if (callBlack != null){
                        LoginXhBean loginXhBean = new LoginXhBean();
                        loginXhBean.setXh_username(altUsername);
                        loginXhBean.setIs_default(auto);
                        EventBus.getDefault().post(new GameSwitchXHEvent(loginXhBean));
                        if (callBlack!= null)
                            callBlack.switchXh(new GameSwitchXHEvent(loginXhBean));
                        dismiss();
                    }
                }else if (url.startsWith("sdk://browser")) {
                    Uri uri = Uri.parse(url);
                    Uri webUri = Uri.parse(uri.getQueryParameter("url"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
                    startActivity(intent);
                }else if (url.startsWith("sdk://password-change")) {
                    Uri uri = Uri.parse(url);
                    String username = uri.getQueryParameter("username");
                    String password = uri.getQueryParameter("password");
                    LogUtil.e("initUserm"+"Type username  " +username );
                    PreferenceManager.getInstance().setAccountPass(password);
                    PreferenceManager.getInstance().setUserName(username);
                }else if (url.startsWith("weixin://")) {
                    if (checkUrlScheme(url)){
                        Uri parse = Uri.parse(url);
                        Intent intent2 = new Intent();
                        intent2.setAction(Intent.ACTION_VIEW);
                        intent2.setData(parse);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent2);
                    }
                }else if (url.startsWith("mqqapi://")) {
                    if (checkUrlScheme(url)){
                        Uri parse = Uri.parse(url);
                        Intent intent2 = new Intent();
                        intent2.setAction(Intent.ACTION_VIEW);
                        intent2.setData(parse);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent2);
                    }
                }else if (url.startsWith("kwai://")) {
                    if (checkUrlScheme(url)){
                        Uri parse = Uri.parse(url);
                        Intent intent2 = new Intent();
                        intent2.setAction(Intent.ACTION_VIEW);
                        intent2.setData(parse);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent2);
                    }
                }else if (url.startsWith("snssdk1128://")) {
                    if (checkUrlScheme(url)){
                        Uri parse = Uri.parse(url);
                        Intent intent2 = new Intent();
                        intent2.setAction(Intent.ACTION_VIEW);
                        intent2.setData(parse);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent2);
                    }
                }
                // Reached by every platform-page link: non-http schemes report true whether or not
                // a branch acted on them.
                return !url.startsWith("http");
            }
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Must be called before a reenter-game link arrives for that branch to take effect.
     */
    public void setActionCallBlack(ActionCallBlack callBlack) {
        this.callBlack = callBlack;
    }

    /**
     * Both bridge methods apply the same test: true if some activity resolves the string as an
     * ACTION_VIEW URI, otherwise true only if the package manager knows it as a package name. Both
     * run getActivity(), so they need the fragment to be attached.
     */
    public class JsToJava{

        @JavascriptInterface
        public boolean hasApp(String pkgname){
            LogUtil.e("gameId==hasApp= "+pkgname );
            boolean apkInfo = false;
            if (pkgname == null || "".equals(pkgname))
                return false;
            try {
                if (checkUrlScheme(pkgname))
                    return true;
                else{
                    getActivity().getPackageManager().getApplicationInfo(pkgname, PackageManager.GET_UNINSTALLED_PACKAGES);
                    apkInfo = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                apkInfo = false;
            }
            return apkInfo;
        }

        @JavascriptInterface
        public boolean checkApkExist(String pkgname) {
            boolean apkInfo = false;
            if (pkgname == null || "".equals(pkgname))
                return false;
            try {
                if (checkUrlScheme(pkgname))
                    return true;
                else{
                    getActivity().getPackageManager().getApplicationInfo(pkgname, PackageManager.GET_UNINSTALLED_PACKAGES);
                    apkInfo = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                apkInfo = false;
            }
            return apkInfo;
        }
    }

    /**
     * Checks by package name only, with no URL resolution; the box9917 fallback loop uses it to
     * find the first installed package in its list.
     */
    public boolean checkApKisExist(Context context, String packagename) {
        if (packagename == null || "".equals(packagename))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     *  检测是否有可打开该链接的应用
     */
    public boolean checkUrlScheme(String url) {
        // The string is parsed as a URI and put into an ACTION_VIEW intent. The package manager is
        // queried with no flags, and the result is true when at least one activity matches.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return !getActivity().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Implemented by the host; switchXh receives the account-switch event built from a
     * reenter-game link.
     */
    public interface ActionCallBlack {
        void loginXh(Activity context, int type);

        void switchXh(GameSwitchXHEvent event);
    }

}
