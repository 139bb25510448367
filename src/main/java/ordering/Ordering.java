/*
 * Public static entry point whose helpers pass their arguments unchanged to OrderingCore; Ordering
 * sits on top of the chain OrderingMiddle, OrderingBase and OrderingCore.
 */
package ordering;

import java.util.Comparator;

import functions.ComparatorItem;

public abstract class Ordering extends OrderingMiddle {
    public static Comparator compound(ComparatorItem... comparators) {
        return OrderingCore.compound(comparators);
    }

    public static int compare(Comparable cmp1, Comparable cmp2) {
        return OrderingCore.compare(cmp1, cmp2);
    }

    public static Comparator natural() {
        return OrderingCore.natural();
    }
}
