package sk.alsato.tanzanit.f.order;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.campaign2.OrderCampaignDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

/**
 * Order line record. isValid always accepts it.
 */
public class OrderItem extends BaseRecord {

	public int orderId;

	public int campaignId;

	public double unitPrice;

	public double netPrice;

	public double grossPrice;

	public double discountAmount;

	public Date startDate;

	public Date endDate;

	public Date createdDate;

	public int masterId;

	public String sku;

	public String title;

	public int quantity;

	public Date modifiedDate;

	public Date deliveryDate;

	public int state;

	public int kind;

	public int flags;

	public String description;

	public boolean isPaid;

	/**
	 * Persists through OrderCampaignDao.insertRow and returns that call's result unchanged.
	 */
	public int save(TanzanitDatabase dm) {
		return new OrderCampaignDao(dm).insertRow(this);
	}

	public boolean isValid() {
		return true;
	}

}
