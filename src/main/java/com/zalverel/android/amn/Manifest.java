package com.zalverel.android.amn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Prefixed with the application ID that BuildConfig declares.
     */
    public static final String C2D_MESSAGE = "com.americanmilitarynews.amn1.permission.C2D_MESSAGE";
  }
}
