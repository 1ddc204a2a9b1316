/*
 * Checks how an article's web view reacts to touches on images and links. A short tap on an image
 * runs page script that reports the article's images before the viewer opens, and a tap on a
 * linked image opens the link in the browser. A long press asks for confirmation and then saves
 * the image through the download manager. Touches are faked by setting the web view's hit-test
 * result and sending a down and an up event separated by a real sleep, so the press length decides
 * between a tap and a long press.
 */
package com.zalverel.listener;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.zalverel.SiteTestBase;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.BrowserActivity;
import com.zalverel.tools.ArticleJavascriptInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static com.zalverel.activity.ArticleActivityTest.open;
import static com.zalverel.activity.ArticleActivityTest.webView;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ImageSaveListenerTest extends SiteTestBase {

    @Test
    public void tapOnAnImageOpensTheViewerOtherLinksTheBrowser() {
        ArticleActivity activity = open(120);
        WebView web = webView(activity);
        String image = site.url() + "/wp-content/uploads/cranes-768x576.png";
        touch(web, WebView.HitTestResult.IMAGE_TYPE, image, 50);
        // The tap evaluates script that calls back into jsInterface with the tapped URL; the test
        // then makes that callback itself.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().endsWith("jsInterface.fillImageArray(String(names), String(matches), \"" + image + "\")"));
        ((ArticleJavascriptInterface) shadowOf(web).getJavascriptInterface("jsInterface")).fillImageArray(image, image, image);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(image, started(activity).getStringExtra("URL"));

        String link = site.url() + "/gallery/?id=3";
        touch(web, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, link, 50);
        // A tap on a linked image starts the browser with the link and OPENLINKS set to true.
        Intent browser = started(activity);
        assertEquals(link, browser.getStringExtra("URL"));
        assertTrue(browser.getBooleanExtra("OPENLINKS", false));
    }

    @Test
    public void longPressSavesTheImageAfterConfirmation() {
        String image = longPressAndConfirm(open(120));
        assertEquals("Downloading…", ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager downloads = downloads();
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(image, shadowOf(request).getUri().toString());
        // Marking the request successful and broadcasting its completion must produce the
        // completion toast.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheImageIsNotSavedAndNothingQueued() {
        ArticleActivity activity = open(120);
        // The article is already loaded; only the save happens offline, and it must queue nothing.
        goOffline();
        longPressAndConfirm(activity);
        assertEquals("The image could not be saved", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads().getRequestCount());
    }

    private static String longPressAndConfirm(ArticleActivity activity) {
        String image = site.url() + "/wp-content/uploads/cranes-768x576.png";
        // A 1000 ms press is held long enough for a long press, against 50 ms for a tap.
        touch(webView(activity), WebView.HitTestResult.IMAGE_TYPE, image, 1000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return image;
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Every started activity must be the browser screen, whether it shows an image or a link.
     */
    private static Intent started(ArticleActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Sets what the web view reports under the finger, then sends a down at (5,5) and an up millis
     * later. The sleep lets real time pass as well as the event times.
     */
    private static void touch(WebView web, int type, String url, long millis) {
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        long t = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
