package com.zalverel.listener;

public interface OnPostSelectedListener {
    /**
     * Callback to be invoked when a post is clicked
     *
     * @param position Position of the view within the adapter
     */
    boolean onPostSelected(int position);
}
