package com.drametro.parent;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
