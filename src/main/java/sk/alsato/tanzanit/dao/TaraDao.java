package sk.alsato.tanzanit.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model3.Entry;
import sk.alsato.tanzanit.model3.EntryList;
import sk.alsato.tanzanit.model3.Measure;
import sk.alsato.tanzanit.model3.Note;

/**
 * Data access for the ccom_Tara table.
 */
public class TaraDao extends TableDao {

    /**
     * Create instance of TaraDao.
     */
    public TaraDao() {
        this(null);
    }

    /**
     * Create instance of TaraDao with database.
     * @param database
     */
    public TaraDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "ccom_Tara";
        // The LEFT OUTER JOIN keeps a Tara that has no file data row, with FileDataId and
        // Extension read as NULL. A Tara with several file data rows comes back once per row.
        customSelect = String.format("SELECT a.*"
                + ", fd.FileDataId AS FileDataId"
                + ", fd.Extension AS Extension"
                + " FROM %s a"
                + " LEFT OUTER JOIN ccom_TaraFileData fd"
                + " ON fd.TaraId = a.TaraId", tableName);
        // Order columns must use the alias "a", because both selects name the table that way.
        defaultOrder = "a.Name";
    }

    /**
     * Load TaraFileData for each Tara.
     * @param list
     */
    public void attachFileData(EntryList list) {
        // This runs one extra query per Tara, filtered only by its number. A Tara whose number is
        // not positive adds no TaraId filter to that query.
        TaraFileDataDao dao = new TaraFileDataDao();
        for (Entry tara : list) {
        	if (tara == null) {
        		continue;
        	}
        	Measure parent = new Measure();
        	// countB is what TaraFileDataDao.buildWhere matches against a.TaraId.
        	parent.countB = tara.number;
            tara.parent = dao.findAll(parent);
        }
    }
    
    /**
     * Insert Tara.
     * @param tara Tara.
     * @return inserted row id.
     */
    public long insert(Entry tara) {
        // The statement is compiled once and reused until closeInsertStatement. The table name is
        // formatted in before compiling, since a table name cannot be a bound parameter.
        if (insertStatement == null) {
            String sql = "INSERT INTO %s ("
                    + "Name"
                    + ",RegTime"
                    + ",ModiTime"
                    + ",State"
                    + ",ServerTime"
                    + ",NameASCII"
                    + ",TaraId"
                    + ") VALUES (?,?,?,?,?,?,?)";
            sql = String.format(sql, tableName);
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        // Clearing first means no value from the previous row stays bound.
        insertStatement.clearBindings();
        bindInsert(insertStatement, tara);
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
     * Update Tara.
     * @param tara Tara.
     * @return number of updated elements.
     */
    public int update(Entry tara) {
        // bindUpdate fills positions 1-6 for the SET list and 7 for the WHERE key, so the binding
        // order used for insert serves here too.
        if (updateStatement == null) {
            String sql = "UPDATE %s SET "
                    + "Name=?"
                    + ",RegTime=?"
                    + ",ModiTime=?"
                    + ",State=?"
                    + ",ServerTime=?"
                    + ",NameASCII=?"
                    + " WHERE TaraId=?";
            sql = String.format(sql, tableName);
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, tara);
        // Gives 0 when no row has this TaraId.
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
    public String buildWhere(Note criteria) {
        String result = "";
        if (criteria != null) {
            ArrayList<String> list = new ArrayList<String>();
            // NameASCII is written through the same stripAccentsLower in bindInsert, so search and
            // stored values are transformed alike. Each "%%" in the format emits one "%", so the
            // value matches anywhere in the name.
            if (!TextUtil.isEmpty(criteria.author)) {
                // quotes are doubled so the value cannot end the SQL literal
                list.add(String.format("a.NameASCII LIKE '%%%s%%'",
                        String.valueOf(TextUtil.stripAccentsLower(criteria.author)).replace("'", "''")));
            }
            // Zero is a real State filter; only a negative priority means no State filter.
            if (criteria.priority >= 0) {
                list.add(String.format("a.State = %d", criteria.priority));
            }
            // Only a positive text filters by TaraId, so findById(0) runs with no TaraId filter
            // and returns the first row of the result.
            if (criteria.text > 0) {
                list.add(String.format("a.TaraId = %d", criteria.text));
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
    public EntryList findAll(Note criteria) {
        return queryOrdered(criteria, defaultOrder);
    }
    
    /**
     * Find filtered and ordered elements.
     * @param criteria Criteria.
     * @param order Order.
     * @return filtered and ordered rows.
     */
    public EntryList queryOrdered(Note criteria, String order) {
        // The constructor always sets customSelect, so the plain select is used only if it is
        // cleared later.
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
        EntryList result = new EntryList();
        fillList(result, sql);
        return result;
    }
    
    /**
     * Find element by TaraId.
     * @param TaraId TaraId.
     * @return first row.
     */
    public Entry findById(int TaraId) {
        Entry result = null;
        Note criteria = new Note();
        criteria.text = TaraId;
        result = findFirst(criteria);
        return result;
    }
    
    /**
     * Find first element.
     * @param criteria Criteria.
     * @return first row.
     */
    public Entry findFirst(Note criteria) {
        Entry result = null;
        // With no order, which row comes first is up to SQLite, not sorted by name.
        EntryList list = queryOrdered(criteria, null);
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
    public void fillList(EntryList result, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            // An empty result skips the loop, leaving the list empty.
            if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
                do {
                    Entry item = readTara(cursor);
                    result.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed even if readTara throws.
            cursor.close();
        }
        // File data is attached only after the cursor is closed, so the nested queries never run
        // while it is open.
        attachFileData(result);
    }

    /**
     * Bind values for insert.
     * @param statement SQLite statement.
     * @param tara Tara.
     */
    public void bindInsert(SQLiteStatement statement, Entry tara) {
    	// Name
    	if (TextUtil.isEmpty(tara.name)) {
    		// An empty name is stored as NULL, and NameASCII below as well. A NULL never satisfies
    		// LIKE, so such a Tara never matches an author search.
    		statement.bindNull(1);
    	} else {
    		statement.bindString(1, tara.name);
    	}
    	// RegTime
    	statement.bindString(2, TextUtil.formatDate(tara.date, "yyyy-MM-dd'T'HH:mm:ss", ""));
    	// ModiTime
    	statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    	// State
    	statement.bindLong(4, tara.count);
    	// ServerTime
    	statement.bindString(5, TextUtil.formatDate(tara.expires, "yyyy-MM-dd'T'HH:mm:ss", ""));
    	// NameASCII
    	if (TextUtil.isEmpty(tara.name)) {
    		statement.bindNull(6);
    	} else {
    		statement.bindString(6, TextUtil.stripAccentsLower(tara.name));
    	}
    	// TaraId
    	statement.bindLong(7, tara.number);
    }

    /**
     * Bind values for update.
     * @param statement SQLite statement.
     * @param tara Tara.
     */
    public void bindUpdate(SQLiteStatement statement, Entry tara) {
    	// Name
    	if (TextUtil.isEmpty(tara.name)) {
    		statement.bindNull(1);
    	} else {
    		statement.bindString(1, tara.name);
    	}
    	// RegTime
    	statement.bindString(2, TextUtil.formatDate(tara.date, "yyyy-MM-dd'T'HH:mm:ss", ""));
    	// ModiTime
    	statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    	// State
    	statement.bindLong(4, tara.count);
    	// ServerTime
    	statement.bindString(5, TextUtil.formatDate(tara.expires, "yyyy-MM-dd'T'HH:mm:ss", ""));
    	// NameASCII
    	if (TextUtil.isEmpty(tara.name)) {
    		statement.bindNull(6);
    	} else {
    		statement.bindString(6, TextUtil.stripAccentsLower(tara.name));
    	}
    	// TaraId
    	statement.bindLong(7, tara.number);
    }

    /**
     * Read row from cursor.
     * @param cursor Cursor.
     * @return entity.
     */
    public Entry readTara(Cursor cursor) {
    	// A missing column (index -1) or a NULL value leaves the Entry field at its default, so
    	// this works with or without the joined columns.
    	Entry tara = new Entry();

        int index = cursor.getColumnIndex("Name");
        if ((index > -1) && !cursor.isNull(index)) {
        	tara.name = cursor.getString(index);
        }
        index = cursor.getColumnIndex("RegTime");
        if ((index > -1) && !cursor.isNull(index)) {
        	tara.date = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("ModiTime");
        if ((index > -1) && !cursor.isNull(index)) {
        	// ModiTime is parsed but not kept
        	TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("State");
        if ((index > -1) && !cursor.isNull(index)) {
        	tara.count = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("ServerTime");
        if ((index > -1) && !cursor.isNull(index)) {
        	tara.expires = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("TaraId");
        if ((index > -1) && !cursor.isNull(index)) {
        	tara.number = cursor.getInt(index);
        }

    	// FileDataId and Extension exist only when the query used the joined customSelect.
    	index = cursor.getColumnIndex("FileDataId");
        if ((index > -1) && !cursor.isNull(index)) {
        	tara.flags = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("Extension");
        if ((index > -1) && !cursor.isNull(index)) {
        	tara.extra = cursor.getString(index);
        }
        
        // A row that fails isValid is returned as null, and fillList adds that null as is.
        if (!tara.isValid()) {
        	tara = null;
        }
        return tara;
    }

}
