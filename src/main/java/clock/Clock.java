package clock;

/**
 * Source of the current time in milliseconds.
 */
public interface Clock {

    /**
     * The time now in milliseconds, from whichever implementation is supplied.
     */
    long currentTimeMillis();

}
