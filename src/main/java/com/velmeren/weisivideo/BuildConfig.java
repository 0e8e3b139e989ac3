package com.velmeren.weisivideo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.velmeren.weisivideo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "normal";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
  // Fields from product flavor: normal
  public static final String company_domain = "www";
  public static final String company_id = "";
  public static final String home_ext_url = "";
  public static final String user_agreement_ext_url = "wssx";
}
