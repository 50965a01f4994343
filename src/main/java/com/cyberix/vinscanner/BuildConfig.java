package com.cyberix.vinscanner;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cyberix.vinscanner";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 7000062;
  public static final String VERSION_NAME = "7.0.15";
  public static final String baseUrl = "https://dealer-tools.example";
  public static final String devUrl = "https://dealer-tools.example/mobile";
  public static final String appUrl = "https://dealer-tools.example/app";
  public static final String environment = "";
  public static final String legacyUrl = "https://dealer-tools.example/mobile";
}
