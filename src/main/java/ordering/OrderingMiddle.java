/*
 * Empty package-private layer between OrderingBase and the public Ordering class.
 */
package ordering;

abstract class OrderingMiddle extends OrderingBase {
}
