/*
 * Runs a background load chosen by LoadingType and then notifies a callback on the UI thread. ALL
 * fetches the left-menu categories into the database and then loads the settings, POSTS refreshes
 * the stored posts from the ALL_POSTS feed, and MENU does nothing. Any exception in the background
 * work is printed and swallowed, so onLoadedSuccessfully is called whether or not the load worked.
 */
package com.zalverel.tasks;

import android.os.AsyncTask;

import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.interfaces.AllDataLoadingCallback;
import com.zalverel.object.DownloadedCategoryPage;
import com.zalverel.tools.CommonFunctions;

import java.io.IOException;

public class DataLoadingTask extends AsyncTask<Void, Void, Void> {

    public enum LoadingType {
        ALL,
        POSTS,
        MENU,
    }

    private LoadingType loadingType;
    private AllDataLoadingCallback allDataLoadingCallback;


    public DataLoadingTask(LoadingType loadingType, AllDataLoadingCallback allDataLoadingCallback) {
        this.loadingType = loadingType;
        this.allDataLoadingCallback = allDataLoadingCallback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Because one catch covers the whole switch, an exception in the menu step of ALL skips
        // the settings step, yet onPostExecute still reports success.
        try {
            switch (loadingType) {
                case ALL:
                    loadMenuAndSaveToDb();
                    loadSettingsAndSaveToPreferences();
                    break;
                case POSTS:
                    loadPostAndSaveToDb();
                    break;
                case MENU:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        allDataLoadingCallback.onLoadedSuccessfully();
    }

    private void loadPostAndSaveToDb() throws IOException {
        // Old posts are cleared only while the device is online, so an offline refresh does not
        // wipe the cached posts; the download call runs either way, with a null offset.
        if (CommonFunctions.hasInternet(BaseApplication.getContext())) {
            CommonFunctions.clearPostsFromDb(BaseApplication.getContext());
        }
        CommonFunctions.downloadPostsAndSaveToDb(BaseApplication.getContext(), Config.ALL_POSTS, null);
    }

    private void loadMenuAndSaveToDb() throws IOException {
        DownloadedCategoryPage downloadedCategoryPage = CommonFunctions.getAllForLeftMenu(BaseApplication.getContext());

        // A failed download is skipped rather than stored in the database.
        if (!downloadedCategoryPage.isFailed()) {
            CommonFunctions.storeCatPageInDb(downloadedCategoryPage.getCategoryPage(), BaseApplication.getContext());
        }
    }

    private void loadSettingsAndSaveToPreferences() {
        CommonFunctions.getSettings(BaseApplication.getContext());
    }
}
