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
import sk.alsato.tanzanit.dao.MultimediaFileDataDao;
import sk.alsato.tanzanit.model2.CallNote;
import sk.alsato.tanzanit.model2.CallNoteList;
import sk.alsato.tanzanit.model2.CallTypeE;
import sk.alsato.tanzanit.model3.Shipment;

/**
 * DAO for call_Multimedia, linking a call (CallId) to a multimedia item (MultimediaId). The pair
 * is the key that updateRow uses. CallNote carries CallId in callId, MultimediaId in personId,
 * RegTime in createdDate, ModiTime in modifiedDate and ServerTime in deletedDate. This table has
 * no Note column.
 */
public class CallMultimediaDao extends TableDao
{
    /** Creates the DAO without passing a database */
    public CallMultimediaDao()
    {
        this(null);
    }

    /** Attaches the DAO to the passed database */
    public CallMultimediaDao(TanzanitDatabase database)
    {
        super.setDatabase(database);
        tableName = "call_Multimedia";
        // f1 is the lowest-id file with Master = 0 and supplies Extension. f2 is joined on Master
        // = 1 without aggregation. So an item with two master files gives two result rows for one
        // call_Multimedia row, and an item with none gets NULL MasterFileDataId and
        // MasterExtension.
        customSelect = String.format("SELECT a.*," +
        "         cm.Name AS MultimediaName," +
        "         f1.Extension," +
        "         f2.FileDataId AS MasterFileDataId, f2.Extension AS MasterExtension" +
        "    FROM %s a" +
        "    INNER JOIN ccom_Multimedia cm ON cm.MultimediaId = a.MultimediaId" +
        "    LEFT OUTER JOIN (" +
        "  SELECT cm.MultimediaId, MIN(f.FileDataId) as FileDataId " +
        "  FROM ccom_Multimedia cm " +
        "  LEFT OUTER JOIN ccom_MultimediaFileData f ON f.MultimediaId = cm.MultimediaId AND Master = 0 " +
        "  GROUP BY cm.MultimediaId " +
        "                   ) mf ON mf.MultimediaId = cm.MultimediaId" +
        "    LEFT OUTER JOIN ccom_MultimediaFileData f1 ON f1.FileDataId = mf.FileDataId" +
        "   LEFT OUTER JOIN ccom_MultimediaFileData f2 ON f2.MultimediaId = cm.MultimediaId AND f2.Master = 1\n", tableName);
        // Insertion order by SQLite's implicit row id. It relies on the alias a defined by both
        // customSelect and the fallback query.
        defaultOrder = "a.rowId";
    }
    
    /**
     * Pre-caches related lists
     * @param notes a list of CallNote
     */
    public void loadRelations(CallNoteList notes)
    {
        // Files are attached only when the inherited rowCount equals 1.
        if (this.rowCount == 1)
        {
            MultimediaFileDataDao fileDataDao = new MultimediaFileDataDao();
            
            for (CallNote note : notes)
            {
                Shipment filter = new Shipment();
                // The MultimediaId is passed to MultimediaFileDataDao in the countB field of a
                // Shipment filter.
                filter.countB = note.personId;

                note.orders = fileDataDao.findAll(filter);
            }
        }
    }
    
    /**
     * Inserts the entity using a pre-compiled insert statement
     * @param entity The persistable object
     */
    public long insertRow(CallNote entity)
    {
        // The statement is compiled once and reused. Its five columns must stay in the order bound
        // by bindInsert.
        if (insertStatement == null)
        {
            String sql = "INSERT INTO " + tableName
                    + " ("
                    + "RegTime"
                    + ","
                    + "ModiTime"
                    + ","
                    + "ServerTime"
                    + ","
                    + "CallId"
                    + ","
                    + "MultimediaId" + ") VALUES (?,?,?,?,?)"; //No need to escape column names

            insertStatement = database.getDatabase().compileStatement(sql);
        }

        // Clearing first keeps no value from the previous entity on the reused statement.
        insertStatement.clearBindings();
        bindInsert(insertStatement, entity);
        return insertStatement.executeInsert();
    }
    
