package com.raldeza.walkingobjectslwp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
