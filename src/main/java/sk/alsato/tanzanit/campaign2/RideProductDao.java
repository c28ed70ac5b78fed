/*
 * Maps Allocation objects to rows of the ord_RideProduct table and back. Reads build an SQL string
 * (queryByFilter or selectDetailed), hand it to fillList, and fillList turns each cursor row into
 * an Allocation through readRow. Writes either reuse lazily compiled statements cached in
 * insertStatement and updateStatement until the matching close method runs, or go through
 * insertRow, which builds ContentValues and honours ignoredColumns. Dates are stored as text in
 * the yyyy-MM-dd'T'HH:mm:ss pattern, and every write path sets ModiTime to the current time.
 */
package sk.alsato.tanzanit.campaign2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.order.Allocation;
import sk.alsato.tanzanit.f.order.AllocationList;
import sk.alsato.tanzanit.f.order.Threshold;
import sk.alsato.tanzanit.f.order.Quota;

public class RideProductDao extends TableDao {
	
	/**
	 * Delegates with a null database, and the methods below dereference database, so one has to be
	 * set before any of them runs.
	 */
	public RideProductDao() {
		this( null );
	}
	
	/**
	 * customSelect joins pr_Product so each row carries the product's Name as ProductName; being
	 * an INNER JOIN, rows whose ProductId has no product are left out of queries that use it.
	 * defaultOrder sorts by SQLite's rowid.
	 */
	public RideProductDao(TanzanitDatabase database) {
        super();
        super.setDatabase(database);
        tableName = "ord_RideProduct";
        String fmt = "  SELECT a.*," +
        		"      p.Name AS ProductName" +
                " FROM %s a" +
        		" INNER JOIN pr_Product p ON p.ProductId = a.ProductId" ;
        customSelect = String.format( fmt, tableName );
        
        defaultOrder = "a.rowId";
	}

    /**
     * The INSERT is compiled once and kept in insertStatement for later calls; clearBindings stops
     * values from the previous item leaking in. Column order in the SQL must match positions 1 to
     * 11 in bindInsertValues. Returns the new rowid, or -1 if SQLite reports a failure.
     */
    public long insert(Allocation item) {
        if (insertStatement == null) {
            String dml =
            		"INSERT INTO " + tableName +
					" (OrderId,QuantityUnit,QuantityBonus," +
					"FeedbackUnit,FeedbackBonus,FeedbackNote,RegTime,ModiTime,ServerTime,RideId,ProductId)" +
                    " VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            insertStatement = database.getSqliteDatabase().compileStatement(dml);
        }
        insertStatement.clearBindings();
        bindInsertValues(insertStatement, item);
        return insertStatement.executeInsert();
    }
    
    /**
     * Setting the field to null makes the next insert recompile, so this can be called after a
     * batch without breaking later inserts.
     */
    public void closeInsertStatement() {
        if (insertStatement != null)
            insertStatement.close();
        insertStatement = null;
    }
    
