/*
 * Drives the comment flow against the test site. loadSite lets the home screen store the menu and
 * config, tapComments opens an article and taps its toolbar comment button, and openComments
 * starts the screen that tap launched. The tests then cover several cases: the comments web view,
 * the empty-state text, and the move to Disqus or Facebook screens chosen by the stored
 * comments_system setting. They also cover the offline toast and posting through the dialog that
 * asks for a name and e-mail. Settings live in shared preferences, so any URL or comment-system
 * change affects every later call in the same test.
 */
package com.zalverel.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalverel.SiteTestBase;
import com.zalverel.android.amn.R;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;
import com.zalverel.views.MLWebViewWithLoading;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;

import site.SiteServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentActivityTest extends SiteTestBase {

    /** The home screen stores the site's menu and then its config, whose last key is the one waited for. */
    static void loadSite() {
        // Building the home screen is what starts the download of the menu and config. Nothing
        // else in the test stores them.
        Robolectric.buildActivity(HomepageActivity.class).setup();
        SharedPreferences settings = SettingsUtils.getSettingsPreference(context());
        waitFor(() -> settings.contains("android_tablet_banner_app_subscription_show"));
        Utils.menu = null; // one built before the config came is built again by the next drawer screen
    }

    /** Taps the comment button of the article; returns the screen the app starts. */
    private static Intent tapComments(int postId) {
        // The article must be built for the post, because the comment action shows only after the
        // article has loaded.
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class,
                new Intent(context(), ArticleActivity.class).putExtra(ArticleActivity.EXTRA_ARTICLE_ID, postId)).setup().get();
        Toolbar toolbar = article.findViewById(R.id.toolbar);
        // findItem is checked for null before visibility, since the item may not exist until the
        // toolbar menu is inflated.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_comment) != null && toolbar.getMenu().findItem(R.id.action_comment).isVisible());
        // The click goes to the button inside the item's action view, which is what a reader would
        // touch.
        toolbar.getMenu().findItem(R.id.action_comment).getActionView().findViewById(R.id.button).performClick();
        // This is null when the tap starts no screen, which the offline test relies on.
        return shadowOf(article).getNextStartedActivity();
    }

    private static CommentActivity openComments(int postId) {
        Intent started = tapComments(postId);
        // Fails when the configured comment system sends the tap elsewhere. The Disqus and
        // Facebook test calls tapComments directly for that reason.
        assertEquals(CommentActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CommentActivity.class, started).setup().get();
    }

    private static String shown(CommentActivity screen, String text) {
        ShadowWebView web = shadowOf(((MLWebViewWithLoading) screen.findViewById(R.id.webview_comments)).getWebView());
        // The web view data is URL-decoded before matching so plain text can be searched. Polling
        // on the expected text also catches a later reload, such as the one after posting.
        waitFor(() -> web.getLastLoadData() != null && URLDecoder.decode(web.getLastLoadData().data, UTF_8).contains(text));
        return URLDecoder.decode(web.getLastLoadData().data, UTF_8);
    }

    private static AlertDialog send(CommentActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.txt_comment)).setText(text);
        screen.findViewById(R.id.btn_send).performClick();
        // Returns the latest alert dialog. With empty text no dialog is expected, so the result is
        // null.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static EditText field(AlertDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void commentsOfThePostAreShown() {
        loadSite();
        // Waiting first for the comment markup ensures the list has rendered before the question
        // text is checked.
        assertTrue(shown(openComments(120), "ml_comment").contains("Will the ferry still dock there during the works?"));
    }

    @Test
    public void postNotStoredOpensWithSendingOff() {
        // Without loadSite, post 999 is not in the local database, so sending starts disabled.
        CommentActivity screen = Robolectric.buildActivity(CommentActivity.class,
                new Intent(context(), CommentActivity.class).putExtra("post", 999)).setup().get();
        assertFalse(screen.findViewById(R.id.btn_send).isEnabled());
    }

    @Test
    public void postWithoutCommentsShowsTheNothingText() {
        loadSite();
        CommentActivity screen = openComments(101);
        // Post 101 has no comments, so the empty text replaces the web view.
        waitFor(() -> screen.findViewById(R.id.txt_nothing).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.webview_comments).getVisibility());
    }

    @Test
    public void disqusAndFacebookOpenTheirCommentScreens() {
        loadSite();
        // commit() writes at once, so the next tap already reads the new comment system.
        SettingsUtils.getSettingsPreference(context()).edit().putString("comments_system", "disqus").commit();
        Intent disqus = tapComments(120);
        assertEquals(DisscusCommentsActivity.class.getName(), disqus.getComponent().getClassName());
        WebActivity screen = Robolectric.buildActivity(DisscusCommentsActivity.class, disqus).setup().get();
        // The Disqus screen loads a plugin endpoint built from the site URL, a shortname and the
        // post id.
        assertEquals(site.url() + "/ml-api/v1/comments/disqus/?shortname=harbourtown&post_id=120",
                shadowOf(((MLWebViewWithLoading) screen.findViewById(R.id.web_view)).getWebView()).getLastLoadedUrl());

        SettingsUtils.getSettingsPreference(context()).edit().putString("comments_system", "facebook").commit();
        Intent facebook = tapComments(120);
        assertEquals(FacebookCommentsActivity.class.getName(), facebook.getComponent().getClassName());
        // The Facebook screen gets the post's permalink rather than an API endpoint.
        assertEquals(site.url() + "/2026/12/harbour-plan-first-cranes-arrive/", facebook.getStringExtra(WebActivity.EXTRA_URL));
    }

    @Test
    public void offlineCommentButtonShowsTheInternetError() {
        loadSite();
        goOffline();
        assertNull(tapComments(120));
        assertEquals(context().getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentNeedsTextNameAndEmailThenShowsOnReloadAndItsAuthorIsKept() throws Exception {
        SiteServer own = SiteServer.start(0, "stubs/site-data.json"); // the shared site keeps its comments
        try {
            // Both the root and plugin URLs point at this private server, so the new comment stays
            // out of the shared site other tests read.
            SettingsUtils.getSettingsPreference(context()).edit().putString(SettingsUtils.ROOT_URL, own.url())
                    .putString(SettingsUtils.PLUGIN_URL, own.url() + "/ml-api/v1").commit();
            loadSite();
            CommentActivity screen = openComments(119);
            waitFor(() -> screen.findViewById(R.id.txt_nothing).getVisibility() == View.VISIBLE);
            // Sending empty text opens no dialog.
            assertNull(send(screen, ""));
            AlertDialog dialog = send(screen, "Which side of the street first?");
            Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            field(dialog, R.id.txt_name).setText("Mara");
            // With a name but no e-mail the confirm button stays disabled.
            assertFalse(ok.isEnabled());
            field(dialog, R.id.txt_email).setText("mara@example.org");
            ok.performClick();
            // Idling the main looper runs the queued send and its callbacks before the toast is
            // read.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(context().getString(R.string.msg_comment_sent), ShadowToast.getTextOfLatestToast());
            assertTrue(shown(screen, "Which side of the street first?").contains("Mara"));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.webview_comments).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.txt_nothing).getVisibility());
            assertEquals("mara@example.org", new MySharedPreferences(context()).getUserPreferences().getEmail());
            // The stored name is filled into the next dialog, so the author does not retype it.
            assertEquals("Mara", field(send(screen, "And when?"), R.id.txt_name).getText().toString());
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running.
            own.stop();
        }
    }

    @Test
    public void commentThatCannotReachTheSiteIsNotReportedSentAndKeepsItsText() throws Exception {
        loadSite();
        CommentActivity screen = openComments(119);
        AlertDialog dialog = send(screen, "Which side of the street first?");
        field(dialog, R.id.txt_name).setText("Mara");
        field(dialog, R.id.txt_email).setText("mara@example.org");
        // Starting and then stopping a server yields a URL where nothing listens. The dialog was
        // filled before ROOT_URL changed, so only the send itself fails to connect.
        SiteServer gone = SiteServer.start(0, "stubs/site-data.json");
        SettingsUtils.getSettingsPreference(context()).edit().putString(SettingsUtils.ROOT_URL, gone.url()).commit();
        gone.stop();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context().getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        // A failed send leaves the typed comment in place.
        assertEquals("Which side of the street first?", ((EditText) screen.findViewById(R.id.txt_comment)).getText().toString());
    }
}
