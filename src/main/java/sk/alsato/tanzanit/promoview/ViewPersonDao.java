/*
 * Reads and writes prm_ViewPerson rows, mapping PersonId, RegTime, ModiTime, ServerTime and ViewId
 * onto SlotRecord's status, startDate, endDate, validUntil and serverId. Lookups run from
 * findByViewId through findFirst, query, buildWhere and loadList to readRow. Writes use either
 * lazily compiled INSERT/UPDATE statements filled by bindInsert/bindUpdate or insertRow with
 * values from toContentValues, and each write stamps ModiTime with the current time.
 */
package sk.alsato.tanzanit.promoview;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model5.SlotRecord;
import sk.alsato.tanzanit.model5.SlotRecordList;
import sk.alsato.tanzanit.model5.TrackCounts;

/**
 * Table access for the persons assigned to a promo view (prm_ViewPerson).
 */

public class ViewPersonDao extends TableDao {

  public ViewPersonDao() {
    this(null);
  }

  public ViewPersonDao(TanzanitDatabase database) {
    super.setDatabase(database);
    tableName = "prm_ViewPerson";
    // No customSelect is set here, unlike the next-step table, so query falls back to selecting
    // the table's own columns when customSelect is empty.
    defaultOrder = "a.rowId";
  }

  public void onLoaded(SlotRecordList result) {
  }

  public long insertPerson(SlotRecord value) {
    // Compiled on first use and reused until closeInsertStatement, which also nulls the field so a
    // later insert recompiles.
    if (insertStatement == null) {
      insertStatement = database.getSqliteDatabase().compileStatement("INSERT INTO " +
              tableName + " (PersonId,RegTime,ModiTime,ServerTime,ViewId) VALUES (?,?,?,?,?)");
    }
    // Clearing first stops the previous record's bindings from carrying over.
    insertStatement.clearBindings();
    bindInsert(insertStatement, value);

    return insertStatement.executeInsert();
  }

  public void closeInsertStatement() {
    if (insertStatement != null) {
      insertStatement.close();
      insertStatement = null;
    }
  }

  public int updatePerson(SlotRecord value) {
    // The WHERE uses ViewId alone, so every row of that view gets the same PersonId and
    // timestamps; the return value counts those rows.
    if (updateStatement == null) {
      updateStatement = database.getSqliteDatabase().compileStatement("UPDATE " + tableName
              + " SET PersonId=?,RegTime=?,ModiTime=?,ServerTime=? WHERE ViewId=?");
    }
    updateStatement.clearBindings();
    bindUpdate(updateStatement, value);

    return updateStatement.executeUpdateDelete();
  }

  public void closeUpdateStatement() {
    if (updateStatement != null) {
      updateStatement.close();
    }
  }

  /**
   * counts.changed filters PersonId and counts.total filters ViewId, each only when non-zero; a
   * null counts yields an empty clause. Example: changed 7 and total 0 give only "a.PersonId = 7".
   */
  public String buildWhere(TrackCounts counts) {
    String result = "";

    if (counts != null) {
      ArrayList<String> stack = new ArrayList<>();
      if (counts.changed != 0) {
        stack.add(String.format("a.PersonId = %d", counts.changed));
      }
      if (counts.total != 0) {
        stack.add(String.format("a.ViewId = %d", counts.total));
      }
      // The inherited buildWhere(counts, stack) overload turns the collected conditions into the
      // clause text.
      result = buildWhere(counts, stack);
    }

    return result;
  }

  public void deleteByViewId(int viewId) {
    database.execute(String.format("DELETE FROM %s WHERE ViewId = ?", tableName), new String[]{String.valueOf(viewId)});
  }

  public void deleteByCallId(int callId) {
    // Removes the persons of every promo view whose call_PromoView row carries this CallId.
    database.execute(String.format("DELETE FROM %s WHERE ViewId IN (SELECT ViewId FROM call_PromoView WHERE CallId = ?)", tableName), new String[]{String.valueOf(callId)});
  }

