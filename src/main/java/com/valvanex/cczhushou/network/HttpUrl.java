package com.valvanex.cczhushou.network;

/**
 * The server's addresses.
 */
public class HttpUrl {
    /**
     * The one setting that points the app at its server: here the stand-in server of stubs/server on
     * this machine's loopback (its default port).
     */
    public static final String URL_RELEASE = "http://127.0.0.1:18080/";
    /** ACCESSTOKEN is replaced by the caller. */
    public static final String GET_QQ_UNIONID = URL_RELEASE + "qq/me?access_token=ACCESSTOKEN&unionid=1";
    /** WeChat's sign-in service, here the stand-in server: CODE, ACCESSTOKEN and OPENID are replaced by the caller. */
    public static final String WX_ACCESS_TOKEN = URL_RELEASE + "wx/access_token?code=CODE";
    public static final String WX_USERINFO = URL_RELEASE + "wx/userinfo?access_token=ACCESSTOKEN&openid=OPENID";
    public static final boolean isDebug = true;
    public static final String privacy_url = URL_RELEASE + "privacy";
    public static final String agreement_url = URL_RELEASE + "agreement";
}
