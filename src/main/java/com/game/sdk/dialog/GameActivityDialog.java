package com.game.sdk.dialog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.game.sdk.utils.PreferenceManager;

/**
 * The platform's activity popup; once closed it is not shown again (PreferenceManager activity status).
 */
public class GameActivityDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Both views are assigned in onCreateView, so onClick and the page client rely on that method
     * having run first.
     */
    WebView mWebView;
    ImageView closeView;

    /**
     * The type is stored in the arguments Bundle under "type", which the framework keeps when it
     * recreates the fragment.
     */
    public static GameActivityDialog newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        GameActivityDialog dialog = new GameActivityDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String pkg = getActivity().getPackageName();
        // getIdentifier returns 0 for a name the host package does not define, and inflating 0
        // throws Resources.NotFoundException.
        View view = inflater.inflate(getResources().getIdentifier("fragment_activity_dialog", "layout", pkg), container, false);
        mWebView = view.findViewById(getResources().getIdentifier("activity_webview", "id", pkg));
        closeView = view.findViewById(getResources().getIdentifier("activity_close", "id", pkg));
        closeView.setOnClickListener(this);
        // getDialog() is already set here because DialogFragment creates its Dialog before
        // onCreateView runs.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getDecorView().setBackground(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside taps cannot dismiss the dialog, so every close goes through close() and
        // records the status.
        setCancelable(false);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Together with the transparent decor, this lets only the page's own drawing show.
        mWebView.setBackgroundColor(0);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("sdk://close")) {
                    close();
                    return true;
                }
                return false;
            }
        });
        mWebView.loadUrl(Constants.BASE_URL + "/h5/activity");
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only closeView has this listener, so the id check passes just for it.
        if (v.getId() == closeView.getId()) {
            close();
        }
    }

    private void close() {
        // The status is stored before dismiss(), so it is in place even if the dismissal tears
        // down the views.
        PreferenceManager.getInstance().setActivityStatus(true);
        dismiss();
    }
}
