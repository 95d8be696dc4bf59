package com.velnotro.hd941;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
