/*
 * Shows a bottom-anchored dialog that hosts a WebView page and turns links from that page into
 * native actions. onCreateView sizes the dialog window according to screen orientation, then calls
 * initUser. initUser builds the page URL from stored session values in PreferenceManager, sets up
 * the WebView, exposes JsToJava to page scripts under the name "aoyou", and installs a
 * WebViewClient. That client turns custom-scheme links into page jumps, app launches, an
 * alternate-account switch or a stored credential update. show and onDismiss flip the shared
 * Constants.isShow flag, and onDismiss reports the dismissal to the ActionCallBlack given to
 * setActionCallBlack.
 */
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
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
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

import java.util.List;

public class GameHorBottomDialog extends DialogFragment {
    ProgressBar mProgressBar;
    WebView mWebView;
    private Context mContext;
    private static GameRoleBean mGameRoleBean;
    ActionCallBlack callBlack;
    /**
     * Reused for every URL that initUser builds. It is cleared at the start of each call, so query
     * parameters from an earlier load never pile up.
     */
    StringBuffer urlBuffer=new StringBuffer();

    /**
     * Puts the URL in the arguments bundle under "url", where onCreateView reads it back. Create
     * the fragment through here: without arguments, getArguments() returns null and onCreateView
     * fails.
     */
    public static GameHorBottomDialog newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        GameHorBottomDialog fragment = new GameHorBottomDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout and view ids are looked up by name in the host package. If a name is missing,
        // getIdentifier returns 0: inflating that layout throws, and findViewById with that id
        // gives null.
        View view = inflater.inflate(getResources().getIdentifier("fragment_gamebox_dialog", "layout", getActivity().getPackageName()), container, false);
        int progressId=getResources().getIdentifier("progress_trumbet", "id", getActivity().getPackageName());
        int webViewId=getResources().getIdentifier("trumbet_webview", "id", getActivity().getPackageName());

        mProgressBar=view.findViewById(progressId);
        mWebView=view.findViewById(webViewId);


        // In landscape the window sits at the bottom, fills the height and is a fixed 360 dp wide.
        // In portrait it spans the full width and is half the display high; for example, a 1920 px
        // tall display gives a height of 960 px.
        if (!DevicesUtil.isScreenOriatationPortrait(getActivity())){
            Log.d("ScreenOrient(getActivity()) ", "\u6a2a\u5c4f\u663e\u793a");

            setStyle(DialogFragment.STYLE_NO_TITLE, MResource.getIdByName(getActivity(), "style", "ActionSheetDialogStyle"));
            // By the time onCreateView runs, the dialog already exists. Its window attributes are
            // edited in place and then applied again with setAttributes.
            Window window = getDialog().getWindow();
            // 设置无标题
            window.requestFeature(Window.FEATURE_NO_TITLE);

            View decor = getDialog().getWindow().getDecorView();
            //设置背景颜色可以是透明色
            decor.setBackground(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByName(getActivity(), "style", "ActionSheetDialogStyle");
            // 预设透明背景，显示自定义布局
            decor.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // 对话框显示到底部
            lp.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.width = WindowUtil.dp2px(getActivity(),360);
            window.setAttributes(lp);


        }else {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            setStyle(DialogFragment.STYLE_NO_TITLE, MResource.getIdByName(getActivity(), "style", "ActionSheetDialogStyle"));
            Window window = getDialog().getWindow();
            // 设置无标题
            window.requestFeature(Window.FEATURE_NO_TITLE);

            View decor = getDialog().getWindow().getDecorView();
            //设置背景颜色可以是透明色
            decor.setBackground(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByName(getActivity(), "style", "ActionSheetDialogStyle");
            // 预设透明背景，显示自定义布局
            decor.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // 对话框显示到底部
            lp.gravity = Gravity.BOTTOM ;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The cast truncates, so an odd display height such as 1921 px gives 960.
            lp.height = (int) (display.getHeight() * 0.5);
            window.setAttributes(lp);

        }


        // This must run after both views are found, because initUser uses mProgressBar and
        // mWebView right away.
        initUser(getArguments().getString("url"));

        return view;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns the requested orientation when it is exactly landscape or portrait. Any other value,
     * such as unspecified or sensor, is settled by the display size: 1080x1920 gives portrait,
     * 1920x1080 gives landscape, and a square display counts as landscape.
     */
    public int ScreenOrient(Activity activity) {
        int orient = activity.getRequestedOrientation();

        //获取当前屏幕宽高，判断横竖屏
        if (!(orient == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                orient == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
            WindowManager windowManager = activity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            orient = screenWidth < screenHeight ?
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return orient;

    }


    /**
     * Removes this fragment in its own transaction before showing it again. Constants.isShow is
     * set to false only when super.show returns normally. Any exception is printed and leaves the
     * flag unchanged.
     */
    @Override
    public  void show(FragmentManager fragmentManager, String tag) {

        try {
            fragmentManager.beginTransaction().remove(this).commit();
            super.show(fragmentManager, tag);
            Constants.isShow = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The counterpart of show: it puts the shared flag back to true and passes the current
     * activity to the callback, if one was set.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Constants.isShow = true;
        if (callBlack!=null){
            callBlack.dialogDismiss(getActivity());
        }

    }




    private void initUser(String url) {
        LogUtil.e("initUsermType  "+url);
        mProgressBar.setMax(100);
        urlBuffer.setLength(0);
        if (!Constants.GAME_KEFU_URL.equals(url)){
            urlBuffer.append(url+"?");
            urlBuffer.append("agent="+PreferenceManager.getInstance().getGameChannel());
            String sdkDeviceId = PreferenceManager.getInstance().getSdkDeviceId();
            if (!TextUtils.isEmpty(sdkDeviceId)){
                urlBuffer.append("&imei="+sdkDeviceId);
            }
            urlBuffer.append("&appId="+PreferenceManager.getInstance().getGameAppid());//sdk appid
            urlBuffer.append("&gameId="+PreferenceManager.getInstance().getGameId());//游戏id
            urlBuffer.append("&token="+PreferenceManager.getInstance().getAccessToken());//token
            urlBuffer.append("&username="+PreferenceManager.getInstance().getUserName());//用户name
            urlBuffer.append("&altUsername="+PreferenceManager.getInstance().getXHUserName());//小号name
            urlBuffer.append("&roleId="+PreferenceManager.getInstance().getGameRoleID());//角色id
            urlBuffer.append("&serverId="+PreferenceManager.getInstance().getGameServerId());//区服id
        }else {
            urlBuffer.append(url);//客服
        }

        // JavaScript must stay enabled. The "aoyou" interface and the javascript:window.pullupapp
        // calls below both depend on it.
        WebSettings webSettings = mWebView.getSettings();
        //支持加载脚本
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);


        webSettings.setDomStorageEnabled(true);

        webSettings.setDatabaseEnabled(true);

        webSettings.setAppCacheEnabled(true);


        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);

        // 添加js交互接口类，并起别名 aoyou
        mWebView.addJavascriptInterface(new JsToJava(), "aoyou");

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);


        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                //加载中
                if (mProgressBar != null) {
                    if (newProgress >= 80) {
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setProgress(newProgress);
                    }
                }
            }

        });
        // The bar is made visible before the load starts, so it shows even before the first
        // progress callback.
        mProgressBar.setVisibility(View.VISIBLE);
        mWebView.loadUrl(urlBuffer.toString());

