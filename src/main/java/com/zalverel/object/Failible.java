/*
 * Base type that gives a result one failed flag, false until it is set.
 */
package com.zalverel.object;

public class Failible {
    private boolean isFailed;

    public boolean isFailed() {
        return isFailed;
    }

    public void setFailed(boolean failed) {
        isFailed = failed;
    }
}
