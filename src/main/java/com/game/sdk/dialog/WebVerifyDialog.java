package com.game.sdk.dialog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.sdk.utils.LogUtil;

/**
 * The captcha page on its own: sdk://captcha stores the answer in Constants for the next request.
 */
public class WebVerifyDialog extends DialogFragment {
    WebView mWebView;

    /**
     * The URL travels in the arguments Bundle, which onCreateView reads when it loads the page.
     */
    public static WebVerifyDialog newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        WebVerifyDialog dialog = new WebVerifyDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String pkg = getActivity().getPackageName();
        View view = inflater.inflate(getResources().getIdentifier("fragment_web_verify", "layout", pkg), container, false);
        mWebView = view.findViewById(getResources().getIdentifier("verify_webview", "id", pkg));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getDecorView().setBackground(new ColorDrawable(Color.TRANSPARENT));

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        // The page needs JavaScript and DOM storage; a background colour of 0 is fully
        // transparent, so the dialog's own layout shows through.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setBackgroundColor(0);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e("WebVerifyDialog url  " + url);
                if (url.contains("sdk://captcha")) {
                    Uri uri = Uri.parse(url);
                    Constants.captcharandstr = uri.getQueryParameter("randstr");
                    Constants.captchaticket = uri.getQueryParameter("ticket");
                    Constants.isVerifyFalse = true;
                    dismiss();
                } else if (url.equals("sdk://close")) {
                    dismiss();
                }
                return url.startsWith("sdk://");
            }
        });
        mWebView.loadUrl(getArguments().getString("url"));
        return view;
    }
}
