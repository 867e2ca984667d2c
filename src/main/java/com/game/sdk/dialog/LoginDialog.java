/*
 * Runs the SDK's login dialog, a single inflated layout whose sibling panels are shown and hidden
 * to switch between phone-code login, account/password login, quick registration, password
 * recovery, the xiaohao list and captcha verification. Every server call goes through the
 * UserInfoManager singleton, and this dialog registers itself as that manager's listener right
 * after each request. Results come back either through the mobilesucesss/mobileFail callbacks or
 * as EventBus events handled on the main thread. State shared across methods includes the static
 * Constants.LOGINTYPE, the static position chosen by newInstance, forgotPhoneNumber, and one
 * countdown timer that drives both verification-code buttons, with isPhoneCode choosing which
 * button it drives.
 */
package com.game.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.api.bean.AddXhBean;
import com.game.sdk.api.bean.GameUserBean;
import com.game.sdk.api.bean.LoginAccountBean;
import com.game.sdk.api.bean.LoginMobileBean;
import com.game.sdk.api.bean.LoginXhBean;
import com.game.sdk.api.bean.UpdatePasswordBean;
import com.game.sdk.api.event.BindPhoneEvent;
import com.game.sdk.api.event.GameVerifyEvent;
import com.game.sdk.api.event.RandomNameEvent;
import com.game.sdk.api.event.UpdatePasswordEvent;
import com.game.sdk.login.LoginBean;
import com.game.sdk.login.UserInfoManager;
import com.game.sdk.utils.DataUtil;
import com.game.sdk.utils.DevicesUtil;
import com.game.sdk.utils.LogUtil;
import com.game.sdk.utils.PageJumpUtil;
import com.game.sdk.utils.PhoneUtils;
import com.game.sdk.utils.PreferenceManager;
import com.game.sdk.utils.ToastCommom;
import com.game.sdk.utils.ToastUpdateCommom;
import com.game.sdk.utils.callback.LoginInterFace;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Dialog fragment that is both the view click listener for every button and the UserInfoManager
 * callback target. It also exposes its own ActionCallBlack interface, through which the host
 * activity shows loading, opens customer service or finishes alt-account login.
 */
public class LoginDialog extends DialogFragment implements UserInfoManager.ActionCallBlack, View.OnClickListener {
    private boolean isSelectedStars = false;
    private static LoginInterFace mCallback;
    RelativeLayout phoneLine;
    RelativeLayout relPhoneLogin;

    RelativeLayout accountLine;
    RelativeLayout relAccount;
    RelativeLayout quickLine;
    TextView phoneLogin, accountLogin, quickLogin;
    RelativeLayout relQuickLogin;
    RelativeLayout relIne;
    /**
     * Tab mode: 0 means more than one login tab is visible, so the underline views under the tabs
     * are toggled; 1, 2 and 3 mean only the phone, account or quick tab exists. In those
     * single-tab modes every `isShowLoginType == 0` guard is skipped and the underlines stay
     * INVISIBLE.
     */
    private int isShowLoginType = 0;
    LinearLayout llDialogTitle;
    EditText etPhoneCode;
    TextView phoneCode;
    RelativeLayout relCode, relLogin;
    TextView login;
    EditText etPhone;
    RelativeLayout relPhoneBg, forgotIne;
    TextView phoneTitle, forgotSelectTitle;

    EditText etPass, etAccount, etQuickPass;
    TextView forgotCode, textForgotAccount, textForgotPs, textForgotAccountPs;
    View forgotLine;
    RelativeLayout relAccountPass, relAccountLogin, relAccountBg, relQuickBg, relForgotTitle, relPass, relQuickAccount;
    LinearLayout relIntr;
    TextView accountlogin, accountTitle, quickTitle, quickPass, quickReigst, quickAccount, tvYhxy, tvMoren;
    EditText quickAccountName;
    RelativeLayout relQuickReigst;
    RelativeLayout relForgot, llForgotPs, retrivePs;
    ImageView imageForgotClose, iimageHelp, gameAccountClose;
    RelativeLayout llForgot, llForgotAccount;

    /**
     * Static, so it is shared by every instance and the value from the most recent newInstance
     * call wins. initView reads it, and a value of 1 opens the dialog straight on the xiaohao
     * list.
     */
    private static int position;
    RelativeLayout dialog_forgot;
    TextView register_error;
    ImageView imageSelect;

    TextView selectAccount, trumpetTitle;
    TextView addAccount;
    RelativeLayout relRetrieveTitle, relAdd, relAddTrumpet, relRetrievePassTitle, relTrumpetTitle;
    TextView forgotRetrieveTitle, et_password, addName, trumbetTitle;
    View retrieveLine, retrievePassLine, trubentLine, trumpetLine;
    ImageView imageRetrieveClose, imagePassClose, imageTrumpetClose;
    WebView mWebView, cire_webview, veriifyWebview;
    ProgressBar mProgressBar;
    RelativeLayout dialogeRtrive;
    EditText accountRetrivePhone, etPsCode, ttextAccountName;
    RelativeLayout relReceiveBg, relReceiveSure, relRetrievePass;
    /**
     * Mobile number returned by the bind-phone check in loginEventBus. It is later parsed for the
     * find_password SMS request and sent with the password update, so both depend on that event
     * having arrived first.
     */
    private String forgotPhoneNumber;
    TextView retrive_phone_code;
    TextView switchAccount;
    RelativeLayout relAddName;
    RelativeLayout relTrumpet;
    ImageView trumbetIcon;
    RelativeLayout relTrumbet, relTrumbetTitle;
    RelativeLayout dialogTrumbet;
    RelativeLayout relRetrieve, relRetrive;
    TextView phoneError;

