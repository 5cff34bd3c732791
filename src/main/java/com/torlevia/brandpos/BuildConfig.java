package com.torlevia.brandpos;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.torlevia.brandpos";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "qa";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String BRAND_ID = "1001";
  public static final String CHANNEL_ID = "3";
  public static final String CHANNEL_KEY = "YOUR_CHANNEL_KEY";
  public static final String ENVIRONMENT_NAME = "qa";
  public static final String ENVIRONMENT_SETUP = "QA";
  public static final String SERVER_HOST = "qa-server.example";
}
