/*
 * Contract for reporting whether a fragment is currently added.
 */
package com.zalverel.interfaces;

public interface IsAddedInteface {
    boolean isFragmentAdded();
}
