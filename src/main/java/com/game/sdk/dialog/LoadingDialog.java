package com.game.sdk.dialog;

import android.app.Activity;

/**
 * Singleton front of the login loading toast (LoginLoadingDialog): shows it and hands it the callback.
 */
public class LoadingDialog {
    private static LoadingDialog loadingDialog;
    private LoginLoadingDialog mDialog;

    /**
     * Created on the first call. Every later call returns the same instance and the same dialog
     * slot.
     */
    public static LoadingDialog getInstance() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }
        return loadingDialog;
    }

    public void showDialogForLoading(Activity activity, boolean cancelable) {
        // a toast still showing from an earlier login step would answer the same events twice
        if (mDialog != null && mDialog.getFragmentManager() != null) {
            mDialog.dismissAllowingStateLoss();
        }
        // A new fragment is made on every call, so a callback set on an earlier one does not carry
        // over.
        mDialog = LoginLoadingDialog.newInstance(0);
        mDialog.setCancelable(cancelable);
        mDialog.show(activity.getFragmentManager(), "LoginLoadingDialog");
    }

    /**
     * Reaches only the dialog shown last. Before the first showDialogForLoading the call has no
     * effect, so call it after showing.
     */
    public void setActionCallBlack(ActionCallBlack callBlack) {
        if (mDialog != null) {
            mDialog.setActionCallBlack(callBlack);
        }
    }

    /**
     * Adds no methods. Any implementation can also be passed where LoginLoadingDialog's own
     * callback type is expected.
     */
    public interface ActionCallBlack extends LoginLoadingDialog.ActionCallBlack {
    }
}
