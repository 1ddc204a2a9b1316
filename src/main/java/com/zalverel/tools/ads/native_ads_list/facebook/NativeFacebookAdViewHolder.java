/*
 * Binds one Facebook NativeAd to an inflated ad layout and styles that layout. The constructor
 * looks up the child views by id, picks the ad-choices container for the view type and applies the
 * colours from the attributes. initAdView then copies the ad's content into those views, registers
 * the title and button for clicks, and shows the container. The failed-to-load flag and the
 * wrapper field are only stored here.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.zalverel.android.amn.R;
import com.zalverel.application.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class NativeFacebookAdViewHolder {

    private final NativeAd mAd;

    private NativeAdView.Type nativeAdViewType = NativeAdView.Type.HEIGHT_120;

    private ViewGroup adViewContainer; /* for native ads list */
    private ViewGroup adViewWrapper;
    /**
     * Receives the background colour and is the view passed to registerViewForInteraction, so
     * clicks on the registered children are reported for the ad.
     */
    private ViewGroup nativeAdContainer; /* for native_ad_unit container. this view will register toviewForInteraction */

    private boolean isFailedToLoad = false; /* flag for an ad that failed to load */

    private ImageView nativeAdIcon;
    private TextView nativeAdTitle;
    /**
     * Media and description are marked nullable because a layout may not contain them; the
     * constructor checks the description for null before colouring it.
     */
    @Nullable
    private MediaView nativeAdMedia;
    @Nullable
    private TextView nativeAdDescription;
    private Button nativeAdCallToAction;
    private LinearLayout adChoicesContainer;
    /**
     *
     * @param nativeAd : the ad shown by this holder
     * @param adViewType : type of AdView
     * @param nativeAdView: view after inflated
     * @param adAttributes : colors to apply, defaults are used when null
     */
    public NativeFacebookAdViewHolder(NativeAd nativeAd, NativeAdView.Type adViewType, ViewGroup nativeAdView, NativeAdViewAttributes adAttributes) {
        this.adViewContainer = nativeAdView;
        this.mAd = nativeAd;
        this.nativeAdViewType = adViewType;

        // The three-argument overload always passes null, so it gets these default attributes.
        if (adAttributes == null) {
            adAttributes = new NativeAdViewAttributes(); /* apply default when null */
        }

        nativeAdContainer = (ViewGroup) nativeAdView.findViewById(R.id.fb_native_ad_container);
        nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.ad_icon);
        nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.ad_title);
        nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.ad_media);
        nativeAdDescription = (TextView) nativeAdView.findViewById(R.id.ad_description);
        nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.ad_button);

        // HEIGHT_400 and HEIGHT_300 use the large ad-choices container; every other type,
        // including any type not listed, uses the small one.
        switch (adViewType) {
            case HEIGHT_400:
            case HEIGHT_300:
                adChoicesContainer = (LinearLayout) nativeAdView.findViewById(R.id.large_ad_choices_container);
                break;
            case HEIGHT_120:
            case HEIGHT_100:
            default:
                adChoicesContainer = (LinearLayout) nativeAdView.findViewById(R.id.small_ad_choices_container);
                break;
        }
        nativeAdContainer.setBackgroundColor(adAttributes.getBackgroundColor());

        // SRC_IN keeps the drawable's shape but replaces its colour with the button colour, giving
        // a tinted rounded button.
        Drawable adButtonBackground = ContextCompat.getDrawable(BaseApplication.getContext(), R.drawable.facebook_ad_button_round_bg);
        adButtonBackground.setColorFilter(adAttributes.getButtonColor(), PorterDuff.Mode.SRC_IN);
        nativeAdCallToAction.setBackground(adButtonBackground);
        nativeAdCallToAction.setTextColor(adAttributes.getButtonTextColor());

        nativeAdTitle.setTextColor(adAttributes.getTitleTextColor());
        if (nativeAdDescription != null) {
            nativeAdDescription.setTextColor(adAttributes.getDescriptionTextColor());
        }

        adChoicesContainer.setVisibility(View.VISIBLE);

    }

    public NativeFacebookAdViewHolder(NativeAd nativeAd, NativeAdView.Type adViewType, ViewGroup nativeAdView) {
        this(nativeAd, adViewType, nativeAdView, null);
    }

    public NativeAd getAd () {
        return mAd;
    }



    public void initAdView() {

        // The cases fall through, so larger types fill more views: HEIGHT_300 sets media, then
        // body, then title, call to action, icon and AdChoices; HEIGHT_120 starts at the body;
        // HEIGHT_100 sets only title onward. Any other type fills nothing but is still registered
        // below.
        switch (nativeAdViewType) {
            case HEIGHT_400:
            case HEIGHT_300:
                // load image for large type
                nativeAdMedia.setNativeAd(mAd);
            case HEIGHT_120:
                nativeAdDescription.setText(mAd.getAdBody());
            case HEIGHT_100:
                nativeAdTitle.setText(mAd.getAdTitle());
                nativeAdCallToAction.setText(mAd.getAdCallToAction());
                NativeAd.downloadAndDisplayImage(mAd.getAdIcon(), nativeAdIcon);

                AdChoicesView adChoicesView = new AdChoicesView(BaseApplication.getContext(), mAd, true);
                // Clearing first means a repeated call replaces the AdChoicesView instead of
                // adding a second one.
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adChoicesView);
                break;
            default:
                break;
        }

        // Only the title and the call-to-action button are registered as clickable inside the
        // container.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        mAd.registerViewForInteraction(nativeAdContainer, clickableViews);

        adViewContainer.setVisibility(View.VISIBLE);
    }

    public ViewGroup getAdViewContainer() {
        return adViewContainer;
    }

    public boolean isFailedToLoad() {
        return isFailedToLoad;
    }

    /**
     * Package-private, so only code in this package can mark the ad as failed.
     */
    void setFailedToLoad(boolean failedToLoad) {
        isFailedToLoad = failedToLoad;
    }

    public ViewGroup getAdViewWrapper() {
        return adViewWrapper;
    }

    /**
     * Package-private; no code in this class reads the wrapper beyond its getter.
     */
    void setAdViewWrapper(ViewGroup adViewWrapper) {
        this.adViewWrapper = adViewWrapper;
    }
}
