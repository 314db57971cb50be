package io.quavadex.maps;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "io.quavadex.maps";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "productionAbi86";
  public static final int VERSION_CODE = 1808;
  public static final String VERSION_NAME = "0.5.0";
  // Fields from product flavor: production
  public static final String FLAVOR_mode = "production";
  // Fields from product flavor: abi86
  public static final String FLAVOR_abi = "abi86";
}
