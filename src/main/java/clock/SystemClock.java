/*
 * Supplies the current wall-clock time in milliseconds through Clock, from one lazily created
 * shared instance returned by getInstance.
 */
package clock;

public class SystemClock implements Clock {

    private static SystemClock instance;

    private SystemClock() {

    }

    public static SystemClock getInstance() {
        if (instance == null) {
            instance = new SystemClock();
        }
        return instance;
    }

    @Override
    public long currentTimeMillis() {
        return java.lang.System.currentTimeMillis();
    }

}
