/*
 * Handles Pushbots broadcasts as the custom handler set in init, acting only on the message-open
 * action. It forwards the extras bundle to Pushbots, reads post_id and url from it, tracks them,
 * and notifies its own static listener list, which uses the OneSignal handler's listener type so
 * one listener can serve both providers.
 */
package com.zalverel.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalverel.tools.EventsTracker;
import com.pushbots.push.Pushbots;

import java.util.ArrayList;
import java.util.List;

public class PushBotsNotificationOpenedHandler extends BroadcastReceiver {
   private static List<OneSignalNotificationOpenedHandler.OpenedFromPushListener> listeners;
   static {
      listeners = new ArrayList<>();
   }

   private String TAG = "PB3";

   // This fires when a notification is opened by tapping on it.
   @Override
   public void onReceive(Context context, Intent intent) {
      // 0 is the "no post" default here, unlike -1 in the OneSignal handler; listeners receive 0
      // when the payload has no post_id.
      int postId = 0;
      String url = null;
      String action = intent.getAction();
      Log.d(TAG, "received" + action);
      if (action.equals("com.pushbots.MSG_OPEN")) {
         Bundle extras = intent.getExtras().getBundle("com.pushbots.MSG_OPEN");
         Pushbots.PushNotificationOpened(context, extras);
         if (extras != null) {
            if (extras.getString(OneSignalNotificationOpenedHandler.POST_ID) != null) {
               // The id arrives as a string, and a non-numeric value makes parseInt throw out of
               // onReceive.
               postId = Integer.parseInt(extras.getString(OneSignalNotificationOpenedHandler.POST_ID));
               if (postId != 0) {
                  EventsTracker.getTracker().trackPushNotificationOpened(postId, null);
               }
            }
            if (extras.getString(OneSignalNotificationOpenedHandler.URL) != null) {
               url = extras.getString(OneSignalNotificationOpenedHandler.URL);
               if (url != null) {
                  EventsTracker.getTracker().trackPushNotificationOpened(null, url);
               }
            }
         } else {
            // A missing bundle is tracked as an open with neither id nor url, and listeners still
            // run with 0 and null.
            EventsTracker.getTracker().trackPushNotificationOpened(null, null);
         }

         for (OneSignalNotificationOpenedHandler.OpenedFromPushListener listener : listeners) {
            listener.onOpenedFromPush(postId, url);
         }
      }
   }

   public static void addListener(OneSignalNotificationOpenedHandler.OpenedFromPushListener listener) {
      listeners.add(listener);
   }

   public static void removeListener(OneSignalNotificationOpenedHandler.OpenedFromPushListener listener) {
      listeners.remove(listener);
   }

}
