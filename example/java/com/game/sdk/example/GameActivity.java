/*
 * Plays the host game's part with the SDK: onCreate builds three buttons for user centre, payment
 * and account switching, then initialises the SDK, sets a listener, registers a receiver, asks for
 * permissions and opens the login view. The same login callback is passed to showLoginView and
 * automaticSwitching; it counts each success, reports a role and opens the activity popup.
 * Callbacks print with a "[game]" prefix so their lines stand apart from the driver's.
 */
package com.game.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.game.sdk.api.bean.LogincallBack;
import com.game.sdk.api.event.GameSwitchXHEvent;
import com.game.sdk.dialog.face.GameSDKListener;
import com.game.sdk.dialog.pay.bean.GamePayBean;
import com.game.sdk.utils.MaiySDKManager;
import com.game.sdk.utils.callback.LoginInterFace;

/**
 * A game's Activity doing the host's part with the SDK, and printing what it hears.
 */
public class GameActivity extends Activity {
    /**
     * The same id is given to PlatformServer.start in ExampleRun, to setRoleDate and to each
     * order, so all of them agree.
     */
    public static final String APP_ID = "1001";
    /**
     * Static so the count carries over when ExampleRun rebuilds the activity; awaitLogin compares
     * it before and after a login.
     */
    static int logins;
    private final MaiySDKManager sdk = MaiySDKManager.getInstance();

    /**
     * Package-private so ExampleRun can pass game.login into the SDK calls it makes directly.
     */
    final LoginInterFace login = new LoginInterFace() {
        @Override
        public void loginSuccess(LogincallBack logincallBack) {
            logins++;
            say("loginSuccess: alt account " + logincallBack.getUsername() + ", login time " + logincallBack.getLogintime()
                    + ", sign " + logincallBack.getSign());
            // Role id "1" here is the key ExampleRun uses with server.role.
            sdk.setRoleDate(GameActivity.this, "1", "hero", "g1", "s1", APP_ID, "10", "z1", "zone 1", "", "");
            sdk.openActivityDialog(GameActivity.this);
            sdk.initGame(GameActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.addView(button("用户中心", () -> sdk.openUserInfo(this)));
        buttons.addView(button("充值 6 元", () -> sdk.openPayDialog(this, order())));
        buttons.addView(button("切换账号", () -> sdk.automaticSwitching(this, login)));
        setContentView(buttons);

        sdk.initGameSDK(this);
        sdk.setSDKListener(new GameSDKListener() {
            @Override
            public void onSwitchXhUser(GameSwitchXHEvent event) {
                say("onSwitchXhUser: " + event.getmLoginXhBean().getXh_username());
            }

            @Override
            public void onSwitchAccount(boolean open) {
                say("onSwitchAccount: " + open);
            }

            @Override
            public void onWebSocketHeart(String msg) {
                say("onWebSocketHeart: " + msg);
            }
        });
        sdk.registerReceiver(this);
        sdk.checkPremission(this);
        sdk.showLoginView(this, login);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is forwarded to the SDK, which made the request in checkPremission.
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // This pairs with registerReceiver in onCreate so the receiver does not outlive the
        // activity.
        sdk.unRegisterReceiver(this);
        super.onDestroy();
    }

    static GamePayBean order() {
        GamePayBean order = new GamePayBean();
        order.setAppId(APP_ID);
        order.setGameId("g1");
        order.setRoleId("1");
        order.setServerId("s1");
        order.setAmount("600");
        order.setAttach("");
        order.setProductName("钻石");
        order.setProductDesc("60 颗钻石");
        // The millisecond clock makes each order id differ between taps, unless two orders are
        // built within the same millisecond.
        order.setOrderId("order-" + System.currentTimeMillis());
        return order;
    }

    private Button button(String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        return button;
    }

    static void say(String line) {
        System.out.println("[game] " + line);
    }
}
