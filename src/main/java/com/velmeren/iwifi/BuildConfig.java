package com.velmeren.iwifi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
