package com.hd123.tms.zjlh.http.rest.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hd123.tms.zjlh.util.GsonUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.HttpException;
import rx.Subscriber;
import rx.exceptions.Exceptions;

/**
 * Subscriber of a server call. The reply goes to onSuccess, even when it carries a failed
 * ActionResult; a call that fails (no connection, HTTP error, unreadable reply) goes to onFailure
 * with a readable message, never null. When the result type has a message field (ActionResult,
 * GeoCodeResult), onFailure also gets a result: read from the JSON error body, or else holding just
 * that message; for other types it gets null. Made with an Activity, it shows a loading dialog
 * while the call runs.
 */
public abstract class HttpSubscriber<T> extends Subscriber<T> {

    private Context context;
    private ProgressDialog dialog;
    private boolean inSuccess;

    public HttpSubscriber() {
    }

    public HttpSubscriber(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(String errorMsg, T t);

    @Override
    public void onStart() {
        if (!(context instanceof Activity)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showLoading();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });
        }
    }

    @Override
    public void onNext(T t) {
        dismissLoading();
        // stays set when onSuccess throws, for onError to tell
        inSuccess = true;
        onSuccess(t);
        inSuccess = false;
    }

    @Override
    public void onCompleted() {
        dismissLoading();
    }

    @Override
    public void onError(Throwable e) {
        dismissLoading();
        if (inSuccess) {
            // thrown by onSuccess itself: not a failed call
            throw Exceptions.propagate(e);
        }
        JsonObject body = errorBody(e);
        String msg = null;
        if (body != null && body.has("message") && body.get("message").isJsonPrimitive()) {
            msg = body.get("message").getAsString();
        }
        if (msg == null || msg.length() == 0) {
            msg = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        onFailure(msg, failureResult(body, msg));
    }

    private void showLoading() {
        Activity activity = (Activity) context;
        if (isUnsubscribed() || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage("加载中...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void dismissLoading() {
        if (dialog == null) {
            return;
        }
        ProgressDialog shown = dialog;
        dialog = null;
        if (shown.isShowing() && !((Activity) context).isDestroyed()) {
            shown.dismiss();
        }
    }

    private static JsonObject errorBody(Throwable e) {
        if (!(e instanceof HttpException) || ((HttpException) e).response() == null
                || ((HttpException) e).response().errorBody() == null) {
            return null;
        }
        try {
            JsonElement json = JsonParser.parseString(((HttpException) e).response().errorBody().string());
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (IOException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * The T of the anonymous subclass when it has a message field, else null.
     */
    private T failureResult(JsonObject body, String msg) {
        Type superType = getClass().getGenericSuperclass();
        if (!(superType instanceof ParameterizedType)) {
            return null;
        }
        Type type = ((ParameterizedType) superType).getActualTypeArguments()[0];
        if (!(type instanceof Class) || !hasMessage((Class<?>) type)) {
            return null;
        }
        if (body == null) {
            body = new JsonObject();
            body.addProperty("message", msg);
        }
        try {
            return GsonUtil.getGson().fromJson(body, type);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static boolean hasMessage(Class<?> c) {
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            try {
                k.getDeclaredField("message");
                return true;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return false;
    }
}
