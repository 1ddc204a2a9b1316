/*
 * Item touch listener that turns a single tap on a post list row into a call to the selection
 * listener with the row's adapter position.
 */
package com.zalverel.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zalverel.listener.OnPostSelectedListener;

public class ListPostItemTouchListener extends RecyclerView.SimpleOnItemTouchListener {

    private final GestureDetector gestureDetector;
    private OnPostSelectedListener listener;

    public ListPostItemTouchListener(Context context) {
        // The detector reports true only for the up event of a single tap, not for scrolls or long
        // presses.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    public void setListener(OnPostSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (gestureDetector.onTouchEvent(e) && listener != null) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                int position = rv.getChildAdapterPosition(child);
                // NO_POSITION covers a view the adapter no longer has a position for. The gesture
                // is claimed for the list only when the listener reports the post as handled.
                return position != RecyclerView.NO_POSITION && listener.onPostSelected(position);
            }
        }
        return false;
    }
}
