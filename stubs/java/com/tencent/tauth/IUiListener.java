// Stand-in for the QQ sign-in SDK (com.tencent.tauth): only the members this app calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
