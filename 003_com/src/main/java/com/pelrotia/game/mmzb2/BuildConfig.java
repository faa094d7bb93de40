package com.pelrotia.game.mmzb2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
