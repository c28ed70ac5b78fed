package sk.alsato.tanzanit.schedule;

import sk.alsato.tanzanit.f.base.Item;

/**
 * Query filter for tickets; findByUserId sets only priority.
 */
public class TicketRequest extends Item {
	public int quantity;
	public int priority;
}
