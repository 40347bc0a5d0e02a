package com.calsavik.xiyou;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
