/*
 * Persists the SDK's login, game, role and device values in one private SharedPreferences file
 * named game_sdk, one key per getter and setter pair, spelled as the method name without get or
 * set. init must run before getInstance is used, because getInstance only returns what init
 * stored. Each getter supplies its own default when the key is absent: an empty string for text, 0
 * for the login time, 1 for the three login flags and false for the booleans. Each key is written
 * with only one type, and reading it through a getter of another type would throw
 * ClassCastException.
 */
package com.game.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    /**
     * Replaced on every init call; each new wrapper reads the same file, so stored values survive
     * re-initialisation.
     */
    private static PreferenceManager instance;
    private final SharedPreferences sp;

    private PreferenceManager(Context context) {
        // Taken from the application context, so the Activity passed to init is not kept by the
        // static instance.
        sp = context.getApplicationContext().getSharedPreferences("game_sdk", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Calling init again builds a fresh wrapper over the same game_sdk file, and no stored
        // value is lost.
        instance = new PreferenceManager(context);
    }

    /**
     * Returns null until init has run, so a getter called before init throws a
     * NullPointerException in the caller.
     */
    public static PreferenceManager getInstance() {
        return instance;
    }

    public String getAccessToken() {
        // An empty string means no token is stored: either the key was never written, or it was
        // set to null, because putString with null removes the key.
        return sp.getString("AccessToken", "");
    }

    public void setAccessToken(String value) {
        // apply writes to disk in the background but updates the in-memory map at once, so the
        // next getter already sees the new value.
        sp.edit().putString("AccessToken", value).apply();
    }

    public String getAccountPass() {
        return sp.getString("AccountPass", "");
    }

    public void setAccountPass(String value) {
        sp.edit().putString("AccountPass", value).apply();
    }

    public String getUserName() {
        return sp.getString("UserName", "");
    }

    public void setUserName(String value) {
        sp.edit().putString("UserName", value).apply();
    }

    public String getXHUserName() {
        return sp.getString("XHUserName", "");
    }

    public void setXHUserName(String value) {
        sp.edit().putString("XHUserName", value).apply();
    }

    public String getGameAppid() {
        return sp.getString("GameAppid", "");
    }

    public void setGameAppid(String value) {
        sp.edit().putString("GameAppid", value).apply();
    }

    public String getGameAppSign() {
        return sp.getString("GameAppSign", "");
    }

    public void setGameAppSign(String value) {
        sp.edit().putString("GameAppSign", value).apply();
    }

    public String getGameChannel() {
        return sp.getString("GameChannel", "");
    }

    public void setGameChannel(String value) {
        sp.edit().putString("GameChannel", value).apply();
    }

    public String getGameId() {
        return sp.getString("GameId", "");
    }

    public void setGameId(String value) {
        sp.edit().putString("GameId", value).apply();
    }

    public String getGameRoleID() {
        return sp.getString("GameRoleID", "");
    }

    public void setGameRoleID(String value) {
        sp.edit().putString("GameRoleID", value).apply();
    }

    public String getGameRoleName() {
        return sp.getString("GameRoleName", "");
    }

    public void setGameRoleName(String value) {
        sp.edit().putString("GameRoleName", value).apply();
    }

    public String getGameServerId() {
        return sp.getString("GameServerId", "");
    }

    public void setGameServerId(String value) {
        sp.edit().putString("GameServerId", value).apply();
    }

    public String getGameBoxID() {
        return sp.getString("GameBoxID", "");
    }

    public void setGameBoxID(String value) {
        sp.edit().putString("GameBoxID", value).apply();
    }

    public String getGame_app_gameExt() {
        return sp.getString("Game_app_gameExt", "");
    }

    public void setGame_app_gameExt(String value) {
        sp.edit().putString("Game_app_gameExt", value).apply();
    }

    public String getGame_app_game_rolelevel() {
        return sp.getString("Game_app_game_rolelevel", "");
    }

    public void setGame_app_game_rolelevel(String value) {
        sp.edit().putString("Game_app_game_rolelevel", value).apply();
    }

    public String getGame_app_game_zoneid() {
        return sp.getString("Game_app_game_zoneid", "");
    }

    public void setGame_app_game_zoneid(String value) {
        sp.edit().putString("Game_app_game_zoneid", value).apply();
    }

    public String getGame_app_game_zonename() {
        return sp.getString("Game_app_game_zonename", "");
    }

    public void setGame_app_game_zonename(String value) {
        sp.edit().putString("Game_app_game_zonename", value).apply();
    }

    public String getGame_app_icon() {
        return sp.getString("Game_app_icon", "");
    }

    public void setGame_app_icon(String value) {
        sp.edit().putString("Game_app_icon", value).apply();
    }

    public String getSdkDeviceId() {
        return sp.getString("SdkDeviceId", "");
    }

    public void setSdkDeviceId(String value) {
        sp.edit().putString("SdkDeviceId", value).apply();
    }

    public String getSdkDeviceOaid() {
        return sp.getString("SdkDeviceOaid", "");
    }

    public void setSdkDeviceOaid(String value) {
        sp.edit().putString("SdkDeviceOaid", value).apply();
    }

    public String getUser_RandName() {
        return sp.getString("User_RandName", "");
    }

    public void setUser_RandName(String value) {
        sp.edit().putString("User_RandName", value).apply();
    }

    public String getGameAppversion() {
        return sp.getString("GameAppversion", "");
    }

    public void setGameAppversion(String value) {
        sp.edit().putString("GameAppversion", value).apply();
    }

    public String getGamePackageName() {
        return sp.getString("GamePackageName", "");
    }

    public void setGamePackageName(String value) {
        sp.edit().putString("GamePackageName", value).apply();
    }

    public long getGameLoginTime() {
        // 0 when no login time has been stored yet.
        return sp.getLong("GameLoginTime", 0L);
    }

    public void setGameLoginTime(long value) {
        sp.edit().putLong("GameLoginTime", value).apply();
    }

    public int getAccount_login() {
        // Defaults to 1, as Mobile_login and App_login do, so a fresh file reads 1 for all three
        // flags.
        return sp.getInt("Account_login", 1);
    }

    public void setAccount_login(int value) {
        sp.edit().putInt("Account_login", value).apply();
    }

    public int getMobile_login() {
        return sp.getInt("Mobile_login", 1);
    }

    public void setMobile_login(int value) {
        sp.edit().putInt("Mobile_login", value).apply();
    }

    public int getApp_login() {
        return sp.getInt("App_login", 1);
    }

    public void setApp_login(int value) {
        sp.edit().putInt("App_login", value).apply();
    }

    public boolean getGameLoginStatus() {
        // false until a setter writes true.
        return sp.getBoolean("GameLoginStatus", false);
    }

    public void setGameLoginStatus(boolean value) {
        sp.edit().putBoolean("GameLoginStatus", value).apply();
    }

    public boolean getActivityStatus() {
        return sp.getBoolean("ActivityStatus", false);
    }

    public void setActivityStatus(boolean value) {
        sp.edit().putBoolean("ActivityStatus", value).apply();
    }

    public boolean getIsChangeSpeedv() {
        return sp.getBoolean("IsChangeSpeedv", false);
    }

    public void setIsChangeSpeedv(boolean value) {
        sp.edit().putBoolean("IsChangeSpeedv", value).apply();
    }
}
