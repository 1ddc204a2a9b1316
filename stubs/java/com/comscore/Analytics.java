// Stand-in for comScore Analytics (not served): once started, logs view events for each publisher locally.
package com.comscore;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Analytics {

    private static final String TAG = "comScore";
    private static final Configuration configuration = new Configuration();
    private static boolean started;

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static synchronized void start(Context context) {
        // The context is ignored and only a flag is set; comScore's start begins real measurement.
        started = true;
    }

    public static synchronized void notifyViewEvent(Map<String, String> labels) {
        if (!started) {
            return;
        }
        synchronized (configuration) {
            for (PublisherConfiguration client : configuration.clients) {
                Log.i(TAG, "View event for publisher " + client.getPublisherId() + ": " + labels);
            }
        }
    }
}
