package com.alibaba.sdk.android.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Aliyun push SDK's CloudPushService. There is no push channel here: register
 * makes a device id once and keeps it in SharedPreferences, the bound account and aliases are kept
 * there too, and every answer comes through the CommonCallback on the main thread. Pushes reach
 * the app as broadcasts to its {@link MessageReceiver} (see the constants there).
 */
public class CloudPushService {
    private static final String PREFS = "cloud_push_stand_in";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_ALIASES = "aliases";

    private final Context context;
    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean registered;

    public CloudPushService(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void register(Context context, final CommonCallback callback) {
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        registered = true;
        succeed(callback, "success");
    }

    /**
     * The device id made by the first register, or null while this process has not registered.
     */
    public String getDeviceId() {
        return registered ? prefs.getString(KEY_DEVICE_ID, null) : null;
    }

    public void bindAccount(String account, CommonCallback callback) {
        if (checkRegistered(callback)) {
            prefs.edit().putString(KEY_ACCOUNT, account).apply();
            succeed(callback, account);
        }
    }

    public void unbindAccount(CommonCallback callback) {
        if (checkRegistered(callback)) {
            String account = prefs.getString(KEY_ACCOUNT, null);
            prefs.edit().remove(KEY_ACCOUNT).apply();
            succeed(callback, account);
        }
    }

    public void addAlias(String alias, CommonCallback callback) {
        if (checkRegistered(callback)) {
            Set<String> aliases = new HashSet<>(prefs.getStringSet(KEY_ALIASES, new HashSet<String>()));
            aliases.add(alias);
            prefs.edit().putStringSet(KEY_ALIASES, aliases).apply();
            succeed(callback, alias);
        }
    }

    public void removeAlias(String alias, CommonCallback callback) {
        if (checkRegistered(callback)) {
            Set<String> aliases = new HashSet<>(prefs.getStringSet(KEY_ALIASES, new HashSet<String>()));
            aliases.remove(alias);
            prefs.edit().putStringSet(KEY_ALIASES, aliases).apply();
            succeed(callback, alias);
        }
    }

    /**
     * Removes every notification this app has shown.
     */
    public void clearNotifications() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    private boolean checkRegistered(final CommonCallback callback) {
        if (!registered) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed("NOT_REGISTERED", "register has not succeeded");
                }
            });
        }
        return registered;
    }

    private void succeed(final CommonCallback callback, final String response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
            }
        });
    }
}
