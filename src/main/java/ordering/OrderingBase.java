/*
 * Empty package-private link in the inheritance chain directly above OrderingCore.
 */
package ordering;

abstract class OrderingBase extends OrderingCore {
}
