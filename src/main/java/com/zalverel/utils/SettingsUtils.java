/*
 * Reads app settings from the "ZalverelPreferences" shared preferences and from build-time
 * resources, and builds the backend endpoint URLs from them. The base URL is chosen in a fixed
 * order. A stored appetizer_url comes first. Next, only when the demo_mode_allow resource is set,
 * comes a stored root or plugin URL. Last comes the root_url string resource. Endpoint getters add
 * paths to getPluginsUrl, which adds the "/ml-api/v1" API part to the base; getAddCommentUrl is
 * the one exception and uses the root URL. The other getters each read one stored value with a
 * fixed default, and ComscoreConfig holds two stored codes as a pair.
 */
package com.zalverel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.zalverel.android.amn.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.tools.CommonFunctions;

public class SettingsUtils {

	/**
	 * This is the preference key for a full plugin API URL used in demo mode. Its value is
	 * returned as stored, with no API part added.
	 */
	public static final String PLUGIN_URL = "plugin_url";

	private final static String PLUGIN_URL_PART = "/ml-api/v1";

	/**
	 * This is the preference key for a demo-mode site root. getRootUrl reads it only when demo
	 * mode is allowed.
	 */
	public static final String ROOT_URL = "root_url";

	/**
	 * Most readers in this class go through this one preferences file. CacheUtils also uses it for
	 * its timestamps.
	 */
	public static SharedPreferences getSettingsPreference(Context context) {
		return context.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
	}

	public static boolean willUseAndroidTab(final Context context) {
		return CommonFunctions.getBooleanPreference(getSettingsPreference(context), "show-android-cat-tabs", true);
	}

	/**
	 * Returns true only when the demo_mode_allow resource is set and a non-empty root URL has been
	 * stored.
	 */
	public static boolean isInDemoMode() {
		return BaseApplication.getContext().getResources().getBoolean(R.bool.demo_mode_allow)
			&& getSettingsPreference(BaseApplication.getContext()).getString(ROOT_URL, "").length() > 0;
	}

	public static boolean isInDemoModeButHasNoUrl() {
		if (BaseApplication.getContext().getResources().getBoolean(R.bool.demo_mode_allow)) {
			SharedPreferences preferences = getSettingsPreference(BaseApplication.getContext());
			String appetizerUrl = preferences.getString("appetizer_url", "");
			String rootUrl = preferences.getString(ROOT_URL, "");
			if ((rootUrl.length() == 0 || rootUrl.equals("http://")) && appetizerUrl.length() == 0) {
				return true;
			}
		}
		return false;
	}

	public static boolean isInternalBrowserDisabled() {
		return BaseApplication.getContext().getResources().getBoolean(R.bool.disable_internal_browser);
	}

	public static boolean willDetectInternalLink() {
		return BaseApplication.getContext().getResources().getBoolean(R.bool.detect_internal_link);
	}

	public static String getRootUrl() {
		SharedPreferences preferences = getSettingsPreference(BaseApplication.getContext());
		// appetizer_url takes priority over both the demo root URL and the built-in root_url
		// resource.
		if (preferences.getString("appetizer_url", "").length() > 0) {
			return preferences.getString("appetizer_url", "");
		} else {
			String rootUrl;
			if (BaseApplication.getContext().getResources().getBoolean(R.bool.demo_mode_allow)) {
				rootUrl = preferences.getString(ROOT_URL, "");
				if (rootUrl.length() > 0) {
					return rootUrl;
				}
			}
			// This is the fallback when no stored URL applies. It may itself be empty if the
			// resource is empty.
			return BaseApplication.getContext().getString(R.string.root_url);
		}
	}

	public static String getPluginsUrl() {
		SharedPreferences preferences = getSettingsPreference(BaseApplication.getContext());
		if (preferences.getString("appetizer_url", "").length() > 0) {
			return preferences.getString("appetizer_url", "") + getPluginUrl();
		} else {
			if (BaseApplication.getContext().getResources().getBoolean(R.bool.demo_mode_allow)) {
				// In demo mode a stored plugin URL is returned whole, with no API part added.
				final String url = preferences.getString(PLUGIN_URL, "");
				if (url.length() > 0) {
					return url;
				}
			}

            String rootUrl = BaseApplication.getContext().getString(R.string.root_url);
			// If the root_url resource is empty, getRootUrl is used instead. appetizer_url is
			// empty at this point, so that call gives the demo root URL when one applies, or else
			// the same empty resource, which leaves just "/ml-api/v1".
			if (!TextUtils.isEmpty(rootUrl)) {
				rootUrl += getPluginUrl();
			} else {
				rootUrl = getRootUrl() + getPluginUrl();
			}
			return rootUrl;
		}
	}

