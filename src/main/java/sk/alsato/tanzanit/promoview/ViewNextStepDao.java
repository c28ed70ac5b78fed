/*
 * Reads and writes prm_ViewNextStep rows, mapping RegTime, ModiTime, ServerTime, ViewId and
 * NextStepId onto ZoneRecord's startDate, endDate, validUntil, serverId and status. Queries run
 * from query through buildWhere to loadList and readRow, and the select joins ccl_PromoNextStep to
 * add NextStepName. Writes either reuse lazily compiled INSERT/UPDATE statements filled by
 * bindInsert/bindUpdate, which stay open until the matching close method runs, or go through
 * insertRow with values from toContentValues. ModiTime gets the current time on every write path.
 */
package sk.alsato.tanzanit.promoview;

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
import sk.alsato.tanzanit.model5.ZoneCounts;
import sk.alsato.tanzanit.model5.ZoneRecord;
import sk.alsato.tanzanit.model5.ZoneRecordList;

/**
 * Table access for the next steps recorded on a promo view (prm_ViewNextStep).
 */

public class ViewNextStepDao extends TableDao {

  public ViewNextStepDao() {
    this(null);
  }

  public ViewNextStepDao(TanzanitDatabase database) {
    super.setDatabase(database);
    tableName = "prm_ViewNextStep";
    // The inner join returns no row whose NextStepId lacks a CodeId in ccl_PromoNextStep, and it
    // supplies the NextStepName column that readRow reads.
    customSelect = String.format("" +
            "     SELECT a.*, " +
            "        pns.Name AS NextStepName " +
            "        FROM %s a " +
            "    INNER JOIN ccl_PromoNextStep pns ON pns.CodeId = a.NextStepId", tableName);
    defaultOrder = "a.rowId";
  }

  /**
   * Hook that loadList runs after the cursor is closed; it is empty here, so a subclass can
   * post-process the loaded list.
   */
  public void onLoaded(ZoneRecordList result) {
  }

  public long insertNextStep(ZoneRecord value) {
    // The statement is compiled on first use and then reused for every later insert until
    // closeInsertStatement releases it.
    if (insertStatement == null) {
      insertStatement = database.getSqliteDatabase().compileStatement("INSERT INTO " +
              tableName + " (RegTime,ModiTime,ServerTime,ViewId,NextStepId) VALUES (?,?,?,?,?)");
    }
    // Clearing first stops values bound for the previous record from carrying over.
    insertStatement.clearBindings();
    bindInsert(insertStatement, value);

    // executeInsert returns the new row id.
    return insertStatement.executeInsert();
  }

  public void closeInsertStatement() {
    if (insertStatement != null) {
      insertStatement.close();
      // Nulling the field makes the next insertNextStep compile a fresh statement rather than
      // reuse a closed one.
      insertStatement = null;
    }
  }

  public int updateNextStep(ZoneRecord value) {
    if (updateStatement == null) {
      // Rows are matched by the ViewId/NextStepId pair, so parameters 4 and 5 pick the row and
      // only the three timestamps change.
      updateStatement = database.getSqliteDatabase().compileStatement("UPDATE " + tableName
              + " SET RegTime=?,ModiTime=?,ServerTime=? WHERE ViewId=? AND NextStepId=?");
    }
    updateStatement.clearBindings();
    bindUpdate(updateStatement, value);

    // Returns the number of rows changed; 0 means no row had that ViewId and NextStepId.
    return updateStatement.executeUpdateDelete();
  }

  public void closeUpdateStatement() {
    if (updateStatement != null) {
      updateStatement.close();
      updateStatement = null;
    }
  }

  /**
   * counts.total filters ViewId and counts.changed filters NextStepId; a null counts gives an
   * empty string, so query adds no WHERE. Example: total 12 and changed 3 give "a.ViewId = 12" and
   * "a.NextStepId = 3", while total 12 and changed 0 give only the first.
   */
  public String buildWhere(ZoneCounts counts) {
    String result = "";

    if (counts != null) {
      ArrayList<String> stack = new ArrayList<>();
      // Any non-zero total filters, negatives included, but changed must be positive; zero in
      // either adds no condition for that column.
      if (counts.total != 0) {
        stack.add(String.format("a.ViewId = %d", counts.total));
      }
      if (counts.changed > 0) {
        stack.add(String.format("a.NextStepId = %d", counts.changed));
      }
      // The collected conditions go to the inherited buildWhere(counts, stack) overload, which
      // produces the clause text.
      result = buildWhere(counts, stack);
    }

    return result;
  }

  public void deleteByViewId(int viewId) {
    database.execute(String.format("DELETE FROM %s WHERE ViewId = ?", tableName), new String[]{String.valueOf(viewId)});
  }

  public void deleteByCallId(int callId) {
    // Removes the next steps of every promo view whose call_PromoView row carries this CallId.
    database.execute(String.format("DELETE FROM %s WHERE ViewId IN (SELECT ViewId FROM call_PromoView WHERE CallId = ?)", tableName), new String[]{String.valueOf(callId)});
  }

  public ZoneRecordList find(ZoneCounts counts) {
    return query(counts, defaultOrder);
  }

