package ir.privolor.logomaker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "ir.privolor.logomaker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleplayVersion";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "9.1.0";
  // Fields from product flavor: googleplayVersion
  public static final int WhichMarkt = 0;
}
