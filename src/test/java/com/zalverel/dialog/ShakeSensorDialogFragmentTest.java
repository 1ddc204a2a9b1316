/*
 * Drives the shake-to-switch-site dialog through a fake accelerometer. Each test shakes the
 * device, types an address into the dialog's text field and presses the positive button, then
 * checks the saved site URLs, the toasts and alerts shown, and whether the home screen restarts.
 * The setup stops any leftover shake listener and registers an accelerometer with the shadow
 * sensor manager, so shake() has a sensor to send readings from. Remote sites are SiteServer
 * instances, or a bare HttpServer that answers 404 once a latch is released, so a test can look at
 * the state while the check is still pending.
 */
package com.zalverel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Menu;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.zalverel.SiteTestBase;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.android.amn.R;
import com.zalverel.listener.ShakeSensorListener;
import com.zalverel.utils.SettingsUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import site.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShakeSensorDialogFragmentTest extends SiteTestBase {

    /**
     * Shadowed sensor manager shared by the setup and shake(), fetched again before each test.
     */
    private SensorManager sensors;

    @Before
    public void giveTheDeviceAnAccelerometer() {
        // the listener is a process-wide singleton; a screen left resumed by an earlier test keeps it registered
        ShakeSensorListener.stopShakeListener();
        sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        // Without this sensor, getDefaultSensor in shake() would have nothing to return and no
        // reading could be sent.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @Test
    public void shakingAndTypingTheSiteSwitchesTheAppToItsContent() throws Exception {
        // A copy of the stub data with the "News" category renamed to "Old News", so the drawer
        // shows which site the app loaded first.
        String oldData = new String(Files.readAllBytes(Paths.get("stubs/site-data.json")), StandardCharsets.UTF_8)
                .replace("\"name\": \"News\"", "\"name\": \"Old News\"");
        File oldFile = File.createTempFile("old-site", ".json");
        oldFile.deleteOnExit();
        Files.write(oldFile.toPath(), oldData.getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick a free port; its url() becomes the app's current site below.
        SiteServer oldSite = SiteServer.start(0, oldFile.getPath());
        try {
            // commit() writes synchronously, so the activity built next already reads the old
            // site's URLs.
            SettingsUtils.getSettingsPreference(context()).edit()
                    .putString(SettingsUtils.ROOT_URL, oldSite.url())
                    .putString(SettingsUtils.PLUGIN_URL, oldSite.url() + "/ml-api/v1").commit();
            HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
            // the drawer is rebuilt from what the site sent; the tabs may come from data stored before
            waitFor(() -> drawer(home).contains("Old News"));

            // The second jolt arrives while the dialog is open and must not stack another dialog;
            // exactly one is expected below.
            shake();
            shake();
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog starts filled in with the current root URL.
            assertEquals(oldSite.url(), typed(dialog).getText().toString());
            // The scheme is left off the typed address, yet the stored root URL checked below must
            // equal site.url() in full.
            typed(dialog).setText(site.url().substring("http://".length()));
            press(dialog);
            // Switching sites finishes the current home screen; waitFor polls until that happens.
            waitFor(home::isFinishing);

            assertEquals(site.url(), SettingsUtils.getRootUrl());
            assertEquals(site.url() + "/ml-api/v1", SettingsUtils.getPluginsUrl());
            assertEquals(context().getString(R.string.demo_mode_enabled), ShadowToast.getTextOfLatestToast());
            assertTrue(home.isFinishing());
            // The restart intent must target HomepageActivity again, and it is used to build the
            // new screen.
            Intent restart = shadowOf(home).getNextStartedActivity();
            assertEquals(HomepageActivity.class.getName(), restart.getComponent().getClassName());

            HomepageActivity again = Robolectric.buildActivity(HomepageActivity.class, restart).setup().get();
            ViewPager pager = again.findViewById(R.id.homepage_pager);
            // Both the tabs and the first list must come from the new site: its three category
            // names and fifteen posts.
            waitFor(() -> tabNames(again).equals(Arrays.asList("Home", "News", "Tech & Science")) && titles(pager.findViewById(R.id.gridViewArticles)).size() == 15);
            assertEquals(Arrays.asList("Home", "News", "Tech & Science"), tabNames(again));
            assertEquals(15, titles(pager.findViewById(R.id.gridViewArticles)).size());
        } finally {
            // The old site is stopped even when an assertion fails.
            oldSite.stop();
        }
    }

    @Test
    public void anEmptyAddressAsksForAValidOne() {
        AlertDialog dialog = shakeOpen();
        // An empty address must bring up the wrong-URL alert and leave the root URL at the test
        // base's site.
        typed(dialog).setText("");
        press(dialog);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context().getString(R.string.demo_mode_wrong_url), shadowOf(alert).getMessage().toString());
        assertEquals(site.url(), SettingsUtils.getRootUrl());
    }

    @Test
    public void aSiteWithoutThePluginIsRefusedAndTheAddressOfferedAgain() throws Exception {
        // Bare server on a free loopback port that answers every path with 404 and no body, so the
        // app finds no plugin API there.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch answer = new CountDownLatch(1);
        plain.createContext("/", ex -> {
            try {
                // The handler holds its answer until the latch is released, or for at most ten
                // seconds, so the test can check the dialog while the request is pending.
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // A length of -1 sends the 404 with no response body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        plain.start();
        try {
            String address = "127.0.0.1:" + plain.getAddress().getPort();
            AlertDialog dialog = shakeOpen();
            typed(dialog).setText(address);
            press(dialog);
            assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog()); // the site is asked off the main thread
            answer.countDown();
            // Once the 404 has been handled, a new alert replaces the original dialog as the
            // latest one.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);

            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(context().getString(R.string.demo_mode_no_plugin), shadowOf(alert).getMessage().toString());
            assertEquals(site.url(), SettingsUtils.getRootUrl());
            assertEquals(site.url() + "/ml-api/v1", SettingsUtils.getPluginsUrl());

            // Dismissing the alert must reopen the address dialog with the address typed before.
            press(alert);
            AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(retry.isShowing());
            assertEquals(address, typed(retry).getText().toString());
        } finally {
            plain.stop(0);
        }
    }

    /**
     * Starts a home screen, shakes once and returns the address dialog, failing if it is not
     * showing.
     */
    private AlertDialog shakeOpen() {
        Robolectric.buildActivity(HomepageActivity.class).setup();
        shake();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** One hard jolt of the accelerometer, then the main looper runs as it would between sensor readings. */
    private void shake() {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A single reading far above gravity on the x axis and zero on the others.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 0f, 0f}).build());
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // Ten milliseconds of wall-clock time pass before the next reading, so successive
            // shakes are spaced apart.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Clicks the positive button, then runs queued main-thread work so that dialogs or toasts it
     * posts are visible to the next assertion.
     */
    private static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The dialog's custom view is its text field; the cast fails if the dialog was built with any
     * other view.
     */
    private static EditText typed(AlertDialog dialog) {
        return (EditText) shadowOf(dialog).getView();
    }

    /**
     * Titles of the navigation drawer's top-level menu items, in menu order.
     */
    private static List<String> drawer(HomepageActivity activity) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            names.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        return names;
    }

    /**
     * Labels of the home screen's tabs, in order.
     */
    private static List<String> tabNames(HomepageActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.home_tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return names;
    }
}
