// Stand-in for Audience Network's CacheFlag (not served): which ad assets to cache up front.
package com.facebook.ads;

public enum CacheFlag {
    ICON,
    IMAGE,
    VIDEO
}
