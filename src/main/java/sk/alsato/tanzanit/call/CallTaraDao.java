package sk.alsato.tanzanit.call;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.dao.TaraFileDataDao;
import sk.alsato.tanzanit.model2.CallEntry;
import sk.alsato.tanzanit.model2.CallEntryList;
import sk.alsato.tanzanit.model2.ContactDateRecord;
import sk.alsato.tanzanit.model2.TagRecord;
import sk.alsato.tanzanit.model3.Measure;

/**
 * DAO for call_Tara, whose rows link a call (CallId) to a Tara (TaraId). The pair is the row key
 * that updateRow uses. CallEntry carries CallId in callId, TaraId in orderId, Note in name,
 * RegTime in startDate, ModiTime in endDate and ServerTime in dueDate.
 */
public class CallTaraDao extends TableDao
{
    /** Creates the DAO without passing a database */
    public CallTaraDao()
    {
        this(null);
    }

    /** Attaches the DAO to the passed database */
    public CallTaraDao(TanzanitDatabase database)
    {
        super.setDatabase(database);
        tableName = "call_Tara";
        // The INNER JOIN drops call_Tara rows whose TaraId has no ccom_Tara row. The subquery
        // keeps only the lowest FileDataId per Tara, so a Tara with several files still gives one
        // result row per call_Tara row. A Tara without files gets NULL FileDataId and Extension.
        customSelect = String.format("        SELECT a.*," +
        "         ct.Name AS TaraName," +
        "         f.FileDataId, f.Extension" +
        "         FROM %s a" +
        "     INNER JOIN ccom_Tara ct ON ct.TaraId = a.TaraId" +
        "     LEFT OUTER JOIN (" +
        "       SELECT ct.TaraId, MIN(f.FileDataId) as FileDataId" +
        "       FROM ccom_Tara ct" +
        "       LEFT OUTER JOIN ccom_TaraFileData f ON f.TaraId = ct.TaraId" +
        "       GROUP BY ct.TaraId" +
        "   ) tf ON tf.TaraId = ct.TaraId" +
        "     LEFT OUTER JOIN ccom_TaraFileData f ON f.FileDataId = tf.FileDataId", tableName);
        // rowId is SQLite's implicit row id, so the default order is insertion order. It relies on
        // the alias a, which both customSelect and the fallback query in selectOrdered define.
        defaultOrder = "a.rowId";
    }
    
    /**
     * Pre-caches related lists
     * @param calls a list of CallEntry
     */
    public void loadRelations(CallEntryList calls)
    {
        // Files and products are attached only when the inherited rowCount equals 1. For any other
        // value the entries are returned without them.
        if (this.rowCount == 1)
        {
            TaraFileDataDao fileDataDao = new TaraFileDataDao();
            CallTaraProductDao callTaraProductDao = new CallTaraProductDao();
            
            for (CallEntry callTara : calls)
            {
                Measure filter = new Measure();
                // The TaraId is passed to TaraFileDataDao in the countB field of a Measure filter.
                filter.countB = callTara.orderId;

                callTara.events = fileDataDao.findAll(filter);
                ContactDateRecord contactDateRecord = new ContactDateRecord();
                // code and sequence carry CallId and TaraId. These are the same fields this DAO's
                // own buildWhereClause reads from its TagRecord filter.
                contactDateRecord.code = callTara.callId;
                contactDateRecord.sequence = callTara.orderId;
                callTara.addresses = callTaraProductDao.findAll(contactDateRecord);
            }
        }
    }
    
    /**
     * Inserts the entity using a pre-compiled insert statement
     * @param entity The persistable object
     */
    public long insertRow(CallEntry entity)
    {
        // The statement is compiled once and reused. Its column order must stay in step with the
        // indexes 1 to 6 used by bindInsert.
        if (insertStatement == null)
        {
            String sql = "INSERT INTO " + tableName
                    + " ("
                    + "Note"
                    + ","
                    + "RegTime"
                    + ","
                    + "ModiTime"
                    + ","
                    + "ServerTime"
                    + ","
                    + "CallId"
                    + ","
                    + "TaraId" + ") VALUES (?,?,?,?,?,?)"; //No need to escape column names

            insertStatement = database.getDatabase().compileStatement(sql);
        }

        // Clearing first keeps no value from the previous entity bound to the reused statement.
        insertStatement.clearBindings();
        bindInsert(insertStatement, entity);
        // Returns the new row id, or -1 if the insert fails.
        return insertStatement.executeInsert();
    }
    
    public void closeInsertStatement()
    {
        if (insertStatement != null)
        {
            insertStatement.close();
            insertStatement = null;
        }
    }
    
