/*
 * Holds fixed build settings as compile-time constants: debug and logging off, a release build
 * type, an empty flavor, and version code 23 named "2.2".
 */
package com.quavidex.btsmart.ledshoes;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quavidex.btsmart.ledshoes";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "2.2";
  public static final boolean LOG_ENABLED = false;
}
