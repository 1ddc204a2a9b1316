/*
 * Reads and writes the app's own preferences file: notification switches, the welcome-screen flag,
 * the user profile, subscription credentials and subscription order ids. A few getters instead
 * read the separate settings preferences obtained from SettingsUtils.
 */
package com.zalverel.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.zalverel.object.User;
import com.zalverel.utils.SettingsUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MySharedPreferences {

    private static final String PREFERENCES_NAME = "MyPreferences";
    private static final String PUSH = "push";
    private static final String ALL_NOTIFICATIONS = "all_notifications";
    private static final String WELCOME_SCREEN_CONFIRMED = "welcome_screen_confirmed";
    private static final String USER_NAME = "user_name";
    private static final String USER_EMAIL = "user_email";
    private static final String SUBSCRIPTION_USERNAME = "subscription_username";
    private static final String SUBSCRIPTION_PASSWORD = "subscription_password";
    private static final String SUBSCRIPTION_ORDER_IDS = "subscription_order_ids";

    private final Context context;
    private final SharedPreferences preferences;

    public MySharedPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Static so it needs no instance; it reads the settings preferences, not MyPreferences, and is
     * false when unset.
     */
    public static boolean willShowCommentsCount(Context context) {
        return CommonFunctions.getBooleanPreference(SettingsUtils.getSettingsPreference(context), "show_comments_count", false);
    }

    public boolean getPreferencesPush() {
        // Push and all-notification switches default to on when never written.
        return preferences.getBoolean(PUSH, true);
    }

    public boolean getPreferencesAll() {
        return preferences.getBoolean(ALL_NOTIFICATIONS, true);
    }

    public void setPreferencesAll(boolean all) {
        preferences.edit().putBoolean(ALL_NOTIFICATIONS, all).apply();
    }

    public boolean getPreferenceWelcomeScreenConfirmPressed() {
        return preferences.getBoolean(WELCOME_SCREEN_CONFIRMED, false);
    }

    // the list mode comes from the site config, as the list adapter reads it
    public boolean getPreferencesView() {
        // Unset means "extended", so true is returned; any other stored value gives false.
        return SettingsUtils.getSettingsPreference(context).getString("list_format", "extended").equals("extended");
    }

    public User getUserPreferences() {
        // Missing keys give empty strings here, unlike User(JSONObject), which leaves them null.
        return new User(preferences.getString(USER_NAME, ""), preferences.getString(USER_EMAIL, ""));
    }

    public void setPreferencesProfile(User user) {
        // SharedPreferences treats a null value as removal, so a null name or email reads back as
        // an empty string.
        preferences.edit().putString(USER_NAME, user.getName()).putString(USER_EMAIL, user.getEmail()).apply();
    }

    public String getSubscriptionUsername() {
        return preferences.getString(SUBSCRIPTION_USERNAME, "");
    }

    public String getSubscriptionPassword() {
        return preferences.getString(SUBSCRIPTION_PASSWORD, "");
    }

    public void setSubscriptionProfile(String username, String password) {
        // Both values go in one edit, written asynchronously by apply.
        preferences.edit().putString(SUBSCRIPTION_USERNAME, username).putString(SUBSCRIPTION_PASSWORD, password).apply();
    }

    public void setPreferencesSubscriptionOrderIdsFromPurchases(List<Purchase> purchases) {
        // The set drops duplicate order ids and the stored set is replaced whole; an empty list
        // stores an empty set.
        Set<String> orderIds = new HashSet<>();
        for (Purchase purchase : purchases) {
            orderIds.add(purchase.getOrderId());
        }
        preferences.edit().putStringSet(SUBSCRIPTION_ORDER_IDS, orderIds).apply();
    }
}