    public void closeInsertStatement()
    {
        if (insertStatement != null)
            insertStatement.close();
    }
    
    /**
     * Updates the entity using a pre-compiled update statement
     * @param entity The persistable object
     */
    public int updateRow(CallNote entity)
    {
        if(updateStatement == null)
        {
            // The three SET values come first, then CallId and MultimediaId as parameters 4 and 5.
            // bindUpdate follows this order.
            String sql = "UPDATE "
                    + tableName
                    + " SET "
                    + "RegTime=?"
                    + ","
                    + "ModiTime=?"
                    + ","
                    + "ServerTime=?"
                    + " WHERE CallId=? AND MultimediaId=?"; //No need to escape column names

            updateStatement = database.getDatabase().compileStatement(sql);
        }

        updateStatement.clearBindings();
        bindUpdate(updateStatement, entity);
        // Returns the changed row count. 0 means the key pair has no row.
        return updateStatement.executeUpdateDelete();
    }
    
    public void closeUpdateStatement()
    {
        if (updateStatement != null)
            updateStatement.close();
    }
    
    
    /**
     * Builds the WHERE SQL clause based on the Filter data.
     * @param filter The Filter object or null for no filtering
     * @return the conditions without the "WHERE" keyword, or an empty string
     */
    public String buildWhereClause(CallTypeE filter)
    {
        String filterStr = "";
        if (filter != null)
        {
            ArrayList<String> whereList = new ArrayList<String>();
            
            // typeId filters CallId unless it is 0. sortOrder filters MultimediaId only when
            // positive. For example, typeId 7 and sortOrder 0 give just "a.CallId = 7".
            if (filter.typeId != 0)
            {
                whereList.add(String.format("a.CallId = %d", filter.typeId));
            }

            if (filter.sortOrder > 0)
            {
                whereList.add(String.format("a.MultimediaId = %d", filter.sortOrder));
            }

            filterStr = buildWhere(filter, whereList);
        } //if filter != null    
        return filterStr;
    }

    public void deleteByCallId(int callId)
    {
        // Only call_Multimedia rows are deleted here. Unlike CallTaraDao, no dependent rows are
        // removed first.
        database.execute(String.format("DELETE FROM %s WHERE CallId = ?", tableName), new String[] {String.valueOf(callId)});
    }


    public CallNoteList select(CallTypeE filter)
    {
        return selectOrdered(filter, defaultOrder);
    }

    public CallNoteList selectOrdered(CallTypeE filter, String order)
    {
        // The constructor sets customSelect. With the fallback query, readRow finds no
        // MultimediaName or master file columns.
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

        /** Create a new empty CallNoteList instance */
        CallNoteList entityList = new CallNoteList();
        fillFromQuery(entityList, select);
        return entityList;
    }


    public void fillFromQuery(CallNoteList entityList, String select)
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
                        CallNote entity = readRow(cursor);
                        if (entity != null)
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


