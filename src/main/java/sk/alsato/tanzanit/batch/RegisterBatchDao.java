/*
 * Stores register batches in the smp_RegisterBatch table as VisitNote objects and reads them back.
 * On the read path, queryBatches appends a WHERE built from a VisitSignature and an optional ORDER
 * BY to a joined SELECT. fillList then walks the cursor, and readRow turns each row into a
 * VisitNote. Writes use statements held in the inherited insertStatement and updateStatement
 * fields, or ContentValues. Columns map to fields as follows: RegisterId is kind, PersonId is
 * authorId, RegTime is createdDate, ModiTime is modifiedDate, ServerTime is dueDate and
 * UserBatchId is sequence.
 */
package sk.alsato.tanzanit.batch;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model.visit.VisitNote;
import sk.alsato.tanzanit.model.visit.VisitNoteList;
import sk.alsato.tanzanit.model.visit.VisitSignature;

public class RegisterBatchDao extends TableDao {

    public RegisterBatchDao() {
        // No database is passed here, so setDatabase must be called before insert, update, delete
        // or insertValues, because they call database.getDatabase().
        this(null);
    }

    public RegisterBatchDao(TanzanitDatabase database) {
        super.setDatabase(database);
        this.tableName = "smp_RegisterBatch";

        // The INNER JOIN drops batches whose RegisterId has no reg_Register row, while the LEFT
        // OUTER JOIN keeps batches with no person. PersonName is the last name, a space, then the
        // first name. The a alias is what buildWhereClause conditions refer to.
        this.customSelect = String.format(
                "SELECT a.*,         r.Name AS RegisterName,         p.LastName || ' ' ||  p.FirstName AS PersonName         FROM %s a     INNER JOIN reg_Register r ON r.RegisterId = a.RegisterId     LEFT OUTER JOIN reg_Person p ON p.PersonId = a.PersonId        ",
                tableName);
    }

    /**
     * Runs from fillList once every row is added and the cursor is closed. It is empty here, so
     * overriding it lets code act on each fully loaded list.
     */
    public void onRowsLoaded(VisitNoteList list) {
    }

