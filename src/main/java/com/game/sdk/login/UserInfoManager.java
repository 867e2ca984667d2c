package com.game.sdk.login;

import android.app.Activity;

import com.game.sdk.api.bean.AddXhBean;
import com.game.sdk.api.bean.AppLoginBean;
import com.game.sdk.api.bean.GameUploadRoleBean;
import com.game.sdk.api.bean.GameUserBean;
import com.game.sdk.api.bean.LoginAccountBean;
import com.game.sdk.api.bean.LoginMobileBean;
import com.game.sdk.api.bean.LoginXhBean;
import com.game.sdk.api.bean.UpdatePasswordBean;

/**
 * The SDK's requests to the platform's server. The request bodies come with the server talk.
 */
public class UserInfoManager {
    private static UserInfoManager userInfoManager;
    private ActionCallBlack callBlack;

    public static UserInfoManager getInstance() {
        if (userInfoManager == null) {
            userInfoManager = new UserInfoManager();
        }
        return userInfoManager;
    }

    public void setActionCallBlack(ActionCallBlack callBlack) {
        this.callBlack = callBlack;
    }

    public void getSmsCode(LoginBean loginBean) {
    }

    public void loginMobile(LoginMobileBean loginMobileBean) {
    }

    public void getAccountLogin(LoginAccountBean loginAccountBean, int type, Activity activity) {
    }

    public void getRegister(LoginAccountBean loginAccountBean) {
    }

    public void getXhLogin(LoginXhBean loginXhBean, Activity activity) {
    }

    public void addXiaoHao(AddXhBean addXhBean) {
    }

    public void isBindPhone(GameUserBean gameUserBean) {
    }

    public void updatePassword(UpdatePasswordBean updatePasswordBean) {
    }

    public void getGameBoxInfo(Activity activity, AppLoginBean appLoginBean) {
    }

    public void getSdkAppInfo() {
    }

    public void getRamdomName(int type) {
    }

    public void setRoleMsg(GameUploadRoleBean gameUploadRoleBean) {
    }

    public void startHeartbeat(Activity activity) {
    }

    public void stop() {
    }

    public void updateGame(Activity activity) {
    }

    public interface ActionCallBlack {
        void mobilesucesss(LoginXhBean loginXhBean);

        void xhLoginSucess(LoginXhBean loginXhBean);

        void mobileFail(String msg);
    }
}
