/*
 * Loads, inserts, updates and deletes rows of the creg_Plan table as Ticket2 records, mapping
 * PlanId to number, Name to title, ValidFrom to opened, ValidTo to closed, RegTime to updated,
 * State to priority and ServerTime to due. Queries follow the same path as the other table
 * readers: queryPlans goes to queryPlansOrdered, then fillList, then fromCursor, then afterQuery.
 * No customSelect is set, so the SELECT is "SELECT a.* FROM creg_Plan a", ordered by a.Name by
 * default. Deleting a plan also passes its number to RegisterPlanDao.recreateTable.
 */
package sk.alsato.tanzanit.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Contract2;
import sk.alsato.tanzanit.records.SessionList;
import sk.alsato.tanzanit.records.Ticket2;

public class PlanDao extends TableDao
{
	/**
	 * The name filter matches a substring of NameASCII, the accent-stripped copy that
	 * toContentValues writes. The date bounds compare toDateKey values, inserted unquoted, against
	 * the ValidFromNUM and ValidToNUM columns filled with the same toDateKey. State is filtered
	 * whenever term is 0 or more, so a caller must set a negative term to get plans in every
	 * state.
	 */
	public String buildWhere(Contract2 filter)
	{
		String where = "";
		if (filter != null)
		{
			ArrayList<String> andW = new ArrayList<>();
			if (filter.id > 0)
			{
				andW.add(String.format("a.PlanId = %d", filter.id));
			}
			if (!TextUtil.isEmpty(filter.title7))
			{
				// single quotes are doubled so the text stays inside the SQL literal
				andW.add(String.format("a.NameASCII LIKE '%%%s%%'",
						String.valueOf(TextUtil.stripAccents(filter.title7)).replace("'", "''")));
			}
			if (filter.startDate != null)
			{
				andW.add(String.format("a.ValidFromNUM >= %s", TextUtil.toDateKey(filter.startDate)));
			}
			if (filter.endDate != null)
			{
				andW.add(String.format("a.ValidToNUM <= %s", TextUtil.toDateKey(filter.endDate)));
			}
			if (filter.term >= 0)
			{
				andW.add(String.format("a.State = %d", filter.term));
			}

			where = buildWhere(filter, andW);
		}
		return where;
	}

	public SessionList queryPlans(Contract2 filter)
	{
		return queryPlansOrdered(filter, this.defaultOrder);
	}

	/**
	 * An empty order string becomes null and no ORDER BY is appended. Otherwise the text is
	 * appended as it is given.
	 */
	public SessionList queryPlansOrdered(Contract2 filter, String orderByColumn)
	{
		String sql = !TextUtil.isEmpty(this.customSelect) ? this.customSelect : String.format("SELECT a.* FROM %s a", this.tableName);
		String where = buildWhere(filter);
		if (TextUtil.isEmpty(orderByColumn))
		{
			orderByColumn = null;
		}
		sql = String.format("%s%s%s", sql,
				(!TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : ""),
				(!TextUtil.isEmpty(orderByColumn) ? String.format(" ORDER BY %s", orderByColumn) : ""));

		SessionList result = new SessionList();
		fillList(result, sql);
		return result;
	}

	/**
	 * Null results from fromCursor for invalid rows are still added to the list. The cursor is
	 * closed in finally before afterQuery runs.
	 */
	public void fillList(SessionList list, String sql)
	{
		Cursor cursor = rawQuery(sql);
		try
		{
			if ((cursor.getCount() > 0) && cursor.moveToFirst())
			{
				do
				{
					Ticket2 item = fromCursor(cursor);
					list.add(item);
				}
				while (cursor.moveToNext());
			}
		}
		finally
		{
			cursor.close();
		}
		afterQuery(list);
	}

	/**
	 * This runs after every fillList and does nothing here.
	 */
	public void afterQuery(SessionList list)
	{

	}

