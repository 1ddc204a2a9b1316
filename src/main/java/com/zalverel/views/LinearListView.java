/*
 * Vertical LinearLayout that shows every item of a ListAdapter as a child view, with no scrolling
 * or view recycling. Setting an adapter, or any change the adapter reports, rebuilds all children
 * from scratch. Each child forwards its clicks to the item click listener with its position and
 * item id.
 */
package com.zalverel.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class LinearListView extends LinearLayout {

    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    /**
     * Both a change and an invalidation lead to a full rebuild.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            addChildViews();
        }

        @Override
        public void onInvalidated() {
            addChildViews();
        }
    };

    /**
     * Only the XML inflation constructor exists, and the orientation is forced to vertical
     * whatever the layout says.
     */
    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        // The observer moves from the old adapter to the new one; a null adapter empties the view
        // and leaves nothing observed.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        addChildViews();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void addChildViews() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // No convert view is passed, so the adapter builds a fresh view for every item on
            // every rebuild.
            View child = adapter.getView(position, null, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so one set after the children were built
                    // still gets clicks; the id comes from the current adapter.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(LinearListView.this, view, position, adapter.getItemId(position));
                    }
                }
            });
            addView(child);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }
}
