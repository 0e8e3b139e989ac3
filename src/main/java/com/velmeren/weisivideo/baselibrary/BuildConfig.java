package com.velmeren.weisivideo.baselibrary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.velmeren.weisivideo.baselibrary";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
  // Fields from build type: release
  public static final String host = "release";
  public static final String homeServer = "https://api.videoservice.example/";
  public static final String wssxServer = "https://api.videoservice.example/";
  public static final String gatewayServer = "https://api.videoservice.example/";
}
