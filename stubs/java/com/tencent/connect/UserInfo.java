// Stand-in for the QQ sign-in SDK (com.tencent.connect): only the members this app calls. There
// is no QQ client here, so the user info request always reports an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "未安装QQ客户端", null));
        }
    }
}
