/*
 * Sorts site URLs into category, tag, post or page links by matching the lowercased URL against
 * whole-string regexes. It also takes a category slug from the last path segment.
 */
package com.zalverel.utils;

public class LinkUtil {

    private static final String CATEGORY_REGEX = "(.*)/category/(.*)";
    private static final String TAG_REGEX = "(.*)/tag/(.*)";
    /**
     * This matches any URL containing "p=" followed by digits, so "?p=12" matches while
     * "?page_id=5" does not.
     */
    private static final String POST_REGEX = "(.*)p=[0-9]+(.*)";
    private static final String PAGE_REGEX = "(.*)page_id=([0-9]*)";

    private static final String SLASH = "/";

    public static String getCategorySlugFromUrl(String url) {
        // One trailing slash is dropped first, so ".../category/news/" and ".../category/news"
        // both give "news".
        String clearedUrl = removeLastChar(url);
        return clearedUrl.substring(clearedUrl.lastIndexOf(SLASH) + 1, clearedUrl.length());
    }

    public static boolean isCategory(String url) {
        return url.toLowerCase().matches(CATEGORY_REGEX);
    }

    public static boolean isPost(String url) {
        return url.toLowerCase().matches(POST_REGEX);
    }

    public static boolean isPage(String url) {
        return url.toLowerCase().matches(PAGE_REGEX);
    }

    public static boolean isTag(String url) {
        return url.toLowerCase().matches(TAG_REGEX);
    }

    private static String removeLastChar(String url) {
        return url.endsWith(SLASH) ? url.substring(0, url.length() - 1) : url;
    }
}
