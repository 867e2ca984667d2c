package com.game.sdk.dialog.pay;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.game.sdk.api.bean.PaymentCallbackInfo;
import com.game.sdk.api.bean.PaymentErrorMsg;
import com.game.sdk.api.event.BindPhoneEvent;
import com.game.sdk.dialog.Constants;
import com.game.sdk.dialog.pay.bean.GamePayBean;
import com.game.sdk.utils.DevicesUtil;
import com.game.sdk.utils.LogUtil;
import com.game.sdk.utils.Md5Util;
import com.game.sdk.utils.PageJumpUtil;
import com.game.sdk.utils.PreferenceManager;
import com.game.sdk.utils.ThreadPoolManager;
import com.game.sdk.utils.ToastCommom;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A DialogFragment that must be built with newInstance, so that the "pay" argument exists when
 * onCreateView reads it.
 */
public class PayDialog extends DialogFragment {
    private boolean isSelectedStars = false;
    private GamePayBean mGamePayBean;
    RelativeLayout dialogPay;
    WebView mWebView;
    /**
     * Both buffers are cleared at the start of initPay, so a second call does not append to the
     * previous query or signature text.
     */
    StringBuffer urlBuffer = new StringBuffer();
    StringBuffer signBuffer = new StringBuffer();
    ProgressBar mProgressBar;
    private volatile String pageUrl; // the page the WebView is on; only the platform's own may use the bridge

    /**
     * Stores the bean as a Serializable under the key "pay", the same key onCreateView reads back,
     * so the two must stay in step.
     */
    public static PayDialog newInstance(GamePayBean args) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("pay", args);
        PayDialog payDialog = new PayDialog();
        payDialog.setArguments(bundle);
        return payDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart because the dialog window exists by then; the transparent background
        // leaves only the layout's own views visible.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resources are looked up by name in the host app's package. A missing name yields id 0,
        // and inflating or finding views with 0 fails, so the host must ship these exact names.
        int layoutId = getResources().getIdentifier("fragment_pay_dialog", "layout", getActivity().getPackageName());
        View view = inflater.inflate(layoutId, container, false);
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // WindowManager.LayoutParams sizes are raw pixels, so the dialog is 313 by 313 pixels on
        // every screen density.
        lp.height = 313; // 高度
        lp.width = 313; // 宽度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        // The no-title feature has to be requested before the dialog's content is set, which
        // DialogFragment does after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getDecorView().setBackground(new ColorDrawable(Color.TRANSPARENT));
        int dialogPayId = getResources().getIdentifier("dialog_pay", "id", getActivity().getPackageName());
        int webViewId = getResources().getIdentifier("pay_webview", "id", getActivity().getPackageName());
        int progressId = getResources().getIdentifier("progress_pay", "id", getActivity().getPackageName());
        dialogPay = view.findViewById(dialogPayId);
        mWebView = view.findViewById(webViewId);
        mProgressBar = view.findViewById(progressId);
        mGamePayBean = (GamePayBean) getArguments().getSerializable("pay");
        // EventBus throws when the same subscriber registers twice, and onCreateView can run again
        // when the view is recreated, hence the isRegistered guard.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        setCancelable(false);
        initPay();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a torn-down view no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * May stay null if setActionCallBlack is never called. Every use below checks for null first,
     * so results are then silently dropped.
     */
    ActionCallBlack callBlack;

    public void setActionCallBlack(ActionCallBlack actionCallBlack) {
        this.callBlack = actionCallBlack;
    }

    public interface ActionCallBlack {
        void paySucess(PaymentCallbackInfo paymentCallbackInfo);

