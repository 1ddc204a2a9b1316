/*
 * Checks how the article screen's web view client routes tapped links. Each test opens article
 * 118, hands a URL to the client's shouldOverrideUrlLoading through click, and inspects the
 * activity the app started next. A site post permalink opens ArticleActivity with that post's id,
 * and the post can then be read from the local database. Category and page links open their own
 * screens, and outside or unmatched links open BrowserActivity. A mailto link becomes a plain
 * ACTION_VIEW intent. A separate test parses a permalink lookup reply from ZalverelAPI after its
 * comments-count key is removed.
 */
package com.zalverel.tools;

import android.content.Intent;
import android.webkit.WebView;

import com.zalverel.SiteTestBase;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.BrowserActivity;
import com.zalverel.activity.CategoryActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Post;

import org.json.JSONObject;

import org.junit.Test;

import static com.zalverel.activity.ArticleActivityTest.open;
import static com.zalverel.activity.ArticleActivityTest.webView;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ZalverelWebViewClientTest extends SiteTestBase {

    @Test
    public void linkToOneOfTheSitePostsOpensItAsAnArticle() {
        ArticleActivity activity = open(118);
        // The link names post 101 while the open article is 118, so the intent's id must come from
        // resolving the link, not from the current screen.
        Intent intent = click(activity, site.url() + "/2026/09/city-council-approves-new-harbour-plan/");
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(101, intent.getIntExtra(ArticleActivity.EXTRA_ARTICLE_ID, 0));
        assertEquals("City council approves new harbour plan", CommonFunctions.getPostFromDB(context(), 101).getTitle());
    }

    @Test
    public void categoryAndPageLinksOpenTheirScreensOtherLinksTheBrowser() {
        ArticleActivity activity = open(118);
        Intent category = click(activity, site.url() + "/category/news/");
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("news", category.getStringExtra(CategoryActivity.EXTRA_SLUG));
        Intent page = click(activity, site.url() + "/?page_id=40");
        assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(40, page.getIntExtra(PageActivity.EXTRA_ID, 0));
        // A foreign host and a same-site link that matches no post both fall back to the in-app
        // browser, which must get the exact URL under the "URL" extra.
        for (String url : new String[]{"https://example.org/story", site.url() + "/2026/01/no-such-story/"}) {
            Intent browser = click(activity, url);
            assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
            assertEquals(url, browser.getStringExtra("URL"));
        }
        Intent mail = click(activity, "mailto:newsroom@example.org");
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:newsroom@example.org", mail.getDataString());
    }

    @Test
    public void linkedPostWithoutCommentsCountKeepsItsOtherFields() throws Exception {
        String link = site.url() + "/2026/09/city-council-approves-new-harbour-plan/";
        JSONObject json = new JSONObject(new ZalverelAPI().getPostsForPermalinkRetrofit(link)).getJSONArray("posts").getJSONObject(0);
        // Without the key, Post must still read the id and categories and leave comments_count at
        // 0.
        json.remove("comments-count");
        Post post = new Post(json);
        assertEquals(101, post.id);
        assertEquals("news", post.list_categories.get(0).slug);
        assertEquals(0, post.comments_count);
    }

    /**
     * The client must return true, so the web view never loads the URL itself. The wait covers an
     * activity that may be started later. getNextStartedActivity also removes that intent from the
     * queue, so each click in one test sees only its own intent.
     */
    private static Intent click(ArticleActivity activity, String url) {
        WebView web = webView(activity);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
