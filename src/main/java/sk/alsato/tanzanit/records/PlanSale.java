/*
 * Holds a plan's product row with its quantities, prices and planned values as plain fields.
 * isValid accepts every instance.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.BaseRecord;

/**
 * Product row of a register plan with its planned and entered sale.
 */
public class PlanSale extends BaseRecord {
    public int id;
    public int key;
    public int group;
    public int rank;
    public String name;
    public String productName;
    public int productId;
    public int brandId;
    public int groupId;
    public int code;
    public int subcode;
    public int stock;
    public int weight;
    public int quantity;
    public int count;
    public double price;
    public double unitPrice;
    public double total;
    public double amount;
    public String title;
    public double planned;
    public double share;
    public double remaining;
    public double value;

    /**
     * No field is checked, so an empty PlanSale also passes wherever BaseRecord validity is
     * tested.
     */
    public boolean isValid() {
        return true;
    }
}
