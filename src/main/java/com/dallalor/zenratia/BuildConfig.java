package com.dallalor.zenratia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenratia.epaper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final String DOMAIN = "http://api.example";
  public static final int ENV_TYPE = 2;
  public static final int GUIDE_VERSION = 1;
}