	public static String getPostsUrl() {
		// Each endpoint getter rebuilds the base from preferences on every call, so a changed
		// stored URL takes effect on the next request.
		return getPluginsUrl() + "/posts";
	}

	public static String getFullArticleUrl() {
		return getPluginsUrl() + "/post";
	}

	public static String getCategoriesUrl() {
		return getPluginsUrl() + "/menu";
	}

	public static String getCommentsUrl() {
		// The URL ends at "post_id=", so the caller adds the post id. getPageUrl works the same
		// way with "page_ID=".
		return getPluginsUrl() + "/comments/?post_id=";
	}

	public static String getLoginUrl() {
		return getPluginsUrl() + "/login";
	}

	public static String getPageUrl() {
		return getPluginsUrl() + "/page/?page_ID=";
	}

	public static String getConfigUrl() {
		return getPluginsUrl() + "/config?app_version=2";
	}

	public static String getAddCommentUrl() {
		// This is built from getRootUrl rather than getPluginsUrl, so it has no API part.
		return getRootUrl() + "/wp-comments-post.php";
	}

	public static String getDisqusUrl() {
		// An empty disqus_shortname leaves the parameter empty instead of leaving it out.
		return getPluginsUrl() + "/comments/disqus/?shortname=" + getDisqusName();
	}

	public static boolean hasStaticHome() {
		// Any positive home_page_type counts as a static home. An unset value reads as 0.
		return SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getInt("home_page_type", 0) > 0;
	}

