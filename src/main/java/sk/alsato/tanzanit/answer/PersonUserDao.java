/*
 * Maps rows of the prf_PersonUser table to PersonUserRecord objects and back, and keeps each
 * record's answer rows in step with it through PersonAnswerDao. Reads go through queryOrdered: it
 * turns a PagedQueryCopy into a WHERE clause, runs the joined select, builds each row with
 * readRecord, and then loads answers when rowCount is 1. Writes use either ContentValues from
 * toContentValues or compiled statements that are reused across calls. The bind order of those
 * statements must match their column lists. Update, replace and delete paths also delete or
 * rewrite the answers keyed by personUserId.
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
import sk.alsato.tanzanit.f.questionnaires.PagedQueryCopy;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswerDetail;
import sk.alsato.tanzanit.f.questionnaires.PersonUserRecord;
import sk.alsato.tanzanit.f.questionnaires.PersonUserRecordList;

public class PersonUserDao extends TableDao {

    public PersonUserDao() {
        this((TanzanitDatabase) null);
    }

    public PersonUserDao(TanzanitDatabase database) {
        super.setDatabase(database);
        this.tableName = "prf_PersonUser";
        // Both joins are INNER, so a row whose ProfileId or PersonId has no match in prf_Profile
        // or reg_Person is never returned. PersonName is built as last name, a space, then first
        // name.
        this.customSelect = String.format(" SELECT a.*,         pp.Name AS ProfileName,         p.LastName || ' ' ||  p.FirstName AS PersonName    FROM %s a    INNER JOIN prf_Profile pp ON pp.ProfileId = a.ProfileId    INNER JOIN reg_Person p ON p.PersonId = a.PersonId",
                "prf_PersonUser");
        // Orders by the SQLite rowId of the main table, which follows insertion order unless rows
        // are replaced.
        this.defaultOrder = "a.rowId";
    }

    public int updateRecord(PersonUserRecord data) {

        // An inactive record is always stored with StateUser 1, whatever value it carried before.
        if (data.active == false) {
            data.stateUser = 1;
        }

        ContentValues values = toContentValues(data, false /*includeKey*/);
        String whereClause = "PersonUserId = ?";
        String[] params = new String[]{Integer.toString(data.personUserId)};

        // Answers are rewritten only when at least one row matched the PersonUserId. If nothing
        // matched, the stored answers are left untouched.
        int count = database.getDatabase().update(tableName, values, whereClause, params);
        if (count > 0) {
            refreshAnswers(data);
        }
        return count;
    }

    /**
     * Deletes before saving so old answers do not remain next to the new ones. With null answers
     * the answers are removed and none are written.
     */
    public void refreshAnswers(PersonUserRecord data) {
        deleteAnswers(data);
        saveAnswers(data);
    }

    /**
     * Writes only the stateUser column. Unlike the other update paths, it leaves ModiTime and the
     * answer rows as they are.
     */
    public int updateState(int personUserId, int state) {
        ContentValues values = new ContentValues();
        values.put("stateUser", state);

        String whereClause = "PersonUserId = ?";
        String[] params = new String[]{Integer.toString(personUserId)};

        return database.getDatabase().update(tableName, values, whereClause, params);
    }

    public void fillAnswers(PersonUserRecordList data) {
        // Answers are loaded only when this DAO's rowCount is 1; otherwise the records come back
        // without a lookup of their answers.
        if (rowCount == 1) {
            PersonAnswerDao subDao = new PersonAnswerDao();
            subDao.rowCount = 1;
            for (PersonUserRecord r : data) {
                // readRecord returns null for rows that are not syncable, and fillList adds those
                // nulls to the list unchanged, so they must be skipped here.
                if (r == null) {
                    continue;
                }
                PersonAnswerDetail qry = new PersonAnswerDetail();
                // Each record runs its own answer query, so N records cost N extra queries.
                qry.personUserId = r.personUserId; // link id for sub-table
                r.answers = subDao.findAll(qry);
            }
        }
    }

    public long insertRecord(PersonUserRecord record) {
        // The statement is compiled once and then reused on later calls until closeInsertStatement
        // releases it. clearBindings ensures no value from the previous record carries over.
        if (insertStatement == null) {
            String query = "INSERT INTO " + tableName
                    + " (ProfileId,PersonId,UserId,StateUser,RegTime,ModiTime,State,ServerTime,PersonUserId)"
                    + " VALUES (?,?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(query);
        }
        insertStatement.clearBindings();

        // Bind parameters
        bindInsertArgs(insertStatement, record);
        return insertStatement.executeInsert();  // -1 on failure
    }

    /**
     * Nulling the field makes the next insertRecord compile a fresh statement, so this can be
     * called after each batch of inserts.
     */
    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has the PersonUserId. Unlike
     * updateRecord, it does not touch the answer rows.
     */
    public int updateByStatement(PersonUserRecord record) {
        if (updateStatement == null) {
            String query = "UPDATE " + tableName
                    + " SET ProfileId=?,PersonId=?,UserId=?,StateUser=?,RegTime=?,ModiTime=?,State=?,ServerTime=?"
                    + " WHERE PersonUserId=?";
            updateStatement = database.getDatabase().compileStatement(query);
        }
        updateStatement.clearBindings();

        // Bind parameters
        bindUpdateArgs(updateStatement, record);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * Maps query fields to columns: pageIndex to ProfileId, total to PersonId, offset to UserId,
     * limit to StateUser, cursor to State, and pageSize to PersonUserId. Example: pageIndex 5,
     * cursor 0 and every other field 0 gives the conditions a.ProfileId = 5 and a.State = 0. This
     * is because cursor is tested with >= 0 and total with != 0, while the rest need > 0.
     */
    public String buildWhereClause(PagedQueryCopy query) {
        String where = "";

        // A null query yields an empty clause, so queryOrdered adds no WHERE and returns every
        // joined row.
        if (query == null) {
            return where;
        }
        ArrayList<String> whereParams = new ArrayList<String>();
        if (query.pageIndex > 0)
            whereParams.add(String.format("a.ProfileId = %d", query.pageIndex));
        if (query.total != 0)
            whereParams.add(String.format("a.PersonId = %d", query.total));
        if (query.offset > 0)
            whereParams.add(String.format("a.UserId = %d", query.offset));
        if (query.limit > 0)
            whereParams.add(String.format("a.StateUser = %d", query.limit));
        if (query.cursor >= 0)
            whereParams.add(String.format("a.State = %d", query.cursor));
        if (query.pageSize > 0)
            whereParams.add(String.format("a.PersonUserId = %d", query.pageSize));

        return buildWhere(query, whereParams);
    }

    /**
     * The answers are deleted by personUserId even when no main row matched. The return value
     * counts only deleted main rows.
     */
    public int deleteRecord(PersonUserRecord data) {
        String whereClause = "PersonUserId = ?";
        String[] params = new String[]{Integer.toString(data.personUserId)};

        int res = database.getDatabase().delete(tableName, whereClause, params);

        // Delete all SUB-CHILDREN records.
        deleteAnswers(data);
        return res;
    }

    /**
     * Marks both state fields as 1 and writes the row. It then deletes the answers without saving
     * any, so the answers held in data are not stored.
     */
    public int markAndUpdate(PersonUserRecord data) {
        data.state = 1;
        data.stateUser = 1;
        ContentValues values = toContentValues(data, false /*includeKey*/);
        String whereClause = "PersonUserId = ?";
        String[] params = new String[]{Integer.toString(data.personUserId)};

        int res = database.getDatabase().update(tableName, values, whereClause, params);

        // Delete all SUB-CHILDREN records.
        deleteAnswers(data);
        return res;
    }

    public void deleteAnswers(PersonUserRecord data) {
        PersonAnswerDao subDao = new PersonAnswerDao(database);
        subDao.deleteByPersonUser(data.personUserId);
    }

    public PersonUserRecordList queryAll(PagedQueryCopy query) {
        return queryOrdered(query, defaultOrder);
    }

    public PersonUserRecordList queryOrdered(PagedQueryCopy query, String order) {
        // Without a customSelect it falls back to a plain select of the table aliased as a, so the
        // where clauses keep working.
        String mainquery = !TextUtil.isEmpty(customSelect) ? customSelect :
                String.format("SELECT a.* FROM %s a", tableName);

        // Get the WHERE clause from query.
        String where = buildWhereClause(query);
        // An empty order becomes null, so no ORDER BY is added.
        if (TextUtil.isEmpty(order)) {
            order = null;
        }
        // Despite its name, limit holds only the WHERE and ORDER BY parts; no LIMIT is appended.
        // Example: where "a.ProfileId = 5" and order "a.rowId" give "<select> WHERE a.ProfileId =
        // 5 ORDER BY a.rowId".
        String limit = String.format("%s%s%s",
                !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
                !TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : "",
                "");

        String sql = String.format("%s%s", mainquery, limit);
        PersonUserRecordList list = new PersonUserRecordList();
        fillList(list, sql);
        return list;
    }

    public PersonUserRecord queryFirst(PagedQueryCopy query) {

        // Get the WHERE clause from query.
        PersonUserRecordList list = queryOrdered(query, null); // override default order option here
        // All matching rows are read and index 0 is returned, or null for an empty list. That
        // element can itself be null when its row was not syncable.
        return list.size() > 0 ? list.get(0) : null;
    }


    public void fillList(PersonUserRecordList data, String sql) {
        Cursor c = rawQuery(sql);

        try {
            // The do-while reads the row moveToFirst positioned on before advancing, so the first
            // row is not skipped.
            if (c.getCount() > 0 && c.moveToFirst()) {
                do {
                    PersonUserRecord record = readRecord(c);
                    data.add(record);
                } while (c.moveToNext());
            }
        } finally {
            // The finally block closes the cursor even if readRecord throws.
            c.close();
        }
        // Answers are loaded after the cursor is closed, because they need separate queries.
        fillAnswers(data);
    }

    public int replaceRecord(PersonUserRecord data) {

        if (data.active == false) {
            data.stateUser = 1;
        }

        // INSERT OR UPDATE = DELETE + INSERT

        PagedQueryCopy q = new PagedQueryCopy();
        // The existing row is found by profile, person and user ids. A zero id adds no condition,
        // so a userId of 0 matches the first row for that profile and person.
        q.pageIndex = data.profileId;
        q.total = data.personId;
        q.offset = data.userId;

        PersonUserRecord exList = queryFirst(q);

        // Delete it
        if (exList != null) {
            deleteRecord(exList);
        }

        // Insert the complete set of named values
        ContentValues values = toContentValues(data, true /*includeKey*/);
        // insert returns -1 on failure, and the answers are saved only after a successful insert.
        // The returned value is the new rowid cast to int.
        int newKey = (int) database.getDatabase().insert(tableName, null, values);

        if (newKey != -1) {
            saveAnswers(data);
        }
        return newKey;
    }

    public void saveAnswers(PersonUserRecord data) {
        // With null answers nothing is written. saveAll links each answer to this personUserId.
        if (data.answers != null) {
            data.answers.saveAll(database, data.personUserId);
        }
    }

    public void bindInsertArgs(SQLiteStatement stmt, PersonUserRecord data) {

        // The pre-increment makes the first bind index 1, since SQLite parameters start at 1. The
        // order must match the INSERT column list, ending with PersonUserId in the ninth slot.
        int i = 0;

        stmt.bindLong(++i, data.profileId);
        stmt.bindLong(++i, data.personId);
        stmt.bindLong(++i, data.userId);
        stmt.bindLong(++i, data.stateUser);
        stmt.bindString(++i, TextUtil.formatDate(data.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time, never data.modiTime.
        stmt.bindString(++i, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(++i, data.state);
        // bindString does not accept null, so serverTime must be set before insert or update.
        stmt.bindString(++i, data.serverTime);
        stmt.bindLong(++i, data.personUserId);
    }

    /**
     * Same order as the SET list; the final personUserId binds the WHERE PersonUserId parameter.
     */
    public void bindUpdateArgs(SQLiteStatement stmt, PersonUserRecord data) {
        int i = 0;

        stmt.bindLong(++i, data.profileId);
        stmt.bindLong(++i, data.personId);
        stmt.bindLong(++i, data.userId);
        stmt.bindLong(++i, data.stateUser);
        stmt.bindString(++i, TextUtil.formatDate(data.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is stamped with the current time here too, as on insert.
        stmt.bindString(++i, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(++i, data.state);
        // serverTime must be non-null here as well, because bindString rejects null.
        stmt.bindString(++i, data.serverTime);
        stmt.bindLong(++i, data.personUserId);
    }

    /**
     * Create a ContentValues map for the passed data.
     *
     * @param data       The data structure to write to the database.
     * @param includeKey Not used; the PersonUserId column is always written
     *                   unless it is an ignored column.
     * @return the ContentValues containing a map with the named values.
     */
    public ContentValues toContentValues(PersonUserRecord data, boolean includeKey) {
        ContentValues values = new ContentValues();

        // Support for optional columns
        if (ignoredColumns == null || !ignoredColumns.contains("ProfileId"))
            values.put("ProfileId", data.profileId);

        if (ignoredColumns == null || !ignoredColumns.contains("PersonId"))
            values.put("PersonId", data.personId);

        if (ignoredColumns == null || !ignoredColumns.contains("UserId"))
            values.put("UserId", data.userId);

        if (ignoredColumns == null || !ignoredColumns.contains("StateUser"))
            values.put("StateUser", data.stateUser);

        // RegTime falls back to the current time when regTime is null.
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime"))
            values.put("RegTime", TextUtil.formatDate(data.regTime != null ? data.regTime :
                    Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));

        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
            values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));

        if (ignoredColumns == null || !ignoredColumns.contains("State"))
            values.put("State", data.state);

        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
            values.put("ServerTime", data.serverTime);

        if (ignoredColumns == null || !ignoredColumns.contains("PersonUserId"))
            values.put("PersonUserId", data.personUserId);

        return values;
    }

    /**
     * Create a new data object pointing to the first line of the
     * Cursor.
     *
     * @param c The Cursor to read, starting at the first line.
     * @return the record, or null if it is not syncable
     */
    public PersonUserRecord readRecord(Cursor c) {
        int idx = -1;

        PersonUserRecord data = new PersonUserRecord();

        // A missing column (index -1) or a SQL NULL leaves the field at its default, so partial
        // selects still produce a record.
        idx = c.getColumnIndex("ProfileId");
        if (idx > -1 && !c.isNull(idx)) { // handles null values in columns
            data.profileId = c.getInt(idx);
        }

        idx = c.getColumnIndex("PersonId");
        if (idx > -1 && !c.isNull(idx)) {
            data.personId = c.getInt(idx);
        }

        idx = c.getColumnIndex("UserId");
        if (idx > -1 && !c.isNull(idx)) {
            data.userId = c.getInt(idx);
        }

        idx = c.getColumnIndex("StateUser");
        if (idx > -1 && !c.isNull(idx)) {
            data.stateUser = c.getInt(idx);
        }

        idx = c.getColumnIndex("RegTime");
        if (idx > -1 && !c.isNull(idx)) {
            data.regTime = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }

        idx = c.getColumnIndex("ModiTime");
        if (idx > -1 && !c.isNull(idx)) {
            data.modiTime = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }

        idx = c.getColumnIndex("State");
        if (idx > -1 && !c.isNull(idx)) {
            data.state = c.getInt(idx);
        }

        idx = c.getColumnIndex("ServerTime");
        if (idx > -1 && !c.isNull(idx)) {
            data.serverTime = c.getString(idx);
        }

        idx = c.getColumnIndex("PersonUserId");
        if (idx > -1 && !c.isNull(idx)) {
            data.personUserId = c.getInt(idx);
        }

        // computed columns
        idx = c.getColumnIndex("ProfileName");
        if (idx > -1 && !c.isNull(idx)) {
            String tmp2 = c.getString(idx);
        }

        idx = c.getColumnIndex("PersonName");
        if (idx > -1 && !c.isNull(idx)) {
            String tmp2 = c.getString(idx);
        }

        // isSyncable decides whether the record is kept. Callers that add the result to a list can
        // receive null entries.
        return data.isSyncable() ? data : null;
    }
}
