package com.selnedor.game;

/**
 * The build's configuration, read by GameAppBase through reflection.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
