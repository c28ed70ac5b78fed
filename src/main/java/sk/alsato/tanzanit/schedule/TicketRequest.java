package sk.alsato.tanzanit.schedule;

import sk.alsato.tanzanit.model.base.QueryFilter;

/**
 * Query filter for tickets; fromCode sets only code.
 */
public class TicketRequest extends QueryFilter {
	public int id;
	public int code;
}
