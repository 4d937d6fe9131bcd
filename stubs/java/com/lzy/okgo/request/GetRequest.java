// Stand-in for OkGo 3.x (com.lzy.okgo): only the members this app calls. A GET request is just
// its url here.
package com.lzy.okgo.request;

public class GetRequest<T> {

    private final String url;

    public GetRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
