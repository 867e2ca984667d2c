/*
 * Shows a small toast-style dialog with the stored user name, game icon and a spinning loader
 * while a login finishes, and lets the player switch accounts from it. onCreateView builds the
 * view and registers the dialog on EventBus, and onDestroyView unregisters it. A GameSDKEvent
 * starts a four-second timer; unless isRemove has been set by then, LoginSucessEvent is posted,
 * the host's closeLoading is called and the dialog closes. An AccountErrorEvent or a tap on
 * game_account clears stored data, posts GameSwitchEvent and asks the host to switch accounts,
 * while a RemoveEvent only closes the dialog.
 */
package com.game.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.R;
import com.game.sdk.api.event.AccountErrorEvent;
import com.game.sdk.api.event.GameSDKEvent;
import com.game.sdk.api.event.GameSwitchEvent;
import com.game.sdk.api.event.LoginSucessEvent;
import com.game.sdk.api.event.RemoveEvent;
import com.game.sdk.login.UserInfoManager;
import com.game.sdk.utils.DataUtil;
import com.game.sdk.utils.LogUtil;
import com.game.sdk.utils.MResource;
import com.game.sdk.utils.PreferenceManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginLoadingDialog extends DialogFragment implements View.OnClickListener {

    TextView account_content;
    TextView game_account;
    ImageView game_icon;
    ImageView game_loading;
    Handler mDelyHandler = new Handler();
    /**
     * Holds the pending success timers from gameSDKEvent. Clearing it is how the error and switch
     * paths stop a login completion.
     */
    Handler mClearHander = new Handler();
    ActionCallBlack callBlack;
    private boolean isClaimClick = false;
    private Context mContext;
    /**
     * Once true, a pending success timer does nothing when it fires. It is never reset, so a
     * removed instance never reports success.
     */
    private boolean isRemove = false;
    private static int position;

    /**
     * pos is kept in a static field shared by all instances, and the arguments bundle stays empty.
     */
    public static LoginLoadingDialog newInstance(int pos) {
        position = pos;
        Bundle args = new Bundle();
        LoginLoadingDialog dialog = new LoginLoadingDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getResources().getIdentifier("toast_common_layout", "layout", getActivity().getPackageName()), container, false);
        setStyle(STYLE_NO_TITLE, R.style.TaskDialogStyle);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Window sizes are raw pixels, not dp.
        layoutParams.height = 54;
        layoutParams.width = 257;
        layoutParams.gravity = Gravity.TOP;
        window.setAttributes(layoutParams);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View decorView = getDialog().getWindow().getDecorView();
        decorView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        setStyle(STYLE_NO_TITLE, MResource.getIdByName(getActivity(), "style", "dialog_animation"));
        decorView.setPadding(20, 20, 20, 0);
        int account_content = getResources().getIdentifier("account_content", "id", getActivity().getPackageName());
        int gameAccountId = getResources().getIdentifier("game_account", "id", getActivity().getPackageName());

        int game_icon = getResources().getIdentifier("game_icon", "id", getActivity().getPackageName());
        int game_loading = getResources().getIdentifier("game_loading", "id", getActivity().getPackageName());

        this.account_content = view.findViewById(account_content);
        this.game_account = view.findViewById(gameAccountId);
        this.game_icon = view.findViewById(game_icon);
        this.game_loading = view.findViewById(game_loading);
        game_account.setOnClickListener(this);
        // The back key and outside touches do not close it; only the events and the tap below
        // dismiss it.
        setCancelable(false);
        // Guarded because EventBus throws if the same subscriber registers twice, which a second
        // onCreateView would otherwise do.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        LogUtil.e("urlBuffer.toString()==getUserName  " + PreferenceManager.getInstance().getUserName());
        this.account_content.setText(PreferenceManager.getInstance().getUserName());
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
        ImageLoader.getInstance().displayImage(PreferenceManager.getInstance().getGame_app_icon(), this.game_icon, displayImageOptions);
        rotateView();
        return view;
    }

    private void rotateView() {
        RotateAnimation rotateAnimation = new RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator linearInterpolator = new LinearInterpolator();

        rotateAnimation.setInterpolator(linearInterpolator);

        // The loader makes one full turn every 600 ms, repeating forever around its center, and
        // the linear interpolator keeps the speed even.
        rotateAnimation.setDuration(600);

        rotateAnimation.setRepeatCount(Animation.INFINITE);

        rotateAnimation.setFillAfter(true);

        rotateAnimation.setStartOffset(10);

        game_loading.setAnimation(rotateAnimation);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    //账号不存在失，Token过期等
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void errorEventBus(AccountErrorEvent message) {
        isRemove = true;
        // isRemove is set and both handlers are cleared before the data is wiped, so a queued
        // success timer cannot report a login for cleared data.
        mDelyHandler.removeCallbacksAndMessages(null);
        mClearHander.removeCallbacksAndMessages(null);
        DataUtil.clearData(getActivity());
        // The status is read after clearData, so GameSwitchEvent carries the status left after
        // clearing.
        EventBus.getDefault().post(new GameSwitchEvent(PreferenceManager.getInstance().getGameLoginStatus()));
        if (callBlack != null) {
            callBlack.switchAccount(false);
        }
        dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeEventBus(RemoveEvent message) {
        LogUtil.e("活动dialog==00000============RemoveEvent");
        isRemove = true;
        // Only mDelyHandler is cleared here. A pending success timer still fires, but it does
        // nothing because isRemove is now true.
        mDelyHandler.removeCallbacksAndMessages(null);
        dismiss();
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gameSDKEvent(GameSDKEvent message) {
        // Each event queues its own 4000 ms timer. The checks run when the timer fires because by
        // then the dialog may be detached or removed.
        mClearHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("urlBuffer.toString()==isRemove  " + isRemove);
                if (callBlack != null && getActivity() != null && !isRemove) {
                    LoginSucessEvent event = new LoginSucessEvent();
                    EventBus.getDefault().post(event);
                    LogUtil.e("活动dialog==00000============222222222");
                    callBlack.closeLoading(getActivity());
                    dismiss();
                }
            }
        }, 4000);
    }

    @Override
    public void onClick(View view) {
        // Same steps as the account-error path, plus stopping UserInfoManager.
        if (view.getId() == game_account.getId()) {
            isRemove = true;
            mDelyHandler.removeCallbacksAndMessages(null);
            mClearHander.removeCallbacksAndMessages(null);
            DataUtil.clearData(getActivity());
            EventBus.getDefault().post(new GameSwitchEvent(PreferenceManager.getInstance().getGameLoginStatus()));
            if (callBlack != null) {
                callBlack.switchAccount(false);
            }
            UserInfoManager.getInstance().stop();
            dismiss();
        }
    }

    public void setActionCallBlack(ActionCallBlack actionCallBlack) {
        this.callBlack = actionCallBlack;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Removes this fragment in its own transaction before showing, so an instance that is
            // already added can be shown again. Any exception from either step is printed and not
            // rethrown.
            FragmentTransaction ft = manager.beginTransaction();
            ft.remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * closeLoading is called when the success timer completes, and switchAccount(false) on an
     * account error or an account tap.
     */
    public interface ActionCallBlack {
        void closeLoading(Activity activity);

        void switchAccount(boolean open);

    }

}
