/*
 * Plain data holder for a medication: type, name, quantity, frequency, unit and duration, plus
 * product, campaign, user, mode and count.
 */
package sk.alsato.tanzanit.f.records;

import sk.alsato.tanzanit.f.base.Item;

public class Medication extends Item {

    public int typeId;

    public String name;

    public int quantity;

    public int frequency;

    public int unitId;

    public int duration;

    public int productId;

    public int campaignId;

    public int campaignGroupId;

    public int userId;

    public int mode;

    public int count;
}
