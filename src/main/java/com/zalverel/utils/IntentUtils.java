/*
 * Sends local broadcasts that mark the start and end of post downloads for a category, and opens
 * URIs in other activities. Both download broadcasts use the action "downloading-posts" with the
 * slug and a boolean "start" extra, so one receiver can handle both. handleIntentFromUrlScheme
 * parses an intent-scheme URL and launches the matching activity if one resolves. Otherwise it
 * returns the URL's browser_fallback_url extra for the caller to load.
 */
package com.zalverel.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.net.URISyntaxException;

public class IntentUtils {

    public static final String INTENT_URI_SCHEME = "intent://";

    private static final String BROWSER_FALLBACK_URL = "browser_fallback_url";

    public static void sendDownloadingStartIntent(final Context context, final String categorySlug) {
        Intent downloadIntent = new Intent("downloading-posts");
        downloadIntent.putExtra("category-slug", categorySlug);
        downloadIntent.putExtra("start", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(downloadIntent);
    }

    public static void sendDownloadingStopIntent(final Context context, final String categorySlug) {
        Log.d("Load_posts:", "finish loading posts from category " + categorySlug);
        Intent downloadIntent = new Intent("downloading-posts");
        downloadIntent.putExtra("category-slug", categorySlug);
        downloadIntent.putExtra("start", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(downloadIntent);
    }

    /**
     * This launches directly, without the resolve check used by handleIntentFromUrlScheme. If no
     * app can view the URI, startActivity throws ActivityNotFoundException.
     */
    public static void handleIntentFromUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);

    }

    private static boolean couldResolveIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * @return fallback url if there is no application and fallback url provided
     */
    public static String handleIntentFromUrlScheme(Context context, String targetUrl) {
        try {
            Intent intent = Intent.parseUri(targetUrl, Intent.URI_INTENT_SCHEME);
            // Adding the BROWSABLE category and clearing the component and selector means only
            // activities that accept browsable intents can match the parsed URL. The URL cannot
            // name one specific component.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);

            if (couldResolveIntent(context, intent)) {
                context.startActivity(intent);
            } else {
                // The result is null when the URL carries no browser_fallback_url extra.
                return intent.getStringExtra(BROWSER_FALLBACK_URL);
            }
        } catch (URISyntaxException e) {
            // A malformed URL is only logged, and the method returns null, just as it does after a
            // successful launch.
            e.printStackTrace();
        }

        return null;
    }
}
