/*
 * A java.net CookieManager that also shares cookies with the WebView's CookieManager: cookies set
 * by responses are copied into the WebView store, and requests send the merged cookies of both
 * stores.
 */
package com.zalverel.tools;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.io.IOException;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebkitCookieManagerProxy extends java.net.CookieManager {

    public WebkitCookieManagerProxy(CookieStore store, CookiePolicy cookiePolicy) {
        super(store, cookiePolicy);
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        // The base store records the cookies first; Set-Cookie and Set-Cookie2 values are then
        // copied verbatim into the WebView store for the same URI.
        super.put(uri, responseHeaders);
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey()) || "Set-Cookie2".equalsIgnoreCase(header.getKey())) {
                for (String value : header.getValue()) {
                    CookieManager.getInstance().setCookie(uri.toString(), value);
                }
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        Map<String, String> cookies = new LinkedHashMap<>();
        for (List<String> values : super.get(uri, requestHeaders).values()) {
            for (String value : values) {
                addCookies(cookies, value);
            }
        }
        // WebView cookies are added last, so on a name clash they win while keeping the first
        // position; "a=1" from the store and "a=2; b=3" from the WebView give "a=2; b=3".
        addCookies(cookies, CookieManager.getInstance().getCookie(uri.toString()));
        Map<String, List<String>> headers = new HashMap<>();
        // With no cookies from either store an empty map is returned, so no Cookie header is
        // added.
        if (!cookies.isEmpty()) {
            headers.put("Cookie", Collections.singletonList(TextUtils.join("; ", cookies.values())));
        }
        return headers;
    }

    private static void addCookies(Map<String, String> cookies, String header) {
        if (header == null) {
            return;
        }
        for (String cookie : header.split(";")) {
            String trimmed = cookie.trim();
            if (trimmed.length() > 0) {
                // Splitting with limit 2 keys each cookie by the text before its first '='; a
                // cookie without '=' is keyed by its whole text.
                cookies.put(trimmed.split("=", 2)[0], trimmed);
            }
        }
    }
}