    /**
     * Keeps the key in the static position field rather than in the arguments Bundle, which stays
     * empty. Calling this again before an earlier dialog builds its view changes what that earlier
     * dialog shows.
     */
    public static LoginDialog newInstance(int key) {
        position = key;
        Bundle args = new Bundle();
        LoginDialog fragment = new LoginDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Looks up the layout and every view by resource name through getIdentifier against the host
     * package, so the resources are found at runtime by name and not through generated R
     * constants. It then wires clicks, pre-fills saved credentials, styles the window, subscribes
     * to EventBus and finally runs initView. initView must come last because it depends on these
     * fields being bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getResources().getIdentifier("fragment_login",
                "layout", getActivity().getPackageName()), container, false);
        phoneLine = view.findViewById(getResources().getIdentifier("phone_line",
                "id", getActivity().getPackageName()));
        relPhoneLogin = view.findViewById(getResources().getIdentifier("rel_phone_login",
                "id", getActivity().getPackageName()));
        accountLine = view.findViewById(getResources().getIdentifier("account_line",
                "id", getActivity().getPackageName()));
        relAccount = view.findViewById(getResources().getIdentifier("rel_account",
                "id", getActivity().getPackageName()));
        quickLine = view.findViewById(getResources().getIdentifier("quick_line",
                "id", getActivity().getPackageName()));
        phoneLogin = view.findViewById(getResources().getIdentifier("phone_login",
                "id", getActivity().getPackageName()));
        accountLogin = view.findViewById(getResources().getIdentifier("account_login",
                "id", getActivity().getPackageName()));
        quickLogin = view.findViewById(getResources().getIdentifier("quick_login",
                "id", getActivity().getPackageName()));
        relQuickLogin = view.findViewById(getResources().getIdentifier("rel_quick_login",
                "id", getActivity().getPackageName()));
        relIne = view.findViewById(getResources().getIdentifier("rel_ine",
                "id", getActivity().getPackageName()));
        llDialogTitle = view.findViewById(getResources().getIdentifier("ll_dialog_title",
                "id", getActivity().getPackageName()));
        etPhoneCode = view.findViewById(getResources().getIdentifier("et_phone_code",
                "id", getActivity().getPackageName()));
        phoneCode = view.findViewById(getResources().getIdentifier("phone_code",
                "id", getActivity().getPackageName()));
        relCode = view.findViewById(getResources().getIdentifier("rel_code",
                "id", getActivity().getPackageName()));
        login = view.findViewById(getResources().getIdentifier("login",
                "id", getActivity().getPackageName()));
        relLogin = view.findViewById(getResources().getIdentifier("rel_login",
                "id", getActivity().getPackageName()));
        etPhone = view.findViewById(getResources().getIdentifier("et_phone",
                "id", getActivity().getPackageName()));
        phoneTitle = view.findViewById(getResources().getIdentifier("phone_title",
                "id", getActivity().getPackageName()));
        relPhoneBg = view.findViewById(getResources().getIdentifier("rel_phone_bg",
                "id", getActivity().getPackageName()));
        forgotIne = view.findViewById(getResources().getIdentifier("forgot_ine",
                "id", getActivity().getPackageName()));
        etPass = view.findViewById(getResources().getIdentifier("et_pass",
                "id", getActivity().getPackageName()));
        forgotCode = view.findViewById(getResources().getIdentifier("forgot_code",
                "id", getActivity().getPackageName()));
        relAccountPass = view.findViewById(getResources().getIdentifier("rel_account_pass",
                "id", getActivity().getPackageName()));
        accountlogin = view.findViewById(getResources().getIdentifier("accountlogin",
                "id", getActivity().getPackageName()));
        relAccountLogin = view.findViewById(getResources().getIdentifier("rel_account_login",
                "id", getActivity().getPackageName()));
        quickPass = view.findViewById(getResources().getIdentifier("quick_pass",
                "id", getActivity().getPackageName()));
        relAccountBg = view.findViewById(getResources().getIdentifier("rel_account_bg",
                "id", getActivity().getPackageName()));
        accountTitle = view.findViewById(getResources().getIdentifier("account_title",
                "id", getActivity().getPackageName()));
        etAccount = view.findViewById(getResources().getIdentifier("et_account",
                "id", getActivity().getPackageName()));
        etQuickPass = view.findViewById(getResources().getIdentifier("et_quick_pass",
                "id", getActivity().getPackageName()));
        relPass = view.findViewById(getResources().getIdentifier("rel_pass",
                "id", getActivity().getPackageName()));
        quickReigst = view.findViewById(getResources().getIdentifier("quick_reigst",
                "id", getActivity().getPackageName()));
        relQuickReigst = view.findViewById(getResources().getIdentifier("rel_quick_reigst",
                "id", getActivity().getPackageName()));
        tvYhxy = view.findViewById(getResources().getIdentifier("tv_yhxy",
                "id", getActivity().getPackageName()));
        quickAccount = view.findViewById(getResources().getIdentifier("quick_account",
                "id", getActivity().getPackageName()));
        quickAccountName = view.findViewById(getResources().getIdentifier("quick_account_name",
                "id", getActivity().getPackageName()));
        relQuickAccount = view.findViewById(getResources().getIdentifier("rel_quick_account",
                "id", getActivity().getPackageName()));
        quickTitle = view.findViewById(getResources().getIdentifier("quick_title",
                "id", getActivity().getPackageName()));
        relQuickBg = view.findViewById(getResources().getIdentifier("rel_quick_bg",
                "id", getActivity().getPackageName()));
        imageForgotClose = view.findViewById(getResources().getIdentifier("image_forgot_close",
                "id", getActivity().getPackageName()));
        forgotSelectTitle = view.findViewById(getResources().getIdentifier("forgot_select_title",
                "id", getActivity().getPackageName()));
        relForgotTitle = view.findViewById(getResources().getIdentifier("rel_forgot_title",
                "id", getActivity().getPackageName()));
        forgotLine = view.findViewById(getResources().getIdentifier("forgot_line",
                "id", getActivity().getPackageName()));
        textForgotPs = view.findViewById(getResources().getIdentifier("text_forgot_ps",
                "id", getActivity().getPackageName()));
        llForgot = view.findViewById(getResources().getIdentifier("ll_forgot",
                "id", getActivity().getPackageName()));
        textForgotAccount = view.findViewById(getResources().getIdentifier("text_forgot_account",
                "id", getActivity().getPackageName()));
        llForgotAccount = view.findViewById(getResources().getIdentifier("ll_forgot_account",
                "id", getActivity().getPackageName()));
        textForgotAccountPs = view.findViewById(getResources().getIdentifier("text_forgot_account_ps",
                "id", getActivity().getPackageName()));
        getResources().getIdentifier("dialog_forgot01", "id", getActivity().getPackageName());
        relForgot = view.findViewById(getResources().getIdentifier("rel_forgot",
                "id", getActivity().getPackageName()));
        llForgotPs = view.findViewById(getResources().getIdentifier("ll_forgot_ps",
                "id", getActivity().getPackageName()));
        imageRetrieveClose = view.findViewById(getResources().getIdentifier("image_retrieve_close",
                "id", getActivity().getPackageName()));
        forgotRetrieveTitle = view.findViewById(getResources().getIdentifier("forgot_retrieve_title",
                "id", getActivity().getPackageName()));
        relRetrieveTitle = view.findViewById(getResources().getIdentifier("rel_retrieve_title",
                "id", getActivity().getPackageName()));
        retrieveLine = view.findViewById(getResources().getIdentifier("retrieve_line",
                "id", getActivity().getPackageName()));
        accountRetrivePhone = view.findViewById(getResources().getIdentifier("account_retrive_phone",
                "id", getActivity().getPackageName()));
        relRetrieve = view.findViewById(getResources().getIdentifier("rel_retrieve",
                "id", getActivity().getPackageName()));
        imagePassClose = view.findViewById(getResources().getIdentifier("image_pass_close",
                "id", getActivity().getPackageName()));
        relRetrievePassTitle = view.findViewById(getResources().getIdentifier("rel_retrieve_pass_title",
                "id", getActivity().getPackageName()));
        retrievePassLine = view.findViewById(getResources().getIdentifier("retrieve_pass_line",
                "id", getActivity().getPackageName()));
        etPsCode = view.findViewById(getResources().getIdentifier("et_ps_code",
                "id", getActivity().getPackageName()));
        relReceiveBg = view.findViewById(getResources().getIdentifier("rel_receive_bg",
                "id", getActivity().getPackageName()));
        relReceiveSure = view.findViewById(getResources().getIdentifier("rel_receive_sure",
                "id", getActivity().getPackageName()));
        relRetrievePass = view.findViewById(getResources().getIdentifier("rel_retrieve_pass",
                "id", getActivity().getPackageName()));
        retrivePs = view.findViewById(getResources().getIdentifier("retrive_ps",
                "id", getActivity().getPackageName()));
        relIntr = view.findViewById(getResources().getIdentifier("rel_intr",
                "id", getActivity().getPackageName()));
        iimageHelp = view.findViewById(getResources().getIdentifier("iimage_help",
                "id", getActivity().getPackageName()));
        selectAccount = view.findViewById(getResources().getIdentifier("select_account",
                "id", getActivity().getPackageName()));
        addAccount = view.findViewById(getResources().getIdentifier("add_account",
                "id", getActivity().getPackageName()));
        relAdd = view.findViewById(getResources().getIdentifier("rel_add",
                "id", getActivity().getPackageName()));
        imageSelect = view.findViewById(getResources().getIdentifier("image_select",
                "id", getActivity().getPackageName()));
        tvMoren = view.findViewById(getResources().getIdentifier("tv_moren",
                "id", getActivity().getPackageName()));
        trumbetIcon = view.findViewById(getResources().getIdentifier("trumbet_icon",
                "id", getActivity().getPackageName()));
        trumbetTitle = view.findViewById(getResources().getIdentifier("trumbet_title",
                "id", getActivity().getPackageName()));
        switchAccount = view.findViewById(getResources().getIdentifier("switch_account",
                "id", getActivity().getPackageName()));
        relTrumbetTitle = view.findViewById(getResources().getIdentifier("rel_trumbet_title",
                "id", getActivity().getPackageName()));
        trubentLine = view.findViewById(getResources().getIdentifier("trubent_line",
                "id", getActivity().getPackageName()));
        gameAccountClose = view.findViewById(getResources().getIdentifier("game_account_close",
                "id", getActivity().getPackageName()));
        relTrumbet = view.findViewById(getResources().getIdentifier("rel_trumbet",
                "id", getActivity().getPackageName()));
        dialogTrumbet = view.findViewById(getResources().getIdentifier("dialog_trumbet",
                "id", getActivity().getPackageName()));
        phoneError = view.findViewById(getResources().getIdentifier("phone_error",
                "id", getActivity().getPackageName()));
        imageTrumpetClose = view.findViewById(getResources().getIdentifier("image_trumpet_close",
                "id", getActivity().getPackageName()));
        trumpetTitle = view.findViewById(getResources().getIdentifier("trumpet_title",
                "id", getActivity().getPackageName()));
        relTrumpetTitle = view.findViewById(getResources().getIdentifier("rel_trumpet_title",
                "id", getActivity().getPackageName()));
        trumpetLine = view.findViewById(getResources().getIdentifier("trumpet_line",
                "id", getActivity().getPackageName()));
        ttextAccountName = view.findViewById(getResources().getIdentifier("ttext_account_name",
                "id", getActivity().getPackageName()));
        addName = view.findViewById(getResources().getIdentifier("add_name",
                "id", getActivity().getPackageName()));
        relAddName = view.findViewById(getResources().getIdentifier("rel_add_name",
                "id", getActivity().getPackageName()));
        relTrumpet = view.findViewById(getResources().getIdentifier("rel_trumpet",
                "id", getActivity().getPackageName()));
        relAddTrumpet = view.findViewById(getResources().getIdentifier("rel_add_trumpet",
                "id", getActivity().getPackageName()));
        register_error = view.findViewById(getResources().getIdentifier("register_error",
                "id", getActivity().getPackageName()));
        et_password = view.findViewById(getResources().getIdentifier("et_password",
                "id", getActivity().getPackageName()));
        retrive_phone_code = view.findViewById(getResources().getIdentifier("retrive_phone_code",
                "id", getActivity().getPackageName()));
        mProgressBar = view.findViewById(getResources().getIdentifier("progress_trumbet",
                "id", getActivity().getPackageName()));
        mWebView = view.findViewById(getResources().getIdentifier("trumbet_webview",
                "id", getActivity().getPackageName()));
        veriifyWebview = view.findViewById(getResources().getIdentifier("verify_webview",
                "id", getActivity().getPackageName()));
        relRetrive = view.findViewById(getResources().getIdentifier("rel_retrive",
                "id", getActivity().getPackageName()));
        dialogeRtrive = view.findViewById(getResources().getIdentifier("dialog_retrive",
                "id", getActivity().getPackageName()));


