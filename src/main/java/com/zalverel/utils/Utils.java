/*
 * Static helpers for unit conversion, device class and colour parsing, plus a routine that wipes
 * the app's stored data and relaunches it on the home screen.
 */
package com.zalverel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Menu;

import com.zalverel.activity.HomepageActivity;
import com.zalverel.sqlite.ZalverelDB;

public class Utils {

    // the left menu shared by every drawer; each item carries the Intent it opens
    public static Menu menu;
    // set while the app restarts into a new site, so the demo dialog stays closed
    public static boolean restartedRegistered = false;

    public static int dpToPx(Context context, float dp) {
        // Multiplies by screen density and rounds: 16 dp at density 1.5 gives 24 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isTablet(Context context) {
        // A smallest width of 600 dp or more counts as a tablet, whichever way the device is
        // turned.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int safeParseColor(String color, int defaultColor) {
        // Null and empty strings never reach parseColor, whose catch here covers only
        // IllegalArgumentException.
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    public static void cleanCacheAndRestartApp(Activity activity) {
        restartedRegistered = true;
        // The database is cleared before it is closed, and the three caches and the shared menu
        // are dropped, so the relaunched app reads everything anew.
        ZalverelDB.getInstance().clearDB();
        ZalverelDB.closeDatabase();
        CacheUtils.closeCache("settings_update_time");
        CacheUtils.closeCache("leftmenu_update");
        CacheUtils.closeCache("last_post_list_update_time");
        menu = null;

        Intent intent = new Intent(activity, HomepageActivity.class);
        // NEW_TASK with CLEAR_TASK replaces the whole back stack with the new home screen, and
        // finishing this activity ends the old one as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
