/*
 * Decides on each run whether to ask the user to rate the app, counting launches and the days
 * since the first counted launch in its own preferences file. The initial minimums apply until the
 * user picks the neutral button or cancels; then counting restarts and the "after" minimums apply.
 * The positive and negative buttons both stop future prompts, and the positive one also opens the
 * store page.
 */
package com.zalverel.tools;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

public class RateMeMaybe {

    private static final String PREFERENCES_NAME = "RateMeMaybe";
    private static final String LAUNCHES = "launches";
    private static final String FIRST_LAUNCH = "first_launch";
    private static final String REMINDED = "reminded";
    private static final String DONT_SHOW_AGAIN = "dont_show_again";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final FragmentActivity activity;
    private final SharedPreferences preferences;
    /**
     * All four minimums start at zero, so without setPromptMinimums the dialog shows on every run.
     */
    private int launchesInitial, daysInitial, launchesAfter, daysAfter;
    private String title, message, positiveBtn, neutralBtn, negativeBtn;

    public RateMeMaybe(FragmentActivity activity) {
        this.activity = activity;
        preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void setPromptMinimums(int launchesInitial, int daysInitial, int launchesAfter, int daysAfter) {
        this.launchesInitial = launchesInitial;
        this.daysInitial = daysInitial;
        this.launchesAfter = launchesAfter;
        this.daysAfter = daysAfter;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setDialogMessage(String message) {
        this.message = message;
    }

    public void setPositiveBtn(String positiveBtn) {
        this.positiveBtn = positiveBtn;
    }

    public void setNeutralBtn(String neutralBtn) {
        this.neutralBtn = neutralBtn;
    }

    public void setNegativeBtn(String negativeBtn) {
        this.negativeBtn = negativeBtn;
    }

    public void run() {
        if (preferences.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        // On the first run no date is stored, so now is both the default and the stored start.
        long firstLaunch = preferences.getLong(FIRST_LAUNCH, now);
        int launches = preferences.getInt(LAUNCHES, 0) + 1;
        // Both values are written back on every run, even when no dialog follows.
        preferences.edit().putLong(FIRST_LAUNCH, firstLaunch).putInt(LAUNCHES, launches).apply();

        boolean reminded = preferences.getBoolean(REMINDED, false);
        // With initial minimums of 5 launches and 3 days, the fifth run at least three days after
        // the first shows the dialog; the fourth does not, whatever the days.
        int minLaunches = reminded ? launchesAfter : launchesInitial;
        int minDays = reminded ? daysAfter : daysInitial;
        // minDays is widened to long by DAY_MILLIS, so the product does not overflow int.
        if (launches >= minLaunches && now - firstLaunch >= minDays * DAY_MILLIS) {
            showDialog();
        }
    }

    private void showDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    remindLater();
                    return;
                }
                // Positive and negative both reach this line, so either one stops all later
                // prompts.
                preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    openStore();
                }
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveBtn, listener)
                .setNeutralButton(neutralBtn, listener)
                .setNegativeButton(negativeBtn, listener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog without a button counts as the neutral choice.
                        remindLater();
                    }
                })
                .show();
    }

    // counting starts again, now towards the "after" minimums
    private void remindLater() {
        preferences.edit()
                .putInt(LAUNCHES, 0)
                .putLong(FIRST_LAUNCH, System.currentTimeMillis())
                .putBoolean(REMINDED, true)
                .apply();
    }

    private void openStore() {
        String packageName = activity.getPackageName();
        try {
            // The market scheme opens the store app; when none can handle it, the web store page
            // is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
