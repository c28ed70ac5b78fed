/*
 * Record with a type tag plus previous and new payload values.
 */
package sk.alsato.tanzanit.model;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class SyncItem extends BaseRecord {
	
	public int type;
	public Object previous;
	public Object payload;
}
