package com.selnedor.game.shared;

/**
 * Process-wide mutable flags. IS_DEBUG is overwritten in GameAppBase.onCreate.
 */
public final class RuntimeConfiguration {
    public static boolean IS_DEBUG = false;
    public static boolean BUILD_TYPE_AMAZON = false;
    public static boolean USE_ODE = false;
    public static boolean USE_OPENAL = false;
}
