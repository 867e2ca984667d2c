/*
 * Every public call builds a LinkedHashMap of form fields with params. userParams adds token and
 * username when the server must know the logged-in user, and withCaptcha adds a one-time captcha
 * for login and SMS calls. request then POSTs the map and splits the JSON reply into code, msg and
 * data. Login answers pass through loggedIn, which saves the token that userParams reads later, so
 * getXhLogin, addXiaoHao, setRoleMsg, the heartbeat and updateGame depend on an earlier successful
 * login. Refusals meant for the login dialog go through refused.
 */
package com.game.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.game.sdk.api.bean.AddXhBean;
import com.game.sdk.api.bean.AppLoginBean;
import com.game.sdk.api.bean.GameUpdateBean;
import com.game.sdk.api.bean.GameUploadRoleBean;
import com.game.sdk.api.bean.GameUserBean;
import com.game.sdk.api.bean.LoginAccountBean;
import com.game.sdk.api.bean.LoginMobileBean;
import com.game.sdk.api.bean.LoginXhBean;
import com.game.sdk.api.bean.UpdatePasswordBean;
import com.game.sdk.api.event.AccountErrorEvent;
import com.game.sdk.api.event.BindPhoneEvent;
import com.game.sdk.api.event.GameSDKEvent;
import com.game.sdk.api.event.GameVerifyEvent;
import com.game.sdk.api.event.GameXHEvent;
import com.game.sdk.api.event.RandomNameEvent;
import com.game.sdk.api.event.RemoveEvent;
import com.game.sdk.api.event.UpdatePasswordEvent;
import com.game.sdk.dialog.Constants;
import com.game.sdk.net.web.bean.WebSocketMessageBean;
import com.game.sdk.utils.LogUtil;
import com.game.sdk.utils.MaiySDKManager;
import com.game.sdk.utils.PreferenceManager;
import com.game.sdk.utils.ThreadPoolManager;
import com.game.sdk.utils.ToastCommom;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's requests to the platform's server: each one is sent on ThreadPoolManager, its answer is handled on the
 * main thread, where it writes what the rest of the SDK reads and calls ActionCallBlack or posts the awaited event.
 */
public class UserInfoManager {
    /**
     * Values of the reply's code field: 0 means accepted, 2 asks for a captcha first, and 401
     * means the token is no longer accepted. request itself produces -1 for network or parse
     * failures.
     */
    private static final int CODE_OK = 0;
    private static final int CODE_CAPTCHA = 2;
    private static final int CODE_TOKEN = 401;
    /**
     * 30 000 ms between heartbeat requests.
     */
    private static final long HEARTBEAT_PERIOD = 30 * 1000;

