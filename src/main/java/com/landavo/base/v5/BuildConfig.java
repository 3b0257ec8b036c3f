package com.landavo.base.v5;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "au.com.zero200";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "zero200";
    public static final int VERSION_CODE = 19125602;
    public static final String VERSION_NAME = "6.1.1";
}