	/**
	 * The row is located by item.number. The values also include PlanId, so the SET writes the
	 * same id back. The result is the number of rows changed.
	 */
	public int updatePlan(Ticket2 item)
	{
		ContentValues cv = toContentValues(item, false);
		return database.getDatabase().update(this.tableName, cv, "PlanId = ?",
				new String[] {String.valueOf(item.number)});
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 on failure, cast to int.
	 */
	public int insertPlan(Ticket2 item)
	{
		ContentValues cv = toContentValues(item, true);
		return (int) this.database.getDatabase().insert(this.tableName, null, cv);
	}

	/**
	 * deletePlanDetails runs even when no row matched, and the returned count covers only the
	 * creg_Plan row.
	 */
	public int deletePlan(Ticket2 item)
	{
		int rowId = database.getDatabase().delete(this.tableName, "PlanId = ?",
				new String[]{String.valueOf(item.number)});
		deletePlanDetails(item);
		return rowId;
	}

	public void deletePlanDetails(Ticket2 item)
	{
		RegisterPlanDao itemDao = new RegisterPlanDao(this.database);
		itemDao.recreateTable(item.number);
	}

	public PlanDao()
	{
		this(null);
	}

	public PlanDao(TanzanitDatabase dbAccess)
	{
		super.setDatabase(dbAccess);
		this.tableName = "creg_Plan";
		this.defaultOrder = "a.Name";
	}

	/**
	 * The ValidFrom key controls both ValidFrom and ValidFromNUM, and the ValidTo key controls
	 * both ValidTo and ValidToNUM, so ignoring one of them drops both columns. NameASCII is "" for
	 * an empty title. RegTime and ServerTime fall back to the current time when their dates are
	 * null.
	 */
	public ContentValues toContentValues(Ticket2 item, boolean newItem)
	{
		ContentValues cv = new ContentValues();
		if ((this.ignoredColumns == null) || !this.ignoredColumns.contains("PlanId"))
		{
			cv.put("PlanId", item.number);
		}
		if ((this.ignoredColumns == null) || !this.ignoredColumns.contains("Name"))
		{
			cv.put("Name", item.title);
		}
		if ((this.ignoredColumns == null) || !this.ignoredColumns.contains("NameASCII"))
		{
			cv.put("NameASCII", (!TextUtil.isEmpty(item.title) ? TextUtil.stripAccents(item.title) : ""));
		}
		if ((this.ignoredColumns == null) || !this.ignoredColumns.contains("ValidFrom"))
		{
			cv.put("ValidFrom", TextUtil.formatDate(item.opened, "yyyy-MM-dd'T'HH:mm:ss", ""));
			cv.put("ValidFromNUM", TextUtil.toDateKey(item.opened));
		}
		if ((this.ignoredColumns == null) || !this.ignoredColumns.contains("ValidTo"))
		{
			cv.put("ValidTo", TextUtil.formatDate(item.closed, "yyyy-MM-dd'T'HH:mm:ss", ""));
			cv.put("ValidToNUM", TextUtil.toDateKey(item.closed));
		}
		if ((this.ignoredColumns == null) || !this.ignoredColumns.contains("RegTime"))
		{
			cv.put("RegTime", TextUtil.formatDate((item.updated != null ? item.updated : Calendar.getInstance().getTime()), "yyyy-MM-dd'T'HH:mm:ss", ""));
		}
		if ((this.ignoredColumns == null) || !this.ignoredColumns.contains("ModiTime"))
		{
			cv.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		}
		if ((this.ignoredColumns == null) || !this.ignoredColumns.contains("State"))
		{
			cv.put("State", item.priority);
		}
		if ((this.ignoredColumns == null) || !this.ignoredColumns.contains("ServerTime"))
		{
			cv.put("ServerTime", TextUtil.formatDate((item.due != null ? item.due : Calendar.getInstance().getTime()), "yyyy-MM-dd'T'HH:mm:ss", ""));
		}
		return cv;
	}

	/**
	 * NameASCII, ValidFromNUM and ValidToNUM are not read back. A row that fails isValid yields
	 * null.
	 */
	public Ticket2 fromCursor(Cursor cursor)
	{
		Ticket2 item = new Ticket2();

		int idx = cursor.getColumnIndex("PlanId");
		if ((idx > -1) && !cursor.isNull(idx))
		{
			item.number = cursor.getInt(idx);
		}
		idx = cursor.getColumnIndex("Name");
		if ((idx > -1) && !cursor.isNull(idx))
		{
			item.title = cursor.getString(idx);
		}
		idx = cursor.getColumnIndex("ValidFrom");
		if ((idx > -1) && !cursor.isNull(idx))
		{
			item.opened = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
		}
		idx = cursor.getColumnIndex("ValidTo");
		if ((idx > -1) && !cursor.isNull(idx))
		{
			item.closed = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
		}
		idx = cursor.getColumnIndex("RegTime");
		if ((idx > -1) && !cursor.isNull(idx))
		{
			item.updated = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
		}
		idx = cursor.getColumnIndex("ModiTime");
		if ((idx > -1) && !cursor.isNull(idx))
		{
			// ModiTime is parsed but not kept
			TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
		}
		idx = cursor.getColumnIndex("State");
		if ((idx > -1) && !cursor.isNull(idx))
		{
			item.priority = cursor.getInt(idx);
		}
		idx = cursor.getColumnIndex("ServerTime");
		if ((idx > -1) && !cursor.isNull(idx))
		{
			item.due = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
		}
		return (item.isValid() ? item : null);
	}
}
