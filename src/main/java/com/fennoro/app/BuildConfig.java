package com.fennoro.app;

/**
 * Build-time constants for the FennoRo client.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fennoro.app";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_URL = "https://backend.example/";
  public static final String VERSION_NAME = "0.5";
  public static final int VERSION_CODE = 5;
}
