package com.renlavex.huskydogwallpapers;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.renlavex.huskydogwallpapers";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "20.0";
  public static final int VERSION_CODE = 40;
}
