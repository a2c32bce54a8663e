package br.com.ralvefen.appricot;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.ralvefen.manifesto";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "manifesto";
  public static final int VERSION_CODE = 40;
  public static final String VERSION_NAME = "4.2.0";
}
