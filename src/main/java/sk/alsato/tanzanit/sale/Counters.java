package sk.alsato.tanzanit.sale;

import sk.alsato.tanzanit.model.base.QueryFilter;

/**
 * Query filter that also carries per-kind counts and their total.
 */
public class Counters extends QueryFilter {
	public int newCount;
	public int usedCount;
	public int consignmentCount;
	public int tradeInCount;
	public int totalCount;
}