    /**
     * RideId and ProductId form the WHERE key, bound at positions 10 and 11, so every other column
     * of the matching row is rewritten. Returns the number of rows changed, 0 when no row has that
     * key.
     */
    public int update(Allocation item) {
    	if (updateStatement == null) {
    		String fmt = "UPDATE %s " +
    				"SET OrderId=?,QuantityUnit=?," +
    				"QuantityBonus=?,FeedbackUnit=?," +
    				"FeedbackBonus=?,FeedbackNote=?," +
    				"RegTime=?,ModiTime=?,ServerTime=? " +
    				"WHERE RideId=? AND ProductId=?";
    		String dml = String.format(fmt, tableName);
    		updateStatement = database.getSqliteDatabase().compileStatement(dml);
    	}

    	updateStatement.clearBindings();
    	
    	bindUpdateValues(updateStatement, item);
    	
    	return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null)
            updateStatement.close();
        updateStatement = null;
    }
	
	/**
	 * Threshold fields map to step to OrderId, low to RideId and high to ProductId; a zero skips
	 * its condition, and high is also skipped when negative. Example: step=5, low=0, high=7 gives
	 * the conditions "a.OrderId = 5" and "a.ProductId = 7", joined by the inherited buildWhere. A
	 * null filter gives "".
	 */
	public String buildWhere(Threshold where) {
		String result = "";
		if (where != null) {

        	ArrayList<String> wheres = new ArrayList<String>();
        	
            if (where.step != 0) {
            	wheres.add(String.format("a.OrderId = %d", where.step));
            }

            if (where.low != 0) {
            	wheres.add(String.format("a.RideId = %d", where.low));
            }
            
            if (where.high > 0) {
            	wheres.add(String.format("a.ProductId = %d", where.high));
            }
            
            result = buildWhere(where, wheres);
		}
		
		return result;
	}
	
	/**
	 * Removes every row of the order, with the id bound as a parameter.
	 */
	public void deleteByOrderId(int orderId) {
		
		database.execute(String.format("DELETE FROM %s WHERE OrderId = ?", tableName),
				new String[] {String.valueOf(orderId)});
	}

	public AllocationList selectByFilter(Threshold filter) {
		return queryByFilter( filter, defaultOrder );
	}

	
	/**
	 * Falls back to a plain select of the table when customSelect is empty; an empty where or
	 * orderBy drops its clause. Example: step=3 with the default order yields the join select,
	 * then " WHERE " and its condition, then " ORDER BY a.rowId".
	 */
	public AllocationList queryByFilter(Threshold filter, String orderBy) {
		String select = TextUtil.isEmpty(customSelect) ? String.format(
				"SELECT a.* FROM %s a", tableName) : customSelect;

		String where = buildWhere(filter);
		if (TextUtil.isEmpty(orderBy))
			orderBy = null;
		String sql = String.format("%s%s%s", select,
				(TextUtil.isEmpty(where) ? "" : String.format(" WHERE %s", where)),
				(TextUtil.isEmpty(orderBy) ? "" : String.format(" ORDER BY %s",
						orderBy)));

		AllocationList list = new AllocationList();
		fillList(list, sql);
		return list;
	}
	
    /**
     * Rows for which readRow returns null are skipped. The cursor is closed in finally even if
     * readRow throws, and afterQuery runs only after a normal close.
     */
    public void fillList(AllocationList list, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                	Allocation item;
                    do {
                    	item = readRow(cursor);
                        if (item != null)
                            list.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            cursor.close();
        }
        afterQuery(list);
    }
    
    /**
     * Does nothing here; a subclass can override it to adjust the filled list.
     */
    public void afterQuery(AllocationList list) {
    	
    }

	/**
	 * Unlike insert, this path skips columns listed in ignoredColumns and uses the current time
	 * when startDate or createdDate is null. The long rowid is cast to int, and -1 stays -1.
	 */
	public int insertRow(Allocation item) {
    	boolean setPk = true;
    	ContentValues values = toContentValues( item, setPk );
    	
		long newId = database.getSqliteDatabase().insert(tableName, null, values);
		return (int) newId;
    }

	/**
	 * FeedbackNote is bound as NULL when name is empty; position 8 (ModiTime) always gets the
	 * current time, whatever the item holds.
	 */
	public void bindInsertValues(SQLiteStatement statement, Allocation item) {
    	statement.bindLong(1, item.order);
    	statement.bindDouble(2, item.primary);
    	statement.bindDouble(3, item.secondary);
    	statement.bindDouble(4, item.extra);
    	statement.bindDouble(5, item.surcharge);
    	
    	if ( TextUtil.isEmpty( item.name )) {
        	statement.bindNull(6);
    	} else {
    		statement.bindString(6, item.name);
    	}
    	
    	statement.bindString(7, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
    	statement.bindString(8, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    	statement.bindString(9, TextUtil.formatDate(item.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));

    	statement.bindLong(10, item.rideId);
    	statement.bindLong(11, item.slotIndex);
    }
	
    /**
     * Same layout as bindInsertValues, because the UPDATE lists the nine SET columns first and
     * then the RideId and ProductId key.
     */
    public void bindUpdateValues(SQLiteStatement statement, Allocation item) {
    	statement.bindLong(1, item.order);
    	statement.bindDouble(2, item.primary);
    	statement.bindDouble(3, item.secondary);
    	statement.bindDouble(4, item.extra);
    	statement.bindDouble(5, item.surcharge);
    	
    	if ( TextUtil.isEmpty( item.name )) {
        	statement.bindNull(6);
    	} else {
    		statement.bindString(6, item.name);
    	}
    	
    	statement.bindString(7, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
    	statement.bindString(8, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    	statement.bindString(9, TextUtil.formatDate(item.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));

    	statement.bindLong(10, item.rideId);
    	statement.bindLong(11, item.slotIndex);
    }

	/**
	 * A column is put only when ignoredColumns is null or does not contain its name. RegTime and
	 * ServerTime fall back to now when their dates are null, and ModiTime is always now.
	 */
	public ContentValues toContentValues(Allocation item, boolean setPK) {
    	ContentValues values = new ContentValues();
    	
    	if (ignoredColumns == null || !ignoredColumns.contains("OrderId"))
    	    values.put("OrderId", item.order);
    	if (ignoredColumns == null || !ignoredColumns.contains("QuantityUnit"))
    	    values.put("QuantityUnit", item.primary);
    	if (ignoredColumns == null || !ignoredColumns.contains("QuantityBonus"))
    	    values.put("QuantityBonus", item.secondary);
    	if (ignoredColumns == null || !ignoredColumns.contains("FeedbackUnit"))
    	    values.put("FeedbackUnit", item.extra);
    	if (ignoredColumns == null || !ignoredColumns.contains("FeedbackBonus"))
    	    values.put("FeedbackBonus", item.surcharge);
    	if (ignoredColumns == null || !ignoredColumns.contains("FeedbackNote"))
    	    values.put("FeedbackNote", item.name);
    	if (ignoredColumns == null || !ignoredColumns.contains("RegTime"))
    	    values.put("RegTime", TextUtil.formatDate(
    	    		(item.startDate == null ? Calendar.getInstance().getTime() : item.startDate),
    	    		"yyyy-MM-dd'T'HH:mm:ss", ""));
    	if (ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
    	    values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    	if (ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
    	    values.put("ServerTime", TextUtil.formatDate(
    	    		(item.createdDate == null ? Calendar.getInstance().getTime() : item.createdDate),
    	    		"yyyy-MM-dd'T'HH:mm:ss", ""));
    	if (ignoredColumns == null || !ignoredColumns.contains("RideId"))
    	    values.put("RideId", item.rideId);
    	if (ignoredColumns == null || !ignoredColumns.contains("ProductId"))
    	    values.put("ProductId", item.slotIndex);
    	return values;
    }

	/**
	 * A column missing from the cursor (index -1) or holding NULL leaves its field at the default,
	 * so this reads both select shapes. ModiTime is read into endDate. ProductName and
	 * ProductAmount come from joins and default to "" and 0.0 when the query lacks them, as
	 * queryByFilter results lack ProductAmount. Returns null when isValid fails, and fillList then
	 * drops the row.
	 */
	public Allocation readRow(Cursor cursor) {
		Allocation a = new Allocation();
        int idx;
        idx = cursor.getColumnIndex("OrderId");
        if (idx > -1 && !cursor.isNull(idx))
            a.order = cursor.getInt(idx);
        idx = cursor.getColumnIndex("QuantityUnit");
        if (idx > -1 && !cursor.isNull(idx))
            a.primary = cursor.getDouble(idx);
        idx = cursor.getColumnIndex("QuantityBonus");
        if (idx > -1 && !cursor.isNull(idx))
            a.secondary = cursor.getDouble(idx);
        idx = cursor.getColumnIndex("FeedbackUnit");
        if (idx > -1 && !cursor.isNull(idx))
            a.extra = cursor.getDouble(idx);
        idx = cursor.getColumnIndex("FeedbackBonus");
        if (idx > -1 && !cursor.isNull(idx))
            a.surcharge = cursor.getDouble(idx);
        idx = cursor.getColumnIndex("FeedbackNote");
        if (idx > -1 && !cursor.isNull(idx))
            a.name = cursor.getString(idx);
        idx = cursor.getColumnIndex("RegTime");	
        if (idx > -1 && !cursor.isNull(idx))
            a.startDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        idx = cursor.getColumnIndex("ModiTime");
        if (idx > -1 && !cursor.isNull(idx))
            a.endDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        idx = cursor.getColumnIndex("ServerTime");
        if (idx > -1 && !cursor.isNull(idx))
            a.createdDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        idx = cursor.getColumnIndex("RideId");
        if (idx > -1 && !cursor.isNull(idx))
            a.rideId = cursor.getInt(idx);
        idx = cursor.getColumnIndex("ProductId");
        if (idx > -1 && !cursor.isNull(idx)) 
            a.slotIndex = cursor.getInt(idx);
        
        a.remark = CursorUtil.getStringOrDefault(cursor, "ProductName", "");
        a.total = CursorUtil.getDoubleOrDefault(cursor, "ProductAmount", 0.0);
        CursorUtil.getStringOrDefault(cursor, "Currency", "");
        
		return a.isValid() ? a : null;
	}

	/**
	 * Only quota filters, on RideId, and 0 means all rides; filter must not be null. ProductAmount
	 * is the order line price times both quantities, e.g. price 2.5 with QuantityUnit 4 and
	 * QuantityBonus 1 gives 12.5. The INNER JOINs drop rows lacking a matching order, order
	 * product or currency, and with no ORDER BY the row order is not defined.
	 */
	public AllocationList selectDetailed(Quota filter) {
		ArrayList<String> wheres = new ArrayList<String>(); 
	    if (filter.quota != 0) {
	    	wheres.add(String.format("a.RideId = %s", filter.quota));
	    }

        String where = buildWhere(filter, wheres);
        
		String fmt = "SELECT a.*, " +
        		"       p.Name AS ProductName, " +
        		"       op.Price * (a.QuantityUnit + a.QuantityBonus) AS ProductAmount, " +
        		"       cc.Code AS Currency " +
                "  FROM %s a " +
        		"  INNER JOIN pr_Product p ON p.ProductId = a.ProductId " +
        		"  INNER JOIN ord_Order o ON o.OrderId = a.OrderId " +
        		"  INNER JOIN ord_Product op ON op.OrderId = a.OrderId AND op.ProductId = a.ProductId " +
        		"  INNER JOIN cl_Currency cc ON cc.CodeId = o.CurrencyId " +
                "  %s ";
		// An empty where leaves the trailing slot blank, so every joined row is returned.
		String sql = String.format(fmt, tableName, TextUtil.isEmpty(where) ? "" : String.format(" WHERE %s", where));

		AllocationList result = new AllocationList();
		fillList(result, sql);
		return result;
	}

}