  /**
   * Example: counts.total 4 and orderBy "a.rowId" give "SELECT a.* FROM prm_ViewPerson a WHERE
   * ..." ending in " ORDER BY a.rowId" when customSelect is empty; a null orderBy leaves ORDER BY
   * out.
   */
  public SlotRecordList query(TrackCounts counts, String orderBy) {
    // query
    final String selectImpl = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
    String whereClause = buildWhere(counts);
    String sql = String.format("%s%s%s",
            selectImpl,
            !TextUtil.isEmpty(whereClause) ? String.format(" WHERE %s", whereClause) : "",
            !TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", !TextUtil.isEmpty(orderBy) ? orderBy : null) : "");
    // process
    SlotRecordList result = new SlotRecordList();
    loadList(result, sql);

    return result;
  }

  /**
   * viewId goes into counts.total, the ViewId filter; a viewId of 0 adds no filter, so the first
   * row of the whole table comes back.
   */
  public SlotRecord findByViewId(int viewId) {
    TrackCounts counts = new TrackCounts();
    counts.total = viewId;
    return findFirst(counts);
  }

  public SlotRecord findFirst(TrackCounts counts) {
    // With no ORDER BY, the first row is whichever SQLite returns first; the result is null when
    // nothing matches.
    SlotRecordList result = query(counts, null);
    return result.size() > 0 ? result.get(0) : null;
  }

  public void loadList(SlotRecordList result, String sql) {
    final Cursor cursor = rawQuery(sql);
    try {
      // The count check skips moveToFirst on an empty result; finally closes the cursor even if
      // readRow throws.
      if (cursor.getCount() > 0 && cursor.moveToFirst()) {
        do {
          SlotRecord record = readRow(cursor);
          result.add(record);
        } while (cursor.moveToNext());
      }
    } finally {
      cursor.close();
    }
    onLoaded(result);
  }

  public int insertRow(SlotRecord entity) {
    ContentValues values = toContentValues(entity, true);
    // SQLiteDatabase.insert returns the row id, or -1 on failure, and the int cast keeps its low
    // 32 bits.
    return (int) database.getSqliteDatabase().insert(this.tableName, null, values);
  }

  /**
   * Parameter order follows the INSERT column list, which starts with PersonId: PersonId, RegTime,
   * ModiTime, ServerTime, ViewId.
   */
  public void bindInsert(SQLiteStatement statement, SlotRecord entry) {
    statement.bindLong(1, entry.status);
    statement.bindString(2, TextUtil.formatDate(entry.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));

    Date now = Calendar.getInstance().getTime();
    statement.bindString(3, TextUtil.formatDate(now, "yyyy-MM-dd'T'HH:mm:ss", ""));

    statement.bindString(4, TextUtil.formatDate(entry.validUntil, "yyyy-MM-dd'T'HH:mm:ss", ""));

    statement.bindLong(5, entry.serverId);
  }

  /**
   * Parameters 1 to 4 fill the SET columns and 5 the ViewId key, matching updatePerson's SQL.
   */
  public void bindUpdate(SQLiteStatement statement, SlotRecord entry) {
    statement.bindLong(1, entry.status);
    statement.bindString(2, TextUtil.formatDate(entry.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));

    Date now = Calendar.getInstance().getTime();
    statement.bindString(3, TextUtil.formatDate(now, "yyyy-MM-dd'T'HH:mm:ss", ""));

    statement.bindString(4, TextUtil.formatDate(entry.validUntil, "yyyy-MM-dd'T'HH:mm:ss", ""));
    statement.bindLong(5, entry.serverId);
  }

  /**
   * Each column is put unless ignoredColumns lists it; a null startDate or validUntil becomes the
   * current time.
   */
  public ContentValues toContentValues(SlotRecord entry, boolean ignoreAS) {
    ContentValues values = new ContentValues();

    if (this.ignoredColumns == null || !this.ignoredColumns.contains("PersonId")) {
      values.put("PersonId", entry.status);
    }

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

    return values;
  }

  /**
   * A column absent from the query or NULL leaves the default; the result is null when isEnabled()
   * is false.
   */
  public SlotRecord readRow(Cursor cursor) {
    SlotRecord impl = new SlotRecord();

    int index = cursor.getColumnIndex("PersonId");
    if (index > -1 && !cursor.isNull(index)) {
      impl.status = cursor.getInt(index);
    }

    index = cursor.getColumnIndex("RegTime");
    if (index > -1 && !cursor.isNull(index)) {
      impl.startDate= TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
    }

    index = cursor.getColumnIndex("ModiTime");
    if (index > -1 && !cursor.isNull(index)) {
      impl.endDate= TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
    }

    index = cursor.getColumnIndex("ServerTime");
    if (index > -1 && !cursor.isNull(index)) {
      impl.validUntil = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
    }

    index = cursor.getColumnIndex("ViewId");
    if (index > -1 && !cursor.isNull(index)) {
      impl.serverId = cursor.getInt(index);
    }

    return impl.isEnabled() ? impl : null;
  }

}
