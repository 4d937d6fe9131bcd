/*
 * The WeChat SDK dispatches the returned intent to onReq or onResp. A successful auth answer
 * starts a background task that makes two GET calls in turn: the code is exchanged for a token,
 * then the token for the profile. The session fields in MyApplication are written only after both
 * replies carry the expected keys. onPostExecute then toasts any error and closes the screen on
 * the main thread.
 */
package com.valvanex.cczhushou.wxapi;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valvanex.cczhushou.network.HttpUrl;
import com.valvanex.cczhushou.network.NetworkManage;
import com.valvanex.cczhushou.ui.BaseActivity;
import com.valvanex.cczhushou.util.MyApplication;
import com.valvanex.cczhushou.util.Util;

import org.json.JSONObject;

/**
 * Called back by the WeChat app after a sign-in: asks WeChat's sign-in service for the token, the
 * openid and the user's nickname and picture, keeps them for the login screen (which logs in on
 * resume) and closes.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity sets no layout; it exists only to receive the SDK's callback on this
        // object.
        WXAPIFactory.createWXAPI(this, "", true).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests that come from WeChat are not handled, and the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any answer that is not a sign-in, and any error code, ends here. Only ERR_USER_CANCEL
        // and ERR_AUTH_DENIED get their own message; everything else shows 登录失败.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
            Util.toast(this, resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "用户取消了登录"
                    : resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED ? "用户拒绝授权" : "登录失败");
            finish();
            return;
        }
        final String code = ((SendAuth.Resp) resp).code;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // Uri.encode percent-escapes the code before it replaces CODE in the URL
                    // template, so characters such as + or / survive in the query.
                    JSONObject token = new JSONObject(NetworkManage.getInstance()
                            .doGetHttpResponse(HttpUrl.WX_ACCESS_TOKEN.replace("CODE", Uri.encode(code))));
                    // A failed exchange returns JSON without openid, and its errmsg, or 登录失败 if
                    // there is none, becomes the toast.
                    if (!token.has("openid")) {
                        return token.optString("errmsg", "登录失败");
                    }
                    JSONObject user = new JSONObject(NetworkManage.getInstance().doGetHttpResponse(HttpUrl.WX_USERINFO
                            .replace("ACCESSTOKEN", token.getString("access_token")).replace("OPENID", token.getString("openid"))));
                    if (!user.has("nickname")) {
                        return user.optString("errmsg", "登录失败");
                    }
                    // These static fields are written on the worker thread; the login screen reads
                    // them when it resumes.
                    MyApplication.openid = token.getString("openid");
                    MyApplication.access_token = token.getString("access_token");
                    // optString gives "" when unionid is absent. getString and getInt throw on a
                    // missing key, which sends the task to the catch.
                    MyApplication.unionid = token.optString("unionid");
                    MyApplication.expires_in = token.getInt("expires_in");
                    MyApplication.username = user.getString("nickname");
                    MyApplication.headimgurl = user.optString("headimgurl");
                    MyApplication.loginType = "weixin";
                    return null;
                } catch (Exception e) {
                    // Network failures, parse failures and missing keys all end in this one
                    // message.
                    return "登录失败";
                }
            }

            @Override
            protected void onPostExecute(String error) {
                // A null result means success: no toast is shown, only finish, and the login
                // screen uses the stored fields when it resumes.
                if (error != null) {
                    Util.toast(WXEntryActivity.this, error);
                }
                finish();
            }
        }.execute();
    }
}
