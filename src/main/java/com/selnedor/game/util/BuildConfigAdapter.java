package com.selnedor.game.util;

/**
 * Reads the static fields of a package's BuildConfig by reflection; a missing class or field reads
 * as null.
 */
public class BuildConfigAdapter {
    private final String m_package_name;

    public BuildConfigAdapter(String package_name) {
        m_package_name = package_name;
    }

    public Object getField(String field_name) {
        try {
            // get(null) reads a static field; any reflection failure, such as a missing class or
            // field, answers null.
            return Class.forName(m_package_name + ".BuildConfig").getField(field_name).get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
