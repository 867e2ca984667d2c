/*
 * Builds explicit Intents for the SDK's two screens: WebViewActivity gets a URL and a landscape
 * flag through its extras, and GameHorActivity gets only a URL. The agreement page follows the
 * caller's current orientation.
 */
package com.game.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.game.sdk.dialog.Constants;
import com.game.sdk.utils.web.GameHorActivity;
import com.game.sdk.utils.web.WebViewActivity;

/**
 * Opens the SDK's own Activities: a web page, or the landscape user centre.
 */
public class PageJumpUtil {

    // the user agreement
    public static void jumpWebActivity(Activity activity) {
        // Landscape exactly when the caller's screen is not portrait, so the page keeps the game's
        // orientation.
        jumpWebViewActvity(activity, Constants.GAME_AGREEMENT_URL, !DevicesUtil.isScreenOriatationPortrait(activity));
    }

    public static void jumpWebViewActvity(Context context, String url, boolean landscape) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, url);
        intent.putExtra(WebViewActivity.EXTRA_LANDSCAPE, landscape);
        // Android refuses to start an Activity from a non-Activity Context unless NEW_TASK is set,
        // so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void jumpGamectvity(Activity activity, String url) {
        Intent intent = new Intent(activity, GameHorActivity.class);
        intent.putExtra(GameHorActivity.EXTRA_URL, url);
        activity.startActivity(intent);
    }
}
