/*
 * Progress callback; constants mark indeterminate (-1), start (0) and done (100).
 */
package com.zalverel.listener;

public interface ProgressLoadListener {
    public static final int PROGRESS_INDETERMINATE = -1;
    public static final int PROGRESS_START = 0;
    public static final int PROGRESS_DONE = 100;
    void onProgressChanged(int progress);
}
