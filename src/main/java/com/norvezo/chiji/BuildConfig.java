package com.norvezo.chiji;

public final class BuildConfig {
    public final static boolean DEBUG=false;
}
