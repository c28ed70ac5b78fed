/*
 * Stores ActivityTrip records in the camp_Sale table and reads them back. insert and update reuse
 * statements that are compiled on first use and share one binding layout. findOrdered assembles a
 * SELECT from meta, the table defaults and an optional order. fillList runs that SELECT, turns
 * each cursor row into an ActivityTrip with readEntry, then calls the onLoaded hook. Dates are
 * written and read with the same yyyy-MM-dd'T'HH:mm:ss pattern, which keeps no milliseconds.
 */
package sk.alsato.tanzanit.campaign;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.activity.ActivityMeta;
import sk.alsato.tanzanit.activity.ActivityTrip;
import sk.alsato.tanzanit.activity.ActivityTripList;
import sk.alsato.tanzanit.base.TableDao;
import d.a.a.util.TextUtil;

public class SaleStore extends TableDao {

	public SaleStore() {
		this(null);
	}

	public SaleStore(TanzanitDatabase value) {
		super.setDatabase(value);
		tableName = "camp_Sale";
	}
	
	// Called after a list has been read; does nothing here
    public void onLoaded(ActivityTripList value) {
	}
	
	/**
	 * Needs a database, since the no-argument constructor passes null to setDatabase. Compiles the
	 * INSERT once and returns the new row id.
	 */
	public long insert(ActivityTrip entry) {
		if (insertStatement == null) {
			String sql = "INSERT INTO " + tableName + " (Value,RegTime,ModiTime,ServerTime,CampaignId,RegisterId) " + "VALUES (?,?,?,?,?,?)";
			insertStatement = database.getDatabase().compileStatement(sql);
		}
		insertStatement.clearBindings();
		bindInsert(insertStatement, entry);
		return insertStatement.executeInsert();
	}

	public void closeInsertStatement() {
		if (insertStatement != null)
			insertStatement.close();
	}

	/**
	 * Matches on CampaignId and RegisterId taken from the entry's id and kind. Returns the number
	 * of changed rows, 0 when none match.
	 */
	public int update(ActivityTrip entry) {
		if (updateStatement == null) {
			String sql = "UPDATE " + tableName + " SET Value=?,RegTime=?,ModiTime=?,ServerTime=? WHERE CampaignId=? AND RegisterId=?";
			updateStatement = database.getDatabase().compileStatement(sql);
		}
		updateStatement.clearBindings();
		bindUpdate(updateStatement, entry);
		return updateStatement.executeUpdateDelete();
	}

	public void closeUpdateStatement() {
		if (updateStatement != null)
			updateStatement.close();
	}
	
	public void bindInsert(SQLiteStatement stmt, ActivityTrip entry) {
		String format = "yyyy-MM-dd'T'HH:mm:ss";
		// Value is bound as a double. Positions 5 and 6 are the key columns in both statements,
		// and ModiTime takes the current time rather than anything from the entry.
		stmt.bindDouble(1, entry.distance);
		stmt.bindString(2, TextUtil.formatDate(entry.startDate, format, ""));
		stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), format, ""));
		stmt.bindString(4, TextUtil.formatDate(entry.endDate, format, ""));
		stmt.bindLong(5, entry.id);
		stmt.bindLong(6, entry.kind);
	}

	public void bindUpdate(SQLiteStatement stmt, ActivityTrip entry) {
		String format = "yyyy-MM-dd'T'HH:mm:ss";
		stmt.bindDouble(1, entry.distance);
		stmt.bindString(2, TextUtil.formatDate(entry.startDate, format, ""));
		stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), format, ""));
		stmt.bindString(4, TextUtil.formatDate(entry.endDate, format, ""));
		stmt.bindLong(5, entry.id);
		stmt.bindLong(6, entry.kind);
	}
	
    /**
     * Returns an empty string when meta is null. Otherwise a positive sequence filters on
     * CampaignId and any non-zero version, negative included, filters on RegisterId, and the list
     * goes to buildWhere with meta. For example, sequence 7 and version 0 give the single filter
     * a.CampaignId = 7.
     */
    public String buildWhereClause(ActivityMeta meta) {
        String result = "";
        if (meta != null) {
            ArrayList<String> filters = new ArrayList<String>();
            if (meta.sequence > 0)
            	filters.add(String.format("a.CampaignId = %d", meta.sequence));
            if (meta.version != 0)
            	filters.add(String.format("a.RegisterId = %d", meta.version));
            result = buildWhere(meta, filters);
        }
        return result;
    }

    /**
     * Passes the inherited defaultOrder as the fallback order, and meta.hint still takes
     * precedence over it.
     */
    public ActivityTripList find(ActivityMeta meta) {
    	return findOrdered(meta, defaultOrder);
    }
    
    /**
     * The SELECT comes from meta.title first, then customSelect, then a plain table select. The
     * filters use the alias "a", so any custom query must alias the table as "a". The order comes
     * from meta.hint first, then the order argument, otherwise the query has no ORDER BY.
     */
    public ActivityTripList findOrdered(ActivityMeta meta, String order) {
        String query = meta != null && !TextUtil.isEmpty(meta.title) ? meta.title : (!TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName));
        String whereClause = buildWhereClause(meta);
        String orderBy = meta != null && !TextUtil.isEmpty(meta.hint) ? meta.hint : (!TextUtil.isEmpty(order) ? order : null);
        // Each part is appended only when it is non-empty. With no filter and no order the plain
        // query runs as is, and with a where clause w and order o the text becomes the query
        // followed by " WHERE w ORDER BY o".
        String sql = String.format("%s%s%s", query, !TextUtil.isEmpty(whereClause) ? String.format(" WHERE %s", whereClause) : "", !TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : "");
        ActivityTripList result = new ActivityTripList();
        fillList(result, sql);
        return result;
    }

	public void fillList(ActivityTripList result, String sql) {
        // The finally block closes the cursor even if readEntry throws, and rows are appended in
        // cursor order.
        Cursor cursor = rawQuery(sql);
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    while (true) {
                    	result.add(readEntry(cursor));
                        if (!cursor.moveToNext())
                            break;
                    }
                }
            }
        } finally {
            cursor.close();
        }
        // onLoaded runs after the cursor is closed and receives the filled list.
        onLoaded(result);
	}

    /**
     * Each column is optional. getColumnIndex gives -1 for a missing column and SQL NULL is
     * skipped, so either case leaves the field at its default. Dates are parsed with the pattern
     * bindInsert writes, and null is returned when isValid() rejects the row.
     */
    public ActivityTrip readEntry(Cursor cursor) {
        ActivityTrip result = new ActivityTrip();
        int index;
        index = cursor.getColumnIndex("Value");
        if (index > -1 && !cursor.isNull(index))
            result.distance = cursor.getDouble(index);
        index = cursor.getColumnIndex("RegTime");
        if (index > -1 && !cursor.isNull(index))
            result.startDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        index = cursor.getColumnIndex("ModiTime");
        if (index > -1 && !cursor.isNull(index))
            TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        index = cursor.getColumnIndex("ServerTime");
        if (index > -1 && !cursor.isNull(index))
            result.endDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        index = cursor.getColumnIndex("CampaignId");
        if (index > -1 && !cursor.isNull(index))
            result.id = cursor.getInt(index);
        index = cursor.getColumnIndex("RegisterId");
        if (index > -1 && !cursor.isNull(index))
            result.kind = cursor.getInt(index);
        return result.isValid() ? result : null;
    }
}