	public static boolean isSubscriptionEnabled() {
		return BaseApplication.getContext().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE).getBoolean("app_subscription_enabled", false);
	}

	public static boolean hasArticleListMenu() {
		final SharedPreferences preferences = getSettingsPreference(BaseApplication.getContext());
		int type = preferences.getInt("home_page_type", 0);
		// Type 0 always shows the article list menu. A positive type shows it only if
		// show_article_list_menu_item is true, and a negative type never shows it.
		if (type == 0) {
			return true;
		}
		return type > 0 && CommonFunctions.getBooleanPreference(preferences, "show_article_list_menu_item", false);
	}

	public static boolean isBannerAtBottom() {
		final SharedPreferences preference = getSettingsPreference(BaseApplication.getContext());
		String bannerPosition = preference.getString("android_banner_position", "");
		// Only the exact lowercase value "bottom" counts. Any other value, including an unset one,
		// means the banner is not at the bottom.
		return bannerPosition.equals("bottom");
	}

	public static boolean isActionBarTextDark() {
		final int color = SettingsUtils.getBackgroundTextColor(BaseApplication.getContext());
		// This is the brightness of the navigation bar text color, weighting red, green and blue
		// by 299, 587 and 114 per thousand. A result below 125 on the 0 to 255 scale counts as
		// dark. White gives 255, which is light, and pure blue gives 29.07, which is dark.
		return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000.0F < 125;
	}

	public static String getCopyrightString() {
		final SharedPreferences preference = getSettingsPreference(BaseApplication.getContext());
		return CommonFunctions.getStringPreference(preference, "copyright_string", "");
	}

	/**
	 * The default is true, so the contact email is shown unless the stored setting turns it off.
	 */
	public static boolean showContactEmail() {
		final SharedPreferences preference = getSettingsPreference(BaseApplication.getContext());
		return CommonFunctions.getBooleanPreference(preference, "show_contact_email", true);
	}

	public static String getContactEmail() {
		final SharedPreferences preference = getSettingsPreference(BaseApplication.getContext());
		return CommonFunctions.getStringPreference(preference, "contact_email", "");
	}

	public static String getCommentSystem() {
		final SharedPreferences preference = getSettingsPreference(BaseApplication.getContext());
		return CommonFunctions.getStringPreference(preference, "comments_system", "");
	}

	public static String getDateType() {
		final SharedPreferences preference = getSettingsPreference(BaseApplication.getContext());
		return CommonFunctions.getStringPreference(preference, "datetype", "");
	}

	public static String getDateFormat() {
		final SharedPreferences preference = getSettingsPreference(BaseApplication.getContext());
		return CommonFunctions.getStringPreference(preference, "dateformat", "");
	}

	public static String getTimeZone() {
		final SharedPreferences preference = getSettingsPreference(BaseApplication.getContext());
		return CommonFunctions.getStringPreference(preference, "timezone", "");
	}

	public static String getDisqusName() {
		final SharedPreferences preference = getSettingsPreference(BaseApplication.getContext());
		return CommonFunctions.getStringPreference(preference, "disqus_shortname", "");
	}

	public static boolean isFollowImageLinks() {
		final SharedPreferences preference = getSettingsPreference(BaseApplication.getContext());
		return CommonFunctions.getBooleanPreference(preference, "followimagelinks", false);
	}

	public static String getGoogleAnalyticsId() {
		final SharedPreferences preferences = getSettingsPreference(BaseApplication.getContext());
		return preferences.getString("google-tracking-id", "");
	}

	public static String getQuantcastAPIKey() {
		final SharedPreferences preferences = getSettingsPreference(BaseApplication.getContext());
		return preferences.getString("quantcast_api_key", "");
	}

	public static String getInterstitialAdUnitId() {
		final SharedPreferences preferences = getSettingsPreference(BaseApplication.getContext());
		return preferences.getString("android_interstitial_unit_id", "");
	}

	public static String getNativeAdUnitId() {
		final SharedPreferences preferences = getSettingsPreference(BaseApplication.getContext());
		return preferences.getString("android_native_ad_unit_id", "");
	}

	public static ComscoreConfig getComscoreKey(){
		final SharedPreferences preferences = getSettingsPreference(BaseApplication.getContext());
		final String c2code = preferences.getString("comscore_c2", "");
		final String secretCode = preferences.getString("comscore_secret", "");
		// Returns null unless both stored codes are non-empty, so callers must check for null
		// before using the config.
		if(!c2code.isEmpty() && !secretCode.isEmpty()){
			return new ComscoreConfig(c2code, secretCode);
		}
		return null;
	}

	/**
	 * Holds the two codes read by getComscoreKey. It has no setters, so the values cannot change
	 * after construction.
	 */
	public static class ComscoreConfig {

		private String c2Code;

		private String secretCode;

		public ComscoreConfig(String c2Code, String secretCode) {
			this.c2Code = c2Code;
			this.secretCode = secretCode;
		}

		public String getC2Code() {
			return c2Code;
		}

		public String getSecretCode() {
			return secretCode;
		}
	}


	public static String getPurchaseId() {
		final SharedPreferences preferences = getSettingsPreference(BaseApplication.getContext());
		return preferences.getString("app_subscription_android_in_app_purchase_id", "");
	}

	public static String getMenuArticleSubscribeBtnText() {
		// Opens the same preferences file by name instead of through getSettingsPreference.
		// getMenuArticleManageBtnText does the same.
		SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences("ZalverelPreferences",
				Context.MODE_PRIVATE);
		return CommonFunctions.getStringPreference(preferences, "app_subscriptions_subscribe_link_text", "");
	}

	public static String getMenuArticleManageBtnText() {
		SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences("ZalverelPreferences",
				Context.MODE_PRIVATE);
		return CommonFunctions.getStringPreference(preferences, "app_subscriptions_manage_subscription_link_text", "");
	}

	public static int getBackgroundTextColor(Context context) {
		int defaultResult = Color.WHITE;
		// White is passed to safeParseColor as the fallback color.
		String result = SettingsUtils.getSettingsPreference(context).getString("navigation_bar_text", "");

		return Utils.safeParseColor(result, defaultResult);
	}

	/**
	 * Returns the fixed API part that getPluginsUrl adds to base URLs.
	 */
	public static String getPluginUrl() {
		return PLUGIN_URL_PART;
	}

}
