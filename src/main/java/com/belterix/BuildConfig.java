package com.belterix;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