    /**
     * Compiles the INSERT once and reuses it. clearBindings keeps the previous item's values from
     * carrying over. The result is the new row ID, or -1 on failure.
     */
    public long insert(VisitNote item) {
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName + " (RegisterId,PersonId,RegTime,ModiTime,ServerTime,UserBatchId) VALUES (?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, item);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    /**
     * Caches the statement the same way as insert. The sixth placeholder is the WHERE key, so
     * bindUpdate must bind sequence last. Returns the number of rows changed, which is 0 when no
     * row has that UserBatchId.
     */
    public int update(VisitNote item) {
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName + " SET RegisterId=?,PersonId=?,RegTime=?,ModiTime=?,ServerTime=? WHERE UserBatchId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, item);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * Each nonzero field becomes an equality test on alias a: signerId to RegisterId,
     * signatureType to PersonId, signatureCode to UserBatchId. A zero field means no filter, so
     * signatureCode 42 with the other fields 0 gives the single condition a.UserBatchId = 42. A
     * null key returns an empty string, and queryBatches then adds no WHERE.
     */
    public String buildWhereClause(VisitSignature key) {
        if (key != null) {
            ArrayList<String> conditions = new ArrayList<>();
            if (key.signerId != 0) {
                conditions.add(String.format("a.RegisterId = %d", key.signerId));
            }
            if (key.signatureType != 0) {
                conditions.add(String.format("a.PersonId = %d", key.signatureType));
            }
            if (key.signatureCode != 0) {
                conditions.add(String.format("a.UserBatchId = %d", key.signatureCode));
            }
            return buildWhere(key, conditions);
        } else {
            return "";
        }
    }

    public int delete(VisitNote item) {

        // The key comes from item.sequence and is bound as a string argument. The result is the
        // number of deleted rows.
        String where = "UserBatchId = ?";
        String [] whereArgs = {
                String.valueOf(item.sequence),
        };
        return database.getDatabase().delete(tableName, where, whereArgs);
    }

    public VisitNoteList queryBatches(VisitSignature key, String orderBy) {

        // Uses customSelect when it is set, otherwise a plain select with the same alias a. An
        // empty orderBy becomes null, so no ORDER BY is added. For example, a where text W and
        // orderBy "RegTime" give the select, then " WHERE W", then " ORDER BY RegTime".
        String sql = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);

        String where = buildWhereClause(key);
        if (TextUtil.isEmpty(orderBy)) {
            orderBy = null;
        }

        sql = String.format("%s%s%s",
                        sql, (!TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : ""),
                        (!TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : ""));

        final VisitNoteList list = new VisitNoteList();
        fillList(list, sql);
        return list;
    }

    public VisitNote findByUserBatchId(int userBatchId) {

        // Only signatureCode is set, so the lookup filters on UserBatchId alone. A userBatchId of
        // 0 adds no condition.
        VisitSignature key = new VisitSignature();
        key.signatureCode = userBatchId;
        return findFirst(key);
    }

    public VisitNote findFirst(VisitSignature key) {
        VisitNoteList list = queryBatches(key, null);
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public void fillList(VisitNoteList list, String query) {
        Cursor cursor = rawQuery(query);
        // The getCount check skips the loop on an empty result. The finally block closes the
        // cursor even if readRow throws, and the onRowsLoaded hook runs only after the close.
        try {
            if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
                do {
                    VisitNote row = readRow(cursor);
                    list.add(row);

                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        onRowsLoaded(list);
    }

    public int insertValues(VisitNote item) {
        // Writes through SQLiteDatabase.insert with the filtered ContentValues. The long row ID,
        // which is -1 on error, is narrowed to int.
        ContentValues values = toContentValues(item, true);
        return (int)database.getDatabase().insert(tableName, null, values);
    }

    public void bindInsert(SQLiteStatement stmt, VisitNote item) {
        // The bind order must match insert's column list: kind, authorId, createdDate, then the
        // current time as ModiTime, dueDate, then sequence. ModiTime is stamped with now, never
        // with item.modifiedDate.
        int index = 1;
        stmt.bindLong(index++, item.kind);
        stmt.bindLong(index++, item.authorId);
        stmt.bindString(index++, TextUtil.formatDate(item.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(index++, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(index++, TextUtil.formatDate(item.dueDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(index, item.sequence);
    }

    public void bindUpdate(SQLiteStatement stmt, VisitNote item) {
        // Uses the same order as update's SET list, and the final sequence bind fills the WHERE
        // UserBatchId placeholder.
        int index = 1;
        stmt.bindLong(index++, item.kind);
        stmt.bindLong(index++, item.authorId);
        stmt.bindString(index++, TextUtil.formatDate(item.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(index++, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(index++, TextUtil.formatDate(item.dueDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(index, item.sequence);
    }

    // Columns listed in ignoredColumns are left out
    public ContentValues toContentValues(VisitNote item, boolean withDefaults) {
        // A null ignoredColumns keeps every column. Unlike bindInsert, a null createdDate or
        // dueDate falls back to the current time.
        ContentValues values = new ContentValues();
        if ((ignoredColumns == null) || !ignoredColumns.contains("RegisterId")) {
            values.put("RegisterId", item.kind);
        }
        if ((ignoredColumns == null) || !ignoredColumns.contains("PersonId")) {
            values.put("PersonId", item.authorId);
        }
        if ((ignoredColumns == null) || !ignoredColumns.contains("RegTime")) {
            values.put("RegTime", TextUtil.formatDate(
                    (item.createdDate != null) ? item.createdDate : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if ((ignoredColumns == null) || !ignoredColumns.contains("ModiTime")) {
            values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if ((ignoredColumns == null) || !ignoredColumns.contains("ServerTime")) {
            values.put("ServerTime", TextUtil.formatDate(
                    (item.dueDate != null) ? item.dueDate : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if ((ignoredColumns == null) || !ignoredColumns.contains("UserBatchId")) {
            values.put("UserBatchId", item.sequence);
        }
        return values;
    }

    public VisitNote readRow(Cursor cur) {
        // A column is read only when the cursor has it and it is not NULL, so the same reader
        // serves both the joined and the plain select, and absent columns keep the VisitNote
        // defaults. Dates are parsed with the pattern they are written with. Returns null when
        // isValid rejects the item.
        VisitNote item = new VisitNote();
        int index = cur.getColumnIndex("RegisterId");
        if (index > -1) {
            if (!cur.isNull(index)) {
                item.kind = cur.getInt(index);
            }
        }
        index = cur.getColumnIndex("PersonId");
        if (index > -1) {
            if (!cur.isNull(index)) {
                item.authorId = cur.getInt(index);
            }
        }
        index = cur.getColumnIndex("RegTime");
        if (index > -1) {
            if (!cur.isNull(index)) {
                item.createdDate = TextUtil.parseDate(cur.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
            }
        }
        index = cur.getColumnIndex("ModiTime");
        if (index > -1) {
            if (!cur.isNull(index)) {
                item.modifiedDate = TextUtil.parseDate(cur.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
            }
        }
        index = cur.getColumnIndex("ServerTime");
        if (index > -1) {
            if (!cur.isNull(index)) {
                item.dueDate = TextUtil.parseDate(cur.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
            }
        }
        index = cur.getColumnIndex("UserBatchId");
        if (index > -1) {
            if (!cur.isNull(index)) {
                item.sequence = cur.getInt(index);
            }
        }
        // joined
        CursorUtil.getStringOrDefault(cur, "RegisterName", "");
        String personName = CursorUtil.getStringOrDefault(cur, "PersonName", "");
        item.text = personName.trim();

        return item.isValid() ? item : null;
    }

}
