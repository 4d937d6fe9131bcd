// Stand-in for OkGo 3.x (com.lzy.okgo): only the members this app calls; requests are carried
// out by the com.lzy.okserver download stand-in with OkHttp 3.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

public class OkGo {

    private OkGo() {
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
