/*
 * Helpers shared by the SDK tests. resetSdk clears static singletons and flags by reflection
 * before each test, idleFor and idleUntil move Robolectric's paused main looper, and listener
 * builds a GameSDKListener that records its calls as strings. fragment and view find what a dialog
 * is showing; view works on the fragment that fragment returns.
 */
package com.game.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;

import com.game.sdk.api.event.GameSwitchXHEvent;
import com.game.sdk.dialog.Constants;
import com.game.sdk.dialog.LoadingDialog;
import com.game.sdk.dialog.face.GameSDKListener;
import com.game.sdk.login.UserInfoManager;
import com.game.sdk.utils.DevicesUtil;
import com.game.sdk.utils.MaiySDKManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The SDK keeps its state in singletons; each test starts them anew, as a new process would. */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    public static void resetSdk() {
        // Stopped while its field still points to it, because once the field is nulled below, that
        // instance can no longer be reached.
        if (UserInfoManager.getInstance() != null) {
            UserInfoManager.getInstance().stop();
        }
        set(EventBus.class, "defaultInstance", null);
        set(MaiySDKManager.class, "maiySDKManager", null);
        set(UserInfoManager.class, "userInfoManager", null);
        set(LoadingDialog.class, "loadingDialog", null);
        set(DevicesUtil.class, "lastClickTime", -1L);
        // These static flags outlive a test, so each is cleared here by hand.
        Constants.isShow = false;
        Constants.isVerifyFalse = false;
        Constants.isStartaccelerator = false;
    }

    /**
     * Works only on static fields, since the target passed to set is null. A misspelt or renamed
     * field fails the test with an AssertionError instead of being skipped.
     */
    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper, its clock going on 50 ms a round, until the condition holds (answers come from
     * background threads), at most 10 s of real time.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline uses the wall clock, because the looper clock is moved by this loop itself.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            idleFor(50);
            try {
                // The real sleep gives background threads time to post their answers to the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever became due in the last round before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Advances the looper's clock by millis and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A game's listener that writes down what it hears. */
    public static GameSDKListener listener(final List<String> heard) {
        return new GameSDKListener() {
            @Override
            public void onSwitchXhUser(GameSwitchXHEvent event) {
                heard.add("switchXh " + event.getmLoginXhBean().getXh_username());
            }

            @Override
            public void onSwitchAccount(boolean open) {
                heard.add("switchAccount " + open);
            }

            @Override
            public void onWebSocketHeart(String msg) {
                heard.add("heart " + msg);
            }
        };
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, Fragment fragment, String idName) {
        // Ids are looked up by resource name in the activity's package.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return (T) fragment.getView().findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Running pending transactions and idling makes a dialog shown just before this call count
        // as added.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        T found = null;
        // When several added fragments match, the last one in the manager's list is returned.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                found = (T) fragment;
            }
        }
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName() + " is showing");
        }
        return found;
    }
}
