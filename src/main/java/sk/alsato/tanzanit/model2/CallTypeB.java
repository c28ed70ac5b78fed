package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.f.base.Item;

public class CallTypeB extends Item {

	public int typeId;
	public int sortOrder;
	public int flags;
	public int colorIndex;
	public int parentId;
	public int level;
	/**
	 * position defaults to -1; every other int defaults to 0.
	 */
	public int position=-1;
	/** A full SELECT that replaces the DAO's default one, and a raw condition added with AND. */
	public String selectClause, whereClause;

}
