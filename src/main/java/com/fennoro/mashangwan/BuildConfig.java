package com.fennoro.mashangwan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
