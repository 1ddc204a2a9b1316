// Stand-in for clockbyte's admobadapter AdmobAdapterCalculator (not served): where ads go among the list items.
package com.clockbyte.admobadapter;

public class AdmobAdapterCalculator {

    private int noOfDataBetweenAds;
    private int limitOfAds;
    private int firstAdIndex;

    void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        this.noOfDataBetweenAds = noOfDataBetweenAds;
    }

    void setLimitOfAds(int limitOfAds) {
        this.limitOfAds = limitOfAds;
    }

    void setFirstAdIndex(int firstAdIndex) {
        this.firstAdIndex = Math.max(0, firstAdIndex);
    }

    public boolean canShowAdAtPosition(int position, int fetchedAdsCount) {
        int offset = position - firstAdIndex;
        return noOfDataBetweenAds > 0 && offset >= 0 && offset % (noOfDataBetweenAds + 1) == 0
                && offset / (noOfDataBetweenAds + 1) < Math.min(fetchedAdsCount, limitOfAds);
    }

    public int getOriginalContentPosition(int position, int fetchedAdsCount, int sourceItemsCount) {
        if (noOfDataBetweenAds <= 0 || position <= firstAdIndex || sourceItemsCount <= firstAdIndex) {
            return position;
        }
        int adsBefore = (position - firstAdIndex - 1) / (noOfDataBetweenAds + 1) + 1;
        int adsFitting = (sourceItemsCount - 1 - firstAdIndex) / noOfDataBetweenAds + 1;
        return position - Math.min(adsBefore, Math.min(adsFitting, Math.min(fetchedAdsCount, limitOfAds)));
    }
}
