package com.belvenex.bubble;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
