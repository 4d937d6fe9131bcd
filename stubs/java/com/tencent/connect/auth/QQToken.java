// Stand-in for the QQ sign-in SDK (com.tencent.connect): only the members this app calls.
package com.tencent.connect.auth;

/** The app id plus the access token and open id of a QQ sign-in. */
public class QQToken {

    private final String appId;
    private String accessToken;
    private String expiresIn;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        this.accessToken = accessToken;
        this.expiresIn = expiresInSeconds;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
