/*
 * Stores RegisterUserRecord objects in prf_RegisterUser with a fixed field-to-column mapping:
 * status to ProfileId, flags to RegisterId, count to UserId, kind to StateUser, createdDate to
 * RegTime, priority to State, label to ServerTime and serverId to RegisterUserId. Reads go from
 * queryUsers through buildFilter to fillUsers and readUser. loadChildren then attaches the related
 * answers from RegisterAnswerDao. Writes use ContentValues from buildValues (updateUser, saveUser,
 * softDeleteUser) or lazily compiled statements (insertUser, updateRow). Update, save and delete
 * paths keep child answers in step through deleteChildren and saveChildren.
 */
package sk.alsato.tanzanit.answer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.questionnaires.AnswerDetail;
import sk.alsato.tanzanit.f.questionnaires.PagedQuery;
import sk.alsato.tanzanit.f.questionnaires.RegisterUserRecord;
import sk.alsato.tanzanit.f.questionnaires.RegisterUserRecordList;

public class RegisterUserDao extends TableDao {
    public RegisterUserDao() {
        this(null);
    }

    public RegisterUserDao(TanzanitDatabase db) {
        super.setDatabase(db);
        tableName = "prf_RegisterUser";
        // Both joins are inner, so user rows without a matching prf_Profile or reg_Register row
        // never appear in query results. The joins add the ProfileName and RegisterName columns.
        customSelect = String.format(" SELECT a.*," +
                "         pp.Name AS ProfileName," +
                "         r.Name AS RegisterName" +
                "    FROM %s a" +
                "    INNER JOIN prf_Profile pp ON pp.ProfileId = a.ProfileId" +
                "    INNER JOIN reg_Register r ON r.RegisterId = a.RegisterId", tableName);
        defaultOrder = "a.rowId";
    }

    /**
     * An inactive record is stored with kind 1, which goes into StateUser. The row is matched on
     * serverId. Child answers are replaced only when at least one row was updated, so updating a
     * missing user leaves its children untouched.
     */
    public int updateUser(RegisterUserRecord item) {
        if(!item.active) {
            item.kind = 1;
        }

        ContentValues data = buildValues(item, false);

        int affected = database.getDatabase().update(tableName, data
                , "RegisterUserId = ?"
                , new String[]{
                        String.valueOf(item.serverId)
                });
        if(affected>0) {
            refreshRelated(item);
        }

        return affected;
    }
    /**
     * Deleting before saving is required, because the reverse order would delete the answers that
     * were just written.
     */
    public void refreshRelated(RegisterUserRecord item) {
        deleteChildren(item);
        saveChildren(item);
    }

    /**
     * Only the StateUser column changes. ModiTime and the child answers stay as they are, and the
     * return value is the number of rows matched by id.
     */
    public int updateStateUser(int id, int state) {
        ContentValues data = new ContentValues();
        data.put("stateUser", state);
        int rows = database.getDatabase().update(tableName
            , data
            , "RegisterUserId = ?"
            , new String[] {String.valueOf(id)});
        return rows;
    }

    /**
     * Runs only when this dao's rowCount is 1, and sets rowCount 1 on the RegisterAnswerDao as
     * well. Each non-null user gets owner set to the answer lookup keyed by its serverId.
     */
    public void loadChildren(RegisterUserRecordList tx) {
        if(rowCount==1) {
            RegisterAnswerDao answerDao = new RegisterAnswerDao();
            answerDao.rowCount = 1;
            for(RegisterUserRecord user : tx) {
                if(user==null) {
                    continue;
                }
                AnswerDetail detail = new AnswerDetail();
                detail.registerUserId = user.serverId;
                user.owner = answerDao.find(detail);
            }
        }
    }

    /**
     * The statement is compiled once and reused. The nine bind indexes follow the column list,
     * ending with RegisterUserId at 9. The result is the new row ID, or -1 on failure.
     */
    public long insertUser(RegisterUserRecord item) {
        if(insertStatement==null) {
            StringBuilder sqlInsertPrefix = new
                    StringBuilder("INSERT INTO " + tableName + " (ProfileId,RegisterId,UserId,StateUser,RegTime,ModiTime,State,ServerTime,RegisterUserId) VALUES (?,?,?,?,?,?,?,?,?)");
            insertStatement = database.getDatabase().compileStatement(sqlInsertPrefix.toString());
        }
        insertStatement.clearBindings();
        bindInsertArgs(insertStatement, item);

        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if(insertStatement!=null) {
            insertStatement.close();
            // Clearing the field makes the next insertUser compile a fresh statement instead of
            // using a closed one.
            insertStatement = null;
        }
    }


