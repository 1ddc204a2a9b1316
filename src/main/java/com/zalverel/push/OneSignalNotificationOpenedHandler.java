/*
 * Receives OneSignal notification opens, reads post_id and url from the payload's additional data,
 * reports them to the events tracker and passes them to registered listeners. The id and url sit
 * in static fields that other code reads through the getters and resets with the two default
 * methods. Listeners live in a static list, initialised once when the class loads.
 */
package com.zalverel.push;

import com.zalverel.tools.EventsTracker;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
   public static final String POST_ID = "post_id";
   public static final String URL = "url";

   private static int onesignal_post_id;
   private static String onesignal_post_url;
   private static List<OpenedFromPushListener> listeners;

   static {
      postIdToDefaultValue();
      postUrlToDefaultValue();
      listeners = new ArrayList<OpenedFromPushListener>();
   }

   public static void postIdToDefaultValue() {
      // -1 is the "no post" value; the open check accepts only ids of 0 or more.
      onesignal_post_id = -1;
   }

   public static void postUrlToDefaultValue() {
      onesignal_post_url = null;
   }

   public static int getOnesignal_post_id() {
      return onesignal_post_id;
   }

   public static String getOnesignal_post_url() {
      return onesignal_post_url;
   }

   // This fires when a notification is opened by tapping on it.
   @Override
   public void notificationOpened(OSNotificationOpenResult result) {
      final JSONObject data = result.toJSONObject().optJSONObject("notification").optJSONObject("payload").optJSONObject("additionalData");
      // Only a payload with a post_id of 0 or more or a present url counts as content; anything
      // else is tracked as an open with neither.
      if (null != data && (data.optInt(POST_ID, -1) > -1 || data.optString(URL, null) != null)) {
         if (data.optInt(POST_ID, -1) > -1) {
            onesignal_post_id = data.optInt(POST_ID, -1);
            // A post_id of 0 is stored and passed to listeners but not tracked.
            if (getOnesignal_post_id() != 0) {
               EventsTracker.getTracker().trackPushNotificationOpened(getOnesignal_post_id(), null);
            }
         }

         if (data.optString(URL, null) != null) {
            onesignal_post_url = data.optString(URL, null);
            // An empty url is stored and passed on but not tracked.
            if (!onesignal_post_url.isEmpty()) {
               EventsTracker.getTracker().trackPushNotificationOpened(null, getOnesignal_post_url());
            }
         }
         for (OpenedFromPushListener listener : listeners) {
            // The static fields are not reset on each open, so a notification carrying only a
            // post_id still hands listeners any url kept from an earlier open until
            // postUrlToDefaultValue runs.
            listener.onOpenedFromPush(onesignal_post_id, onesignal_post_url);
         }
      } else {
         EventsTracker.getTracker().trackPushNotificationOpened(null, null);
      }

   }

   public static void addListener(OpenedFromPushListener listener) {
      listeners.add(listener);
   }

   public static void removeListener(OpenedFromPushListener listener) {
      listeners.remove(listener);
   }

   public interface OpenedFromPushListener {
      void onOpenedFromPush(int postId, String url);
   }
}
