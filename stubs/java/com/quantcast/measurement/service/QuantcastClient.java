// Stand-in for Quantcast measurement (not served): keeps the session and logs its events locally.
package com.quantcast.measurement.service;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class QuantcastClient {

    private static final String TAG = "Quantcast";

    private static String apiKey;
    private static String userId;
    private static String[] labels;
    private static boolean secure;
    private static boolean logging;

    public static synchronized void startQuantcast(Context context, String apiKey, String userIdentifier, String[] labels) {
        QuantcastClient.apiKey = apiKey;
        QuantcastClient.userId = userIdentifier;
        QuantcastClient.labels = labels;
        if (logging) {
            Log.i(TAG, "Session started for " + context.getPackageName());
        }
    }

    public static synchronized void setUsingSecureConnections(boolean usingSecureConnections) {
        secure = usingSecureConnections;
    }

    public static synchronized void enableLogging(boolean enabled) {
        logging = enabled;
    }

    public static synchronized void logEvent(String eventName) {
        if (apiKey == null || !logging) {
            return;
        }
        Log.i(TAG, "Event " + eventName + " (user " + userId + ", labels " + Arrays.toString(labels)
                + (secure ? ", secure)" : ")"));
    }
}
