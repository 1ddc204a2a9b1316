/*
 * Staggered grid layout manager that logs an IndexOutOfBoundsException raised while laying out
 * children to Crashlytics instead of letting it crash the app.
 */
package com.zalverel.views;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.crashlytics.android.Crashlytics;

public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public CustomStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // RecyclerView can throw here when the list changes while it lays out
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only this layout pass is abandoned; the exception goes no further than the log.
            Crashlytics.logException(e);
        }
    }
}
