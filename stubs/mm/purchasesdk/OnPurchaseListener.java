/*
 * Stand-in for the MM purchase SDK's listener (see Purchase); the project calls none of its methods.
 */
package mm.purchasesdk;

public interface OnPurchaseListener {
}
