// Stand-in for the QQ sign-in SDK (com.tencent.tauth): only the members this app calls, written
// from those calls. login starts the QQ client's sign-in (com.tencent.mobileqq) for result 11101;
// the client answers with the extras openid, access_token and expires_in, which
// onActivityResultData / handleResultData hand to the listener, once per answer.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    static final int NO_CLIENT = -1;
    static final String NO_CLIENT_MESSAGE = "未安装QQ客户端";
    static final int REQUEST_LOGIN = 11101;
    private static final String[] ANSWER = {"openid", "access_token", "expires_in"};
    private static Intent handedOn;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Starts the QQ client's sign-in; without a client, reports "no QQ client" and returns -1. */
    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent().setPackage("com.tencent.mobileqq").putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
            return 0;
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(NO_CLIENT, NO_CLIENT_MESSAGE, null));
            return NO_CLIENT;
        }
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        token.setAccessToken(accessToken, expiresInSeconds);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Hands the sign-in's answer to the listener; false when it is not a sign-in's result. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        handleResultData(data, listener);
        return true;
    }

    public static synchronized void handleResultData(Intent data, IUiListener listener) {
        if (data == null || data == handedOn) {
            return;
        }
        handedOn = data;
        if (data.getStringExtra("openid") == null) {
            listener.onCancel();
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            for (String key : ANSWER) {
                answer.put(key, data.getStringExtra(key));
            }
        } catch (JSONException e) {
            listener.onError(new UiError(-2, e.getMessage(), null));
            return;
        }
        listener.onComplete(answer);
    }
}
