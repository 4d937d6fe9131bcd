package com.valvanex.cczhushou.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the app's requests with OkHttp and parses the answers with Gson into the type that the
 * callback names. Answers and errors reach the callbacks on the main thread.
 */
public class OkHttpClientManager {
    private static OkHttpClientManager instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    /** A POST of the form fields given as name, value, name, value... to a path of the server. */
    public static Request formRequest(String path, String... params) {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.add(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        return new Request.Builder().url(HttpUrl.URL_RELEASE + path).post(body.build()).build();
    }

    /** A POST of a JSON object to a path of the server. */
    public static Request jsonRequest(String path, String json) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return new Request.Builder().url(HttpUrl.URL_RELEASE + path).post(body).build();
    }

    /** Runs the request on this thread; the answer's text, or an IOException when it fails. */
    public String execute(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            return text(request, response);
        }
    }

    /** The answer's text; an IOException when the server refused the request. */
    private static String text(Request request, Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + request.url());
        }
        return response.body().string();
    }

    public <T> T parse(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public <T> void enqueue(final Request request, final ResultCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String text = text(request, response);
                    final T result = callback.type == String.class ? (T) text : OkHttpClientManager.this.<T>parse(text, callback.type);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    deliverError(request, e, callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliverError(final Request request, final Exception e, final ResultCallback<?> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    /**
     * What a caller does with an answer. The answer's type is the callback's type argument.
     */
    public static abstract class ResultCallback<T> {
        final Type type;

        public ResultCallback() {
            type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
