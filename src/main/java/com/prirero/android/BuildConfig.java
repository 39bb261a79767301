package com.prirero.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prirero.aw18";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "casual";
  public static final int VERSION_CODE = 1360104;
  public static final String VERSION_NAME = "1.36.1+4";

  public static final String BRANCH = "master";
  public static final String LAST_BRANCH_COMMIT = "422f4b5";
  public static final String BUILD_ISO8601_DATE_TIME = "2018-11-07T18:13:03Z";
  public static final String WIKITUDE_LICENSE = "";
  public static final String BRANDING_CODE = "aw18";
  public static final String SEM_VERSION = "1.36.1+4";
  public static final String SOURCE_VERSION = "1.36.1";
  public static final String FILE_PROVIDER_AUTHORITY = "com.prirero.aw18.fileprovider";

  public static final String OS = "android";
  public static final String DS_SERVER_URL = "";
  public static final String IDS_SERVER_URL = "";
  public static final boolean APP_LOGS_ENABLED = false;
  public static final boolean V8_ENABLED = false;
}
