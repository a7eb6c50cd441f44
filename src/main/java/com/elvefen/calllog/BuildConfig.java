package com.elvefen.calllog;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elvefen.unlimitedcalllog";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ucl";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "3.1.1";
}
