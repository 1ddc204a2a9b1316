/*
 * Tracks how fresh a cache is by storing a timestamp under the cache name in the shared settings
 * preferences. refreshCacheTimer writes the current time, and isCacheAliveCall compares that time
 * with an age limit. closeCache resets the stored value to 0, so any later check finds the cache
 * stale.
 */
package com.zalverel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalverel.application.BaseApplication;

import java.util.Calendar;

public class CacheUtils {

	public static boolean isCacheAliveCall(String cacheName, float hours) {

		final long time = Calendar.getInstance().getTimeInMillis();
		final long previousTime = SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getLong(cacheName, 0);
		// An hours value of -1 means no expiry: the cache counts as alive once any nonzero
		// timestamp has been written.
		if (hours == -1)
			return previousTime != 0;
		// Hours are turned into milliseconds in float, so 1.5 hours gives 5,400,000 ms. A stored 0
		// makes the elapsed time huge, so the result is false.
		return (time - previousTime) < hours * 60 * 60 * 1000;
	}

	public static void refreshCacheTimer(final String cacheName) {
		final long time = Calendar.getInstance().getTimeInMillis();
		SharedPreferences.Editor editor = SettingsUtils.getSettingsPreference(BaseApplication.getContext()).edit();
		editor.putLong(cacheName, time);
		editor.apply();
	}

	public static boolean isSettingPreviouslyLoaded() {
		return SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getLong("settings_update_time", 0) != 0;
	}

	public static void closeCache(String cacheName) {
		final Context context = BaseApplication.getContext();
		SharedPreferences mPref = SettingsUtils.getSettingsPreference(context);
		SharedPreferences.Editor editor = mPref.edit();
		editor.putLong(cacheName, 0);
		editor.apply();
	}
}