    /**
     * Rows are matched by RegisterUserId, which is bound last at index 9 in the same order as the
     * insert. The method returns the number of rows changed.
     */
    public int updateRow(RegisterUserRecord item) {
        if(updateStatement==null) {
            StringBuilder sqlUpdatePrefix = new
                    StringBuilder("UPDATE " + tableName + " SET ProfileId=?,RegisterId=?,UserId=?,StateUser=?,RegTime=?,ModiTime=?,State=?,ServerTime=? WHERE RegisterUserId=?");
            updateStatement = database.getDatabase().compileStatement(sqlUpdatePrefix.toString());
        }
        updateStatement.clearBindings();

        bindUpdateArgs(updateStatement, item);

        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            // As with the insert statement, clearing the field lets updateRow compile again later.
            updateStatement = null;
        }
    }

    /**
     * PagedQuery fields are reused as column filters: pageIndex for ProfileId, total for
     * RegisterId, offset for UserId, limit for StateUser, cursor for State and pageSize for
     * RegisterUserId. total filters on any nonzero value, negatives included. cursor filters
     * whenever it is 0 or more, so a cursor of 0 adds "a.State = 0"; only a negative cursor leaves
     * State unfiltered. The other fields must be positive to filter.
     */
    public String buildFilter(PagedQuery query) {
        String qry = "";

        if(query!=null) {
            ArrayList<String> filters = new ArrayList<String>();

            if(query.pageIndex>0) {
                filters.add(String.format("a.ProfileId = %d", query.pageIndex));
            }
            if(query.total!=0) {
                filters.add(String.format("a.RegisterId = %d", query.total));
            }
            if(query.offset>0) {
                filters.add(String.format("a.UserId = %d", query.offset));
            }
            if(query.limit>0) {
                filters.add(String.format("a.StateUser = %d", query.limit));
            }
            if(query.cursor>=0) {
                filters.add(String.format("a.State = %d", query.cursor));
            }
            if(query.pageSize>0) {
                filters.add(String.format("a.RegisterUserId = %d", query.pageSize));
            }

            qry = buildWhere(query, filters);
        }
        return qry;
    }

    /**
     * This is a hard delete by serverId. Child answers are deleted even when no user row matched.
     */
    public int deleteUser(RegisterUserRecord item) {
        int affected = database.getDatabase().delete(tableName
                , "RegisterUserId = ?"
                , new String[]{String.valueOf(item.serverId)});

        deleteChildren(item);
        return affected;
    }

    /**
     * The row is kept and marked by setting State (priority) and StateUser (kind) to 1. Its child
     * answers are removed outright.
     */
    public int softDeleteUser(RegisterUserRecord item) {
        item.priority = 1;
        item.kind = 1;

        ContentValues data = buildValues(item, false);
        int affected = database.getDatabase().update(tableName, data
                , "RegisterUserId = ?"
                , new String[]{
                        String.valueOf(item.serverId)
                });

        deleteChildren(item);

        return affected;
    }

    /**
     * Uses a RegisterAnswerDao on this dao's database and removes every answer tied to the user's
     * serverId.
     */
    public void deleteChildren(RegisterUserRecord item) {
        // delete children
            new RegisterAnswerDao(database).deleteByRegisterUser(item.serverId);
    }

    /**
     * Orders by defaultOrder (a.rowId), unlike findFirstUser, which passes no order.
     */
    public RegisterUserRecordList findUsers(PagedQuery query) {
        return queryUsers(query, defaultOrder);
    }

    /**
     * The constructor always sets customSelect, so the joined select is used unless a caller
     * clears that field.
     */
    public RegisterUserRecordList queryUsers(PagedQuery query, String order) {
        String qry = "";
        if (!TextUtil.isEmpty(customSelect)) {
            qry = customSelect;
        } else {
            qry = String.format("SELECT a.* FROM %s a", tableName);
        }

        String filter = buildFilter(query);

        if (TextUtil.isEmpty(order)) {
            order = null;
        }

        qry = String.format("%s%s%s",
                qry,
                !TextUtil.isEmpty(filter) ? String.format(" WHERE %s", filter) : "",
                !TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : "");

        RegisterUserRecordList tx = new RegisterUserRecordList();
        fillUsers(tx, qry);
        return tx;
    }


    /**
     * Returns null when nothing matches. It can also return null when the first row was rejected
     * by readUser.
     */
    public RegisterUserRecord findFirstUser(PagedQuery query) {
        ArrayList<RegisterUserRecord> ents = queryUsers(query, null);
        return ents.size() > 0 ? ents.get(0) : null;
    }

    /**
     * Rows are read while the cursor is open. loadChildren runs after the finally block has closed
     * it.
     */
    public void fillUsers(RegisterUserRecordList tx, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    RegisterUserRecord record = readUser(cursor);
                    tx.add(record);
                }
                while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        loadChildren(tx);
    }
    /**
     * Works as a replace keyed on ProfileId, RegisterId and UserId. For status 3, flags 7 and
     * count 12, any row matching those three values (plus whatever the query's default cursor adds
     * for State) is hard-deleted with its children. The item is then inserted. A key field left at
     * 0 adds no filter, so with status 0 the lookup ignores ProfileId.
     */
    public int saveUser(RegisterUserRecord item) {
            if(!item.active) {
                item.kind = 1;
            }

            PagedQuery query = new PagedQuery();
            query.pageIndex = item.status;
            query.total = item.flags;
            query.offset = item.count;
            RegisterUserRecord old = findFirstUser(query);
            if(old!=null) {
                deleteUser(old); }

            ContentValues data = buildValues(item, true);
            // SQLiteDatabase.insert returns the new row ID or -1 on error, and that value is
            // narrowed to int here.
            int newId = (int)database.getDatabase().insert(tableName, null, data);

            // Children are saved only for a real row ID. The value -1 (insert failed) and 0 both
            // skip saveChildren.
            if(newId!=0 && newId!=-1) {
                saveChildren(item);
            }
            return newId;
    }

    /**
     * Passes serverId as the parent key to the owner's saveAll. Nothing is written when owner is
     * null.
     */
    public void saveChildren(RegisterUserRecord item) {
        if(item.owner!=null) {
            item.owner.saveAll(database, item.serverId);
        }
    }

    /**
     * Prepare arguments for SqlLiteStatement used in insert
     */
    public void bindInsertArgs(SQLiteStatement stm, RegisterUserRecord item) {
        stm.bindLong(1, item.status);
        stm.bindLong(2, item.flags);
        stm.bindLong(3, item.count);
        stm.bindLong(4, item.kind);
        // createdDate and ModiTime use the same pattern that readUser parses.
        stm.bindString(5
                , TextUtil.formatDate(item.createdDate
                        , "yyyy-MM-dd'T'HH:mm:ss"
                        , ""));
        // ModiTime is always stamped with the current time, whatever the item holds.
        stm.bindString(6
                , TextUtil.formatDate(Calendar.getInstance().getTime()
                        , "yyyy-MM-dd'T'HH:mm:ss"
                        , ""));
        stm.bindLong(7, item.priority);
        // label is stored in the ServerTime column as text. SQLiteStatement.bindString rejects a
        // null value, so label must be non-null here.
        stm.bindString(8, item.label);
        stm.bindLong(9, item.serverId);
    }

    /**
     * Prepare arguments for SqlLiteStatement used in update
     */
    public void bindUpdateArgs(SQLiteStatement stm, RegisterUserRecord item) {
        stm.bindLong(1, item.status);
        stm.bindLong(2, item.flags);
        stm.bindLong(3, item.count);
        stm.bindLong(4, item.kind);
        stm.bindString(5
                , TextUtil.formatDate(item.createdDate
                        , "yyyy-MM-dd'T'HH:mm:ss"
                        , ""));
        // Updates also refresh ModiTime to the current time.
        stm.bindString(6
                , TextUtil.formatDate(Calendar.getInstance().getTime()
                        , "yyyy-MM-dd'T'HH:mm:ss"
                        , ""));
        stm.bindLong(7, item.priority);
        stm.bindString(8, item.label);
        stm.bindLong(9, item.serverId);
    }

    /**
     * Any column named in ignoredColumns is left out of the ContentValues, so an update through
     * these values leaves that column unchanged. RegTime falls back to the current time when
     * createdDate is null, which the statement binders do not do.
     */
    public ContentValues buildValues(RegisterUserRecord item, boolean addId) {
        ContentValues values = new ContentValues();

        if(ignoredColumns==null || !ignoredColumns.contains("ProfileId")) {
            values.put("ProfileId", item.status);
        }
        if(ignoredColumns==null || !ignoredColumns.contains("RegisterId")) {
            values.put("RegisterId", item.flags);
        }
        if(ignoredColumns==null || !ignoredColumns.contains("UserId")) {
            values.put("UserId", item.count);
        }
        if(ignoredColumns==null || !ignoredColumns.contains("StateUser")) {
            values.put("StateUser", item.kind);
        }
        if(ignoredColumns==null || !ignoredColumns.contains("RegTime")) {
            values.put("RegTime"
                    , TextUtil.formatDate(item.createdDate==null ? Calendar.getInstance().getTime() : item.createdDate
                            , "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if(ignoredColumns==null || !ignoredColumns.contains("ModiTime")) {
            values.put("ModiTime"
                    , TextUtil.formatDate(Calendar.getInstance().getTime()
                            , "yyyy-MM-dd'T'HH:mm:ss"
                            , ""));
        }
        if(ignoredColumns==null || !ignoredColumns.contains("State")) {
            values.put("State", item.priority);
        }
        if(ignoredColumns==null || !ignoredColumns.contains("ServerTime")) {
            // label fills ServerTime as plain text, the same mapping readUser uses when reading.
            values.put("ServerTime", item.label);
        }
        if(ignoredColumns==null || !ignoredColumns.contains("RegisterUserId")) {
            values.put("RegisterUserId", item.serverId);
        }
        return values;
    }

    /**
     * Each column is copied only when present and non-null, so a select without the joined columns
     * still reads. The mapping mirrors buildValues.
     */
    public RegisterUserRecord readUser(Cursor cursor) {
        RegisterUserRecord e = new RegisterUserRecord();

        int columnIdx;
        columnIdx = cursor.getColumnIndex("ProfileId");
        if(columnIdx >-1 && !cursor.isNull(columnIdx)) {
            e.status = cursor.getInt(columnIdx); }
        columnIdx = cursor.getColumnIndex("RegisterId");
        if(columnIdx >-1 && !cursor.isNull(columnIdx)) {
            e.flags = cursor.getInt(columnIdx); }
        columnIdx = cursor.getColumnIndex("UserId");
        if(columnIdx >-1 && !cursor.isNull(columnIdx)) {
            e.count = cursor.getInt(columnIdx); }
        columnIdx = cursor.getColumnIndex("StateUser");
        if(columnIdx >-1 && !cursor.isNull(columnIdx)) {
            e.kind = cursor.getInt(columnIdx); }
        columnIdx = cursor.getColumnIndex("RegTime");
        if(columnIdx >-1 && !cursor.isNull(columnIdx)) {
            e.createdDate = TextUtil.parseDate(
                    cursor.getString(columnIdx)
                    , "yyyy-MM-dd'T'HH:mm:ss"); }
        columnIdx = cursor.getColumnIndex("ModiTime");
        if(columnIdx >-1 && !cursor.isNull(columnIdx)) {
            e.updatedDate = TextUtil.parseDate(
                    cursor.getString(columnIdx)
                    , "yyyy-MM-dd'T'HH:mm:ss"); }
        columnIdx = cursor.getColumnIndex("State");
        if(columnIdx >-1 && !cursor.isNull(columnIdx)) {
            e.priority = cursor.getInt(columnIdx); }
        columnIdx = cursor.getColumnIndex("ServerTime");
        if(columnIdx >-1 && !cursor.isNull(columnIdx)) {
            e.label = cursor.getString(columnIdx); }
        columnIdx = cursor.getColumnIndex("RegisterUserId");
        if(columnIdx >-1 && !cursor.isNull(columnIdx)) {
            e.serverId = cursor.getInt(columnIdx); }
        columnIdx = cursor.getColumnIndex("ProfileName");
        if(columnIdx >-1 && !cursor.isNull(columnIdx)) {
            cursor.getString(columnIdx); }
        columnIdx = cursor.getColumnIndex("RegisterName");
        if(columnIdx >-1 && !cursor.isNull(columnIdx)) {
            cursor.getString(columnIdx); }

        // Rows that fail isSyncable are returned as null, and fillUsers still adds them to the
        // list.
        return e.isSyncable() ? e : null;
    }

}
