package sk.alsato.tanzanit.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model3.Event;
import sk.alsato.tanzanit.model3.EventList;
import sk.alsato.tanzanit.model3.Measure;

/**
 * Data access for the ccom_TaraFileData table.
 */
public class TaraFileDataDao extends TableDao {

    /**
     * Create instance of TaraFileDataDao.
     */
    public TaraFileDataDao() {
        this(null);
    }

    /**
     * Create instance of TaraFileDataDao with database.
     * @param database
     */
    public TaraFileDataDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "ccom_TaraFileData";
        // Position comes first; RowId breaks ties so rows with equal Position keep a fixed order.
        defaultOrder = "a.Position, a.RowId";
    }

    /**
     * Insert TaraFileData.
     * @param event TaraFileData.
     * @return inserted row id.
     */
    public long insert(Event event) {
        // The statement is compiled once and reused until closeInsertStatement. The column order
        // here must match bind positions 1-8 in bindInsert.
        if (insertStatement == null) {
            String sql = "INSERT INTO %s ("
                    + "RowId"
                    + ",Position"
                    + ",RegTime"
                    + ",ModiTime"
                    + ",Extension"
                    + ",ServerTime"
                    + ",TaraId"
                    + ",FileDataId"
                    + ") VALUES (?,?,?,?,?,?,?,?)";
            sql = String.format(sql, tableName);
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        // Clearing first means no value from the previous row stays bound.
        insertStatement.clearBindings();
        bindInsert(insertStatement, event);
        // SQLiteStatement returns -1 here when the insert fails.
        return insertStatement.executeInsert();
    }

    /**
     * Close insert statement.
     */
    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }
    
    /**
     * Update TaraFileData.
     * @param event TaraFileData.
     * @return number of updated elements.
     */
    public int update(Event event) {
        if (updateStatement == null) {
            // A row is identified by TaraId and FileDataId together, bound at positions 7 and 8.
            // RowId and Position are overwritten.
            String sql = "UPDATE %s SET "
                    + "RowId=?"
                    + ",Position=?"
                    + ",RegTime=?"
                    + ",ModiTime=?"
                    + ",Extension=?"
                    + ",ServerTime=?"
                    + " WHERE TaraId=?"
                    + " AND FileDataId=?";
            sql = String.format(sql, tableName);
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, event);
        // Gives 0 when no row has this TaraId and FileDataId pair.
        return updateStatement.executeUpdateDelete();
    }

    /**
     * Close update statement.
     */
    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }
    
    /**
     * Build SQL WHERE clause.
     * @param criteria Criteria.
     * @return WHERE clause.
     */
    public String buildWhere(Measure criteria) {
        String result = "";
        if (criteria != null) {
            ArrayList<String> list = new ArrayList<String>();
            // countA, countD and countB filter only when positive. countC filters on any nonzero
            // value, so countC = -3 gives "a.FileDataId = -3".
            if (criteria.countA > 0) {
                list.add(String.format("a.RowId = %d", criteria.countA));
            }
            if (criteria.countD > 0) {
                list.add(String.format("a.Position = %d", criteria.countD));
            }
            if (criteria.countB > 0) {
                list.add(String.format("a.TaraId = %d", criteria.countB));
            }
            if (criteria.countC != 0) {
                list.add(String.format("a.FileDataId = %d", criteria.countC));
            }
            result = buildWhere(criteria, list);
        }
        return result;
    }
    
    /**
     * Find all elements.
     * @param criteria Criteria.
     * @return all rows.
     */
    public EventList findAll(Measure criteria) {
        return queryOrdered(criteria, defaultOrder);
    }
    
    /**
     * Find filtered and ordered elements.
     * @param criteria Criteria.
     * @param order Order.
     * @return filtered and ordered rows.
     */
    public EventList queryOrdered(Measure criteria, String order) {
        // This constructor never sets customSelect, so the plain select on the table is used
        // unless it is set elsewhere.
        String select = !TextUtil.isEmpty(customSelect)
                ? customSelect
                : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhere(criteria);
        // An empty order and a null order both produce no ORDER BY.
        if (TextUtil.isEmpty(order)) {
            order = null;
        }
        String sql = String.format("%s"
                + "%s"   // WHERE
                + "%s"   // ORDER BY
            , select
            , (!TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "")
            , (!TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : "")
            );
        EventList result = new EventList();
        fillList(result, sql);
        return result;
    }
    
    /**
     * Find first element.
     * @param criteria Criteria.
     * @return first row.
     */
    public Event findFirst(Measure criteria) {
        Event result = null;
        // With no order, which row comes first is up to SQLite.
        EventList list = queryOrdered(criteria, null);
        if (list.size() > 0) {
            result = list.get(0);
        }
        return result;
    }

    /**
     * Run the query and add the read rows to the list.
     * @param result List to fill.
     * @param sql SQL query.
     */
    public void fillList(EventList result, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            // An empty result skips the loop, leaving the list empty.
            if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
                do {
                    Event item = readTaraFileData(cursor);
                    result.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed even if readTaraFileData throws.
            cursor.close();
        }
        // The hook runs after the cursor is closed; here it does nothing.
        onLoaded(result);
    }

    /**
     * Bind values for insert.
     * @param statement SQLite statement.
     * @param source Data row.
     */
    public void bindInsert(SQLiteStatement statement, Event source) {
    	// RowId
    	statement.bindLong(1, source.eventId);
    	// Position
    	statement.bindLong(2, source.source);
    	// RegTime
    	statement.bindString(3, TextUtil.formatDate(source.started, "yyyy-MM-dd'T'HH:mm:ss", ""));
    	// ModiTime
    	statement.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    	// Extension
    	if (TextUtil.isEmpty(source.message)) {
    		// An empty Extension is stored as NULL, not as an empty string.
    		statement.bindNull(5);
    	} else {
    		statement.bindString(5, source.message);
    	}
    	// ServerTime
    	statement.bindString(6, TextUtil.formatDate(source.ended, "yyyy-MM-dd'T'HH:mm:ss", ""));
    	// TaraId
    	statement.bindLong(7, source.kindCode);
    	// FileDataId
    	statement.bindLong(8, source.level);
    }

    /**
     * Bind values for update.
     * @param statement SQLite statement.
     * @param source Data row.
     */
    public void bindUpdate(SQLiteStatement statement, Event source) {
    	// RowId
    	statement.bindLong(1, source.eventId);
    	// Position
    	statement.bindLong(2, source.source);
    	// RegTime
    	statement.bindString(3, TextUtil.formatDate(source.started, "yyyy-MM-dd'T'HH:mm:ss", ""));
    	// ModiTime
    	statement.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    	// Extension
    	if (TextUtil.isEmpty(source.message)) {
    		statement.bindNull(5);
    	} else {
    		statement.bindString(5, source.message);
    	}
    	// ServerTime
    	statement.bindString(6, TextUtil.formatDate(source.ended, "yyyy-MM-dd'T'HH:mm:ss", ""));
    	// TaraId
    	statement.bindLong(7, source.kindCode);
    	// FileDataId
    	statement.bindLong(8, source.level);
    }

    /**
     * Called after rows have been loaded into the list.
     * @param list Loaded rows.
     */
	public void onLoaded(EventList list) {
        // nothing to do
    }

    /**
     * Read row from cursor.
     * @param cursor Cursor.
     * @return entity.
     */
    public Event readTaraFileData(Cursor cursor) {
    	Event instance = new Event();
		// A missing column (index -1) or a NULL value leaves the Event field at its default.
		int index = cursor.getColumnIndex("RowId");
        if ((index > -1) && !cursor.isNull(index)) {
        	instance.eventId = cursor.getInt(index);
        }
		index = cursor.getColumnIndex("Position");
        if ((index > -1) && !cursor.isNull(index)) {
        	instance.source = cursor.getInt(index);
        }
		index = cursor.getColumnIndex("RegTime");
        if ((index > -1) && !cursor.isNull(index)) {
        	instance.started = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
		index = cursor.getColumnIndex("ModiTime");
        if ((index > -1) && !cursor.isNull(index)) {
        	// ModiTime is parsed but not kept
        	TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
		index = cursor.getColumnIndex("Extension");
        if ((index > -1) && !cursor.isNull(index)) {
        	instance.message = cursor.getString(index);
        }
		index = cursor.getColumnIndex("ServerTime");
        if ((index > -1) && !cursor.isNull(index)) {
        	instance.ended = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
		index = cursor.getColumnIndex("TaraId");
        if ((index > -1) && !cursor.isNull(index)) {
        	instance.kindCode = cursor.getInt(index);
        }
		index = cursor.getColumnIndex("FileDataId");
        if ((index > -1) && !cursor.isNull(index)) {
        	instance.level = cursor.getInt(index);
        }
        // A row that fails isValid is returned as null, and fillList adds that null as is.
        if (!instance.isValid()) {
        	instance = null;
        }
        return instance;
    }

}
