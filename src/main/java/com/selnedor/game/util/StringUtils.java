/*
 * Small static string helpers: a null-or-empty test with a default value, reading a whole stream
 * into a string, and stripping one path separator from each end of a path.
 */
package com.selnedor.game.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StringUtils
{
    public static boolean    IsNullOrEmpty(String value) { return (value == null) || (value.isEmpty()); }

    public static String    DefValue(String value, String def) {
        // Falls back to def for null or empty input, and to "" when def is also null; for example,
        // DefValue("", null) returns "".
        return IsNullOrEmpty(value) == true ? (def == null ? "" : def) : value;
    }

    /**
     * Decodes with the platform default charset. A read error is printed and the text read up to
     * that point is returned. Closing the reader also closes the stream passed in.
     */
    public static String toString(InputStream is) {

        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[1024];
        int length;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((length = br.read(buffer)) != -1) {
                sb.append(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * Removes at most one separator from each end: "/a/b/" becomes "a/b" and "//a" becomes "/a". A
     * lone "/" becomes "", which is why the second check tests for empty first. path must not be
     * null.
     */
    public static String trimPathSeparators(String path) {
        if (path.isEmpty()) {
            return path;
        }
        if (path.charAt(0) == File.separatorChar) {
            path = path.substring(1);
        }
        if (!path.isEmpty() && path.charAt(path.length() - 1) == File.separatorChar) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

}
