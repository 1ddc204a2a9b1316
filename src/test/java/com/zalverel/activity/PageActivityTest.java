/*
 * Tests the static page screen: a page body loads into its web view, and child pages are listed
 * and open further page screens. It also covers the direction rewrite MLWebView applies to html.
 * Offline, a page cached in TB_Cache is still shown, while an uncached page shows an error panel
 * whose retry button checks the connection again. Helpers open a PageActivity by id or intent,
 * reach its inner WebView, and poll the shadow's last loadDataWithBaseURL call for expected text.
 */
package com.zalverel.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalverel.SiteTestBase;
import com.zalverel.android.amn.R;
import com.zalverel.sqlite.CacheTable;
import com.zalverel.views.LinearListView;
import com.zalverel.views.MLWebView;
import com.zalverel.views.MLWebViewWithLoading;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PageActivityTest extends SiteTestBase {

    static PageActivity open(Intent intent) {
        return Robolectric.buildActivity(PageActivity.class, intent).setup().get();
    }

    static PageActivity open(int id) {
        return open(new Intent(context(), PageActivity.class).putExtra(PageActivity.EXTRA_ID, id));
    }

    private static WebView web(PageActivity page) {
        return ((MLWebViewWithLoading) page.findViewById(R.id.txt_page)).getWebView();
    }

    private static void waitForBody(PageActivity page, String text) {
        ShadowWebView web = shadowOf(web(page));
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null && web.getLastLoadDataWithBaseURL().data.contains(text));
    }

    /** The page's body in TB_Cache; empties the cache after reading when asked. */
    private static String cached(int pageId, boolean clear) {
        CacheTable cache = new CacheTable(context());
        cache.open();
        String content = cache.getContent(CacheTable.PageType, pageId);
        if (clear) {
            cache.clearTable();
        }
        cache.close();
        return content;
    }

    @Test
    public void pageShowsItsBodyAndOpensItsChildPage() {
        CommentActivityTest.loadSite();
        PageActivity about = open(40);
        waitForBody(about, "independent newsroom of the harbour district");
        LinearListView children = about.findViewById(R.id.childList);
        assertEquals("Our team", ((TextView) children.getChildAt(0)).getText().toString());
        // The shadow web view does not report page completion itself. Calling the client's
        // onPageFinished lets the screen reveal its child list.
        shadowOf(web(about)).getWebViewClient().onPageFinished(web(about), "about:blank"); // as the engine reports it
        assertEquals(View.VISIBLE, children.getVisibility());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(about).getSettings().getMixedContentMode());

        children.getChildAt(0).performClick();
        // The child row starts another PageActivity. That intent is opened and its own body is
        // checked.
        waitForBody(open(shadowOf(about).getNextStartedActivity()), "Anna Berg edits the paper");
    }

    @Test
    public void contentGetsItsDirectionOnTheHtmlTagAndKeepsItsOtherAttributes() {
        MLWebView web = new MLWebView(context());
        web.loadDataWithBaseURL(null, "<html><body><p dir=\"rtl\" class=\"a\">x</p></body></html>", "text/html", "utf-8", null);
        // The dir attribute is dropped from the element, leaving two spaces where it stood, and
        // dir="ltr" goes on the html tag. The rtl value in the content does not carry over.
        assertEquals("<html dir=\"ltr\"><body><p  class=\"a\">x</p></body></html>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        web.loadDataWithBaseURL(null, "<p>x</p>", "text/html", "utf-8", null);
        // Content without an html tag passes through unchanged.
        assertEquals("<p>x</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void offlineACachedPageIsShownAndAnotherShowsTheErrorWhoseRetryRechecksTheConnection() {
        CommentActivityTest.loadSite();
        // Reading page 0 only serves to reach clearTable. Emptying the cache first proves that
        // page 40 is cached by this run.
        cached(0, true);
        waitForBody(open(40), "independent newsroom");
        waitFor(() -> cached(40, false) != null);
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so the connection can be restored later in the test.
        NetworkInfo online = manager.getActiveNetworkInfo();
        goOffline();
        waitForBody(open(40), "independent newsroom");

        PageActivity page = open(42);
        View error = page.findViewById(R.id.layout_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // No body was loaded for the uncached page.
        assertNull(shadowOf(web(page)).getLastLoadDataWithBaseURL());
        page.findViewById(R.id.btn_retry_connection).performClick();
        // Retrying while still offline shows the toast and leaves the error panel up.
        assertEquals(context().getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, error.getVisibility());

        shadowOf(manager).setActiveNetworkInfo(online);
        page.findViewById(R.id.btn_retry_connection).performClick();
        assertEquals(View.GONE, error.getVisibility());
        // With the network restored, the panel hides at once. Advancing the main looper 25 ms lets
        // briefly delayed work run before the body is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        waitForBody(page, "We keep the name and e-mail address");
    }
}
