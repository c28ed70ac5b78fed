package sk.alsato.tanzanit.sale;

import sk.alsato.tanzanit.f.base.Item;

/**
 * Query filter for sale_RegisterSale: register, product, month, distributor and position ids.
 */
public class Counters extends Item {
	public int hits;
	public int misses;
	public int errors;
	public int retries;
	public int skips;
}
