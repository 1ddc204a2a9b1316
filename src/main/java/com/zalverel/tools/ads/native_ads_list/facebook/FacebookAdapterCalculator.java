/*
 * Holds the ad layout rule shared by the list adapters. Ad k sits at wrapper position firstAdIndex
 * + k × (noOfDataBetweenAds + 1), with noOfDataBetweenAds content items between consecutive ads
 * and at most limitOfAds ads. The other methods map between wrapper positions, ad indices and
 * source positions from that rule, and decide when the next ad should be requested. With the int
 * defaults of zero, no ad is ever placed or requested.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

public class FacebookAdapterCalculator {

    private int noOfDataBetweenAds;
    private int limitOfAds;
    private int firstAdIndex;

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        this.noOfDataBetweenAds = noOfDataBetweenAds;
    }

    public void setLimitOfAds(int limitOfAds) {
        this.limitOfAds = limitOfAds;
    }

    public void setFirstAdIndex(int firstAdIndex) {
        this.firstAdIndex = Math.max(0, firstAdIndex);
    }

    // an ad is published only with at least one item after it
    public int getAdsCountToPublish(int adsCount, int sourceCount) {
        if (noOfDataBetweenAds <= 0 || sourceCount <= firstAdIndex) {
            return 0;
        }
        // Example: first ad at 2, three items between ads and six source items give (6 - 1 - 2) /
        // 3 + 1 = 2 ads, at wrapper positions 2 and 6.
        int fitting = (sourceCount - 1 - firstAdIndex) / noOfDataBetweenAds + 1;
        return Math.max(0, Math.min(fitting, Math.min(adsCount, limitOfAds)));
    }

    public int getAdIndex(int position) {
        int offset = position - firstAdIndex;
        // Returns -1 for content positions and for positions before the first ad; with the first
        // ad at 2 and three items between, position 6 gives ad index 1.
        if (noOfDataBetweenAds <= 0 || offset < 0 || offset % (noOfDataBetweenAds + 1) != 0) {
            return -1;
        }
        return offset / (noOfDataBetweenAds + 1);
    }

    public boolean canShowAdAtPosition(int position, int adsCount) {
        int adIndex = getAdIndex(position);
        return adIndex >= 0 && adIndex < Math.min(adsCount, limitOfAds);
    }

    public int getOriginalContentPosition(int position, int adsCount, int sourceCount) {
        int adsBefore = 0;
        if (noOfDataBetweenAds > 0 && position > firstAdIndex) {
            // Counts ad slots before the position. The cap below treats unpublished slots as
            // content, so with one ad and the rule above, position 7 maps to source 6.
            adsBefore = (position - firstAdIndex - 1) / (noOfDataBetweenAds + 1) + 1;
        }
        return position - Math.min(adsBefore, getAdsCountToPublish(adsCount, sourceCount));
    }

    // the next ad is fetched once the list comes within one interval of its place
    public boolean hasToFetchAd(int position, int fetchingCount) {
        // With the first ad at 2 and three items between, the check holds at every position before
        // any ad exists; once one exists, the second is requested from position 3 on.
        return noOfDataBetweenAds > 0 && fetchingCount < limitOfAds
                && position >= translateAdToWrapperPosition(fetchingCount) - noOfDataBetweenAds;
    }

    public int translateAdToWrapperPosition(int adIndex) {
        return firstAdIndex + adIndex * (noOfDataBetweenAds + 1);
    }
}
