/*
 * Makes the app's blocking server calls. Each public method builds a POST with
 * OkHttpClientManager's request builders, runs it on the calling thread and returns the parsed
 * answer. It returns null if sending, the HTTP status or the parsing fails. The comment call reads
 * the signed-in user's id and name from MyApplication at call time, so it belongs after sign-in
 * has set them.
 */
package com.valvanex.cczhushou.network;

import android.content.Context;

import com.google.gson.JsonParser;
import com.valvanex.cczhushou.domain.RealLoginResult;
import com.valvanex.cczhushou.domain.ResultCode;
import com.valvanex.cczhushou.domain.WXLoginResult;
import com.valvanex.cczhushou.domain.WriteCommentResult;
import com.valvanex.cczhushou.domain.YzmResult;
import com.valvanex.cczhushou.util.LogUtils;
import com.valvanex.cczhushou.util.MyApplication;

import java.lang.reflect.Type;

import okhttp3.Request;

/**
 * The synchronous calls to the server, run by their callers off the main thread. Each returns
 * null when the request fails.
 */
public class GetDataImpl {
    private static GetDataImpl instance;

    /**
     * The lock ensures that only one instance is ever created, even when threads race to the first
     * call.
     */
    public static synchronized GetDataImpl getInstance(Context context) {
        if (instance == null) {
            instance = new GetDataImpl();
        }
        return instance;
    }

    /**
     * Runs the request and parses its body with Gson into the given type. Any exception, including
     * the IOException that execute raises for a non-2xx status, is logged with the address and
     * turns into null.
     */
    private <T> T call(Type type, Request request) {
        try {
            OkHttpClientManager manager = OkHttpClientManager.getInstance();
            return manager.parse(manager.execute(request), type);
        } catch (Exception e) {
            LogUtils.e(request.url() + " " + e);
            return null;
        }
    }

    public RealLoginResult requestLoginUrl(String username, String password, String agent) {
        return call(RealLoginResult.class, OkHttpClientManager.formRequest("user/login",
                "username", username, "password", password, "agent", agent));
    }

    public YzmResult requestPhoneRegisterUrl(String username, String code, String password, String agent) {
        return call(YzmResult.class, OkHttpClientManager.formRequest("user/register",
                "username", username, "code", code, "password", password, "agent", agent));
    }

    public YzmResult requestForgetPwdUrl(String phone, String code, String password, String repassword, String agent) {
        return call(YzmResult.class, OkHttpClientManager.formRequest("user/reset",
                "phone", phone, "code", code, "password", password, "repassword", repassword, "agent", agent));
    }

    /**
     * The caller's JSON goes out unchanged as the request body, not as form fields.
     */
    public WXLoginResult WeixinLogin(String json) {
        return call(WXLoginResult.class, OkHttpClientManager.jsonRequest("user/oauth", json));
    }

    public WriteCommentResult sendCommentUrl(String gid, String pid, String content) {
        // uid and username are read from MyApplication as they stand now. A null in either one
        // goes out as an empty field, because formRequest swaps null for "".
        return call(WriteCommentResult.class, OkHttpClientManager.formRequest("game/comment", "gid", gid,
                "pid", pid, "content", content, "uid", MyApplication.id, "username", MyApplication.username));
    }

    /** The platform-coin balance of the user the JSON names, or null. */
    public String getTTB(String json) {
        // The answer is read by hand, not through Gson. It must be a JSON object whose field c
        // holds the balance. A missing c, a body that is not an object, or a network error all
        // give null.
        try {
            String text = OkHttpClientManager.getInstance().execute(OkHttpClientManager.jsonRequest("user/ptb", json));
            return JsonParser.parseString(text).getAsJsonObject().get("c").getAsString();
        } catch (Exception e) {
            LogUtils.e("ptb " + e);
            return null;
        }
    }

    /**
     * wechatVip and alipayVip send identical requests. The payment kind travels only in payType.
     */
    public ResultCode wechatVip(String payType, double amount, String username, String agent, String orderId,
                                String appId, String imei, String productName) {
        return order(payType, amount, username, agent, orderId, appId, imei, productName);
    }

    public ResultCode alipayVip(String payType, double amount, String username, String agent, String orderId,
                                String appId, String imei, String productName) {
        return order(payType, amount, username, agent, orderId, appId, imei, productName);
    }

    private ResultCode order(String payType, double amount, String username, String agent, String orderId,
                             String appId, String imei, String productName) {
        // amount is written with String.valueOf, so 30 goes out as "30.0" and 0.1 as "0.1".
        return call(ResultCode.class, OkHttpClientManager.formRequest("pay/order", "paytype", payType,
                "amount", String.valueOf(amount), "username", username, "agent", agent, "orderid", orderId,
                "appid", appId, "imei", imei, "productname", productName));
    }
}