        void payFail(PaymentErrorMsg paymentErrorMsg);
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the fragment. payTask posts RQF_PAY messages here from a pool thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == RQF_PAY) {
                String result = (String) msg.obj;
                if (result != null) {
                    // 解析支付宝返回的结果字符串
                    String[] resultArr = result.split(";");
                    String resultInfo = resultArr[0];
                    Integer.parseInt(resultInfo.substring(resultInfo.indexOf("{") + 1, resultArr[0].lastIndexOf("}")));
                    String memo = resultArr[1];
                    memo = memo.substring(memo.indexOf("{") + 1, resultArr[1].lastIndexOf("}"));
                }
            }
        }
    };

    /**
     * Message id shared by payTask, which sends it, and handler, which matches on it.
     */
    private static final int RQF_PAY = 1000;

    /**
     * Builds the signature, then the query string, then configures the WebView and loads the page.
     * The WebViewClient is installed after the try block, so it is set even when encoding fails
     * and no page is loaded.
     */
    private void initPay() {
        long ts = 0;
        String nonce = "";
        try {
            // ts and nonce are computed once and used in both the signature and the URL, so both
            // carry identical values.
            ts = System.currentTimeMillis();
            nonce = Md5Util.createRandomStr1(12);
            Constants.LOGINTYPE = 4;
            mProgressBar.setMax(100);
            signBuffer.setLength(0);
            urlBuffer.setLength(0);
            // Signed keys appear in alphabetical order with raw, unencoded values, and the secret
            // is appended last. Any change to a name, value format or order changes the MD5 digest
            // that becomes the sign parameter.
            signBuffer.append("agent=" + PreferenceManager.getInstance().getGameChannel());
            signBuffer.append("&amount=" + mGamePayBean.getAmount());
            signBuffer.append("&appid=" + mGamePayBean.getAppId());
            signBuffer.append("&attach=" + mGamePayBean.getAttach());
            signBuffer.append("&device=2");
            signBuffer.append("&game_id=" + mGamePayBean.getGameId());
            signBuffer.append("&noncestr=" + nonce);
            signBuffer.append("&roleid=" + mGamePayBean.getRoleId());
            signBuffer.append("&sdk_version=" + Constants.SDK_VERSION);
            signBuffer.append("&serverid=" + mGamePayBean.getServerId());
            signBuffer.append("&timestamp=" + ts);
            signBuffer.append("&token=" + PreferenceManager.getInstance().getAccessToken());
            signBuffer.append("&username=" + PreferenceManager.getInstance().getUserName());
            signBuffer.append("&secret_key=" + "YOUR_SECRET_KEY");
            String sign = Md5Util.md5(signBuffer.toString());
            // The buffer starts with '&', so the loaded URL has the form GAME_PAY_URL +
            // "?&osType=android&osInfo=…" and the first parameter follows an empty one.
            urlBuffer.append("&osType=android");
            urlBuffer.append("&osInfo=" + Build.VERSION.RELEASE);
            String sdk_DeviceId = PreferenceManager.getInstance().getSdkDeviceId();
            // The imei parameter is sent only when a stored device id exists; otherwise it is left
            // out entirely.
            if (!TextUtils.isEmpty(sdk_DeviceId))
                urlBuffer.append("&imei=" + sdk_DeviceId);
            // URLEncoder.encode throws NullPointerException on a null value, so every bean field
            // and stored preference encoded here must be non-null.
            urlBuffer.append("&sdkVersion=" + URLEncoder.encode(Constants.SDK_VERSION, "UTF-8"));
            urlBuffer.append("&agent=" + URLEncoder.encode(PreferenceManager.getInstance().getGameChannel(), "UTF-8"));
            urlBuffer.append("&appId=" + URLEncoder.encode(mGamePayBean.getAppId(), "UTF-8"));
            urlBuffer.append("&gameId=" + URLEncoder.encode(mGamePayBean.getGameId(), "UTF-8"));
            urlBuffer.append("&username=" + URLEncoder.encode(PreferenceManager.getInstance().getUserName(), "UTF-8"));
            urlBuffer.append("&token=" + URLEncoder.encode(PreferenceManager.getInstance().getAccessToken(), "UTF-8"));
            urlBuffer.append("&altUsername=" + URLEncoder.encode(PreferenceManager.getInstance().getXHUserName(), "UTF-8"));
            urlBuffer.append("&roleId=" + URLEncoder.encode(mGamePayBean.getRoleId(), "UTF-8"));
            urlBuffer.append("&serverId=" + URLEncoder.encode(mGamePayBean.getServerId(), "UTF-8"));
            urlBuffer.append("&productName=" + URLEncoder.encode(mGamePayBean.getProductName(), "UTF-8"));
            urlBuffer.append("&productDesc=" + URLEncoder.encode(mGamePayBean.getProductDesc(), "UTF-8"));
            urlBuffer.append("&amount=" + URLEncoder.encode(mGamePayBean.getAmount(), "UTF-8"));
            urlBuffer.append("&orderId=" + URLEncoder.encode(mGamePayBean.getOrderId(), "UTF-8"));
            urlBuffer.append("&timestamp=" + ts);
            urlBuffer.append("&noncestr=" + nonce);
            // The MD5 hex is upper-cased before sending, so for example "ab12" becomes "AB12".
            urlBuffer.append("&sign=" + sign.toUpperCase());
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            mWebView.getSettings().setUseWideViewPort(true);
            // The page is never served from cache, so each opening fetches a fresh checkout page.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setDefaultFontSize(15);
            // JavaScript is needed both for the bridge below and for the window.pullupapp calls
            // made from shouldOverrideUrlLoading.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
            mWebView.getSettings().setLoadsImagesAutomatically(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setGeolocationEnabled(true);
            // Page scripts reach JsToJava as window.aoyou.
            mWebView.addJavascriptInterface(new JsToJava(), "aoyou");
            mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
            //滚动条样式
            mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            // setMixedContentMode exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); //开启https使用http图片
            }
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (mProgressBar != null) {
                        // The bar hides at 80 rather than 100. Progress 85 hides it, while 40
                        // shows it and sets the bar to 40 of the max of 100.
                        if (newProgress >= 80) {
                            mProgressBar.setVisibility(View.GONE);
                        } else {
                            mProgressBar.setVisibility(View.VISIBLE);
                            mProgressBar.setProgress(newProgress);
                        }
                    }
                }
            });
            // Shown before loading so it is visible before the first progress callback arrives.
            mProgressBar.setVisibility(View.VISIBLE);
            LogUtil.e("urlBuffer.toString()==urlBuffer  " + Constants.GAME_PAY_URL);
            mWebView.loadUrl(Constants.GAME_PAY_URL + "?" + urlBuffer.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e("urlBuffer.toString()==urlConection shouldOverrideUrlLoading " + url);
                if (url.contains("alipay.com") || url.contains("alipays://") || url.contains("alipayqr://")) {  //支付宝网页版支付
                    LogUtil.e("urlBuffer.toString()==urlConection客户端  " + url);
                    if (DevicesUtil.checkAliPayInstalled(getActivity())) {
                        startPayActivity(url);
                        // Calls the page's window.pullupapp to report which app was raised. It
                        // runs even when startPayActivity caught a launch failure and showed its
                        // toast.
                        mWebView.loadUrl("javascript:window.pullupapp({app: 'alipay'})");
                    } else {
                        ToastCommom.ToastShow(getActivity(), "请先安装支付宝客户端", 2000, 0);
                    }
                    return true;
                } else if (url.contains("sdk://alipay/?parms")) {  //支付宝客户端支付
                    LogUtil.e("urlBuffer.toString()==urlConection客户端  " + url);
                    if (DevicesUtil.checkAliPayInstalled(getActivity())) {
                        Uri uri = Uri.parse(url);
                        String parms = uri.getQueryParameter("parms");
                        payTask(parms);
                        mWebView.loadUrl("javascript:window.pullupapp({app: 'alipay'})");
                    } else {
                        ToastCommom.ToastShow(getActivity(), "请先安装支付宝客户端", 2000, 0);
                    }
                    return true;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    // The Alipay SDK checks whether this web URL is one of its H5 payment pages.
                    // If it intercepts, it pays natively and reports a return URL. Otherwise the
                    // URL is loaded in this WebView.
                    PayTask task = new PayTask(getActivity());
                    boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {

                        @Override
                        public void onPayResult(final H5PayResultModel result) {

                            final String url = result.getReturnUrl();
                            if (!TextUtils.isEmpty(url)) {
                                // The callback's thread is not assumed, so the return URL is
                                // loaded back on the UI thread through runOnUiThread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.loadUrl(url);
                                    }
                                });
                            }

                        }

                    });
                    if (!isIntercepted) {
                        view.loadUrl(url);
                    } else {
                        return true;
                    }
                } else if (url.startsWith("weixin://") || (url.startsWith("sdk://wxpay/") && !url.startsWith("sdk://wxpay/?parms"))) {  //微信网页版支付
                    if (!DevicesUtil.isWeixinAvilible(getActivity())) {
                        ToastCommom.ToastShow(getActivity(), "请先安装微信客户端", 2000, 0);
                        return true;
                    }
                    startPayActivity(url);
                    mWebView.loadUrl("javascript:window.pullupapp({app: 'wxpay'})");
                } else if (url.startsWith("sdk://wxpay/?parms")) {  //微信客户端支付
                    if (!DevicesUtil.isWeixinAvilible(getActivity())) {
                        ToastCommom.ToastShow(getActivity(), "请先安装微信客户端", 2000, 0);
                        return true;
                    }
                    Uri uri = Uri.parse(url);
                    String parms = uri.getQueryParameter("parms");
                    startPayActivity("weixin://wap/pay?" + parms);
                    mWebView.loadUrl("javascript:window.pullupapp({app: 'wxpay'})");
                } else if (url.startsWith("sdk://close")) {
                    PaymentErrorMsg msgs = new PaymentErrorMsg();
                    msgs.setMoney(mGamePayBean.getAmount());
                    msgs.setMsg(mGamePayBean.getOrderId());
                    msgs.setCode(-1);
                    if (callBlack != null)
                        callBlack.payFail(msgs);
                    dismiss();
                } else if (url.startsWith("sdk://pay-state")) {
                    Uri uri = Uri.parse(url);
                    String orderId = uri.getQueryParameter("orderId");
                    String state = uri.getQueryParameter("state");
                    String amount = uri.getQueryParameter("amount");
                    if (state.equals("1")) {
                        if (callBlack != null) {
                            PaymentCallbackInfo info = new PaymentCallbackInfo();
                            info.setMoney(Integer.parseInt(amount));
                            info.setMsg(orderId);
                            callBlack.paySucess(info);
                        }
                    } else {
                        if (callBlack != null) {
                            PaymentErrorMsg msgs = new PaymentErrorMsg();
                            msgs.setMoney(amount);
                            msgs.setMsg(orderId);
                            msgs.setCode(Integer.parseInt(state));
                            callBlack.payFail(msgs);
                        }
                    }
                }else if (url.startsWith("sdk://view/")) {
                    Uri uri = Uri.parse(url);
                    String webUrl = uri.getQueryParameter("url");
                    // The landscape flag follows ScreenOrient, so the in-app web view opens in the
                    // orientation the game currently uses.
                    if (ScreenOrient(getActivity()) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                        PageJumpUtil.jumpWebViewActvity(getActivity(),webUrl, true);
                    }else {
                        PageJumpUtil.jumpWebViewActvity(getActivity(),webUrl, false);
                    }
                } else if (url.startsWith("sdk://browser")) {
                    Uri uri = Uri.parse(url);
                    String webUrl = uri.getQueryParameter("url");
                    Uri webUri = Uri.parse(webUrl);
                    // Hands the url parameter to whatever activity handles ACTION_VIEW for it,
                    // usually a browser.
                    Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
                    startActivity(intent);
                } else if (url.contains("box9917://")) {
                    LogUtil.e("urlConection+  " + url);
                    mWebView.loadUrl("javascript:window.pullupapp({app: 'box9917'})");
                    String[] parts = url.split("//");
                    String[] packageNames = {"com.aoyou.gamebox", "com.aoyou.btwan", "com.zhangjian.haiwan"};
                    // If an installed app claims the scheme, the link is opened directly.
                    // Otherwise the listed packages are tried in order with a fixed activity
                    // class.
                    if (checkUrlScheme(url)) {
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            mWebView.loadUrl("javascript:window.pullupapp({app: 'box9917'})");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        for (int i = 0; i < packageNames.length; i++) {
                            String packageName = packageNames[i];
                            if (checkApKisExist(getActivity(), packageName)) {
                                try {
                                    ComponentName componentName = new ComponentName(packageName, "com.gznb.game.ui.main.activity.MainActivity");
                                    Intent intent = new Intent();
                                    intent.setComponent(componentName);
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
                                    // The second setAction replaces the first, so the intent
                                    // leaves with ACTION_VIEW.
                                    intent.setAction(Intent.ACTION_VIEW);
                                    getActivity().startActivity(intent);
                                    mWebView.loadUrl("javascript:window.pullupapp({app: 'box9917'})");
                                    // Stops at the first package whose activity starts. If
                                    // startActivity throws, the exception is printed and the loop
                                    // moves on to the next package.
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else if (url.startsWith("weixin://")) {
                    // These scheme branches launch the link only when checkUrlScheme finds a
                    // handling activity. Otherwise the link is dropped and, since the method
                    // returns true, the WebView stays on its page.
                    if (checkUrlScheme(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else if (url.startsWith("mqqapi://")) {
                    if (checkUrlScheme(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else if (url.startsWith("kwai://")) {
                    if (checkUrlScheme(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else if (url.startsWith("snssdk1128://")) {
                    if (checkUrlScheme(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records the page being loaded so the bridge methods can check it. The field is
                // volatile because bridge calls arrive on the WebView's background JavaBridge
                // thread rather than the UI thread.
                pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

    }

    /**
     * Intent.URI_INTENT_SCHEME accepts both intent: URIs and plain scheme links. Clearing the
     * component and selector and adding BROWSABLE means only activities that accept browsable
     * links can be chosen, not a component named inside the link. A parse error or a missing
     * handler shows the failure toast.
     */
    private void startPayActivity(String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * PayTask.pay blocks until the payment ends, so it runs on a pool thread, and its result
     * returns to the UI thread through handler. The catch covers only submitting the task, not
     * errors inside run.
     */
    private void payTask(final String orderInfo) {
        try {
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(getActivity());
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(orderInfo, false);
                    Message msg = new Message();
                    msg.what = RQF_PAY;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "支付失败"+e, Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            //在每个add事务前增加一个remove事务，防止连续的add
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginEventBus(BindPhoneEvent event) {

    }


    /**
     * The bridge that page scripts call. Methods that open other apps, open URLs or start payments
     * return without acting unless Constants.isPlatformPage accepts the last page recorded in
     * pageUrl.
     */
    public class JsToJava {
        @JavascriptInterface
        public void showToast(String text) {
            ToastCommom.ToastShow(getActivity(), text, 2000, 0);
        }

        @JavascriptInterface
        public boolean hasApp(String gameId) {
            LogUtil.e("gameId==hasApp= " + gameId);
            if (gameId == null || "".equals(gameId)) {
                return false;
            }
            try {
                if (checkUrlScheme(gameId)){
                    return true;
                }
                getActivity().getPackageManager()
                        .getApplicationInfo(gameId,                // 包名
                                PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @JavascriptInterface
        public void closeView() {
            dismiss();
        }

        @JavascriptInterface
        public void openUrl(String url) {
            if (!Constants.isPlatformPage(pageUrl))
                return;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }

        @JavascriptInterface
        public void openApp(String gameIdStr, String url) {
            if (!Constants.isPlatformPage(pageUrl))
                return;
            // getLaunchIntentForPackage returns null when the package is absent or has no launcher
            // activity. In that case the url is opened instead through openUrl, which repeats the
            // page check.
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(gameIdStr);
            if (intent == null) {
                openUrl(url);
                return;
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void openAppView(String gameIdStr, String packageName, String className,String newsId) {
            if (!Constants.isPlatformPage(pageUrl))
                return;
            Intent toAppDetailIntent = new Intent(Intent.ACTION_MAIN);
            try {
                // Targets an explicit component. A resolved activity that is not exported gets the
                // upgrade toast. An unresolved one makes startActivity throw
                // ActivityNotFoundException, which gets the install toast. newsId is sent under
                // both extra keys.
                toAppDetailIntent.setComponent(new ComponentName(gameIdStr, className));
                ActivityInfo target = toAppDetailIntent.resolveActivityInfo(getActivity().getPackageManager(), 0);
                if (target != null && !target.exported) {
                    showToast("请先升级相应的APP");
                    return;
                }
                toAppDetailIntent.putExtra("newsId", newsId);
                toAppDetailIntent.putExtra("gameId", newsId);
                startActivity(toAppDetailIntent);
            } catch (ActivityNotFoundException ane) {
                showToast("请先安装相应的APP");
            } catch (SecurityException se){
                showToast("请先升级相应的APP");
            }
        }

        @JavascriptInterface
        public void alipayapp(String orderInfo){
            if (!Constants.isPlatformPage(pageUrl))
                return;
            if (DevicesUtil.checkAliPayInstalled(getActivity())) {
                payTask(orderInfo);
            } else {
                ToastCommom.ToastShow(getActivity(), "请先安装支付宝客户端", 2000, 0);
            }
        }

        @JavascriptInterface
        public void weChatAppPay(String orderInfo){

        }

       @JavascriptInterface
        public void payresult(String orderInfo){

        }
    }

    /**
     * Returns the activity's requested orientation when it is exactly landscape or portrait. For
     * any other value, it compares the display size: 1920x1080 gives landscape and 1080x1920 gives
     * portrait. A square display counts as landscape.
     */
    public int ScreenOrient(Activity activity) {
        int orient = activity.getRequestedOrientation();
        if (orient != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && orient != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {//若activity的方向为user或sensor
            WindowManager windowManager = activity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            orient = screenWidth < screenHeight ?
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return orient;
    }

    /**
     * True when at least one activity handles ACTION_VIEW for the parsed URI. This gates the
     * box9917 and other scheme launches as well as hasApp.
     */
    public boolean checkUrlScheme(String url){
        Uri uri = Uri.parse(url);
        PackageManager pm = getActivity().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        List<ResolveInfo> list = pm.queryIntentActivities(intent,0);
        return !list.isEmpty();
    }

    /**
     * Same package lookup as the second half of hasApp: null or empty names return false, and an
     * unknown name is caught as NameNotFoundException and also returns false.
     */
    public boolean checkApKisExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            context.getPackageManager()
                    .getApplicationInfo(packageName,                // 包名
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private String getSign() {
        return "";
    }
}