  /**
   * Joins the select, an optional WHERE and an optional ORDER BY; an empty where clause or orderBy
   * leaves that part out. Example: find with counts.total 5 gives the joined select, " WHERE "
   * plus the clause, and " ORDER BY a.rowId".
   */
  public ZoneRecordList query(ZoneCounts counts, String orderBy) {
    // query
    final String selectImpl = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
    String whereClause = buildWhere(counts);
    String sql = String.format("%s%s%s",
            selectImpl,
            !TextUtil.isEmpty(whereClause) ? String.format(" WHERE %s", whereClause) : "",
            !TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", !TextUtil.isEmpty(orderBy) ? orderBy : null) : "");
    // process
    ZoneRecordList items = new ZoneRecordList();
    loadList(items, sql);

    return items;
  }

  public void loadList(ZoneRecordList result, String sql) {
    final Cursor cursor = rawQuery(sql);
    try {
      // The count check skips moveToFirst on an empty result, so the list stays empty.
      if (cursor.getCount() > 0 && cursor.moveToFirst()) {
        do {
          ZoneRecord record = readRow(cursor);
          result.add(record);
        } while (cursor.moveToNext());
      }
    } finally {
      // Closing in finally frees the cursor even when readRow throws.
      cursor.close();
    }
    onLoaded(result);
  }

  public int insertRow(ZoneRecord entry) {
    ContentValues values = toContentValues(entry, true);
    // SQLiteDatabase.insert returns the new row id as a long, or -1 on failure; the int cast keeps
    // only its low 32 bits.
    return (int) database.getSqliteDatabase().insert(this.tableName, null, values);
  }

  /**
   * Parameter order follows the INSERT column list: RegTime, ModiTime, ServerTime, ViewId,
   * NextStepId.
   */
  public void bindInsert(SQLiteStatement statement, ZoneRecord entry) {
    statement.bindString(1, TextUtil.formatDate(entry.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));

    Date now = Calendar.getInstance().getTime();
    statement.bindString(2, TextUtil.formatDate(now, "yyyy-MM-dd'T'HH:mm:ss", ""));

    statement.bindString(3, TextUtil.formatDate(entry.validUntil, "yyyy-MM-dd'T'HH:mm:ss", ""));
    statement.bindLong(4, entry.serverId);
    statement.bindLong(5, entry.status);
  }

  /**
   * Parameters 1 to 3 fill the SET timestamps and 4 to 5 the WHERE key, in the order of
   * updateNextStep's SQL.
   */
  public void bindUpdate(SQLiteStatement statement, ZoneRecord entry) {
    statement.bindString(1, TextUtil.formatDate(entry.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));

    Date now = Calendar.getInstance().getTime();
    statement.bindString(2, TextUtil.formatDate(now, "yyyy-MM-dd'T'HH:mm:ss", ""));

    statement.bindString(3, TextUtil.formatDate(entry.validUntil, "yyyy-MM-dd'T'HH:mm:ss", ""));
    statement.bindLong(4, entry.serverId);
    statement.bindLong(5, entry.status);
  }

  /**
   * Each column is put unless ignoredColumns lists it; a null startDate or validUntil falls back
   * to the current time.
   */
  public ContentValues toContentValues(ZoneRecord entry, boolean ignoreASnS) {
    ContentValues values = new ContentValues();

    if (this.ignoredColumns == null || !this.ignoredColumns.contains("RegTime")) {
      Date regTime = entry.startDate;
      if (regTime == null) {
        regTime = Calendar.getInstance().getTime();
      }
      values.put("RegTime", TextUtil.formatDate(regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
    }

    if (this.ignoredColumns == null || !this.ignoredColumns.contains("ModiTime")) {
      Date now = Calendar.getInstance().getTime();
      values.put("ModiTime", TextUtil.formatDate(now, "yyyy-MM-dd'T'HH:mm:ss", ""));
    }

    if (this.ignoredColumns == null || !this.ignoredColumns.contains("ServerTime")) {
      Date serverTime = entry.validUntil;
      if (serverTime == null) {
        serverTime = Calendar.getInstance().getTime();
      }
      values.put("ServerTime", TextUtil.formatDate(serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
    }

    if (this.ignoredColumns == null || !this.ignoredColumns.contains("ViewId")) {
      values.put("ViewId", entry.serverId);
    }
    if (this.ignoredColumns == null || !this.ignoredColumns.contains("NextStepId")) {
      values.put("NextStepId", entry.status);
    }

    return values;
  }

  /**
   * getColumnIndex returns -1 for a column the query lacks, so absent or NULL columns leave the
   * record's default values.
   */
  public ZoneRecord readRow(Cursor cursor) {
    ZoneRecord impl = new ZoneRecord();

    int index = cursor.getColumnIndex("RegTime");
    if (index > -1 && !cursor.isNull(index)) {
      impl.startDate= TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
    }

    index = cursor.getColumnIndex("ModiTime");
    if (index > -1 && !cursor.isNull(index)) {
      impl.endDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
    }

    index = cursor.getColumnIndex("ServerTime");
    if (index > -1 && !cursor.isNull(index)) {
      impl.validUntil = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
    }

    index = cursor.getColumnIndex("ViewId");
    if (index > -1 && !cursor.isNull(index)) {
      impl.serverId = cursor.getInt(index);
    }

    index = cursor.getColumnIndex("NextStepId");
    if (index > -1 && !cursor.isNull(index)) {
      impl.status = cursor.getInt(index);
    }

    impl.name = CursorUtil.getStringOrDefault(cursor, "NextStepName", "");

    return impl.isEnabled() ? impl : null;
  }

}
