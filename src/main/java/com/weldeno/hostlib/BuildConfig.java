package com.weldeno.hostlib;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.weldeno.hostlib";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final int HOST_VERSION = 5022004;
  public static final int HOST_PLUGIN_VERSION = 5022004;
  public static final int HOST_LOG_SWITCH = 0;
  public static final String HOST_CHANNEL = "weldeno";
  // Field from the project's BuildConfig
  public static final String BUILD_TIME = "20231228115931";
  public static final String PLUGIN_PACKAGE_NAME = "com.weldeno.plugin";
  public static final String PLUGIN_FILE_NAME = "weldeno.data";
}
