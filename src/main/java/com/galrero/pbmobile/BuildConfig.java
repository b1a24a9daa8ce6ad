package com.galrero.pbmobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.examplebroker.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "examplebroker";
  public static final int VERSION_CODE = 334200;
  public static final String VERSION_NAME = "3.3.42.0";
  public static final String BUILD_TIME = "2018/07/02";
}
