/*
 * Downloads the settings in the background, then refreshes the cache timer stored under
 * "settings_update_time", and calls an optional callback on the UI thread when done. The
 * no-argument constructor leaves the callback null, and onPostExecute skips the call in that case.
 */
package com.zalverel.tasks;

import android.os.AsyncTask;

import com.zalverel.application.BaseApplication;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.utils.CacheUtils;

public class LoadingSettingData extends AsyncTask<Void, Void, Void> {

    private SettingsLoadingCallback mSettingsLoadingCallback;

    public LoadingSettingData(){

    }

    public LoadingSettingData(SettingsLoadingCallback settingsLoadingCallback){
        this.mSettingsLoadingCallback = settingsLoadingCallback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        CommonFunctions.getSettings(BaseApplication.getContext());
        // The timer is refreshed once getSettings returns, with no check on whether the fetch
        // succeeded.
        CacheUtils.refreshCacheTimer("settings_update_time");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(mSettingsLoadingCallback != null){
            mSettingsLoadingCallback.onLoaded();
        }
    }

    public interface SettingsLoadingCallback{
        void onLoaded();
    }
}
