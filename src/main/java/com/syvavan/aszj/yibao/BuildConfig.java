package com.syvavan.aszj.yibao;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
