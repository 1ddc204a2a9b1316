// Stand-in for clockbyte's admobadapter NativeHolder (not served): the list row that wraps an ad view.
package com.clockbyte.admobadapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class NativeHolder extends RecyclerView.ViewHolder {

    private final ViewGroup adViewWrapper;

    public NativeHolder(ViewGroup adViewWrapper) {
        super(adViewWrapper);
        this.adViewWrapper = adViewWrapper;
    }

    public ViewGroup getAdViewWrapper() {
        return adViewWrapper;
    }
}
