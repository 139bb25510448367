/*
 * Two integer style ids, assigned in a static block and so never inlined as compile-time
 * constants.
 */
package resources;

public abstract class StyleIds {
    public static final int STYLE_PRIMARY;
    public static final int STYLE_SECONDARY;

    static {
        STYLE_PRIMARY = 2131951620;
        STYLE_SECONDARY = 2131951980;
    }
}
