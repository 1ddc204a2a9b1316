// Stand-in for Audience Network's NativeAd (not served): requests never fill, so it has no content.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {

    private final String placementId;
    private final AdRequest request = new AdRequest(this);
    private final List<View> registeredViews = new ArrayList<>();
    private AdListener listener;

    // the content a filled request would carry
    private String title;
    private String body;
    private String callToAction;
    private Image icon;
    private Image coverImage;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        request.start(listener);
    }

    public boolean isAdLoaded() {
        // no request is ever filled
        return false;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public Image getAdIcon() {
        return icon;
    }

    Image getAdCoverImage() {
        return coverImage;
    }

    public void registerViewForInteraction(View container, List<View> clickableViews) {
        unregisterView();
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAd.this);
                    }
                }
            });
            registeredViews.add(view);
        }
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null) {
            Glide.with(imageView.getContext()).load(image.getUrl()).into(imageView);
        }
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void destroy() {
        request.cancel();
        unregisterView();
        listener = null;
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
