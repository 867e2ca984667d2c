/*
 * Shows a non-cancelable update notice whose layout is found by resource name at run time. It
 * fills the text from the GameUpdateBean given to newInstance. The update button passes that same
 * bean to the registered ActionCallBlack and then closes the dialog. The close button only
 * dismisses.
 */
package com.game.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.api.bean.GameUpdateBean;

/**
 * Tells the player about a newer game version; the update button hands the bean to the callback.
 */
public class UpdateGameDialog extends DialogFragment implements View.OnClickListener {
    private GameUpdateBean mGameUpdateBean;
    ActionCallBlack callBlack;
    TextView updateGame;
    ImageView updateClose;

    public static UpdateGameDialog newInstance(GameUpdateBean gameUpdateBean) {
        UpdateGameDialog dialog = new UpdateGameDialog();
        // The bean lives only in this field. onCreateView reads it to fill the text, and onClick
        // passes it on.
        dialog.mGameUpdateBean = gameUpdateBean;
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are looked up by name in the host app's package, so the host must
        // ship fragment_update_game with update_version, update_content, update_game and
        // update_close; a name that is not found gives id 0.
        String pkg = getActivity().getPackageName();
        View view = inflater.inflate(getResources().getIdentifier("fragment_update_game", "layout", pkg), container, false);
        TextView version = view.findViewById(getResources().getIdentifier("update_version", "id", pkg));
        TextView content = view.findViewById(getResources().getIdentifier("update_content", "id", pkg));
        updateGame = view.findViewById(getResources().getIdentifier("update_game", "id", pkg));
        updateClose = view.findViewById(getResources().getIdentifier("update_close", "id", pkg));
        updateGame.setOnClickListener(this);
        updateClose.setOnClickListener(this);
        // No title bar and a transparent window background leave only the inflated layout visible.
        // setCancelable(false) stops back presses and outside taps from closing it, so the two
        // buttons are the only way out.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getDecorView().setBackground(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        // Without a bean or its data, both text views keep the text the layout gives them;
        // otherwise the version line is "发现新版本 " followed by the version string.
        if (mGameUpdateBean != null && mGameUpdateBean.getData() != null) {
            version.setText("发现新版本 " + mGameUpdateBean.getData().getVersion());
            content.setText(mGameUpdateBean.getData().getContent());
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by id, so the two views need different ids. The callback runs before
        // dismiss, while getActivity() is still attached.
        if (v.getId() == updateGame.getId()) {
            if (callBlack != null) {
                callBlack.updateGame(getActivity(), mGameUpdateBean);
            }
            dismiss();
        } else if (v.getId() == updateClose.getId()) {
            dismiss();
        }
    }

    /**
     * Set after newInstance; with no callback set, the update button only closes the dialog.
     */
    public void setActionCallBlack(ActionCallBlack callBlack) {
        this.callBlack = callBlack;
    }

    /**
     * Receives the host Activity and the same bean that filled the dialog.
     */
    public interface ActionCallBlack {
        void updateGame(Activity activity, GameUpdateBean gameUpdateBean);
    }
}
