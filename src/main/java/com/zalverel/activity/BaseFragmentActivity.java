package com.zalverel.activity;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.zalverel.listener.ShakeSensorListener;
import com.zalverel.tools.ZalverelDownloadManager;
import com.zalverel.utils.ShareUtils;

public abstract class BaseFragmentActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        ZalverelDownloadManager.getDownloadManager().setCurrentActivity(this);
        ShakeSensorListener.startShakeListener();
        ShakeSensorListener.setActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShakeSensorListener.stopShakeListener();
    }

    // ShareUtils parks the image url in the intent while it asks for the storage permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != ShareUtils.REQUEST_EXTERNAL_STORAGE) {
            return;
        }
        String imageUrl = getIntent().getStringExtra(ShareUtils.EXTRA_IMAGE_URL);
        getIntent().removeExtra(ShareUtils.EXTRA_IMAGE_URL);
        if (imageUrl != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ShareUtils.shareFeatureImage(this, imageUrl);
        }
    }
}
