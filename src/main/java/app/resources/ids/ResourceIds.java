package app.resources.ids;

/**
 * Holds a resource id.
 */
public abstract class ResourceIds
{
    /**
     * Assigned once in the static initializer.
     */
    public static final int resourceId;

    // - Initialization - //

        static {
            resourceId = 2131362332;
        }
}
