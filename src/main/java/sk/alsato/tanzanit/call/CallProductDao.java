/*
 * Stores call-product entries in the call_Product table and reads them back, mapping each
 * ShipmentEntry field to a column: count to NoteId, lineId to BrandId, deliveryDate to ServerTime.
 * Single-row writes go through an insert or update statement that is compiled once, kept in a
 * field and reused until the matching close method runs; insertRow instead builds ContentValues,
 * which honour ignoredColumns. Reads put the filter's WHERE and an ORDER BY after the select, then
 * pass each cursor row through readRecord before onLoaded sees the finished list.
 */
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
import sk.alsato.tanzanit.model2.ShipmentEntry;
import sk.alsato.tanzanit.model2.ShipmentList;
import sk.alsato.tanzanit.model2.ShipmentRecord;

public class CallProductDao
  extends TableDao {
  /**
   * Called by queryInto after every load with the finished list; empty here, so a load has no side
   * effect unless a subclass overrides it.
   */
  public void onLoaded(ShipmentList items) {

  }

  public CallProductDao() {
    // Leaves the database null, so setDatabase must supply one before any insert, update or query
    // runs.
    this(null);
  }

  public CallProductDao(TanzanitDatabase db) {
    super();
    super.setDatabase(db);

    tableName = "call_Product";

    // The inner join with cpr_Brand drops rows whose BrandId has no brand, while the outer join
    // keeps rows without a note and gives them a null NoteName; readRecord reads the BrandName and
    // NoteName aliases.
    customSelect = String.format(
      "        SELECT a.*,         b.Name AS BrandName,         cpn.Name AS NoteName         FROM %s a     INNER JOIN cpr_Brand b ON b.BrandId = a.BrandId     LEFT OUTER JOIN ccl_CallProductNote cpn ON cpn.CodeId = a.NoteId",
      tableName);

    defaultOrder = "a.rowId";
  }

  public long insert(ShipmentEntry entry) {
    // Compiled lazily on first use and then reused; it stays open until closeInsertStatement is
    // called.
    if (insertStatement == null) {
      String sql = "INSERT INTO " + tableName + " (Position,NoteId,Note,RegTime,ModiTime,ServerTime,CallId,BrandId) VALUES (?,?,?,?,?,?,?,?)";
      insertStatement = database.getDatabase().compileStatement(sql);
    }

    insertStatement.clearBindings();
    bindInsertArgs(insertStatement, entry);
    // Returns the new rowid, or -1 if the insert failed.
    return insertStatement.executeInsert();
  }

  public void closeInsertStatement() {
    if (insertStatement != null) {
      insertStatement.close();
      // Nulling the field makes the next insert compile a fresh statement.
      insertStatement = null;
    }
  }

  /**
   * Rows are matched on CallId and BrandId, which bindUpdateArgs binds at 7 and 8; returns how
   * many rows changed, so 0 means no such row.
   */
  public int update(ShipmentEntry entry) {
    if (updateStatement == null) {
      String sql = "UPDATE " + tableName + " SET Position=?,NoteId=?,Note=?,RegTime=?,ModiTime=?,ServerTime=? WHERE CallId=? AND BrandId=?";
      updateStatement = database.getDatabase().compileStatement(sql);
    }

    updateStatement.clearBindings();
    bindUpdateArgs(updateStatement, entry);
    return updateStatement.executeUpdateDelete();
  }

  public void closeUpdateStatement() {
    if (updateStatement != null) {
      updateStatement.close();
      updateStatement = null;
    }
  }

  /**
   * A null filter gives an empty string, meaning no WHERE at all; otherwise each condition is
   * added only when its field is set, e.g. type 2 and code 15 give "a.Position = 2" and "a.CallId
   * = 15" for buildWhere to combine.
   */
  public String buildWhereClause(ShipmentRecord filter) {
    String where = "";

    if (filter != null) {
      ArrayList<String> args = new ArrayList<>();

      // Zero or negative values mean no condition, so Position 0 cannot be filtered on; code below
      // is tested with != 0, so a negative CallId still filters.
      if (filter.type > 0) {
        args.add(String.format("a.Position = %d", filter.type));
      }
      if (filter.status > 0) {
        args.add(String.format("a.NoteId = %d", filter.status));
      }
      if (filter.code != 0) {
        args.add(String.format("a.CallId = %d", filter.code));
      }
      if (filter.sequence > 0) {
        args.add(String.format("a.BrandId = %d", filter.sequence));
      }

      where = buildWhere(filter, args);
    }

    return where;
  }

  public void deleteByCallId(int callId) {
    // The id is bound as a parameter rather than formatted into the SQL.
    String sql = String.format("DELETE FROM %s WHERE CallId = ?", tableName);
    database.execute(sql, new String[] {String.valueOf(callId)});
  }

  public ShipmentList findByFilter(ShipmentRecord filter) {
    return findByFilterOrdered(filter, defaultOrder);
  }

  /**
   * Without a customSelect it falls back to a plain select of the base table; an empty order is
   * dropped, and so is an empty where. With status 3 and the default order the SQL ends in " WHERE
   * ... ORDER BY a.rowId".
   */
  public ShipmentList findByFilterOrdered(ShipmentRecord filter, String order) {
    String prefix = "SELECT a.* FROM %s a";

    if (!TextUtil.isEmpty(customSelect)) {
      prefix = customSelect;
    } else {
      prefix = String.format(prefix, tableName);
    }

    String where = buildWhereClause(filter);

    if (TextUtil.isEmpty(order)) {
      order = null;
    }

    String sql = String.format(
      "%s%s%s",
      prefix,
      !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
      !TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : ""
    );

    ShipmentList items = new ShipmentList();
    queryInto(items, sql);

    return items;
  }

  public void queryInto(ShipmentList items, String sql) {
    Cursor cur = rawQuery(sql);

    try {
      // The count check skips the loop on an empty result.
      if (cur.getCount() > 0 && cur.moveToFirst()) {
        do {
          // readRecord returns null for rows that fail isPersistable, and that null is added to
          // the list as it is.
          items.add(readRecord(cur));
        } while (cur.moveToNext());
      }
    } finally {
      // The cursor is closed even if reading a row throws.
      cur.close();
    }

    onLoaded(items);
  }

  /**
   * Unlike insert, this honours ignoredColumns and fills a missing RegTime or ServerTime with the
   * current time; the rowid is cast to int and is -1 on failure.
   */
  public int insertRow(ShipmentEntry entry) {
    ContentValues values = toContentValues(entry, true);
    int newId = (int)database.getDatabase().insert(tableName, null, values);

    return newId;
  }

  /**
   * Indexes follow the column list in insert: 1 Position, 2 NoteId, 3 Note, 4 RegTime, 5
   * ModiTime, 6 ServerTime, 7 CallId, 8 BrandId.
   */
  public void bindInsertArgs(SQLiteStatement statement, ShipmentEntry entry) {
    statement.bindLong(1, entry.position);
    statement.bindLong(2, entry.count);

    // An empty note is stored as NULL, not as an empty string.
    if (TextUtil.isEmpty(entry.note)) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entry.note);
    }

    statement.bindString(4, TextUtil.formatDate(entry.createdAt, "yyyy-MM-dd'T'HH:mm:ss", ""));
    // ModiTime is always the current local time, whatever entry.updatedAt holds.
    statement.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    statement.bindString(6, TextUtil.formatDate(entry.deliveryDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
    statement.bindLong(7, entry.callId);
    statement.bindLong(8, entry.lineId);
  }

  /**
   * Binds in the same order as bindInsertArgs: 1 to 6 fill the SET list, and 7 (CallId) and 8
   * (BrandId) fill the WHERE, so ModiTime is again set to the current time.
   */
  public void bindUpdateArgs(SQLiteStatement statement, ShipmentEntry entry) {
    statement.bindLong(1, entry.position);
    statement.bindLong(2, entry.count);

    if (TextUtil.isEmpty(entry.note)) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entry.note);
    }

    statement.bindString(4, TextUtil.formatDate(entry.createdAt, "yyyy-MM-dd'T'HH:mm:ss", ""));
    statement.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    statement.bindString(6, TextUtil.formatDate(entry.deliveryDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
    statement.bindLong(7, entry.callId);
    statement.bindLong(8, entry.lineId);
  }

  /**
   * Each column is written only when ignoredColumns is null or does not list it.
   */
  public ContentValues toContentValues(ShipmentEntry entry, boolean insert) {
    ContentValues values = new ContentValues();

    if (ignoredColumns == null || !ignoredColumns.contains("Position")) {
      values.put("Position", entry.position);
    }

    if (ignoredColumns == null || !ignoredColumns.contains("NoteId")) {
      values.put("NoteId", entry.count);
    }

    if (ignoredColumns == null || !ignoredColumns.contains("Note")) {
      values.put("Note", entry.note);
    }

    if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
      // A null creation time becomes the current time here, whereas the bind methods pass the null
      // date on to formatDate.
      Date time = entry.createdAt;
      if (time == null) {
        time = Calendar.getInstance().getTime();
      }
      values.put("RegTime", TextUtil.formatDate(time, "yyyy-MM-dd'T'HH:mm:ss", ""));
    }

    if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) {
      values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    }

    if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
      Date time = entry.deliveryDate;
      if (time == null) {
        time = Calendar.getInstance().getTime();
      }
      values.put("ServerTime", TextUtil.formatDate(time, "yyyy-MM-dd'T'HH:mm:ss", ""));
    }

    if (ignoredColumns == null || !ignoredColumns.contains("CallId")) {
      values.put("CallId", entry.callId);
    }

    if (ignoredColumns == null || !ignoredColumns.contains("BrandId")) {
      values.put("BrandId", entry.lineId);
    }

    return values;
  }

  /**
   * Each column is read only when the cursor has it and it is not NULL, so fields keep their
   * defaults for missing columns; this lets it read both the plain and the joined select.
   */
  public ShipmentEntry readRecord(Cursor cur) {
    ShipmentEntry entry = new ShipmentEntry();

    if (cur.getColumnIndex("Position") > -1 && !cur.isNull(cur.getColumnIndex("Position"))) {
      entry.position = cur.getInt(cur.getColumnIndex("Position"));
    }
    if (cur.getColumnIndex("NoteId") > -1 && !cur.isNull(cur.getColumnIndex("NoteId"))) {
      entry.count = cur.getInt(cur.getColumnIndex("NoteId"));
    }
    if (cur.getColumnIndex("Note") > -1 && !cur.isNull(cur.getColumnIndex("Note"))) {
      entry.note = cur.getString(cur.getColumnIndex("Note"));
    }
    if (cur.getColumnIndex("RegTime") > -1 && !cur.isNull(cur.getColumnIndex("RegTime"))) {
      entry.createdAt = TextUtil.parseDate(cur.getString(cur.getColumnIndex("RegTime")), "yyyy-MM-dd'T'HH:mm:ss");
    }
    if (cur.getColumnIndex("ModiTime") > -1 && !cur.isNull(cur.getColumnIndex("ModiTime"))) {
      entry.updatedAt = TextUtil.parseDate(cur.getString(cur.getColumnIndex("ModiTime")), "yyyy-MM-dd'T'HH:mm:ss");
    }
    if (cur.getColumnIndex("ServerTime") > -1 && !cur.isNull(cur.getColumnIndex("ServerTime"))) {
      entry.deliveryDate = TextUtil.parseDate(cur.getString(cur.getColumnIndex("ServerTime")), "yyyy-MM-dd'T'HH:mm:ss");
    }
    if (cur.getColumnIndex("CallId") > -1 && !cur.isNull(cur.getColumnIndex("CallId"))) {
      entry.callId = cur.getInt(cur.getColumnIndex("CallId"));
    }
    if (cur.getColumnIndex("BrandId") > -1 && !cur.isNull(cur.getColumnIndex("BrandId"))) {
      entry.lineId = cur.getInt(cur.getColumnIndex("BrandId"));
    }

    // BrandName and NoteName exist only in the joined select; without them the fields become empty
    // strings.
    entry.address = CursorUtil.getStringOrDefault(cur, "BrandName", "");
    CursorUtil.getIntOrDefault(cur, "FileDataId", 0);
    CursorUtil.getStringOrDefault(cur, "Extension", "");

    entry.name = CursorUtil.getStringOrDefault(cur, "NoteName", "");
    // Reads ServerTime again and overwrites the value set above, giving null when the column is
    // absent.
    entry.deliveryDate = CursorUtil.getDateOrDefault(cur, "ServerTime", null, "yyyy-MM-dd'T'HH:mm:ss");

    // Rows that fail isPersistable come back as null.
    return entry.isPersistable() ? entry : null;
  }
}
