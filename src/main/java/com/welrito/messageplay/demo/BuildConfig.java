package com.welrito.messageplay.demo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