    /**
     * Created on the first getInstance call and kept for the process, so callBlack and heartbeat
     * outlive any single dialog.
     */
    private static UserInfoManager userInfoManager;
    /**
     * Holds one listener at a time; a later setActionCallBlack replaces the earlier one, and
     * answers that arrive while it is null reach no listener.
     */
    private ActionCallBlack callBlack;
    /**
     * Answers and heartbeat ticks are posted here, so they run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The running heartbeat loop, or null when stopped.
     */
    private Runnable heartbeat;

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
        // 4 marks a password-recovery SMS and 0 marks any other type. The number travels in
        // GameVerifyEvent so the captcha page knows which request to repeat. A successful send
        // reports nothing.
        final int fromType = "find_password".equals(loginBean.getType()) ? 4 : 0;
        Map<String, String> params = withCaptcha(params("mobile", String.valueOf(loginBean.getMobile()), "type", loginBean.getType()));
        request("/api/sms/send", params, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject data) {
                if (code != CODE_OK) {
                    refused(code, msg, data, fromType);
                }
            }
        });
    }

    public void loginMobile(LoginMobileBean loginMobileBean) {
        // Armed captcha values are added here, while the map is built on the calling thread.
        Map<String, String> params = withCaptcha(params("mobile", loginMobileBean.getUsername(), "code", loginMobileBean.getCode()));
        request("/api/login/mobile", params, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject data) {
                if (code == CODE_OK) {
                    // A null password leaves the stored account password unchanged; the alt
                    // account is null when the reply has no xh object.
                    LoginXhBean loginXhBean = loggedIn(data, null);
                    if (callBlack != null) {
                        callBlack.mobilesucesss(loginXhBean);
                    }
                } else {
                    refused(code, msg, data, 1);
                }
            }
        });
    }

    /**
     * @param type 1: from the login dialog, which gets the answer; 0: a saved account with no dialog, which goes on
     *             to the default alt account by itself, or opens the alt-account list when there is none
     */
    public void getAccountLogin(LoginAccountBean loginAccountBean, final int type, final Activity activity) {
        // Kept so the typed password is stored only once the server accepts it.
        final String password = loginAccountBean.getPassword();
        Map<String, String> params = withCaptcha(params("username", loginAccountBean.getUsername(), "password", password));
        request("/api/login/account", params, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject data) {
                if (code == CODE_OK) {
                    LoginXhBean loginXhBean = loggedIn(data, password);
                    if (type == 1) {
                        if (callBlack != null) {
                            callBlack.mobilesucesss(loginXhBean);
                        }
                    } else if (loginXhBean != null && "1".equals(loginXhBean.getIs_default())) {
                        getXhLogin(loginXhBean, activity);
                    } else {
                        // RemoveEvent goes first, so whatever is showing closes before the
                        // alt-account list opens.
                        EventBus.getDefault().post(new RemoveEvent());
                        MaiySDKManager.getInstance().openLoginXhDialog(activity);
                    }
                } else if (type == 1) {
                    refused(code, msg, data, 2);
                } else {
                    EventBus.getDefault().post(new AccountErrorEvent(msg));
                }
            }
        });
    }

    /**
     * Handles the answer like an account login from the dialog, but with fromType 3, so a captcha
     * repeat returns to registration; the new password is stored on success.
     */
    public void getRegister(LoginAccountBean loginAccountBean) {
        final String password = loginAccountBean.getPassword();
        Map<String, String> params = withCaptcha(params("username", loginAccountBean.getUsername(), "password", password));
        request("/api/register", params, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject data) {
                if (code == CODE_OK) {
                    LoginXhBean loginXhBean = loggedIn(data, password);
                    if (callBlack != null) {
                        callBlack.mobilesucesss(loginXhBean);
                    }
                } else {
                    refused(code, msg, data, 3);
                }
            }
        });
    }

    public void getXhLogin(final LoginXhBean loginXhBean, final Activity activity) {
        // userParams reads the token saved by an earlier login; xh_username and is_default come
        // from the bean the caller picked.
        request("/api/xh/login", userParams("xh_username", loginXhBean.getXh_username(), "is_default", loginXhBean.getIs_default()), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject data) {
                if (code == CODE_OK) {
                    // On an empty data object, optString stores "" and optLong stores 0, so a
                    // reply with code 0 but no data still counts as entered.
                    PreferenceManager.getInstance().setXHUserName(data.optString("xh_username"));
                    PreferenceManager.getInstance().setGameAppSign(data.optString("sign"));
                    PreferenceManager.getInstance().setGameLoginTime(data.optLong("logintime"));
                    if (callBlack != null) {
                        callBlack.xhLoginSucess(loginXhBean);
                    }
                    // The listener hears first; then GameSDKEvent tells the rest of the SDK that
                    // the alt account is in.
                    EventBus.getDefault().post(new GameSDKEvent());
                } else if (code == CODE_TOKEN) {
                    EventBus.getDefault().post(new AccountErrorEvent(msg));
                } else {
                    ToastCommom.ToastShow(activity, msg, 2000, 0);
                    EventBus.getDefault().post(new RemoveEvent());
                }
            }
        });
    }

    public void addXiaoHao(AddXhBean addXhBean) {
        // Success hands the created alt account to mobilesucesss; here data itself holds
        // xh_username and is_default, not a nested xh object.
        request("/api/xh/add", userParams("xh_name", addXhBean.getXh_name()), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject data) {
                if (code == CODE_OK) {
                    if (callBlack != null) {
                        callBlack.mobilesucesss(xhBean(data));
                    }
                } else {
                    // fromType -1 keeps this away from the captcha page, so even code 2 ends as
                    // mobileFail.
                    refused(code, msg, data, -1);
                }
            }
        });
    }

    public void isBindPhone(GameUserBean gameUserBean) {
        // Sends only the common fields and a username, with no token; a missing is_bind reads as
        // 0.
        request("/api/user/bind-phone", params("username", gameUserBean.getUsername()), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject data) {
                if (code == CODE_OK) {
                    EventBus.getDefault().post(new BindPhoneEvent(data.optInt("is_bind"), data.optString("mobile")));
                } else {
                    refused(code, msg, data, -1);
                }
            }
        });
    }

    public void updatePassword(final UpdatePasswordBean updatePasswordBean) {
        // No captcha is attached. On success, the returned username and the new password replace
        // the stored ones, so the next saved-account login uses them.
        Map<String, String> params = params("mobile", updatePasswordBean.getMobile(), "code", updatePasswordBean.getCode(),
                "password", updatePasswordBean.getPassword());
        request("/api/user/reset-password", params, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject data) {
                if (code == CODE_OK) {
                    PreferenceManager.getInstance().setUserName(data.optString("username"));
                    PreferenceManager.getInstance().setAccountPass(updatePasswordBean.getPassword());
                    EventBus.getDefault().post(new UpdatePasswordEvent());
                } else {
                    refused(code, msg, data, -1);
                }
            }
        });
    }

    /**
     * A login handed over by the game-box app: the server answers the alt account to enter, posted as GameXHEvent.
     */
    public void getGameBoxInfo(Activity activity, AppLoginBean appLoginBean) {
        // The token here comes from the game-box app's bean, not from storage; loggedIn then
        // stores the token from the reply.
        Map<String, String> params = params("token", appLoginBean.getToken(), "username", appLoginBean.getUsername(),
                "xh_username", appLoginBean.getXh_username());
        request("/api/box/login", params, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject data) {
                if (code == CODE_OK) {
                    // The event carries null when the reply names no alt account.
                    EventBus.getDefault().post(new GameXHEvent(loggedIn(data, null)));
                } else {
                    EventBus.getDefault().post(new AccountErrorEvent(msg));
                }
            }
        });
    }

    public void getSdkAppInfo() {
        request("/api/app/info", params(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject data) {
                if (code == CODE_OK) {
                    // Missing fields read as 0 or "", and speed counts as on only when it is
                    // exactly 1. Failures are only logged, so the stored flags keep their earlier
                    // values.
                    PreferenceManager.getInstance().setAccount_login(data.optInt("account_login"));
                    PreferenceManager.getInstance().setMobile_login(data.optInt("mobile_login"));
                    PreferenceManager.getInstance().setApp_login(data.optInt("app_login"));
                    PreferenceManager.getInstance().setGame_app_icon(data.optString("icon"));
                    PreferenceManager.getInstance().setIsChangeSpeedv(data.optInt("speed") == 1);
                } else {
                    LogUtil.e("getSdkAppInfo " + msg);
                }
            }
        });
    }

    public void getRamdomName(int type) {
        request("/api/user/random-name", params(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject data) {
                // On success the suggested name is stored and RandomNameEvent tells the screen to
                // read it; refusals and network errors are ignored.
                if (code == CODE_OK) {
                    PreferenceManager.getInstance().setUser_RandName(data.optString("username"));
                    EventBus.getDefault().post(new RandomNameEvent());
                }
            }
        });
    }

    public void setRoleMsg(GameUploadRoleBean role) {
        Map<String, String> params = userParams("xh_username", role.getXh_username(), "roleid", role.getRoleid(),
                "rolename", role.getRolename(), "rolelevel", role.getRolelevel(), "zoneid", role.getZoneid(),
                "zonename", role.getZonename(), "ext", role.getExt());
        request("/api/role", params, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject data) {
                // Only an expired token reaches the rest of the SDK; other refusals are logged,
                // and success is silent.
                if (code == CODE_TOKEN) {
                    EventBus.getDefault().post(new AccountErrorEvent(msg));
                } else if (code != CODE_OK) {
                    LogUtil.e("setRoleMsg " + msg);
                }
            }
        });
    }

    /**
     * Asks the server now and every HEARTBEAT_PERIOD; each answer's message is posted as WebSocketMessageBean.
     */
    public void startHeartbeat(Activity activity) {
        // Stops any earlier loop, so a second call never leaves two running.
        stop();
        heartbeat = new Runnable() {
            @Override
            public void run() {
                // Each tick sends a request and reschedules itself without waiting for the answer,
                // so ticks stay 30 s apart even when a reply is slow.
                request("/api/heartbeat", userParams(), new Answer() {
                    @Override
                    public void onAnswer(int code, String msg, JSONObject data) {
                        if (code == CODE_OK) {
                            EventBus.getDefault().post(new WebSocketMessageBean(data.optString("msg")));
                        }
                    }
                });
                mainHandler.postDelayed(this, HEARTBEAT_PERIOD);
            }
        };
        // The first tick runs right away on the main thread.
        mainHandler.post(heartbeat);
    }

    /**
     * Removing the pending tick ends the loop; a request already in flight still delivers its
     * answer and may post one more message.
     */
    public void stop() {
        if (heartbeat != null) {
            mainHandler.removeCallbacks(heartbeat);
            heartbeat = null;
        }
    }

    /**
     * Asks the server for a newer version of the game and opens the update dialog when there is one and the game's
     * Activity is still there.
     */
    public void updateGame(final Activity activity) {
        // The installed version is read from storage and sent along with the user's token.
        request("/api/update", userParams("version", PreferenceManager.getInstance().getGameAppversion()), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject data) {
                // An empty url means there is no update. The isFinishing check keeps a late reply
                // from opening the dialog on a closing screen.
                if (code == CODE_OK && !TextUtils.isEmpty(data.optString("url")) && !activity.isFinishing()) {
                    GameUpdateBean.Data update = new GameUpdateBean.Data();
                    update.setUrl(data.optString("url"));
                    update.setVersion(data.optString("version"));
                    update.setContent(data.optString("content"));
                    GameUpdateBean gameUpdateBean = new GameUpdateBean();
                    gameUpdateBean.setData(update);
                    MaiySDKManager.getInstance().openUpdateGame(activity, gameUpdateBean);
                }
            }
        });
    }

    /**
     * Stores the token and account of a login answer (and the password the user typed, if any); returns its
     * default alt account, or null.
     */
    private LoginXhBean loggedIn(JSONObject data, String password) {
        // Token and username are written before the alt account is read, so any call the listener
        // makes next already sends them.
        PreferenceManager.getInstance().setAccessToken(data.optString("token"));
        PreferenceManager.getInstance().setUserName(data.optString("username"));
        if (password != null) {
            PreferenceManager.getInstance().setAccountPass(password);
        }
        // optJSONObject gives null when xh is absent or is not an object.
        JSONObject xh = data.optJSONObject("xh");
        return xh == null ? null : xhBean(xh);
    }

    private LoginXhBean xhBean(JSONObject xh) {
        LoginXhBean loginXhBean = new LoginXhBean();
        loginXhBean.setXh_username(xh.optString("xh_username"));
        // Missing keys become "", so an is_default of "" counts as not default in getAccountLogin.
        loginXhBean.setIs_default(xh.optString("is_default"));
        return loginXhBean;
    }

    /**
     * A refusal for the login dialog: "captcha first" opens the dialog's captcha page, which repeats the request
     * of fromType; any other refusal shows its message.
     */
    private void refused(int code, String msg, JSONObject data, int fromType) {
        // Callers passing fromType -1 never open the captcha page. With no listener set, any other
        // refusal reaches nobody.
        if (code == CODE_CAPTCHA && fromType >= 0) {
            EventBus.getDefault().post(new GameVerifyEvent(data.optString("captchaUrl"), fromType));
        } else if (callBlack != null) {
            callBlack.mobileFail(msg);
        }
    }

    private Map<String, String> params(String... pairs) {
        // LinkedHashMap keeps insertion order, so the body lists the five common fields first and
        // then the pairs in the order given.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appid", PreferenceManager.getInstance().getGameAppid());
        params.put("imei", PreferenceManager.getInstance().getSdkDeviceId());
        params.put("sdk_version", Constants.SDK_VERSION);
        params.put("package", PreferenceManager.getInstance().getGamePackageName());
        params.put("box_id", PreferenceManager.getInstance().getGameBoxID());
        // pairs alternate key and value and must have even length; an odd count throws
        // ArrayIndexOutOfBoundsException on the caller's thread. A pair whose key matches a common
        // field replaces that field.
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    private Map<String, String> userParams(String... pairs) {
        Map<String, String> params = params(pairs);
        // Put after the pairs, so these two always win. For example, userParams("xh_username",
        // "a") yields appid, imei, sdk_version, package, box_id, xh_username, token, username.
        params.put("token", PreferenceManager.getInstance().getAccessToken());
        params.put("username", PreferenceManager.getInstance().getUserName());
        return params;
    }

    /**
     * The captcha that the captcha page handed over goes with the request that is repeated after it, once.
     */
    private Map<String, String> withCaptcha(Map<String, String> params) {
        // The flag is cleared as soon as one request takes the values, whether or not that request
        // later succeeds, so any further request needs a new captcha.
        if (Constants.isVerifyFalse) {
            params.put("randstr", Constants.captcharandstr);
            params.put("ticket", Constants.captchaticket);
            Constants.isVerifyFalse = false;
        }
        return params;
    }

    private void request(final String path, final Map<String, String> params, final Answer answer) {
        // Runs on a pool thread, so callers return at once.
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                JSONObject data = null;
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        // Keys go out raw and values are URL-encoded in UTF-8, with null sent as
                        // empty; for example, "a b&c" becomes "a+b%26c".
                        String value = param.getValue() == null ? "" : param.getValue();
                        body.append(param.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(Constants.BASE_URL + path).openConnection();
                    // Both connect and read give up after 10 s, which lands in the catch below.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // HttpURLConnection throws here for HTTP status 400 and above, so an HTTP 401
                    // status ends as code -1; CODE_TOKEN only matches a 401 inside the JSON body.
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the stream, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                    // A reply without code reads as -1, and a missing or non-object data reads as
                    // null.
                    code = json.optInt("code", -1);
                    msg = json.optString("msg");
                    data = json.optJSONObject("data");
                } catch (Exception e) {
                    LogUtil.e("request " + path + " " + e);
                    // -1 is neither OK nor captcha, so login screens show this fixed message
                    // through mobileFail.
                    code = -1;
                    msg = "网络请求失败";
                }
                final int answerCode = code;
                final String answerMsg = msg;
                // Handlers always receive a non-null data object, so their opt calls fall back to
                // defaults instead of throwing.
                final JSONObject answerData = data == null ? new JSONObject() : data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, where handlers touch preferences, the listener,
                        // toasts and dialogs.
                        answer.onAnswer(answerCode, answerMsg, answerData);
                    }
                });
            }
        });
    }

    private interface Answer {
        void onAnswer(int code, String msg, JSONObject data);
    }

    /**
     * mobilesucesss follows a login, a registration or an added alt account, with that alt account
     * or null. xhLoginSucess follows entering an alt account. mobileFail carries the server's
     * message or the network message.
     */
    public interface ActionCallBlack {
        void mobilesucesss(LoginXhBean loginXhBean);

        void xhLoginSucess(LoginXhBean loginXhBean);

        void mobileFail(String msg);
    }
}