        // Every listener set here is this fragment, so onClick tells buttons apart only by
        // comparing view ids.
        relAccount.setOnClickListener(this);
        tvYhxy.setOnClickListener(this);
        relPhoneLogin.setOnClickListener(this);
        relQuickLogin.setOnClickListener(this);
        phoneCode.setOnClickListener(this);
        relCode.setOnClickListener(this);
        relAccountPass.setOnClickListener(this);
        relAccountLogin.setOnClickListener(this);
        relQuickReigst.setOnClickListener(this);
        relQuickAccount.setOnClickListener(this);
        imageForgotClose.setOnClickListener(this);
        llForgotAccount.setOnClickListener(this);
        llForgotPs.setOnClickListener(this);
        imagePassClose.setOnClickListener(this);
        etPsCode.setOnClickListener(this);
        relReceiveSure.setOnClickListener(this);
        relRetrievePass.setOnClickListener(this);
        imageTrumpetClose.setOnClickListener(this);
        relAddName.setOnClickListener(this);
        relForgot.setOnClickListener(this);
        forgotCode.setOnClickListener(this);
        switchAccount.setOnClickListener(this);
        retrive_phone_code.setOnClickListener(this);
        relRetrive.setOnClickListener(this);
        llForgot.setOnClickListener(this);
        imageRetrieveClose.setOnClickListener(this);
        iimageHelp.setOnClickListener(this);
        addAccount.setOnClickListener(this);
        relAdd.setOnClickListener(this);
        gameAccountClose.setOnClickListener(this);
        relLogin.setOnClickListener(this);

