package com.zalverel.android.amn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.americanmilitarynews.amn1";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20180807;
  public static final String VERSION_NAME = "2.7";
  public static final boolean ENABLE_TEST_FACEBOOK_ADS = false;
}
