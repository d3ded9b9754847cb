package com.hd123.tms.zjlh.http.rest;

import android.text.TextUtils;

import com.hd123.tms.zjlh.cmp.TokenMgr;
import com.hd123.tms.zjlh.constant.ConstValues;
import com.hd123.tms.zjlh.util.GsonUtil;
import com.hd123.tms.zjlh.util.JWTUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit per base URL, all on one OkHttp client that carries the login token: it sends the
 * token held by TokenMgr, and takes a new one from the Authorization header of any reply (login,
 * switch of organisation) before the caller sees that reply.
 */
public class ApiClient {

    /**
     * System property with a server (e.g. http://127.0.0.1:8089) that replaces scheme, host and
     * port of every base URL; the path stays.
     */
    public static final String KEY_SERVER = "tms.server";

    private static final Map<String, Retrofit> retrofits = new HashMap<>();
    private static OkHttpClient client;

    public static Retrofit instance() {
        return instance(ConstValues.ACCOUNT_SERVER_URL);
    }

    public static synchronized Retrofit instance(String baseUrl) {
        String url = serverUrl(baseUrl);
        Retrofit retrofit = retrofits.get(url);
        if (retrofit == null) {
            if (client == null) {
                client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor()).build();
            }
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonUtil.getGson()))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            retrofits.put(url, retrofit);
        }
        return retrofit;
    }

    private static String serverUrl(String baseUrl) {
        String server = System.getProperty(KEY_SERVER);
        if (TextUtils.isEmpty(server)) {
            return baseUrl;
        }
        HttpUrl target = HttpUrl.get(server.trim());
        return HttpUrl.get(baseUrl).newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build()
                .toString();
    }

    private static class TokenInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String token = TokenMgr.getToken();
            if (!TextUtils.isEmpty(token)) {
                request = request.newBuilder().header(JWTUtil.KEY_AUTH, token).build();
            }
            Response response = chain.proceed(request);
            String newToken = response.header(JWTUtil.KEY_AUTH);
            if (!TextUtils.isEmpty(newToken)) {
                try {
                    TokenMgr.setLoginToken(newToken);
                } catch (IllegalArgumentException e) {
                    // 登录信息有误: the call fails with that message
                    response.close();
                    throw new IOException(e.getMessage(), e);
                }
            }
            return response;
        }
    }
}