        // The keyboard's "next" action on the phone field requests a code exactly as the code
        // button does. Returning false leaves the event unconsumed, so the editor's default
        // handling still runs.
        etPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    getPhoneCode();

                }
                return false;

            }

        });

        // Fills the account panel from saved preferences before any tab is chosen. The account tab
        // and the password-update handler re-read the same values.
        etAccount.setText(PreferenceManager.getInstance().getUserName());
        etPass.setText(PreferenceManager.getInstance().getAccountPass());
        // Centers the dialog window by changing the gravity of its current layout attributes and
        // writing them back.
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        //设置提示框背景
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent decor background means only the layout's own drawn panels are visible,
        // with no default dialog frame around them.
        getDialog().getWindow().getDecorView().setBackground(new ColorDrawable(Color.TRANSPARENT));
        // EventBus throws if the same subscriber is registered twice, so the check keeps a second
        // onCreateView from failing; onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Defaults the login type to 0 (phone); initView and the tab clicks overwrite it, using 1
        // for account, 2 for quick registration and 4 for the xiaohao list.
        Constants.LOGINTYPE = 0;
        // Not cancelable, so back and outside taps do not close the dialog; only the dismiss calls
        // in this class close it.
        this.setCancelable(false);
        initView();
        return view;
    }

    /**
     * Shows each tab whose server flag is enabled, then picks the first panel from the exact
     * combination of the account, mobile and app flags. Example: account=1, mobile=0, app=0 gives
     * mode 2, the account panel, hidden underlines and LOGINTYPE 1. Combinations that match no
     * branch, such as all three flags 1 or all 0, only set mode 0 and leave panel visibility as
     * the layout defines it.
     */
    private void initView() {
        //登陆类型

        if (PreferenceManager.getInstance().getAccount_login() == 1) {    //账号登陆
            relAccount.setVisibility(View.VISIBLE);
        } else {
            relAccount.setVisibility(View.GONE);
        }
        if (PreferenceManager.getInstance().getMobile_login() == 1) {       //手机登陆
            relPhoneLogin.setVisibility(View.VISIBLE);
        } else {
            relPhoneLogin.setVisibility(View.GONE);
        }
        // Unlike the other two flags, this one is compared with 0, so any nonzero value shows the
        // quick-registration tab.
        if (PreferenceManager.getInstance().getApp_login() == 0) {    //快速注册
            relQuickLogin.setVisibility(View.GONE);
        } else {
            relQuickLogin.setVisibility(View.VISIBLE);
        }
        // Account-only case: mode 2 keeps the underline guards below from firing, and the saved
        // username and password are loaded into the form.
        if (PreferenceManager.getInstance().getAccount_login() == 1 && PreferenceManager.getInstance().getMobile_login() == 0
                && PreferenceManager.getInstance().getApp_login() == 0) {   //账号登陆
            isShowLoginType = 2;
            phoneLogin.setTextSize(14);
            quickLogin.setTextSize(14);
            accountLogin.setTextSize(16);
            phoneLine.setVisibility(View.INVISIBLE);
            quickLine.setVisibility(View.INVISIBLE);
            accountLine.setVisibility(View.INVISIBLE);
            relPhoneBg.setVisibility(View.GONE);
            relAccountBg.setVisibility(View.VISIBLE);
            relQuickBg.setVisibility(View.GONE);
            etAccount.setText(PreferenceManager.getInstance().getUserName());
            etPass.setText(PreferenceManager.getInstance().getAccountPass());
            Constants.LOGINTYPE = 1;
        } else if (PreferenceManager.getInstance().getAccount_login() == 0 && PreferenceManager.getInstance().getMobile_login() == 1
                && PreferenceManager.getInstance().getApp_login() == 0) {      //手机登陆
            // Phone-only case: mode is set to 1 before the guarded block, so the `isShowLoginType
            // == 0` test at the end is false and the underlines remain hidden.
            isShowLoginType = 1;
            phoneLogin.setTextSize(16);
            quickLogin.setTextSize(14);
            accountLogin.setTextSize(14);
            phoneLine.setVisibility(View.INVISIBLE);
            quickLine.setVisibility(View.INVISIBLE);
            accountLine.setVisibility(View.INVISIBLE);
            relPhoneBg.setVisibility(View.VISIBLE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.GONE);
            etPhoneCode.setText("");
            Constants.LOGINTYPE = 0;
            phoneLogin.setTextSize(16);
            quickLogin.setTextSize(14);
            accountLogin.setTextSize(14);
            if (isShowLoginType == 0) {
                phoneLine.setVisibility(View.VISIBLE);
                quickLine.setVisibility(View.INVISIBLE);
                accountLine.setVisibility(View.INVISIBLE);
            }
            relPhoneBg.setVisibility(View.VISIBLE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.GONE);
            etPhoneCode.setText("");
        } else if (PreferenceManager.getInstance().getAccount_login() == 0 && PreferenceManager.getInstance().getMobile_login() == 0
                && PreferenceManager.getInstance().getApp_login() == 1) {      //快速注册
            // Quick-registration-only case: mode 3 and LOGINTYPE 2, with only the registration
            // panel visible.
            isShowLoginType = 3;
            phoneLogin.setTextSize(14);
            quickLogin.setTextSize(16);
            accountLogin.setTextSize(14);
            phoneLine.setVisibility(View.INVISIBLE);
            quickLine.setVisibility(View.INVISIBLE);
            accountLine.setVisibility(View.INVISIBLE);
            relPhoneBg.setVisibility(View.GONE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.VISIBLE);
            Constants.LOGINTYPE = 2;
        } else if (PreferenceManager.getInstance().getAccount_login() == 1 && PreferenceManager.getInstance().getMobile_login() == 1
                && PreferenceManager.getInstance().getApp_login() == 0) {      //账号登陆 手机登陆
            // Account and phone both enabled: mode 0, so tabs get underlines, and the phone panel
            // is shown first with an empty code field.
            isShowLoginType = 0;
            phoneLogin.setTextSize(16);
            quickLogin.setTextSize(14);
            accountLogin.setTextSize(14);
            phoneLine.setVisibility(View.VISIBLE);
            quickLine.setVisibility(View.INVISIBLE);
            accountLine.setVisibility(View.INVISIBLE);
            relPhoneBg.setVisibility(View.VISIBLE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.GONE);
            etPhoneCode.setText("");
            phoneLogin.setTextSize(16);
            quickLogin.setTextSize(14);
            accountLogin.setTextSize(14);
            if (isShowLoginType == 0) {
                phoneLine.setVisibility(View.VISIBLE);
                quickLine.setVisibility(View.INVISIBLE);
                accountLine.setVisibility(View.INVISIBLE);
            }
            relPhoneBg.setVisibility(View.VISIBLE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.GONE);
            etPhoneCode.setText("");
        } else if (PreferenceManager.getInstance().getAccount_login() == 1 && PreferenceManager.getInstance().getMobile_login() == 0
                && PreferenceManager.getInstance().getApp_login() == 1) {      //账号登陆 快速注册
            // Account and quick registration enabled: the account tab is preselected with its
            // underline visible.
            isShowLoginType = 0;
            phoneLogin.setTextSize(14);
            quickLogin.setTextSize(14);
            accountLogin.setTextSize(16);
            phoneLine.setVisibility(View.INVISIBLE);
            quickLine.setVisibility(View.INVISIBLE);
            accountLine.setVisibility(View.VISIBLE);
            relPhoneBg.setVisibility(View.GONE);
            relAccountBg.setVisibility(View.VISIBLE);
            relQuickBg.setVisibility(View.GONE);
        } else if (PreferenceManager.getInstance().getAccount_login() == 0 && PreferenceManager.getInstance().getMobile_login() == 1
                && PreferenceManager.getInstance().getApp_login() == 1) {      //手机登陆 快速注册
            // Phone and quick registration enabled: the phone panel is preselected with its
            // underline visible.
            isShowLoginType = 0;
            phoneLogin.setTextSize(16);
            quickLogin.setTextSize(14);
            accountLogin.setTextSize(14);
            phoneLine.setVisibility(View.VISIBLE);
            quickLine.setVisibility(View.INVISIBLE);
            accountLine.setVisibility(View.INVISIBLE);
            relPhoneBg.setVisibility(View.VISIBLE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.GONE);
            etPhoneCode.setText("");
            phoneLogin.setTextSize(16);
            quickLogin.setTextSize(14);
            accountLogin.setTextSize(14);
            if (isShowLoginType == 0) {
                phoneLine.setVisibility(View.VISIBLE);
                quickLine.setVisibility(View.INVISIBLE);
                accountLine.setVisibility(View.INVISIBLE);
            }
            relPhoneBg.setVisibility(View.VISIBLE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.GONE);
            etPhoneCode.setText("");
        } else {
            isShowLoginType = 0;
        }
        // Pre-fills the registration username with the stored random name; randNameBus refreshes
        // it when a RandomNameEvent arrives.
        quickAccountName.setText(PreferenceManager.getInstance().getUser_RandName());
        // Sixty-second countdown with one-second ticks, created once per view and shared by the
        // login-code and retrieve-code buttons. onDestroyView cancels it.
        mTimeCount = new TimeCount(60000, 1000);
        // Key 1 skips the login panels and the title bar, opening the xiaohao web page directly;
        // initXiaoHao also sets LOGINTYPE to 4.
        if (position == 1) {
            relPhoneBg.setVisibility(View.GONE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.GONE);
            llDialogTitle.setVisibility(View.GONE);
            dialogTrumbet.setVisibility(View.VISIBLE);
            initXiaoHao();

        }
    }

    /**
     * Unregisters from EventBus and cancels the countdown so neither event handlers nor timer
     * ticks touch views after they are destroyed. mTimeCount is non-null here because initView
     * always creates it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        mTimeCount.cancel();
    }


    //登录回调
    public void setActionCallBlack(ActionCallBlack callBlack) {
        // Stores the host callback that openKefu, mobilesucesss and the enter-game link use; each
        // of those checks for null first, so without it their host actions are skipped.
        this.callBlack = callBlack;
    }

    ActionCallBlack callBlack;

    private boolean isLoadingDialog = false;

    /**
     * Lets the host close the dialog while also resetting the loading flag.
     */
    public void setDismiss() {
        isLoadingDialog = false;
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tvYhxy.getId()) { //用户协议
            PageJumpUtil.jumpWebActivity(getActivity());
        } else if (v.getId() == relPhoneLogin.getId()) {          //手机登陆
            phoneLogin.setTextSize(16);
            quickLogin.setTextSize(14);
            accountLogin.setTextSize(14);
            // Underlines are only managed when several tabs are visible; in single-tab modes they
            // stay hidden.
            if (isShowLoginType == 0) {
                phoneLine.setVisibility(View.VISIBLE);
                quickLine.setVisibility(View.INVISIBLE);
                accountLine.setVisibility(View.INVISIBLE);
            }
            relPhoneBg.setVisibility(View.VISIBLE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.GONE);
            etPhoneCode.setText("");
            Constants.LOGINTYPE = 0;
        } else if (v.getId() == relAccount.getId()) {    //账号登陆
            phoneLogin.setTextSize(14);
            quickLogin.setTextSize(14);
            accountLogin.setTextSize(16);
            if (isShowLoginType == 0) {
                phoneLine.setVisibility(View.INVISIBLE);
                quickLine.setVisibility(View.INVISIBLE);
                accountLine.setVisibility(View.VISIBLE);
            }
            relPhoneBg.setVisibility(View.GONE);
            relAccountBg.setVisibility(View.VISIBLE);
            relQuickBg.setVisibility(View.GONE);
            // Re-reads the saved username and password on each switch to the account tab,
            // replacing anything typed there earlier.
            etAccount.setText(PreferenceManager.getInstance().getUserName());
            etPass.setText(PreferenceManager.getInstance().getAccountPass());
            Constants.LOGINTYPE = 1;
        } else if (v.getId() == relQuickLogin.getId()) {        //快速注册
            phoneLogin.setTextSize(14);
            quickLogin.setTextSize(16);
            accountLogin.setTextSize(14);
            if (isShowLoginType == 0) {
                phoneLine.setVisibility(View.INVISIBLE);
                quickLine.setVisibility(View.VISIBLE);
                accountLine.setVisibility(View.INVISIBLE);
            }
            relPhoneBg.setVisibility(View.GONE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.VISIBLE);
            Constants.LOGINTYPE = 2;
        } else if (v.getId() == phoneCode.getId()) {     //获取验证
            getPhoneCode();

        } else if (v.getId() == retrive_phone_code.getId()) {    //密码重置获取验证码
            // Requests proceed only when DevicesUtil.isNetworkUnavailable returns true; a false
            // result shows the network-failure toast instead. The same test guards every request
            // in this class.
            if (!DevicesUtil.isNetworkUnavailable(getActivity())) {
                ToastCommom.ToastShow(getActivity(), "网络请求失败", 2000, 0);
            } else {
                phoneError.setVisibility(View.INVISIBLE);
                LoginBean loginBeanPhone = new LoginBean();
                // Uses the number delivered by the earlier BindPhoneEvent, so this button only
                // makes sense after the retrieve-account step succeeded.
                loginBeanPhone.setMobile(Long.parseLong(forgotPhoneNumber));
                loginBeanPhone.setType("find_password");
                UserInfoManager.getInstance().getSmsCode(loginBeanPhone);
                UserInfoManager.getInstance().setActionCallBlack(LoginDialog.this);
                // True routes the countdown to the retrieve-code button rather than the login-code
                // button.
                isPhoneCode = true;
                mTimeCount.start();
            }


        } else if (v.getId() == forgotCode.getId()) {
            relPhoneBg.setVisibility(View.GONE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.GONE);
            llDialogTitle.setVisibility(View.GONE);
            relForgot.setVisibility(View.VISIBLE);
        } else if (v.getId() == imageForgotClose.getId()) {        //关闭密码找回的窗口
            phoneLogin.setTextSize(14);
            quickLogin.setTextSize(14);
            accountLogin.setTextSize(16);
            if (isShowLoginType == 0) {
                phoneLine.setVisibility(View.INVISIBLE);
                quickLine.setVisibility(View.INVISIBLE);
                accountLine.setVisibility(View.VISIBLE);
            }
            relPhoneBg.setVisibility(View.GONE);
            relAccountBg.setVisibility(View.VISIBLE);
            relQuickBg.setVisibility(View.GONE);
            llDialogTitle.setVisibility(View.VISIBLE);
            relForgot.setVisibility(View.GONE);
        } else if (v.getId() == relAccountLogin.getId()) {        //账号登陆
            // Both fields are trimmed before the empty check, so whitespace-only input counts as
            // empty and gets the empty-data toast.
            if (TextUtils.isEmpty(etAccount.getText().toString().trim()) || TextUtils.isEmpty(etPass.getText().toString().trim())) {
                ToastCommom.ToastShow(getActivity(), "为空数据", 2000, 0);
            } else {
                if (!DevicesUtil.isNetworkUnavailable(getActivity())) {
                    ToastCommom.ToastShow(getActivity(), "网络请求失败", 2000, 0);
                } else {
                    LoginAccountBean loginAccountBean = new LoginAccountBean();
                    loginAccountBean.setUsername(etAccount.getText().toString().trim());
                    loginAccountBean.setPassword(etPass.getText().toString().trim());
                    // Type 1 and the activity are passed with the credentials; the outcome returns
                    // through the UserInfoManager callback registered on the next line.
                    UserInfoManager.getInstance().getAccountLogin(loginAccountBean, 1, getActivity());
                    UserInfoManager.getInstance().setActionCallBlack(LoginDialog.this);

                }
            }

        } else if (v.getId() == relLogin.getId()) {              //手机登陆,先验证手机号码
            // Checks the phone field first, then the code field, so an empty phone number is
            // reported even when the code is also empty.
            if (etPhone.getText().toString().trim().length() == 0) {
                ToastCommom.ToastShow(getActivity(), "手机号不能为空", 2000, 0);
            } else if (etPhoneCode.getText().toString().trim().length() == 0) {
                ToastCommom.ToastShow(getActivity(), "验证码不能为空", 2000, 0);
            } else if (TextUtils.isEmpty(etPhone.getText().toString().trim()) || TextUtils.isEmpty(etPhoneCode.getText().toString().trim())) {
            } else {
                if (!DevicesUtil.isNetworkUnavailable(getActivity())) {
                    ToastCommom.ToastShow(getActivity(), "网络请求失败", 2000, 0);
                } else {
                    LoginMobileBean loginMobileBean = new LoginMobileBean();
                    loginMobileBean.setUsername(etPhone.getText().toString().trim());
                    loginMobileBean.setCode(etPhoneCode.getText().toString().trim());
                    UserInfoManager.getInstance().loginMobile(loginMobileBean);
                    UserInfoManager.getInstance().setActionCallBlack(this);
                }
            }
        } else if (v.getId() == relQuickReigst.getId()) {        //快速注册
            // Only the trimmed length is checked here, accepting 6 to 16 characters. Example:
            // "abc12" (5) and a 17-character name are rejected, while "player01" (8) passes.
            if (quickAccountName.getText().toString().trim().length() < 6 || quickAccountName.getText().toString().trim().length() > 16) {
                ToastCommom.ToastShow(getActivity(), "用户名必须是6-16并且不包含符号", 2000, 0);
            } else if (etQuickPass.getText().toString().trim().length() == 0) {
                ToastCommom.ToastShow(getActivity(), "密码不能为空", 2000, 0);
            } else if (!DevicesUtil.isNetworkUnavailable(getActivity())) {
                ToastCommom.ToastShow(getActivity(), "网络请求失败", 2000, 0);
            } else {
                // Hides any earlier registration error before sending the new request.
                register_error.setVisibility(View.INVISIBLE);
                LoginAccountBean loginAccountBean = new LoginAccountBean();
                loginAccountBean.setUsername(quickAccountName.getText().toString().trim());
                loginAccountBean.setPassword(etQuickPass.getText().toString().trim());
                UserInfoManager.getInstance().getRegister(loginAccountBean);
                UserInfoManager.getInstance().setActionCallBlack(LoginDialog.this);
            }
        } else if (v.getId() == relQuickAccount.getId()) {  //返回
            phoneLogin.setTextSize(16);
            quickLogin.setTextSize(14);
            accountLogin.setTextSize(14);
            if (isShowLoginType == 0) {
                phoneLine.setVisibility(View.VISIBLE);
                quickLine.setVisibility(View.INVISIBLE);
                accountLine.setVisibility(View.INVISIBLE);
            }
            relPhoneBg.setVisibility(View.VISIBLE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.GONE);
            llDialogTitle.setVisibility(View.VISIBLE);
            relForgot.setVisibility(View.GONE);
        } else if (v.getId() == switchAccount.getId()) {
            phoneLogin.setTextSize(16);
            quickLogin.setTextSize(14);
            accountLogin.setTextSize(14);
            if (isShowLoginType == 0) {
                phoneLine.setVisibility(View.VISIBLE);
                quickLine.setVisibility(View.INVISIBLE);
                accountLine.setVisibility(View.INVISIBLE);
            }
            relPhoneBg.setVisibility(View.VISIBLE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.GONE);
            llDialogTitle.setVisibility(View.VISIBLE);
            etPhoneCode.setText("");
            dialogTrumbet.setVisibility(View.GONE);
        } else if (v.getId() == llForgotAccount.getId()) {
            openKefu();
        } else if (v.getId() == llForgotPs.getId()) {
            openKefu();
        } else if (v.getId() == llForgot.getId()) {      //关闭找回密码原来的窗口信息
            relPhoneBg.setVisibility(View.GONE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.GONE);
            llDialogTitle.setVisibility(View.GONE);
            relForgot.setVisibility(View.GONE);
            dialogeRtrive.setVisibility(View.VISIBLE);
            accountRetrivePhone.setText("");
        } else if (v.getId() == relRetrive.getId()) {    //提交找回密码的账号信息
            if (!DevicesUtil.isNetworkUnavailable(getActivity())) {
                ToastCommom.ToastShow(getActivity(), "网络请求失败", 2000, 0);
            } else {
                GameUserBean gameUser = new GameUserBean();
                gameUser.setUsername(accountRetrivePhone.getText().toString().trim());
                UserInfoManager.getInstance().isBindPhone(gameUser);
            }

        } else if (v.getId() == imagePassClose.getId()) {    //关闭正式找回密码
            relPhoneBg.setVisibility(View.GONE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.GONE);
            llDialogTitle.setVisibility(View.GONE);
            relForgot.setVisibility(View.GONE);

            dialogeRtrive.setVisibility(View.VISIBLE);
            retrivePs.setVisibility(View.GONE);
        } else if (v.getId() == imageRetrieveClose.getId()) {  //关闭找回密码
            relPhoneBg.setVisibility(View.GONE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.GONE);
            llDialogTitle.setVisibility(View.GONE);
            relForgot.setVisibility(View.VISIBLE);
            dialogeRtrive.setVisibility(View.GONE);
        } else if (v.getId() == relReceiveSure.getId()) {    //提交最终密码
            // Submits the SMS code, the new password and the bound mobile without local
            // validation. Success arrives as an UpdatePasswordEvent handled by onUpdateSucess.
            if (!DevicesUtil.isNetworkUnavailable(getActivity())) {
                ToastCommom.ToastShow(getActivity(), "网络请求失败", 2000, 0);
            } else {
                UpdatePasswordBean updatePasswordBean = new UpdatePasswordBean();
                updatePasswordBean.setCode(etPsCode.getText().toString().trim());
                updatePasswordBean.setPassword(et_password.getText().toString().trim());
                updatePasswordBean.setMobile(forgotPhoneNumber);
                UserInfoManager.getInstance().updatePassword(updatePasswordBean);
            }

        } else if (v.getId() == iimageHelp.getId()) {     //帮助介绍信息
            relIntr.setVisibility(View.VISIBLE);
            gameAccountClose.setVisibility(View.VISIBLE);
        } else if (v.getId() == addAccount.getId()) {  //返回喇叭，添加小号
            relPhoneBg.setVisibility(View.GONE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.GONE);
            llDialogTitle.setVisibility(View.GONE);
            dialogTrumbet.setVisibility(View.GONE);
            relAddTrumpet.setVisibility(View.VISIBLE);
        } else if (v.getId() == gameAccountClose.getId()) {    //关闭帮助信息
            relIntr.setVisibility(View.GONE);
            gameAccountClose.setVisibility(View.GONE);
        } else if (v.getId() == imageTrumpetClose.getId()) {    //返回小号列表
            relPhoneBg.setVisibility(View.GONE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.GONE);
            llDialogTitle.setVisibility(View.GONE);
            dialogTrumbet.setVisibility(View.VISIBLE);
            relAddTrumpet.setVisibility(View.GONE);
        } else if (v.getId() == relAddName.getId()) {    //添加小号
            // Requires at least 6 trimmed characters for a new xiaohao name; no upper bound or
            // character check is applied here.
            if (ttextAccountName.getText().toString().trim().length() < 6) {
                ToastCommom.ToastShow(getActivity(), "格式不正确", 2000, 0);
            } else {
                AddXhBean addXhBean = new AddXhBean();
                addXhBean.setXh_name(ttextAccountName.getText().toString().trim());
                UserInfoManager.getInstance().addXiaoHao(addXhBean);
                UserInfoManager.getInstance().setActionCallBlack(LoginDialog.this);
            }

        }
    }

    /**
     * Customer-service type 0 is passed to the host; with no host callback set, the tap does
     * nothing.
     */
    private void openKefu() {
        if (callBlack != null) {
            callBlack.openkefu(getActivity(), 0);
        }
    }

    /**
     * Checks the number format with PhoneUtils.isMobile before parsing it as a long, then requests
     * a "login"-type SMS code. isPhoneCode=false makes the countdown drive the login-code button.
     * The "sent" toast appears as soon as the request is issued, not when the server confirms it.
     */
    private void getPhoneCode() {
        if (!PhoneUtils.isMobile(etPhone.getText().toString().trim())) {
            ToastCommom.ToastShow(getActivity(), "手机号格式不正确", 2000, 0);
        } else {
            if (!DevicesUtil.isNetworkUnavailable(getActivity())) {
                ToastCommom.ToastShow(getActivity(), "网络请求失败", 2000, 0);

            } else {
                phoneError.setVisibility(View.INVISIBLE);
                LoginBean loginBeanPhone = new LoginBean();
                loginBeanPhone.setMobile(Long.parseLong(etPhone.getText().toString().trim()));
                loginBeanPhone.setType("login");
                UserInfoManager.getInstance().getSmsCode(loginBeanPhone);
                UserInfoManager.getInstance().setActionCallBlack(LoginDialog.this);
                isPhoneCode = false;
                mTimeCount.start();
                ToastCommom.ToastShow(getActivity(), "验证码已发送", 2000, 0);
            }

        }
    }

    /**
     * @param loginXhBean 判断登陆是否是直接进入还是，是否需要选择小号
     */
    @Override
    public void mobilesucesss(LoginXhBean loginXhBean) {
        if (loginXhBean == null || loginXhBean.getXh_username() == null || !loginXhBean.getIs_default().equals("1")) {
            relPhoneBg.setVisibility(View.GONE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.GONE);
            llDialogTitle.setVisibility(View.GONE);
            dialogTrumbet.setVisibility(View.VISIBLE);
            initXiaoHao();
        } else {
            if (callBlack != null) {
                callBlack.loginLoading(getActivity(), 1);
                UserInfoManager.getInstance().getXhLogin(loginXhBean, getActivity());
                dismiss();
            }

        }
    }

    @Override
    public void xhLoginSucess(LoginXhBean loginXhBean) {

    }

    /**
     * Reused query buffer; initXiaoHao empties it first so repeated calls do not append a second
     * set of parameters.
     */
    StringBuffer urlBuffer = new StringBuffer();

    /**
     * Builds the query for the xiaohao page from stored preferences and loads it in the embedded
     * WebView. Values are appended as plain text without URL encoding. Example: with no device id
     * the query is "agent=..&appId=..&gameId=..&token=..&username=..&sdkVersion=..", leaving out
     * the imei pair.
     */
    private void initXiaoHao() {

        urlBuffer.delete(0, urlBuffer.length());
        Constants.LOGINTYPE = 4;
        urlBuffer.append("agent=" + PreferenceManager.getInstance().getGameChannel());
        String device = PreferenceManager.getInstance().getSdkDeviceId();
        if (!TextUtils.isEmpty(device)) {
            urlBuffer.append("&imei=" + device);
        }
        urlBuffer.append("&appId=" + PreferenceManager.getInstance().getGameAppid());
        urlBuffer.append("&gameId=" + PreferenceManager.getInstance().getGameId());
        urlBuffer.append("&token=" + PreferenceManager.getInstance().getAccessToken());
        urlBuffer.append("&username=" + PreferenceManager.getInstance().getUserName());
        urlBuffer.append("&sdkVersion=" + Constants.SDK_VERSION);
        // The hosted page needs JavaScript, DOM storage and the database to run, and network
        // images and loads are explicitly left unblocked.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // On API 21 and above, compatibility mode lets the page load some insecure sub-resources
        // rather than blocking all mixed content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上按兼容模式加载混合内容
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The chrome client only forwards progress to the default implementation, so no progress
        // is shown from here.
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebView.loadUrl(Constants.XH_CENTER_URL + "?" + urlBuffer.toString());
        // 地址中含有token，日志只输出基础地址
        LogUtil.e("urlBuffer.toString()==urlBuffer  " + Constants.XH_CENTER_URL);
        // Makes JsToJava's annotated methods callable from the page's JavaScript under the given
        // global name.
        mWebView.addJavascriptInterface(new JsToJava(), "aoyou");
        // Intercepts every navigation and always returns true, so the WebView never follows a link
        // itself; only the branches below react to links.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e("urlBuffer.toString()==urlConection  " + url);
                // The page asks to go back to login: the phone panel is restored, the xiaohao list
                // is hidden and DataUtil.clearData wipes stored login data.
                if (url.contains("sdk://login")) {
                    //返回登陆界面
                    llDialogTitle.setVisibility(View.VISIBLE);
                    phoneLogin.setTextSize(16);
                    quickLogin.setTextSize(14);
                    accountLogin.setTextSize(14);
                    if (isShowLoginType == 0) {
                        phoneLine.setVisibility(View.VISIBLE);
                        quickLine.setVisibility(View.INVISIBLE);
                        accountLine.setVisibility(View.INVISIBLE);
                    }
                    relPhoneBg.setVisibility(View.VISIBLE);
                    etPhoneCode.setText("");
                    relAccountBg.setVisibility(View.GONE);
                    relQuickBg.setVisibility(View.GONE);
                    dialogTrumbet.setVisibility(View.GONE);

                    DataUtil.clearData(getActivity());

                    return true;
                } else if (url.contains("sdk://enter-game")) {
                    Uri uri = Uri.parse(url);
                    String altUsername = uri.getQueryParameter("altUsername");
                    String isDefaultLogin = uri.getQueryParameter("auto");
                    PreferenceManager.getInstance().setXHUserName(altUsername);
                    if (callBlack != null) {
                        callBlack.loginLoading(getActivity(), 0);
                        LoginXhBean loginXhBean = new LoginXhBean();
                        loginXhBean.setXh_username(altUsername);
                        loginXhBean.setIs_default(isDefaultLogin);
                        UserInfoManager.getInstance().getXhLogin(loginXhBean, getActivity());
                    }
                    dismiss();
                    return true;

                } else if (url.contains("box9917://")) {
                    LogUtil.e("urlConection+  " + url);
                    String[] split = url.split("//");
                    String[] packageNames = {"com.aoyou.gamebox", "com.aoyou.btwan", "com.zhangjian.haiwan"};

                    // Notifies the page through its pullupapp JavaScript function before trying
                    // the launch, and again after a successful start.
                    mWebView.loadUrl("javascript:window.pullupapp({app:'box9917'})");
                    // If any installed activity resolves the link, it is opened directly;
                    // otherwise the fixed package list is tried in order.
                    if (checkUrlScheme(url)) {
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            mWebView.loadUrl("javascript:window.pullupapp({app: 'box9917'})");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Launches the first installed package in the list through a fixed
                        // activity class. The break after a successful start stops further
                        // launches, while an exception moves on to the next package.
                        for (int i = 0; i < packageNames.length; i++) {
                            String packageName = packageNames[i];

                            if (checkApKisExist(getActivity(), packageName)) {
                                try {
                                    ComponentName componentName = new ComponentName(packageName,
                                            "com.gznb.game.ui.main.activity.MainActivity");
                                    Intent intent = new Intent();
                                    intent.setComponent(componentName);
                                    if (split.length > 1) {
                                        String fromType = split[1];
                                        if (fromType != null) {
                                            intent.putExtra("from_type", fromType);
                                        } else {
                                            intent.putExtra("from_type", "");
                                        }
                                    } else {
                                        intent.putExtra("from_type", "");
                                    }
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The second setAction replaces the first, so the intent is
                                    // sent with ACTION_VIEW.
                                    intent.setAction(Intent.ACTION_MAIN);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    getActivity().startActivity(intent);
                                    mWebView.loadUrl("javascript:window.pullupapp({app: 'box9917'})");
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    }

                    return true;
                }
                // Any other URL is also swallowed, so the page cannot navigate away.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
    }

    /**
     * Countdown that disables the active code button and shows the remaining seconds, then
     * re-enables it when the time is up.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发

            // isPhoneCode, set by whichever request last started the timer, decides which of the
            // two buttons is restored.
            if (!isPhoneCode) {
                phoneCode.setText("获取验证码");
                phoneCode.setClickable(true);
            } else {
                retrive_phone_code.setText("获取验证码");
                retrive_phone_code.setClickable(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            if (!isPhoneCode) {
                phoneCode.setClickable(false);
                // Integer division truncates: 45,300 ms remaining shows "45s", and the last tick
                // before onFinish usually shows "1s" or "0s".
                phoneCode.setText(millisUntilFinished / 1000 + "s");
            } else {
                retrive_phone_code.setClickable(false);
                retrive_phone_code.setText(millisUntilFinished / 1000 + "s");
            }
        }
    }

    /**
     * Host-side hooks. This class calls loginLoading with type 1 after a direct phone login and
     * type 0 after entering from the xiaohao page, and calls openkefu with type 0.
     */
    public interface ActionCallBlack {
        void loginLoading(Activity activity, int type);

        void openkeVerify(Activity activity, String url);

        void openkefu(Activity activity, int type);
    }

    /**
     * Methods the xiaohao page can call from JavaScript. The WebView runs them on its own
     * background thread rather than the main thread.
     */
    public class JsToJava {
        @JavascriptInterface
        public boolean hasApp(String information) {
            LogUtil.e("gameId==hasApp= "+information);
            if (information != null && !"".equals(information)) {
                try {
                    if (checkUrlScheme(information)) {
                        return true;
                    } else {
                        getActivity().getPackageManager().getApplicationInfo(information, PackageManager.GET_UNINSTALLED_PACKAGES);
                        return true;
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }

            } else {
                return false;
            }
        }

        @JavascriptInterface
        public boolean checkApkExist(String packageName) {
            if (packageName != null && !"".equals(packageName)) {
                try {
                    getActivity().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }

            } else {
                return false;
            }
        }

    }


    /**
     * False: the countdown drives the login-code button. True: it drives the retrieve-password
     * code button.
     */
    private boolean isPhoneCode = false;
    private TimeCount mTimeCount;

    /**
     * Bridge whose only method prints the received JSON string to standard output.
     */
    public class JsBridge {
        @JavascriptInterface
        public void getData(String json) {
            System.out.println("jsBridge+   " + json);
        }
    }

    @Override
    public void mobileFail(String msg) {
        ToastCommom.ToastShow(getActivity(), msg, 2000, 0);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginEventBus(BindPhoneEvent bindPhoneEvent) {
        if (bindPhoneEvent.getIs_bind() == 1) {  //已经绑定
            relPhoneBg.setVisibility(View.GONE);
            relAccountBg.setVisibility(View.GONE);
            relQuickBg.setVisibility(View.GONE);
            llDialogTitle.setVisibility(View.GONE);
            relForgot.setVisibility(View.GONE);
            dialogeRtrive.setVisibility(View.GONE);     //关闭找回密码原来的界面信息
            retrivePs.setVisibility(View.VISIBLE);
            forgotPhoneNumber = bindPhoneEvent.getMobile();
            etPsCode.setText("");
            et_password.setText("");
        } else {
            ToastCommom.ToastShow(getActivity(), "未绑定手机号请联系客服找回", 2000, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameVerify(GameVerifyEvent gameVerifyEvent) {
        initVerify(gameVerifyEvent.getCaptchaUrl(), gameVerifyEvent.getFromType());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateSucess(UpdatePasswordEvent updatePasswordEvent) {
        ToastUpdateCommom.ToastShow(getActivity(), "密码修改成功", 2000, 1);
        phoneLogin.setTextSize(14);
        quickLogin.setTextSize(14);
        accountLogin.setTextSize(16);
        if (isShowLoginType == 0) {
            phoneLine.setVisibility(View.INVISIBLE);
            quickLine.setVisibility(View.INVISIBLE);
            accountLine.setVisibility(View.VISIBLE);
        }
        relPhoneBg.setVisibility(View.GONE);
        relAccountBg.setVisibility(View.VISIBLE);
        relQuickBg.setVisibility(View.GONE);
        llDialogTitle.setVisibility(View.VISIBLE);
        dialogeRtrive.setVisibility(View.GONE);     //关闭找回密码原来的界面信息
        relForgot.setVisibility(View.GONE);
        retrivePs.setVisibility(View.GONE);
        etPsCode.setText("");
        et_password.setText("");
        etPass.setText(PreferenceManager.getInstance().getAccountPass());
    }

    /**
     * Shows the captcha page over the dialog with a transparent background. Every navigation is
     * intercepted: a captcha result URL stores its values and replays the pending request, a close
     * URL hides the page, and some external app schemes are launched.
     */
    private void initVerify(String captchaUrl, int fromType) {
        veriifyWebview.setVisibility(View.VISIBLE);
        WebSettings webSettings = veriifyWebview.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        veriifyWebview.setBackgroundColor(Color.TRANSPARENT);
        LogUtil.e("GameSDK_Log.toString()==urlConection  " + captchaUrl);

        veriifyWebview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上按兼容模式加载混合内容
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        veriifyWebview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        veriifyWebview.loadUrl(captchaUrl);
        veriifyWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e("urlBuffer.toString()==urlConection  " + url);
                if (url.contains("sdk://captcha")) {
                    Constants.isVerifyFalse = true;
                    Uri uri = Uri.parse(url);
                    String captcharandstr = uri.getQueryParameter("randstr");
                    String captchaticket = uri.getQueryParameter("ticket");
                    Constants.captcharandstr = captcharandstr;
                    Constants.captchaticket = captchaticket;
                    LogUtil.e("urlBuffer.toString()==randstr  " + captcharandstr);
                    LogUtil.e("urlBuffer.toString()==ticket  " + captchaticket);
                    veriifyWebview.setVisibility(View.GONE);
                    sendRequestApi(fromType);
                } else if (url.equals("sdk://close")) {
                    veriifyWebview.setVisibility(View.GONE);
                } else if (url.startsWith("weixin://")) {
                    if (checkUrlScheme(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                } else if (url.startsWith("mqqapi://")) {
                    if (checkUrlScheme(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                } else if (url.startsWith("kwai://")) {
                    if (checkUrlScheme(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                } else if (url.startsWith("snssdk1128://")) {
                    if (checkUrlScheme(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                }
                // Returning true for every URL keeps the captcha WebView from navigating on its
                // own.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
    }


    /**
     * Replays the request blocked by the captcha: 0 login SMS code, 1 phone login, 2 account
     * login, 3 registration, 4 find-password SMS code; other values do nothing. Case 0 skips
     * getPhoneCode's format check and "sent" toast. Case 2 ignores empty input silently. Case 3
     * checks the password for 6 or more characters, not the username length checked in onClick.
     */
    private void sendRequestApi(int fromTypeRequest) {
        if (fromTypeRequest == 0) {   //获取登陆验证码
            if (!DevicesUtil.isNetworkUnavailable(getActivity())) {
                ToastCommom.ToastShow(getActivity(), "网络请求失败", 2000, 0);

            } else {
                phoneError.setVisibility(View.INVISIBLE);
                LoginBean loginBeanPhone = new LoginBean();
                loginBeanPhone.setMobile(Long.parseLong(etPhone.getText().toString().trim()));
                loginBeanPhone.setType("login");
                UserInfoManager.getInstance().getSmsCode(loginBeanPhone);
                UserInfoManager.getInstance().setActionCallBlack(LoginDialog.this);
                // Sets the timer target before starting it, so the ticks update the login-code
                // button in case 0 and the retrieve button in case 4.
                isPhoneCode = false;
                mTimeCount.start();
            }


        } else if (fromTypeRequest == 1) {   //登陆
            if (etPhone.getText().toString().trim().length() == 0) {
                ToastCommom.ToastShow(getActivity(), "手机号不能为空", 2000, 0);
            } else if (etPhoneCode.getText().toString().trim().length() == 0) {
                ToastCommom.ToastShow(getActivity(), "验证码不能为空", 2000, 0);
            } else if (TextUtils.isEmpty(etPhone.getText().toString().trim()) || TextUtils.isEmpty(etPhoneCode.getText().toString().trim())) {

            } else {
                if (!DevicesUtil.isNetworkUnavailable(getActivity())) {
                    ToastCommom.ToastShow(getActivity(), "网络请求失败", 2000, 0);
                } else {
                    LoginMobileBean loginMobileBean = new LoginMobileBean();
                    loginMobileBean.setUsername(etPhone.getText().toString().trim());
                    loginMobileBean.setCode(etPhoneCode.getText().toString().trim());
                    UserInfoManager.getInstance().loginMobile(loginMobileBean);
                    UserInfoManager.getInstance().setActionCallBlack(this);
                }
            }

        } else if (fromTypeRequest == 2) {
            if (TextUtils.isEmpty(etAccount.getText().toString().trim()) || TextUtils.isEmpty(etPass.getText().toString().trim())) {

            } else {
                if (!DevicesUtil.isNetworkUnavailable(getActivity())) {
                    ToastCommom.ToastShow(getActivity(), "网络请求失败", 2000, 0);

                } else {
                    LoginAccountBean loginAccountBean = new LoginAccountBean();
                    loginAccountBean.setUsername(etAccount.getText().toString().trim());
                    loginAccountBean.setPassword(etPass.getText().toString().trim());
                    UserInfoManager.getInstance().getAccountLogin(loginAccountBean, 1, getActivity());
                    UserInfoManager.getInstance().setActionCallBlack(this);
                }
            }
        } else if (fromTypeRequest == 3) {      //注册
            if (etQuickPass.getText().toString().trim().length() < 6) {
                ToastCommom.ToastShow(getActivity(), "格式不正确", 2000, 0);
            } else if (!DevicesUtil.isNetworkUnavailable(getActivity())) {
                ToastCommom.ToastShow(getActivity(), "网络请求失败", 2000, 0);

            } else {
                register_error.setVisibility(View.INVISIBLE);

                LoginAccountBean loginAccountBean = new LoginAccountBean();
                loginAccountBean.setUsername(quickAccountName.getText().toString().trim());
                loginAccountBean.setPassword(etQuickPass.getText().toString().trim());
                UserInfoManager.getInstance().getRegister(loginAccountBean);
                UserInfoManager.getInstance().setActionCallBlack(this);

            }
        } else if (fromTypeRequest == 4) {      //重置密码
            if (!DevicesUtil.isNetworkUnavailable(getActivity())) {
                ToastCommom.ToastShow(getActivity(), "网络请求失败", 2000, 0);
            } else {
                phoneError.setVisibility(View.INVISIBLE);
                LoginBean loginBeanPhone = new LoginBean();
                loginBeanPhone.setMobile(Long.parseLong(forgotPhoneNumber));
                loginBeanPhone.setType("find_password");
                UserInfoManager.getInstance().getSmsCode(loginBeanPhone);
                UserInfoManager.getInstance().setActionCallBlack(LoginDialog.this);
                isPhoneCode = true;
                mTimeCount.start();
            }

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void randNameBus(RandomNameEvent rand) {
        quickAccountName.setText(PreferenceManager.getInstance().getUser_RandName());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    /**
     * 是否有应用可以打开该链接
     */
    public boolean checkUrlScheme(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        if (list.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Null or empty names return false without a lookup. GET_UNINSTALLED_PACKAGES lets the lookup
     * also match packages removed with their data kept, and NameNotFoundException means not
     * present.
     */
    public boolean checkApKisExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
