package com.vellaria.simplekeyboard;

/**
 * Constants for a release build. DEBUG is always false.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.vellaria.simplekeyboard";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "2.1.8";
}
