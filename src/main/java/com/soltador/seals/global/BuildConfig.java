package com.soltador.seals.global;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
