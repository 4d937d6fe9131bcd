package com.valvanex.cczhushou.network;

import okhttp3.Request;

/**
 * A plain GET of any address, on the caller's thread.
 */
public class NetworkManage {
    private static NetworkManage instance;

    public static synchronized NetworkManage getInstance() {
        if (instance == null) {
            instance = new NetworkManage();
        }
        return instance;
    }

    /** The answer's text, or null when the request fails. */
    public String doGetHttpResponse(String url) {
        try {
            return OkHttpClientManager.getInstance().execute(new Request.Builder().url(url).build());
        } catch (Exception e) {
            return null;
        }
    }
}