        mWebView.setWebViewClient(new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlConection) {

            LogUtil.e("initUsermType urlConection  "+urlConection);
            // Off platform pages no scheme is acted on. Non-http links are simply swallowed.
            if (!Constants.isPlatformPage(view.getUrl()))
                return !urlConection.startsWith("http"); // other sites' pages only follow web links
            if (urlConection.contains("sdk://view")){
                //跳转新页面
                Uri uri = Uri.parse(urlConection);
                String rUrl = uri.getQueryParameter("url");//url要跳转的地址
                // PageJumpUtil gets true for landscape and false for portrait, as decided by
                // ScreenOrient.
                if (ScreenOrient( getActivity())== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    PageJumpUtil.jumpWebViewActvity( getActivity(),rUrl,true);
                }else {
                    PageJumpUtil.jumpWebViewActvity( getActivity(),rUrl,false);
                }

            }else if (urlConection.contains("box9917://")){
                LogUtil.e("urlConection+  "+urlConection);

                String[] parts = urlConection.split("//");
                String[] packageNames = {"com.aoyou.yx9917", "com.aoyou.btwtg3", "com.zhangjian.haiwan"};
                // If some activity handles the link's scheme, the link is opened through it.
                // Otherwise the fixed package list is tried in order with an explicit component.
                if (checkUrlScheme(urlConection)) {
                    try {
                        Uri uri = Uri.parse(urlConection);
                        Intent inte = new Intent(Intent.ACTION_VIEW, uri);
                        inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(inte);
                        // Tells the page that another app was brought up.
                        mWebView.loadUrl("javascript:window.pullupapp({app: 'box9917'})");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    for (String packageName : packageNames) {
                        if (checkApKisExist(getActivity(), packageName)) {
                            try {
                                ComponentName cname = new ComponentName(packageName, "com.gznb.game.ui.main.activity.MainActivity");
                                Intent in = new Intent();
                                in.setComponent(cname);
                                if (parts.length > 1) {
                                    String fromType = parts[1];
                                    if (fromType != null) {
                                        in.putExtra("from_type", fromType);
                                    }else{
                                        in.putExtra("from_type", "");
                                    }
                                }else{
                                    in.putExtra("from_type", "");
                                }
                                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                in.setAction(Intent.ACTION_MAIN);
                                // This call replaces the ACTION_MAIN set just above, so the intent
                                // goes out with ACTION_VIEW.
                                in.setAction(Intent.ACTION_VIEW);
                                getActivity().startActivity(in);
                                mWebView.loadUrl("javascript:window.pullupapp({app: 'box9917'})");
                                // The break sits after startActivity inside the try. A launch that
                                // throws therefore moves on to the next package, and the first one
                                // that succeeds ends the loop.
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }else if (urlConection.contains("sdk://reenter-game")){
                // The "auto" parameter is stored as is_default on the bean.
                Uri uri = Uri.parse(urlConection);
                String altUsername = uri.getQueryParameter("altUsername");//小号
                String isDefault = uri.getQueryParameter("auto");//是否是默认登录的小号
                // Nothing happens without a callback. With one, the switch is posted on the
                // default EventBus, also passed to switchXh as a separate event instance, and then
                // the dialog is dismissed.
                if (callBlack!=null){
                    LoginXhBean loginXhBean = new LoginXhBean();
                    loginXhBean.setXh_username(altUsername);
                    loginXhBean.setIs_default(isDefault);
                    EventBus.getDefault().post(new GameSwitchXHEvent(loginXhBean));

                    if (callBlack!=null){
                        callBlack.switchXh(new GameSwitchXHEvent(loginXhBean));
                    }
                    GameHorBottomDialog.this.dismiss();
                }



            }else if(urlConection.startsWith("sdk://browser")){
                //跳转网页
                Uri uri = Uri.parse(urlConection);
                // The target is handed to an external activity through ACTION_VIEW instead of
                // loading in this WebView.
                String rUrl = uri.getQueryParameter("url");//url要跳转的地址
                Uri uri1 = Uri.parse(rUrl);
                startActivity(new Intent(
                        Intent.ACTION_VIEW, uri1));
            }else if (urlConection.startsWith("sdk://password-change")){
                //修改密码
                Uri uri = Uri.parse(urlConection);
                String username = uri.getQueryParameter("username");//账号
                String password = uri.getQueryParameter("password");//密码
                LogUtil.e("initUsermType username  "+username);
                // The username and password from the link are saved. The next initUser call puts
                // the new username into the page URL.
                PreferenceManager.getInstance().setAccountPass(password);
                PreferenceManager.getInstance().setUserName(username);

            }else if (urlConection.startsWith("weixin://")) {
                //微信拉起应用
                if (checkUrlScheme(urlConection)){
                    Uri uri = Uri.parse(urlConection);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }else if (urlConection.startsWith("mqqapi://")) {
                //qq拉起应用
                if (checkUrlScheme(urlConection)){
                    Uri uri = Uri.parse(urlConection);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }else if (urlConection.startsWith("kwai://")) {
                //快手拉起应用
                if (checkUrlScheme(urlConection)){
                    Uri uri = Uri.parse(urlConection);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }else if (urlConection.startsWith("snssdk1128://")) {
                //抖音拉起应用
                if (checkUrlScheme(urlConection)){
                    Uri uri = Uri.parse(urlConection);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }

            // Reached after every branch above, including those that took no action.
            return !urlConection.startsWith("http");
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
     * Methods exposed to page scripts as window.aoyou. The WebView calls them on its own
     * background thread, not the UI thread.
     */
    public class JsToJava {

        @JavascriptInterface
        public boolean hasApp(String gameId) {
            LogUtil.e("gameId==hasApp= "+gameId);
            if (gameId != null && !"".equals(gameId)) {
                try {
                    if (checkUrlScheme(gameId)){
                        return true;
                    }else{
                        // GET_UNINSTALLED_PACKAGES also covers packages that were removed but kept
                        // their data, so these count as present.
                        getActivity().getPackageManager().getApplicationInfo(gameId, PackageManager.GET_UNINSTALLED_PACKAGES);
                        return true;
                    }
                } catch (NameNotFoundException e) {
                    return false;
                }
            } else {
                return false;
            }
        }

        @JavascriptInterface
        public boolean checkApkExist(String gameId) {
            if (gameId != null && !"".equals(gameId)) {
                try {
                    if (checkUrlScheme(gameId)){
                        return true;
                    }else {
                        getActivity().getPackageManager().getApplicationInfo(gameId, PackageManager.GET_UNINSTALLED_PACKAGES);
                        return true;
                    }

                } catch (NameNotFoundException e) {
                    return false;
                }
            } else {
                return false;
            }
        }


    }

    /**
     * Set this before the dialog is dismissed or an account switch is requested. Without it,
     * onDismiss reports nothing and the reenter-game link does nothing.
     */
    public void setActionCallBlack(ActionCallBlack callBlack) {
        this.callBlack = callBlack;
    }

    public  interface ActionCallBlack{
        void dialogDismiss(Activity mActivity);
        void switchXh(GameSwitchXHEvent event);
        void loginXh(Activity mActivity,int type);

    }

    /**
     * A package-name-only check, used when trying the fixed package list for box9917 links. Null
     * or empty names give false.
     */
    public boolean checkApKisExist(Context context, String packageName) {
        if (packageName != null && !"".equals(packageName)) {
            try {
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (NameNotFoundException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Parses the text as a URI and asks the package manager for activities that can VIEW it. Any
     * match gives true. A bare package name has no scheme, so normally nothing matches it, and the
     * callers then fall back to a package lookup.
     */
    public  boolean checkUrlScheme(String checkUrl) {//  判断是否有对应的应用
        Uri uri = Uri.parse(checkUrl);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> resolveinfoList = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        if (resolveinfoList.isEmpty()){
            return false;
        }else {
            return true;
        }


    }

}
