/*
 * Stores promo product rows in the call_PromoProduct table and uses ContactEntry as the row
 * object: kind holds LocationId, priority OwnerId, name Note, createdAt RegTime, deletedAt
 * ServerTime, contactId PromoId and orderId BrandId. Writes go through cached, lazily compiled
 * insert and update statements or through ContentValues. Reads build a SELECT that joins in brand,
 * location and owner names, append a filter-built WHERE and an ORDER BY, and map each cursor row
 * with readRow. The cached statements stay open until the matching close method is called.
 */
package sk.alsato.tanzanit.call;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model2.ContactEntry;
import sk.alsato.tanzanit.model2.ContactList;
import sk.alsato.tanzanit.model2.ContactRecord;

/** product for a promo entry data access object */
public class PromoProductDao extends TableDao {

  // region constants

  protected static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

  // endregion

  // region constructors

  public PromoProductDao() {
    // Leaves the database unset; setDatabase must be called before the statement, insert and
    // delete methods run, because they dereference database.
    this(null);
  }

  public PromoProductDao(TanzanitDatabase pDatabase) {
    super();
    setDatabase(pDatabase);
    tableName = "call_PromoProduct";
    // The INNER JOIN on cpr_Brand drops products whose BrandId has no brand row, while the outer
    // joins keep products that lack a location or owner and give them null names. The table name
    // is formatted in as a literal and is not taken from tableName.
    customSelect = String.format(
      "        SELECT a.*,"
        + "         b.Name AS BrandName,"
        + "         cpl.Name AS LocationName,"
        + "         cpo.Name AS OwnerName"
        + "         FROM %s a"
        + "     INNER JOIN cpr_Brand b ON b.BrandId = a.BrandId"
        + "     LEFT OUTER JOIN ccl_CallProductLocation cpl ON cpl.CodeId ="
        + " a.LocationId"
        + "     LEFT OUTER JOIN ccl_CallProductOwner cpo ON cpo.CodeId = a"
        + ".OwnerId",
      "call_PromoProduct"
    );
    // findAll sorts by this rowId of the a alias.
    defaultOrder = "a.rowId";
  }

  // endregion

  // region callbacks

  public void onLoaded(ContactList pResult) {

  }

  // endregion

  // region statements and filters

  public long insert(ContactEntry pEntry) {
    // compile insert statement
    if (insertStatement == null) {
      // The statement is compiled once and cached in the inherited insertStatement field; the
      // column order here must match the bind indexes in bindInsert.
      String sStatement = "INSERT INTO " + tableName
        + " (LocationId,OwnerId,Note,RegTime,ModiTime,"
        + "ServerTime,PromoId,BrandId)"
        + " VALUES (?,?,?,?,?,?,?,?)";
      insertStatement = database.getDatabase().compileStatement(sStatement);
    }
    // Clearing first stops values bound by an earlier call from leaking into this one.
    insertStatement.clearBindings();
    bindInsert(insertStatement, pEntry);
    // Returns the new row id, or -1 when SQLite reports a failed insert.
    return insertStatement.executeInsert();
  }

  public void closeInsertStatement() {
    if (insertStatement != null) {
      insertStatement.close();
      // Nulling the field makes the next insert compile a fresh statement instead of reusing a
      // closed one.
      insertStatement = null;
    }
  }

  public int update(ContactEntry pEntry) {
    // compile update statement
    if (updateStatement == null) {
      // PromoId and BrandId identify the row, so they are bound last as WHERE parameters 7 and 8,
      // and only the six value columns change.
      String sStatement = "UPDATE " + tableName
        + " SET LocationId=?,OwnerId=?,Note=?,RegTime=?,ModiTime=?,"
        + "ServerTime=?"
        + " WHERE PromoId=? AND BrandId=?";
      updateStatement = database.getDatabase().compileStatement(sStatement);
    }
    updateStatement.clearBindings();
    bindUpdate(updateStatement, pEntry);
    // Returns the number of rows changed; 0 means no row has that PromoId and BrandId pair.
    return updateStatement.executeUpdateDelete();
  }

  public void closeUpdateStatement() {
    if (updateStatement != null) {
      updateStatement.close();
      updateStatement = null;
    }
  }

  public String buildWhere(ContactRecord pFilter) {
    String result = "";
    if (pFilter != null) {
      // define clauses
      ArrayList<String> clauses = new ArrayList<>();
      // type, status and sequence add a clause only when positive, but code adds one for any
      // nonzero value. For example, type 3, status 0, code -5 and sequence 7 give a.LocationId =
      // 3, a.PromoId = -5 and a.BrandId = 7. A null filter yields an empty string.
      if (pFilter.type > 0) {
        clauses.add(String.format("a.LocationId = %d", pFilter.type));
      }
      if (pFilter.status > 0) {
        clauses.add(String.format("a.OwnerId = %d", pFilter.status));
      }
      if (pFilter.code != 0) {
        clauses.add(String.format("a.PromoId = %d", pFilter.code));
      }
      if (pFilter.sequence > 0) {
        clauses.add(String.format("a.BrandId = %d", pFilter.sequence));
      }
      // create where clause
      result = buildWhere(pFilter, clauses);
    }
    return result;
  }