    /**
     * Updates the entity using a pre-compiled update statement
     * @param entity The persistable object
     */
    public int updateRow(CallEntry entity)
    {
        // The four SET values are parameters 1 to 4, and CallId and TaraId are bound as parameters
        // 5 and 6. bindUpdate must follow this order.
        if(updateStatement == null)
        {
            String sql = "UPDATE "
                    + tableName
                    + " SET "
                    + "Note=?"
                    + ","
                    + "RegTime=?"
                    + ","
                    + "ModiTime=?"
                    + ","
                    + "ServerTime=?"
                    + " WHERE CallId=? AND TaraId=?"; //No need to escape column names

            updateStatement = database.getDatabase().compileStatement(sql);
        }

        updateStatement.clearBindings();
        bindUpdate(updateStatement, entity);
        // Returns the number of changed rows. 0 means no row exists for that CallId and TaraId
        // pair.
        return updateStatement.executeUpdateDelete();
    }
    
    public void closeUpdateStatement()
    {
        if (updateStatement != null)
        {
            updateStatement.close();
            updateStatement = null;
        }
    }
    
    
    /**
     * Builds the WHERE SQL clause based on the Filter data.
     * @param filter The Filter object or null for no filtering
     * @return the conditions without the "WHERE" keyword, or an empty string
     */
    public String buildWhereClause(TagRecord filter)
    {
        String filterStr = "";
        if (filter != null)
        {
            ArrayList<String> whereList = new ArrayList<String>();
            
            // A code of 0 and a non-positive sequence add no condition. For example, code 12 and
            // sequence 3 give "a.CallId = 12" and "a.TaraId = 3", which are passed on to
            // buildWhere. %d keeps only integers in the SQL text.
            if (filter.code != 0)
            {
                whereList.add(String.format("a.CallId = %d", filter.code));
            }

            if (filter.sequence > 0)
            {
                whereList.add(String.format("a.TaraId = %d", filter.sequence));
            }

            filterStr = buildWhere(filter, whereList);
        } //if filter != null    
        return filterStr;
    }

    public void deleteByCallId(int callId)
    {
        // Product rows of the call are removed first, through a DAO sharing this database, and
        // then the call_Tara rows. callId goes in as a bound parameter.
        CallTaraProductDao callTaraProductDao = new CallTaraProductDao(this.database);
        callTaraProductDao.deleteByCallId(callId);

        database.execute(String.format("DELETE FROM %s WHERE CallId = ?", tableName), new String[] {String.valueOf(callId)});
    }


    public CallEntryList select(TagRecord filter)
    {
        return selectOrdered(filter, defaultOrder);
    }

    public CallEntryList selectOrdered(TagRecord filter, String order)
    {
        // The constructor sets customSelect, so plain SELECT a.* is used only if it has been
        // cleared. readRow then finds no TaraName, FileDataId or Extension column.
        String queryPart = !TextUtil.isEmpty(customSelect)
                ? customSelect
                : String.format("SELECT a.* FROM %s a", tableName);

        String wherePart = buildWhereClause(filter);

        // An empty order leaves out ORDER BY. select always passes a.rowId.
        String orderPart = TextUtil.isEmpty(order) ? null : order;

        // Complete select query
        String select = String.format("%s" +
                        "%s" +
                        "%s",
                queryPart,
                !TextUtil.isEmpty(wherePart) ? String.format(" WHERE %s", wherePart) : "",
                !TextUtil.isEmpty(orderPart) ? String.format(" ORDER BY %s", orderPart) : ""
        );

        /** Create a new empty CallEntryList instance */
        CallEntryList entityList = new CallEntryList();
        fillFromQuery(entityList, select);
        return entityList;
    }


    public void fillFromQuery(CallEntryList entityList, String select)
    {
        /** Run the query to get the cursor */
        Cursor cursor = rawQuery(select);
        // The cursor is closed in finally even when readRow throws. Relations are loaded only
        // after it is closed.
        try
        {
            // First check if there are any rows at all
            if (cursor.getCount() > 0)
            {
                // Go to first row and check that it succeeds
                if (cursor.moveToFirst())
                {
                    // Start parsing
                    do
                    {
                        /** Create a new instance, call readRow method and add the instance to the output */
                        CallEntry entity = readRow(cursor);
                        entityList.add(entity);
                        /** Repeat until there are no more rows */
                    } while (cursor.moveToNext());
                } //Else there are no rows to parse
            } //Else the cursor is empty
        } finally
        {
            // Close the cursor
            cursor.close();
        }

        loadRelations(entityList);
    }


    public int insertValues(CallEntry entity)
    {
        // Unlike bindInsert, toContentValues puts the current time into RegTime and ServerTime
        // when the entity has no date.
        ContentValues val = toContentValues(entity, true);

        // SQLiteDatabase.insert returns the new row id, or -1 on error. The cast narrows it to
        // int.
        int returnId = (int) database.getDatabase().insert(tableName, null, val);

        if (returnId != -1) {
            saveProducts(entity);
        }

        return returnId;
    }


