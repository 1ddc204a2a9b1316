/*
 * Chooses one push provider, OneSignal or Pushbots, from the app's manifest metadata and routes
 * every later subscription and tag call to it. init must run first because it sets the shared
 * static platform field; until then that field is null, which the branches treat as Pushbots. Tags
 * are read from the "tags" and "unusedTags" string sets in the "ZalverelPreferences" store and
 * sent in each provider's own format. Open listeners are registered with both open handlers
 * whichever platform is active.
 */
package com.zalverel.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.zalverel.application.BaseApplication;
import com.zalverel.tools.MySharedPreferences;
import com.onesignal.OneSignal;
import com.pushbots.push.Pushbots;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationManager {

   private static final String ONE_SIGNAL_APP_ID = "onesignal_app_id";
   private static NotificationPlatform currentNotificationPlatform;

   //Determine and return the currently used notification platform.
   private static NotificationPlatform determineCurrentNotificationPlatform(final Context context) {
      String oneSignalAppId = null;

      try {
         // The "onesignal_app_id" metadata value from the application info decides the platform; a
         // lookup failure leaves it null.
         oneSignalAppId = (String) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(ONE_SIGNAL_APP_ID);
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }

      // A missing or empty app id selects Pushbots, so removing the metadata entry switches the
      // whole app to Pushbots.
      if (oneSignalAppId == null || oneSignalAppId.isEmpty()) {
         return NotificationPlatform.PUSHBOTS;
      }

      return NotificationPlatform.ONE_SIGNAL;
   }

   //Initiate the appropriate notification service.
   public static void init(Context context) {
      // Must be set before any other call here, since toggleNotifications and updateTags branch on
      // this field.
      currentNotificationPlatform = determineCurrentNotificationPlatform(context);

      if (currentNotificationPlatform == NotificationPlatform.ONE_SIGNAL) {

         OneSignal
                 .startInit(context)
                 .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                 .unsubscribeWhenNotificationsAreDisabled(true)
                 .setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler())
                 .init();

         //Remove OneSignal notifications already shown in the status bar
         OneSignal.clearOneSignalNotifications();

      } else {
         Pushbots.sharedInstance().init(context);
         Pushbots.sharedInstance().setCustomHandler(PushBotsNotificationOpenedHandler.class);
         Pushbots.sharedInstance().registerForRemoteNotifications();
      }
   }

   public static void setNotificationOpenedListener(OneSignalNotificationOpenedHandler.OpenedFromPushListener listener) {
      // Both handlers get the listener, so the caller receives opens from either provider.
      OneSignalNotificationOpenedHandler.addListener(listener);
      PushBotsNotificationOpenedHandler.addListener(listener);
   }


   //Function for user notifications subscription suspension or resume
   public static void toggleNotifications(boolean notificationsEnable) {

      if (currentNotificationPlatform == NotificationPlatform.ONE_SIGNAL) {
         OneSignal.setSubscription(notificationsEnable);
      } else {
         Pushbots.sharedInstance().toggleNotifications(notificationsEnable);
      }

      // Tags are resent only when subscribing; unsubscribing leaves the stored tags untouched.
      if (notificationsEnable) {
         updateTags();
      }
   }


   //Send current shared preferences tags to the active notification platform
   public static void updateTags() {
      final SharedPreferences sharedPreferences = BaseApplication.getContext().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
      final boolean userWantAllNotification = new MySharedPreferences(BaseApplication.getContext()).getPreferencesAll();

      // Absent sets default to empty, which yields empty tag arrays and, in the Pushbots branch,
      // turns notifications off unless "all" is chosen.
      final Set<String> tags = sharedPreferences.getStringSet("tags", new HashSet<String>());
      final Set<String> unusedTags = sharedPreferences.getStringSet("unusedTags", new HashSet<String>());

      final JSONArray jsonTags = new JSONArray(tags);
      final JSONArray jsonUnusedTags = new JSONArray(unusedTags);


      if (currentNotificationPlatform == NotificationPlatform.ONE_SIGNAL) {
         sendTagsToOneSignal(tags, unusedTags, userWantAllNotification);
      } else {
         sendTagsToPushbots(jsonTags, jsonUnusedTags, userWantAllNotification);
      }
   }

   /**
    * In "all" mode the device is tagged "all" and its individual tags are dropped; otherwise the
    * chosen tags are applied, "all" and unused tags removed, and notifications enabled only when
    * at least one tag is chosen, so an empty tags set disables them.
    */
   private static void sendTagsToPushbots(JSONArray jsonTags, JSONArray jsonUnusedTags, boolean userWantAllNotification) {
      if (userWantAllNotification) {
         Pushbots.sharedInstance().toggleNotifications(true);
         Pushbots.tag("all");
         Pushbots.untag(jsonTags);
      } else {
         Pushbots.tag(jsonTags);
         Pushbots.untag("all");
         Pushbots.untag(jsonUnusedTags);

         if (jsonTags.length() > 0) {
            Pushbots.sharedInstance().toggleNotifications(true);
         } else {
            Pushbots.sharedInstance().toggleNotifications(false);
         }
      }
   }

   /**
    * Builds one map and sends it in a single call. A value equal to the tag name sets the tag, and
    * an empty value is how OneSignal deletes a tag.
    */
   private static void sendTagsToOneSignal(Set<String> tags, Set<String> unusedTags, boolean userWantAllNotification) {
      final Map<String, String> tagsMaps = new HashMap<>();

      if (userWantAllNotification) {
         toggleOneSignalAllTag(tagsMaps, true);
         toggleOneSignalTags(tagsMaps, tags, false);
      } else {
         toggleOneSignalTags(tagsMaps, tags, true);
         // Unused tags are written after the chosen ones, so a tag in both sets ends up cleared:
         // tags {"sport"} and unusedTags {"sport"} send sport to "".
         toggleOneSignalTags(tagsMaps, unusedTags, false);
         toggleOneSignalAllTag(tagsMaps, false);
      }

      final JSONObject jsonObject = new JSONObject(tagsMaps);

      OneSignal.sendTags(jsonObject);
   }

   private static void toggleOneSignalTags(Map<String, String> mapTags, Set<String> tags, boolean isActive) {
      for (String tag : tags) {
         if (isActive) {
            mapTags.put(tag, tag);
         } else {
            mapTags.put(tag, "");
         }
      }
   }

   private static void toggleOneSignalAllTag(Map<String, String> mapTags, boolean isActive) {
      if (isActive) {
         mapTags.put("all", "all");
      } else {
         mapTags.put("all", "");
      }
   }

   private enum NotificationPlatform {
      ONE_SIGNAL, PUSHBOTS
   }
}
