package com.landezo.locationmanager;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
