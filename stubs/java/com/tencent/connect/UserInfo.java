// Stand-in for the QQ sign-in SDK (com.tencent.connect): only the members this app calls. The
// user info of a signed-in openid is answered here: a nickname made from the openid and no picture.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        String openId = token.getOpenId();
        if (openId == null) {
            listener.onError(new UiError(-1, "未登录", null));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 4)))
                    .put("figureurl_qq_2", ""));
        } catch (JSONException e) {
            listener.onError(new UiError(-2, e.getMessage(), null));
        }
    }
}
