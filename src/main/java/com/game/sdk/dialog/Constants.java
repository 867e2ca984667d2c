package com.game.sdk.dialog;

public class Constants {
    // The platform server (the stand-in on this machine unless -Dgame.sdk.server says otherwise).
    public static String BASE_URL = System.getProperty("game.sdk.server", "http://localhost:19917");
    /**
     * These five URLs are built once from BASE_URL when the class loads, so later changes to
     * BASE_URL don't reach them.
     */
    public static String USER_CENTER_URL = BASE_URL + "/h5/user-center";
    public static String XH_CENTER_URL = BASE_URL + "/h5/alt-accounts";
    public static String GAME_PAY_URL = BASE_URL + "/h5/pay";
    public static String GAME_KEFU_URL = BASE_URL + "/h5/kefu";
    public static String GAME_AGREEMENT_URL = BASE_URL + "/h5/agreement";
    public static final String SDK_VERSION = "1.0.0";

    public static int LOGINTYPE;
    public static String captcharandstr;
    public static String captchaticket;
    public static boolean isClickActivity;
    public static boolean isShow;
    public static boolean isStartaccelerator;
    public static boolean isVerifyFalse;

    /** Whether a page is the platform's own: only those may use the SDK's page links and script bridge. */
    public static boolean isPlatformPage(String url) {
        return url != null && url.startsWith(BASE_URL + "/");
    }
}
