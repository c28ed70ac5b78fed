package sk.alsato.tanzanit.model.campaign;

import sk.alsato.tanzanit.f.base.Item;

/**
 * Campaign products of a register; condition is an extra SQL condition over the alias a.
 */
public class CampaignFilter extends Item {
    public int registerId;
    public String condition;
}
