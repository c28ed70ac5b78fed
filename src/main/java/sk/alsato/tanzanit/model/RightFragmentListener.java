/*
 * Callback interface told when a RightFragment adds or removes a Payload.
 */
package sk.alsato.tanzanit.model;

import sk.alsato.tanzanit.controller.sidebar.RightFragment;

public interface RightFragmentListener {
	public void onPayloadAdded(RightFragment fragment, Payload payload);
	public void onPayloadRemoved(RightFragment fragment, Payload payload);
}
