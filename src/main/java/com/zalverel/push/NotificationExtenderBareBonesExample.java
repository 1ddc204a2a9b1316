/*
 * Runs as the OneSignal notification extender and reads the user's push preference on each
 * incoming notification; returning true stops OneSignal from displaying it, so it is shown only
 * when push is enabled.
 */
package com.zalverel.push;

import com.zalverel.tools.MySharedPreferences;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

/**
 * Suppresses incoming notifications when the user has disabled push in the preferences.
 */
public class NotificationExtenderBareBonesExample extends NotificationExtenderService {
   @Override
   protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
      final MySharedPreferences sharedPreferences = new MySharedPreferences(getApplicationContext());

      // A fresh preferences wrapper is built per notification, so a change to the push setting
      // takes effect on the next message without restarting the service.
      if (!sharedPreferences.getPreferencesPush()) {
         return true;
      }

      return false;
   }
}