    public void saveProducts(CallEntry item)
    {
        if (item.addresses != null)
        {
            item.addresses.updateAddressIds(database, item.callId, item.orderId);
        }
    }

    
    /**
     * Bind insert statement 
     * @param stmt SQLiteStatement pre-compiled insert statement
     * @param entity The persistable object
     */
    public void bindInsert(SQLiteStatement stmt, CallEntry entity)
    {
        //Column index starts with 1. Use null or empty String for null values.
        if (TextUtil.isEmpty(entity.name) )
        {
            // An empty Note is stored as NULL, and readRow leaves name unset for NULL, so empty
            // and missing notes read back alike.
            stmt.bindNull(1);
        }
        else
        {
            stmt.bindString(1, entity.name);
        }
        stmt.bindString(2, TextUtil.formatDate(entity.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time here. entity.endDate is never written.
        stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(4, TextUtil.formatDate(entity.dueDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(5, entity.callId);
        stmt.bindLong(6, entity.orderId);
    }
    
    /**
     * Bind update statement
     * Note: you have to set all the fields including id and descriptors
     * @param stmt SQLiteStatement
     * @param entity The persistable object
     */
    public void bindUpdate(SQLiteStatement stmt, CallEntry entity)
    {
        //Column index starts with 1. Use null or empty String for null values.
        if (TextUtil.isEmpty(entity.name) )
        {
            stmt.bindNull(1);
        }
        else
        {
            stmt.bindString(1, entity.name);
        }
        stmt.bindString(2, TextUtil.formatDate(entity.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // Parameters 1 to 4 are the SET values and 5 and 6 the WHERE key, matching the UPDATE text
        // in updateRow.
        stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(4, TextUtil.formatDate(entity.dueDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(5, entity.callId);
        stmt.bindLong(6, entity.orderId);
    }


    /**
     * Handles ignored columns
     * @param entity CallEntry
     * @param forInsert not used by this table
     */
    public ContentValues toContentValues(CallEntry entity, boolean forInsert)
    {
        // Any column named in ignoredColumns is left out of the values. forInsert has no effect.
        ContentValues val = new ContentValues();
        if ((ignoredColumns == null) || ( ! ignoredColumns.contains("Note")))
        {
            val.put("Note", entity.name); 
        }
        if ((ignoredColumns == null) || ( ! ignoredColumns.contains("RegTime")))
        {
            // A null startDate is replaced by the current time. ServerTime does the same when
            // dueDate is null.
            Date date = entity.startDate == null ? Calendar.getInstance().getTime() : entity.startDate;

            val.put("RegTime", TextUtil.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if ((ignoredColumns == null) || ( ! ignoredColumns.contains("ModiTime")))
        {
            val.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if ((ignoredColumns == null) || ( ! ignoredColumns.contains("ServerTime")))
        {
            Date date = entity.dueDate == null ? Calendar.getInstance().getTime() : entity.dueDate;
            val.put("ServerTime", TextUtil.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if ((ignoredColumns == null) || ( ! ignoredColumns.contains("CallId")))
        {
            val.put("CallId", Integer.valueOf(entity.callId));
        }

        if ((ignoredColumns == null) || ( ! ignoredColumns.contains("TaraId")))
        {
            val.put("TaraId", Integer.valueOf(entity.orderId));
        }
        return val;
    }

    /**
     * Creates and populates a new instance of CallEntry
     * @param cursor a selected row from table call_Tara
     * @return CallEntry filled with DB data, or null when the record is incomplete
     */
    public CallEntry readRow(Cursor cursor)
    {
        // A column missing from the cursor (index -1) or holding NULL leaves the field at its
        // default.
        CallEntry entity = new CallEntry();
        //null-safe getString
        int index = cursor.getColumnIndex("Note");
        if ((index > -1) && ! cursor.isNull(index))
        {
            entity.name = cursor.getString(index);
        }

        //null-safe getString
        index = cursor.getColumnIndex("RegTime");
        if ((index > -1) && ! cursor.isNull(index))
        {
            entity.startDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }

        //null-safe getString
        index = cursor.getColumnIndex("ModiTime");
        if ((index > -1) && ! cursor.isNull(index))
        {
            // ModiTime is read into endDate, while ServerTime goes to dueDate.
            entity.endDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }

        //null-safe getString
        index = cursor.getColumnIndex("ServerTime");
        if ((index > -1) && ! cursor.isNull(index))
        {
            entity.dueDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }

        //null-safe getInt
        index = cursor.getColumnIndex("CallId");
        if ((index > -1) && ! cursor.isNull(index))
        {
            entity.callId = cursor.getInt(index);
        }

        //null-safe getInt
        index = cursor.getColumnIndex("TaraId");
        if ((index > -1) && ! cursor.isNull(index))
        {
            entity.orderId = cursor.getInt(index);
        }

        // TaraName, FileDataId and Extension come only from the joins in customSelect. FileDataId
        // and Extension are NULL for a Tara without files. FileDataId lands in state and Extension
        // in note.
        entity.code = CursorUtil.getStringOrDefault(cursor, "TaraName", "");

        entity.state = CursorUtil.getIntOrDefault(cursor, "FileDataId", 0);

        entity.note = CursorUtil.getStringOrDefault(cursor, "Extension", "");

        //Filter incomplete records
        if ( ! entity.isPersistable())
        {
            return null;
        }

        return entity;
    }

}
