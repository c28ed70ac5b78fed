/*
 * List of calendar events with linear searches: same-day checks on date, personId, registerId or
 * type, and id lookups, where findById and removeById build on indexOfId.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;

import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.util.DateUtils;

public class CalendarEventList extends RecordList<CalendarEvent> {

	/**
	 * With a null date the first item matches, so any non-empty list returns true; an empty list
	 * always returns false.
	 */
	public boolean containsDate(Date date) {
		boolean result = false;
		for (final CalendarEvent item : this) {
			if (date == null || DateUtils.compareDays(item.date, date) == 0) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Matches on personId. A null date skips the same-day check.
	 */
	public boolean containsPerson(int id, Date date) {
		boolean result = false;
		for (final CalendarEvent item : this) {
			if (date == null || DateUtils.compareDays(item.date, date) == 0) {
				if (item.personId == id) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Matches on registerId. A null date skips the same-day check.
	 */
	public boolean containsRegister(int id, Date date) {
		boolean result = false;
		for (final CalendarEvent item : this) {
			if (date == null || DateUtils.compareDays(item.date, date) == 0) {
				if (item.registerId == id) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Matches on type, not id. A null date skips the same-day check.
	 */
	public boolean containsId(int id, Date date) {
		boolean result = false;
		for (final CalendarEvent item : this) {
			if (date == null || DateUtils.compareDays(item.date, date) == 0) {
				if (item.type == id) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first matching position or -1, so with duplicate ids findById and removeById see
	 * only the first.
	 */
	public int indexOfId(int id) {
		int index = -1;
		if (size() > 0) {
			for (int i = 0; i < size(); ++i) {
				if (get(i).id == id) {
					index = i;
					break;
				}
			}
		}
		return index;
	}
	
	/**
	 * Returns null rather than throwing when index is at or past the end of the list.
	 */
	public CalendarEvent getAt(int index) {
		CalendarEvent item = null;
		if (size() > index) {
			item = get(index);
		}
		return item;
	}

	public CalendarEvent findById(int id) {
		CalendarEvent item = null;
		final int index = indexOfId(id);
		if (index >= 0) {
			item = get(index);
		}
		return item;
	}
	
	public void removeById(int id) {
		final int index = indexOfId(id);
		if (index >= 0) {
			remove(index);
		}
	}

}
