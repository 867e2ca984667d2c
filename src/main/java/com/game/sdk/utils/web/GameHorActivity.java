/*
 * Hosts the landscape user-centre dialog fragment and relays its callbacks: dismissal finishes
 * this Activity, and switchXh and loginXh requests are passed to the MaiySDKManager singleton
 * unchanged.
 */
package com.game.sdk.utils.web;

import android.app.Activity;
import android.os.Bundle;

import com.game.sdk.api.event.GameSwitchXHEvent;
import com.game.sdk.dialog.GameHorBottomDialog;
import com.game.sdk.utils.MaiySDKManager;

/**
 * A see-through Activity holding the landscape user centre (GameHorBottomDialog); it ends with the panel.
 */
public class GameHorActivity extends Activity implements GameHorBottomDialog.ActionCallBlack {
    public static final String EXTRA_URL = "url";
    private static final String TAG = "GameHorBottomDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up by tag first, so that when the Activity is recreated the dialog restored by
        // the fragment manager is reused and no second copy is shown.
        GameHorBottomDialog dialog = (GameHorBottomDialog) getFragmentManager().findFragmentByTag(TAG);
        if (dialog == null) {
            dialog = GameHorBottomDialog.newInstance(getIntent().getStringExtra(EXTRA_URL));
            dialog.show(getFragmentManager(), TAG);
        }
        // Set on both paths, so a restored dialog also reports back to this instance.
        dialog.setActionCallBlack(this);
    }

    @Override
    public void dialogDismiss(Activity mActivity) {
        // Closing the panel also closes its host, so no empty Activity stays on top of the game.
        finish();
    }

    @Override
    public void switchXh(GameSwitchXHEvent event) {
        MaiySDKManager.getInstance().switchXh(event);
    }

    @Override
    public void loginXh(Activity mActivity, int type) {
        MaiySDKManager.getInstance().loginXh(mActivity, type);
    }
}
