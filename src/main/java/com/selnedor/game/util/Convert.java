package com.selnedor.game.util;

public final class Convert {
    // The value's text read as a boolean; null is false.
    public static boolean toBoolean(Object value) {
        // Only text equal to "true", ignoring case, gives true; "1" gives false.
        return (value != null) && Boolean.parseBoolean(value.toString());
    }
}
