/*
 * Shows a URL in a WebView inside an Activity whose layout and views are found by name at run time
 * in the host app's package. onCreate fixes the orientation, wires the close button and the
 * progress bar, then loads the page. Back steps through the WebView's history before it leaves,
 * and onDestroy releases the WebView.
 */
package com.game.sdk.utils.web;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * A web page in its own Activity, in landscape when EXTRA_LANDSCAPE is true.
 */
public class WebViewActivity extends Activity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_LANDSCAPE = "landscape";
    WebView mWebView;
    ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, the orientation falls back to portrait; true gives landscape that
        // follows the sensor between the two landscape sides.
        setRequestedOrientation(getIntent().getBooleanExtra(EXTRA_LANDSCAPE, false)
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        String pkg = getPackageName();
        // Resources are resolved by name in the host package; a missing name gives id 0, and
        // setContentView then throws.
        setContentView(getResources().getIdentifier("activity_web_view", "layout", pkg));
        mWebView = findViewById(getResources().getIdentifier("web_webview", "id", pkg));
        mProgressBar = findViewById(getResources().getIdentifier("web_progress", "id", pkg));
        ImageView close = findViewById(getResources().getIdentifier("web_close", "id", pkg));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        // Enables scripts and DOM storage such as localStorage for every page loaded here.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps links opening inside this WebView instead of handing them to
        // a browser app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar follows load progress from 0 to 100; at 60 it shows 60%, and at 100 it
                // is hidden.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back first walks through the pages visited inside the WebView; only at the first page
        // does it close the Activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, so its resources are released together
        // with the Activity.
        mWebView.destroy();
        super.onDestroy();
    }
}
