/*
 * Holds one campaign attached to an order, with amounts, discounts, dates and edit flags; save
 * inserts it through OrderCampaignDao.insertRow. Order.getFirstItemId prefers masterId over
 * campaignId.
 */
package sk.alsato.tanzanit.f.order;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.campaign2.OrderCampaignDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class OrderItem extends BaseRecord {

	public int orderId;

	public int campaignId;

	public double amount;

	public double amountCreditNote;

	public double discount;

	public double discountUser;

	public Date startDate;

	public Date endDate;

	public Date regTime;

	public int masterId;

	public String campaignName;

	public String masterName;

	public int typeId;

	public Date modiTime;

	public Date serverTime;

	public int editAllow;

	/**
	 * Order.hasPendingItem reads this on the first item only: 1, or an empty item list, lets a
	 * status-4 order report pending rides.
	 */
	public int powerEdit;

	public int diffProduct;

	public String description;

	public boolean isPaid;

	public int save(TanzanitDatabase dm) {
		return new OrderCampaignDao(dm).insertRow(this);
	}

	public boolean isValid() {
		return true;
	}

}
