package com.dalrivia.piano.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
