/*
 * Downloads images through the system DownloadManager into the current activity's external files
 * Downloads folder, and shows a toast when a download finishes or fails. startDownloadManager gets
 * the service and registers the completion receiver, and releaseDownloadManager undoes both.
 * downloadImage starts them lazily. setCurrentActivity must run first, because the activity is
 * used both as the destination context and for the toasts.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.zalverel.android.amn.R;
import com.zalverel.application.BaseApplication;

public class ZalverelDownloadManager {

	public static  ZalverelDownloadManager getDownloadManager() {
		if (g_instance == null) g_instance = new ZalverelDownloadManager();
		return g_instance;
	}

	DownloadManager downloadManager;
	Activity mCurrentActivity;

	public void startDownloadManager() {
		downloadManager = (DownloadManager) BaseApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        BaseApplication.getContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	public void releaseDownloadManager() {
		BaseApplication.getContext().unregisterReceiver(downloadReceiver);
		downloadManager = null;
	}

	/**
	 * Restarts the service after a release, because release sets downloadManager to null.
	 */
	public void downloadImage(String url) {
		if (downloadManager == null) {
			startDownloadManager();
		}
		Uri imageUri = Uri.parse(url);
		DownloadManager.Request req = new DownloadManager.Request(imageUri);
		req.allowScanningByMediaScanner();
		// The file is named after the URL's last path segment, so a URL ending in /img/photo.jpg
		// saves as photo.jpg.
		req.setDestinationInExternalFilesDir(mCurrentActivity, Environment.DIRECTORY_DOWNLOADS, imageUri.getLastPathSegment());
		req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

		downloadManager.enqueue(req);
	}
	
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the finished download's ID, defaulting to 0, and queries its row to get the
            // final status.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = c.getInt(columnIndex);
                
                // Only failure and success show a toast; any other status is ignored.
                switch (status) {
					case DownloadManager.STATUS_FAILED:
						Toast.makeText(mCurrentActivity, mCurrentActivity.getString ( R.string.not_downloaded ), Toast.LENGTH_LONG).show();
						break;
						
					case DownloadManager.STATUS_SUCCESSFUL:
						Toast.makeText(mCurrentActivity, mCurrentActivity.getString ( R.string.downloaded_simple ), Toast.LENGTH_LONG).show();
						break;
				}
            }
            c.close();
        }
	};
	
	public void setCurrentActivity (Activity currentActivity) {
		mCurrentActivity = currentActivity;
	}
	
	static ZalverelDownloadManager g_instance = null;
}
