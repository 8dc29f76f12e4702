package com.galvirel.futuresnews;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
