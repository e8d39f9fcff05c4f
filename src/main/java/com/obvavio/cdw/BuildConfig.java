package com.obvavio.cdw;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
