// Stand-in for clockbyte's admobadapter AdmobRecyclerAdapterWrapper (not served): it makes no ad requests, so with no ad loaded it shows the wrapped adapter's rows as they are.
package com.clockbyte.admobadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class AdmobRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final AdmobAdapterCalculator adapterCalculator = new AdmobAdapterCalculator();
    private NativeAdLayoutContext contentAdsLayoutContext;
    private NativeAdLayoutContext installAdsLayoutContext;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    private final RecyclerView.AdapterDataObserver sourceObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    /**
     * Context and unit id are only checked for null and then dropped, so no ads are fetched. The
     * library wrapper uses them to load ads that it inserts as extra rows.
     */
    public AdmobRecyclerAdapterWrapper(Context context, String adUnitId) {
        if (context == null || adUnitId == null) {
            throw new IllegalArgumentException("A context and an ad unit id are needed");
        }
    }

    public void setContentAdsLayoutContext(NativeAdLayoutContext layoutContext) {
        contentAdsLayoutContext = layoutContext;
    }

    public void setInstallAdsLayoutContext(NativeAdLayoutContext layoutContext) {
        installAdsLayoutContext = layoutContext;
    }

    public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(sourceObserver);
        }
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(sourceObserver);
        notifyDataSetChanged();
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return adapter;
    }

    public void setLimitOfAds(int limitOfAds) {
        adapterCalculator.setLimitOfAds(limitOfAds);
    }

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        adapterCalculator.setNoOfDataBetweenAds(noOfDataBetweenAds);
    }

    public void setFirstAdIndex(int firstAdIndex) {
        adapterCalculator.setFirstAdIndex(firstAdIndex);
    }

    public AdmobAdapterCalculator getAdapterCalculator() {
        return adapterCalculator;
    }

    public int getFetchedAdsCount() {
        // no ad request is made, so none has loaded
        return 0;
    }

    public int getFetchingAdsCount() {
        return getFetchedAdsCount();
    }

    public void destroyAds() {
        // no ad was loaded, so there is none to destroy
    }

    @Override
    public int getItemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
    }
}
