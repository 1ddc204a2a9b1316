// Stand-in for PushBots (not served): keeps the registration state and tags locally, nothing is sent.
package com.pushbots.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;

import java.util.HashSet;
import java.util.Set;

public class Pushbots {

    private static final String TAG = "Pushbots";
    private static Pushbots instance;

    private final Set<String> tags = new HashSet<>();
    private Context context;
    private Class<? extends BroadcastReceiver> customHandler;
    private boolean registered;
    private boolean notificationsEnabled = true;

    public static synchronized Pushbots sharedInstance() {
        if (instance == null) {
            instance = new Pushbots();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCustomHandler(Class<? extends BroadcastReceiver> handler) {
        customHandler = handler;
    }

    public void registerForRemoteNotifications() {
        if (context == null) {
            throw new IllegalStateException("Pushbots.init must be called first");
        }
        registered = true;
    }

    public void toggleNotifications(boolean enabled) {
        notificationsEnabled = enabled;
    }

    public static void tag(String tag) {
        synchronized (sharedInstance().tags) {
            sharedInstance().tags.add(tag);
        }
    }

    public static void tag(JSONArray tags) {
        for (int i = 0; i < tags.length(); i++) {
            tag(tags.optString(i));
        }
    }

    public static void untag(String tag) {
        synchronized (sharedInstance().tags) {
            sharedInstance().tags.remove(tag);
        }
    }

    public static void untag(JSONArray tags) {
        for (int i = 0; i < tags.length(); i++) {
            untag(tags.optString(i));
        }
    }

    public static void PushNotificationOpened(Context context, Bundle payload) {
        Log.d(TAG, "Notification opened: " + payload);
    }
}
