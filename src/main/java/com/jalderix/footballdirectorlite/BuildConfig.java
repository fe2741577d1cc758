package com.jalderix.footballdirectorlite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
