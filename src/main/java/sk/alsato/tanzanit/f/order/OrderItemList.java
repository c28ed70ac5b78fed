/*
 * Keeps an order's items with linear lookups by campaignId, or by orderId and campaignId, that
 * return -1 or null when nothing matches; the first match wins. assignAll rewrites orderId on each
 * item before inserting it.
 */
package sk.alsato.tanzanit.f.order;

import java.util.ArrayList;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class OrderItemList extends RecordList<OrderItem> {

	public int indexOfCampaignId(int campaignId) {
		if (size() > 0) {
			for (int i = 0; i < size(); i++) {
				if (get(i).campaignId == campaignId) {
					return i;
				}
			}
		}
		return -1;
	}

	public int indexOfItem(int orderId, int campaignId) {
		if (size() > 0) {
			for (int i = 0; i < size(); i++) {
				OrderItem item = get(i);
				if (item.orderId == orderId && item.campaignId == campaignId) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Collects distinct keys in first-seen order. The key is campaignId, or masterId when masterOnly
	 * is set and masterId is positive. The linear indexOf check drops duplicates.
	 */
	public ArrayList<Integer> getMasterIds(boolean masterOnly) {
		ArrayList<Integer> list = new ArrayList<>();
		if (size() <= 0) {
			return list;
		}

		// Example: items (campaign 5, master 0) and (campaign 6, master 5) give [5] with
		// masterOnly and [5, 6] without it.
		for (OrderItem item : this) {
			int key = item.campaignId;
			if (masterOnly && item.masterId > 0) {
				key = item.masterId;
			}
			if (list.indexOf(key) == -1) {
				list.add(key);
			}
		}
		return list;
	}

	/**
	 * Each item gets orderId and is inserted in list order; the save results are discarded.
	 */
	public void assignAll(TanzanitDatabase dm, int orderId) {
		for (OrderItem item : this) {
			item.orderId = orderId;
			item.save(dm);
		}
	}

	/**
	 * Null when index is at or past the end.
	 */
	public OrderItem getOrNull(int index) {
		return size() > index ? get(index) : null;
	}

	public OrderItem findItem(int orderId, int campaignId) {
		int idx = indexOfItem(orderId, campaignId);
		return idx >= 0 ? get(idx) : null;
	}

}
