package com.talvidex.pimacroworks;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
