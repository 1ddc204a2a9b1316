/*
 * Checks how push registration follows the build and the user's push switch. With no OneSignal app
 * id in the manifest, PushBots registers and its notification flag tracks the switch. With an id,
 * OneSignal is used and PushBots stays unregistered. The OneSignal extender service drops incoming
 * messages while push is off. The SDKs are started as the application starts them, from the stored
 * switch, and their private state is read by reflection.
 */
package com.zalverel.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OneSignal;
import com.pushbots.push.Pushbots;
import com.zalverel.SiteTestBase;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.SdkInitializer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationManagerTest extends SiteTestBase {

    @Test
    public void withoutOneSignalAppIdPushBotsRegistersAndFollowsThePushSwitch() throws Exception {
        freshPushBots();
        pushSwitch(false);
        startSdks();
        Pushbots pushbots = Pushbots.sharedInstance();
        assertEquals(true, field(pushbots, "registered"));
        assertEquals(PushBotsNotificationOpenedHandler.class, field(pushbots, "customHandler"));
        assertEquals(false, field(pushbots, "notificationsEnabled"));

        // Starting the SDKs again with the switch on must turn notifications on and tag the device
        // "all" on the same instance.
        pushSwitch(true);
        startSdks();
        assertEquals(true, field(pushbots, "notificationsEnabled"));
        assertTrue(((Set<?>) field(pushbots, "tags")).contains("all"));
    }

    @Test
    public void oneSignalAppIdInTheManifestRegistersWithOneSignalInstead() throws Exception {
        freshPushBots();
        nameOneSignalAppId();
        pushSwitch(false);
        startSdks();
        // With the switch off, OneSignal's user subscription setting must be false.
        assertFalse(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserSubscriptionSetting());
        assertEquals(false, field(Pushbots.sharedInstance(), "registered"));

        pushSwitch(true);
        startSdks();
        assertTrue(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserSubscriptionSetting());
    }

    @Test
    public void extenderDropsNotificationsWhilePushIsSwitchedOff() throws Exception {
        android.app.NotificationManager shown = (android.app.NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        pushSwitch(false);
        // Each message carries its own id; no notification may be posted while the switch is off.
        receiveOneSignalNotification("n-off");
        assertEquals(0, shadowOf(shown).getAllNotifications().size());

        pushSwitch(true);
        receiveOneSignalNotification("n-on");
        assertEquals(1, shadowOf(shown).getAllNotifications().size());
    }

    /** Names a OneSignal app id in the manifest meta-data, as a OneSignal build of the app does. */
    static void nameOneSignalAppId() {
        Bundle metaData = new Bundle();
        metaData.putString("onesignal_app_id", "5eb5a37e-b458-11e3-ac11-000c2940e62c");
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).applicationInfo.metaData = metaData;
    }

    /** What BaseApplication.onCreate does with the user's push switch. */
    static void startSdks() {
        SdkInitializer.init(context(), new MySharedPreferences(context()).getPreferencesPush());
    }

    private static void pushSwitch(boolean on) {
        // The switch is committed synchronously, so the SDKs or the extender read it as soon as
        // they start.
        context().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putBoolean("push", on).commit();
    }

    /** PushBots keeps one instance per process; start from a new one, as on a fresh install. */
    private static void freshPushBots() throws Exception {
        Field instance = Pushbots.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field means the next sharedInstance call builds a new object with no
        // registration left by an earlier test.
        instance.set(null, null);
    }

    /**
     * Reads a private field declared on the object's own class; a field inherited from a
     * superclass is not found and throws NoSuchFieldException.
     */
    public static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Hands a push message to the extender service as the OneSignal SDK does. */
    private static void receiveOneSignalNotification(String id) throws Exception {
        // The service is built and created through Robolectric; onHandleWork is not public on the
        // SDK's base class, so it is called by reflection.
        NotificationExtenderBareBonesExample service = Robolectric.buildService(NotificationExtenderBareBonesExample.class).create().get();
        Bundle extras = new Bundle();
        // The payload nests a "custom" JSON string holding the id under "i", next to the "alert"
        // text.
        extras.putString("json_payload", new JSONObject().put("custom", new JSONObject().put("i", id).toString()).put("alert", "Storm warning").toString());
        Method onHandleWork = NotificationExtenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, new Intent().putExtras(extras));
    }
}
