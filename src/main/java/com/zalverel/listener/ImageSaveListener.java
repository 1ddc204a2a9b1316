/*
 * Handles image taps and save requests that come from a WebView page. Saving asks for confirmation
 * in a dialog, checks connectivity when OK is pressed, then hands the URL to the shared download
 * manager. Opening an image URL injects a script into the held WebView. The script collects every
 * image on the page with its link and passes both, with the tapped URL, to the page's jsInterface
 * object. A URL that is not an image opens the browser activity instead.
 */
package com.zalverel.listener;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;
import android.widget.Toast;

import com.zalverel.activity.BrowserActivity;
import com.zalverel.activity.WebActivity;
import com.zalverel.android.amn.R;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.ZalverelDownloadManager;
import com.zalverel.utils.SettingsUtils;

public class ImageSaveListener implements ImageClickListener{

    private final Context mContext;
    private final WebView mWebView;
    /**
     * Fixed at construction from a boolean resource; when false, saveImage drops every request
     * with no dialog, toast or download.
     */
    private Boolean saveToGallery = false;
    public ImageSaveListener(Context context, WebView wv){
        mContext = context;
        mWebView = wv;
        saveToGallery = context.getResources().getBoolean(R.bool.save_to_gallery);
    }
    @Override
    public void saveImage(final String imageUrl) {
        if(saveToGallery) {
            AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
            final CharSequence title = mContext.getString(R.string.image_menu);
            final CharSequence message = mContext.getString(R.string.save_image);
            if (title != null)
                adb.setTitle(title);
            adb.setMessage(message);
            adb.setPositiveButton(mContext.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Connectivity is checked when OK is pressed, not when the dialog opens, so a
                    // connection lost in between still gives the not-saved toast and no download.
                    if (!CommonFunctions.hasInternet(mContext)) {
                        Toast.makeText(mContext, mContext.getString(R.string.image_not_saved), Toast.LENGTH_LONG).show();
                        return;
                    }

                    Toast.makeText(mContext, mContext.getString(R.string.downloading), Toast.LENGTH_SHORT).show();

                    downloadImage(imageUrl);
                }
            });
            adb.setNegativeButton(mContext.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            adb.show();
        }
    }



    /**
     * URLs that CommonFunctions reports as image URLs go to the in-page viewer script; anything
     * else opens BrowserActivity with the URL and OPENLINKS set to true.
     */
    public void launchImages(String url){
        if (CommonFunctions.hasImageSuffix(url)) {
            launchImageViewer(url);
        } else {
            Intent intent = new Intent(mContext, BrowserActivity.class);
            intent.putExtra(WebActivity.EXTRA_URL, url);
            intent.putExtra("OPENLINKS", true);
            mContext.startActivity(intent);
        }
    }

    /**
     * The script walks up from each image to its nearest anchor. If there is one, the anchor's
     * href goes into names and the image's src (or srcset when src is empty) into matches; if not,
     * the image src goes into both. String() joins each array with commas before fillImageArray
     * receives them.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void launchImageViewer(String imageUrl)
    {
        String removeHref = "";
        // With image-link following off, anchors in the first branch of the class/adserve test
        // lose their href, so tapping the image no longer navigates.
        if(!SettingsUtils.isFollowImageLinks())
        {
            removeHref = " parent.removeAttribute('href'); ";
        }
        System.out.println("LaunchImageViewer----");

        // The typeof guard builds the arrays only while names is undefined in the page; later runs
        // in the same page pass the existing arrays again with the new imageUrl.
        final String jsFunc = " if(typeof names === 'undefined') { var names = []; " +
                "var matches = []; " +
                "for (var i = 0, len = document.images.length; i < len; i++) { " +
                "var parent = document.images[i].parentNode; " +
                "var found = false; " +
                "while(parent != null && parent != undefined && parent != document) { " +
                "if(parent.tagName.toUpperCase() == 'A') { " +
                "var attr = parent.getAttribute('class'); " +
                "\tif(attr == null || attr.split(' ').indexOf('ml_followlinks') == -1 || parent.getAttribute('href').indexOf('/adserve') == -1 ) { " +
                "var copy = { href: parent.getAttribute('href') }; "+
                "console.log('Copy: ' + copy.href); " +
                "console.log('Href: ' + parent.getAttribute('href')); "+
                "names.push(copy.href); " + removeHref +
                "\t\t\t\tconsole.log('Removed attribute: ' + parent.getAttribute('href')); "+
                "\t\t\t\t} else { " +
                "\t\t\t\t\tnames.push(parent.getAttribute('href')); " +
                "\t\t\t\t} "+
                "\t\t\t\tif(document.images[i].src) matches.push(document.images[i].src); " +
                "               else if(document.images[i].srcset) matches.push(document.images[i].srcset); " +
                " \t\t\t\tfound = true; " +
                "\t\t\t\tbreak; " +
                "\t\t\t} " +
                "\t\t\tparent = parent.parentNode; " +
                "\t\t} " +
                "\t\tif(found == false) { " +
                "\t\t\tnames.push(document.images[i].src); " +
                "\t\t\tmatches.push(document.images[i].src); " +
                "\t\t} " +
                " }\t} " +
                "jsInterface.fillImageArray(String(names), String(matches), \"" + imageUrl + "\")";
        // evaluateJavascript exists from API 19; older versions run the same script through a
        // javascript: URL, and neither path reads a result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            mWebView.evaluateJavascript(jsFunc, null);
        else
            mWebView.loadUrl("javascript:" + jsFunc);
    }

    public void downloadImage(String imageUrl){
        ZalverelDownloadManager.getDownloadManager().downloadImage(imageUrl);
    }
}
