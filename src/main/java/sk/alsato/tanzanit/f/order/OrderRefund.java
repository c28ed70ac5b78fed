/*
 * Holds one refund line as plain int fields linking an order, refund, payment, campaign and
 * product.
 */
package sk.alsato.tanzanit.f.order;

import sk.alsato.tanzanit.f.base.Item;

public class OrderRefund extends Item {

    public int orderId;
    public int refundId;
    public int paymentId;
    public int amount;
    public int status;
    public int campaignId;
    public int block;
    public int campaignProductTypeId;
    public int productId;
}
