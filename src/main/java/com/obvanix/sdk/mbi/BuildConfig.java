package com.obvanix.sdk.mbi;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.obvanix.sdk.mbi";
  public static final String BUILD_TYPE = "debug";
}
