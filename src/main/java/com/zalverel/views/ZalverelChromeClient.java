/*
 * Hands a web page's file picker request to the hosting activity. The page's callback is stored
 * with the host, and the chooser intent is started for a result under FILE_CHOOSER_REQUEST. The
 * host must pass the picked files back to the stored callback when that request code returns.
 */
package com.zalverel.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ZalverelChromeClient extends WebChromeClient {

    /**
     * The request code the host's onActivityResult must match to find the file chooser result.
     */
    public static final int FILE_CHOOSER_REQUEST = 1;

    public interface ValueCallbackSettable {
        void setValueCallback(ValueCallback<Uri[]> callback);
    }

    protected final Activity activity;
    private final ValueCallbackSettable valueCallbackSettable;

    public ZalverelChromeClient(Activity activity, ValueCallbackSettable valueCallbackSettable) {
        this.activity = activity;
        this.valueCallbackSettable = valueCallbackSettable;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // without a host to deliver the result the web view cancels the chooser itself
        if (valueCallbackSettable == null) {
            return false;
        }
        valueCallbackSettable.setValueCallback(filePathCallback);
        try {
            // The callback is stored before the start, so it is in place however quickly the
            // result comes back.
            activity.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST);
        } catch (ActivityNotFoundException e) {
            // With no app to pick files, the stored callback is cleared, and returning false
            // leaves the callback to the web view.
            valueCallbackSettable.setValueCallback(null);
            return false;
        }
        return true;
    }
}
