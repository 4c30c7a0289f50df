package com.fenratro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
