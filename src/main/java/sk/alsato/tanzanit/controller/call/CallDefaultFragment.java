/*
 * Subclasses OrdersFragment without adding or overriding anything.
 */
package sk.alsato.tanzanit.controller.call;

import sk.alsato.tanzanit.controller.order.OrdersFragment;

public class CallDefaultFragment extends OrdersFragment {
}
