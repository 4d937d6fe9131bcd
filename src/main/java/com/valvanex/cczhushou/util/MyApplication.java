package com.valvanex.cczhushou.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The application: holds the session and the device facts that the screens read, and restores
 * the login that {@link Util#saveLogin} stored.
 */
public class MyApplication extends Application {
    public static boolean isLogined;
    public static String username;
    public static String id;
    public static String role;
    public static String headimgurl;
    public static String openid;
    public static String access_token;
    public static String unionid;
    public static int expires_in;
    public static String loginType;
    /** The box's own game id and app id on the server. */
    public static String gameId = "0";
    public static String appId = "0";
    public static String imei;
    /** The server's code for Android. */
    public static String phoneType = "1";

    private static SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences(Util.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
        imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (imei == null) {
            imei = preferences.getString("imei", UUID.randomUUID().toString());
            preferences.edit().putString("imei", imei).apply();
        }
        isLogined = "1".equals(preferences.getString("isLogined", null));
        if (isLogined) {
            id = preferences.getString("id", null);
            username = preferences.getString("username", null);
            role = preferences.getString("role", null);
            headimgurl = preferences.getString("headimgurl", null);
        }
    }

    public static String getImei() {
        return imei;
    }

    /** Ends the session, the stored one too. */
    public static void logout() {
        isLogined = false;
        username = null;
        id = null;
        role = null;
        headimgurl = null;
        openid = null;
        access_token = null;
        unionid = null;
        loginType = null;
        preferences.edit().remove("isLogined").remove("id").remove("username").remove("role")
                .remove("headimgurl").apply();
    }
}