    public int insertValues(CallNote entity)
    {
        ContentValues val = toContentValues(entity, true);

        // SQLiteDatabase.insert returns the new row id, or -1 on error. Unlike
        // CallTaraDao.insertValues, nothing else is saved after the insert.
        long returnId = database.getDatabase().insert(tableName, null, val);

        return (int)returnId;
    }

    
    /**
     * Bind insert statement 
     * @param stmt SQLiteStatement pre-compiled insert statement
     * @param entity The persistable object
     */
    public void bindInsert(SQLiteStatement stmt, CallNote entity)
    {
        //Column index starts with 1. Use null or empty String for null values.
        stmt.bindString(1, TextUtil.formatDate(entity.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time. modifiedDate is never written.
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(entity.deletedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, entity.callId);
        stmt.bindLong(5, entity.personId);
    }
    
    /**
     * Bind update statement
     * Note: you have to set all the fields including id and descriptors
     * @param stmt SQLiteStatement
     * @param entity The persistable object
     */
    public void bindUpdate(SQLiteStatement stmt, CallNote entity)
    {
        //Column index starts with 1. Use null or empty String for null values.
        stmt.bindString(1, TextUtil.formatDate(entity.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(entity.deletedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // Parameters 4 and 5 are the WHERE key, following the three SET values as in updateRow.
        stmt.bindLong(4, entity.callId);
        stmt.bindLong(5, entity.personId);
    }


    /**
     * Handles ignored columns
     * @param entity CallNote
     * @param forInsert not used by this table
     */
    public ContentValues toContentValues(CallNote entity, boolean forInsert)
    {
        ContentValues val = new ContentValues();
        // Any column named in ignoredColumns is left out. forInsert has no effect.
        if ((ignoredColumns == null) || ( ! ignoredColumns.contains("RegTime")))
        {
            // A null createdDate is replaced by the current time. ServerTime does the same when
            // deletedDate is null.
            Date date = entity.createdDate == null ? Calendar.getInstance().getTime() : entity.createdDate;

            val.put("RegTime", TextUtil.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if ((ignoredColumns == null) || ( ! ignoredColumns.contains("ModiTime")))
        {
            val.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if ((ignoredColumns == null) || ( ! ignoredColumns.contains("ServerTime")))
        {
            Date date = entity.deletedDate == null ? Calendar.getInstance().getTime() : entity.deletedDate;
            val.put("ServerTime", TextUtil.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if ((ignoredColumns == null) || ( ! ignoredColumns.contains("CallId")))
        {
            val.put("CallId", Integer.valueOf(entity.callId));
        }

        if ((ignoredColumns == null) || ( ! ignoredColumns.contains("MultimediaId")))
        {
            val.put("MultimediaId", Integer.valueOf(entity.personId)); 
        }
        return val;
    }

    /**
     * Creates and populates a new instance of CallNote
     * @param cursor a selected row from table call_Multimedia
     * @return CallNote filled with DB data, or null when the record is incomplete
     */
    public CallNote readRow(Cursor cursor)
    {
        // A column missing from the cursor (index -1) or holding NULL leaves the field at its
        // default.
        CallNote entity = new CallNote();
        //null-safe getString
        int index = cursor.getColumnIndex("RegTime");
        if ((index > -1) && ! cursor.isNull(index))
        {
            entity.createdDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }

        //null-safe getString
        index = cursor.getColumnIndex("ModiTime");
        if ((index > -1) && ! cursor.isNull(index))
        {
            entity.modifiedDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }

        //null-safe getString
        index = cursor.getColumnIndex("ServerTime");
        if ((index > -1) && ! cursor.isNull(index))
        {
            entity.deletedDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }

        //null-safe getInt
        index = cursor.getColumnIndex("CallId");
        if ((index > -1) && ! cursor.isNull(index))
        {
            entity.callId = cursor.getInt(index);
        }

        //null-safe getInt
        index = cursor.getColumnIndex("MultimediaId");
        if ((index > -1) && ! cursor.isNull(index))
        {
            entity.personId = cursor.getInt(index);
        }

        // MultimediaName comes from the INNER JOIN with ccom_Multimedia in customSelect.
        entity.text = CursorUtil.getStringOrDefault(cursor, "MultimediaName", "");

        // The value is read but not kept
        CursorUtil.getStringOrDefault(cursor, "Extension", "");

        // MasterFileDataId lands in kind and MasterExtension in author. Both are NULL in the row
        // when the item has no Master = 1 file.
        entity.kind = CursorUtil.getIntOrDefault(cursor, "MasterFileDataId", 0);

        entity.author = CursorUtil.getStringOrDefault(cursor, "MasterExtension", "");

        //Filter incomplete records
        if ( ! entity.isActive())
        {
            return null;
        }

        return entity;
    }

}
