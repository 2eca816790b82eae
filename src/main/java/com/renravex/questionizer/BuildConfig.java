package com.renravex.questionizer;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.renravex.questionizer";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 208;
    public static final String VERSION_NAME = "1.4.0";
}