  // endregion

  // region public methods

  public void deleteByCallId(int pCallId) {
    // delete all promo products by call id
    String statement = String.format("DELETE FROM %s WHERE PromoId IN (" +
      "SELECT PromoId FROM call_Promo WHERE CallId = ?)", tableName);
    // The call id is bound as a parameter, and the subquery removes every product whose promo
    // belongs to that call in call_Promo.
    database.execute(statement, new String[]{
      String.valueOf(pCallId)
    });
  }

  public ContactList findAll(ContactRecord pFilter) {
    return findByFilter(pFilter, defaultOrder);
  }

  public ContactList findByFilter(ContactRecord pFilter, String pOrder) {
    // select all entries in the custom select, use default select otherwise
    String sStatement = !TextUtil.isEmpty(customSelect) ? customSelect
      : String.format("SELECT a.* FROM %s a", tableName);
    // append where
    String sWhere = buildWhere(pFilter);
    pOrder = TextUtil.isEmpty(pOrder) ? null : pOrder;
    // A WHERE of a.PromoId = 4 with the order a.rowId gives the select followed by " WHERE
    // a.PromoId = 4 ORDER BY a.rowId"; an empty part is left out.
    sStatement = String.format(
      "%s%s%s", sStatement,
      TextUtil.isEmpty(sWhere) ? "" : String.format(" WHERE %s", sWhere),
      TextUtil.isEmpty(pOrder) ? "" : String.format(" ORDER BY %s", pOrder)
    );
    ContactList result = new ContactList();
    fillList(result, sStatement);
    return result;
  }

  public void fillList(ContactList pList, String pStatement) {
    Cursor cursor = rawQuery(pStatement);
    try {
      // iterate the data set
      if (cursor.getCount() > 0) {
        // The count check and moveToFirst both guard against an empty result, which leaves pList
        // unchanged.
        if (cursor.moveToFirst()) {
          do {
            pList.add(readRow(cursor));
          } while (cursor.moveToNext());
        }
      }
    } finally {
      // Closing in finally releases the cursor even when readRow throws.
      cursor.close();
    }
    // onLoaded runs after the cursor is closed and gets the whole list, including items it held
    // before; here it does nothing.
    onLoaded(pList);
  }

  /** inserts the values using an SQL call */
  public int insertValues(ContactEntry pEntry) {
    ContentValues cv = toContentValues(pEntry, true);
    long id = database.getDatabase().insert(tableName, null, cv);
    // Narrows SQLite's long row id to int; a failed insert gives -1.
    return (int) id;
  }

  public void bindInsert(SQLiteStatement pStatement, ContactEntry pEntry) {
    // The indexes follow the INSERT column list: LocationId, OwnerId, Note, RegTime, ModiTime,
    // ServerTime, PromoId, BrandId.
    pStatement.bindLong(1, pEntry.kind);
    pStatement.bindLong(2, pEntry.priority);
    // An empty note is stored as SQL NULL rather than an empty string.
    if (TextUtil.isEmpty(pEntry.name)) {
      pStatement.bindNull(3);
    } else {
      pStatement.bindString(3, pEntry.name);
    }
    pStatement.bindString(4, TextUtil.formatDate(pEntry.createdAt,
      DATETIME_FORMAT, ""));
    // ModiTime always takes the current time, not a value from the entry.
    pStatement.bindString(5, TextUtil.formatDate(
      Calendar.getInstance().getTime(), DATETIME_FORMAT, ""));
    pStatement.bindString(6, TextUtil.formatDate(pEntry.deletedAt,
      DATETIME_FORMAT, ""));
    pStatement.bindLong(7, pEntry.contactId);
    pStatement.bindLong(8, pEntry.orderId);
  }

  public void bindUpdate(SQLiteStatement pStatement, ContactEntry pEntry) {
    // Binds the same eight values in the same order as bindInsert; the last two fill the WHERE
    // keys of the UPDATE.
    pStatement.bindLong(1, pEntry.kind);
    pStatement.bindLong(2, pEntry.priority);
    if (TextUtil.isEmpty(pEntry.name)) {
      pStatement.bindNull(3);
    } else {
      pStatement.bindString(3, pEntry.name);
    }
    pStatement.bindString(4, TextUtil.formatDate(pEntry.createdAt,
      DATETIME_FORMAT, ""));
    pStatement.bindString(5, TextUtil.formatDate(
      Calendar.getInstance().getTime(), DATETIME_FORMAT, ""));
    pStatement.bindString(6, TextUtil.formatDate(pEntry.deletedAt,
      DATETIME_FORMAT, ""));
    pStatement.bindLong(7, pEntry.contactId);
    pStatement.bindLong(8, pEntry.orderId);
  }

  public ContentValues toContentValues(ContactEntry pRec, boolean pInsert) {
    ContentValues result = new ContentValues();
    // Each column is written unless ignoredColumns names it.
    if (ignoredColumns == null
      || !ignoredColumns.contains("LocationId")) {
      result.put("LocationId", pRec.kind);
    }
    if (ignoredColumns == null
      || !ignoredColumns.contains("OwnerId")) {
      result.put("OwnerId", pRec.priority);
    }
    if (ignoredColumns == null
      || !ignoredColumns.contains("Note")) {
      result.put("Note", pRec.name);
    }
    if (ignoredColumns == null
      || !ignoredColumns.contains("RegTime")) {
      // A null createdAt or deletedAt is replaced by the current time, while ModiTime always takes
      // the current time.
      result.put("RegTime",
        TextUtil.formatDate(pRec.createdAt == null
            ? Calendar.getInstance().getTime() : pRec.createdAt,
          DATETIME_FORMAT, ""
        )
      );
    }
    if (ignoredColumns == null
      || !ignoredColumns.contains("ModiTime")) {
      result.put("ModiTime", TextUtil.formatDate(
        Calendar.getInstance().getTime(), DATETIME_FORMAT, ""));
    }
    if (ignoredColumns == null
      || !ignoredColumns.contains("ServerTime")) {
      result.put("ServerTime",
        TextUtil.formatDate(pRec.deletedAt == null
            ? Calendar.getInstance().getTime() : pRec.deletedAt,
          DATETIME_FORMAT, ""
        )
      );
    }
    if (ignoredColumns == null
      || !ignoredColumns.contains("PromoId")) {
      result.put("PromoId", pRec.contactId);
    }
    if (ignoredColumns == null
      || !ignoredColumns.contains("BrandId")) {
      result.put("BrandId", pRec.orderId);
    }
    return result;
  }

  public ContactEntry readRow(Cursor pCursor) {
    // read an entity from the cursor
    ContactEntry result = new ContactEntry();
    // getColumnIndex returns -1 for a column the query lacks; either that or SQL NULL leaves the
    // field at its default.
    int iIndex = pCursor.getColumnIndex("LocationId");
    if (iIndex > -1 && !pCursor.isNull(iIndex)) {
      result.kind = pCursor.getInt(iIndex);
    }
    iIndex = pCursor.getColumnIndex("OwnerId");
    if (iIndex > -1 && !pCursor.isNull(iIndex)) {
      result.priority = pCursor.getInt(iIndex);
    }
    iIndex = pCursor.getColumnIndex("Note");
    if (iIndex > -1 && !pCursor.isNull(iIndex)) {
      result.name = pCursor.getString(iIndex);
    }
    iIndex = pCursor.getColumnIndex("RegTime");
    if (iIndex > -1 && !pCursor.isNull(iIndex)) {
      result.createdAt = TextUtil.parseDate(pCursor.getString(iIndex),
        DATETIME_FORMAT);
    }
    iIndex = pCursor.getColumnIndex("ModiTime");
    if (iIndex > -1 && !pCursor.isNull(iIndex)) {
      result.updatedAt = TextUtil.parseDate(pCursor.getString(iIndex),
        DATETIME_FORMAT);
    }
    iIndex = pCursor.getColumnIndex("ServerTime");
    if (iIndex > -1 && !pCursor.isNull(iIndex)) {
      result.deletedAt = TextUtil.parseDate(pCursor.getString(iIndex),
        DATETIME_FORMAT);
    }
    iIndex = pCursor.getColumnIndex("PromoId");
    if (iIndex > -1 && !pCursor.isNull(iIndex)) {
      result.contactId = pCursor.getInt(iIndex);
    }
    iIndex = pCursor.getColumnIndex("BrandId");
    if (iIndex > -1 && !pCursor.isNull(iIndex)) {
      result.orderId = pCursor.getInt(iIndex);
    }

    // read additional columns for output purpose
    result.phone = CursorUtil.getStringOrDefault(pCursor, "BrandName", "");
    result.email = CursorUtil.getStringOrDefault(pCursor, "LocationName", "");
    result.web = CursorUtil.getStringOrDefault(pCursor, "OwnerName", "");
    // Returns null for a row that fails isPersistable.
    return result.isPersistable() ? result : null;
  }

  // endregion
}
