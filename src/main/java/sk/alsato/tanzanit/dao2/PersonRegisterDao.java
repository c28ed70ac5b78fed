/*
 * Reads and writes person-register rows in creg_PersonRegister, keyed by the PersonId and
 * RegisterId pair. Reads build a WHERE clause from a Tariff2 filter and append it to the joined
 * select. fillList then maps each cursor row to a Customer with readPerson and drops rows that are
 * not active. Writes use ContentValues (insertRow, updateRow, markState, updateStateUser) or
 * statements compiled once and kept in insertStatement and updateStatement until their close
 * methods run. When these paths set ModiTime, they take it from the clock, not from the entity's
 * endDate.
 */
package sk.alsato.tanzanit.dao2;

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
import sk.alsato.tanzanit.records.Customer;
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.records.PointList;
import sk.alsato.tanzanit.records.Tariff2;

public class PersonRegisterDao extends TableDao {

  public PersonRegisterDao() {
    this(null);
  }

  public PersonRegisterDao(TanzanitDatabase db) {
    super.setDatabase(db);
    tableName = "creg_PersonRegister";
    // The select joins the register name and the register's TypeId 1 address, found through a
    // subquery that leaves out addresses whose State is in the two listed values. It also joins
    // that address's country, district, city and zip names and the user's first and last names.
    // The register and user joins are inner, so a person row without a matching reg_Register or
    // usr_User row is not returned. The address joins are outer, so a missing address leaves those
    // columns null.
    customSelect = "select a.*,        r.Name as RegisterName," +
        "        ad.AddressId, ad.Street, ad.CadastralNumber, ad.StreetNumber," +
        "        clCo.Name as CountryName," +
        "        clD.Name as DistrictName," +
        "        clCi.Name as CityName," +
        "        clZ.Name as ZipName," +
        "        u.FirstName as UserFirstName, u.LastName AS UserLastName " +
        "from %s a " +
        "inner join reg_Register r on r.RegisterId = a.RegisterId " +
        "left outer join (" +
        "                  select ra.RegisterId, ra.TypeId, ad.AddressId" +
        "                    from reg_RegisterAddress ra" +
        "                    inner join reg_Address ad on ad.AddressId = ra.AddressId" +
        "                    where ra.TypeId = 1 and ad.State not in (%s, %s)" +
        "                 ) ra on ra.RegisterId = a.RegisterId " +
        "left outer join reg_Address ad on ad.AddressId = ra.AddressId " +
        "left outer JOIN cl_Country clCo on clCo.CodeId = ad.CountryId " +
        "left outer JOIN cl_District clD on clD.CodeId = ad.DistrictId " +
        "left outer JOIN cl_City clCi on clCi.CodeId = ad.CityId " +
        "left outer JOIN cl_Zip clZ on clZ.CodeId = ad.ZipId " +
        "inner join usr_User u on u.UserId = a.UserId";

    // Fills the three placeholders: the table name for the from clause, then 1 and 4 for the
    // excluded address states, giving ad.State not in (1, 4).
    customSelect = String.format(customSelect, "creg_PersonRegister", 1, 4);

    // Ordering by r.Name relies on the r alias, which exists only in the joined select and not in
    // the bare-table fallback of findByFilterOrdered.
    defaultOrder = "r.Name";
  }

  /**
   * Changes only StateUser for the given key pair and returns the number of rows updated, 0 when
   * no row matches; ModiTime keeps its stored value.
   */
  public int updateStateUser(int personId, int registerId, int stateUser) {
    ContentValues cv = new ContentValues();
    cv.put("StateUser", stateUser);
    return database.getDatabase().update(tableName, cv, "PersonId = ? AND RegisterId = ?",
        new String[] { String.valueOf(personId), String.valueOf(registerId) });
  }

  /**
   * Hook that fillList calls with the filled list after each load; it is empty here, so a subclass
   * may override it to act on every loaded list.
   */
  public void onLoaded(PointList list) {
  }

  public long insertCompiled(Customer entity) {
    // The statement is compiled on first use and then reused; it stays open until
    // closeInsertStatement releases it.
    if (insertStatement == null) {
      String sql = "INSERT INTO " + tableName +
          " (" +
          "UserId," +
          "StateUser," +
          "RegTime," +
          "ModiTime," +
          "State," +
          "ServerTime," +
          "PersonId," +
          "RegisterId) VALUES (?,?,?,?,?,?,?,?)";

      insertStatement = database.getDatabase().compileStatement(sql);
    }

    // Bindings from the previous call are cleared first so no stale value carries over.
    // bindInsertArgs then fills all eight parameters in the column order above. The call returns
    // the new row id, or -1 on failure as executeInsert does.
    insertStatement.clearBindings();
    bindInsertArgs(insertStatement, entity);
    return insertStatement.executeInsert();
  }

  public void closeInsertStatement() {
    if (insertStatement != null) {
      insertStatement.close();
      insertStatement = null;
    }
  }

  public int updateCompiled(Customer obu) {
    // The UPDATE sets six columns and matches on the key pair, so the bound values must put
    // PersonId and RegisterId in the last two slots, as bindUpdateArgs does.
    if (updateStatement == null) {
      StringBuilder sql = new StringBuilder("UPDATE ").append(tableName).append(" SET ");
      sql.append("UserId").append("=?,");
      sql.append("StateUser").append("=?,");
      sql.append("RegTime").append("=?,");
      sql.append("ModiTime").append("=?,");
      sql.append("State").append("=?,");
      sql.append("ServerTime").append("=?");
      sql.append(" WHERE ");
      sql.append("PersonId").append("=? AND ");
      sql.append("RegisterId").append("=?");

      updateStatement = database.getDatabase().compileStatement(sql.toString());
    }

    updateStatement.clearBindings();
    bindUpdateArgs(updateStatement, obu);
    // Returns the number of rows changed; 0 means no row has this PersonId and RegisterId.
    return updateStatement.executeUpdateDelete();
  }

  public void closeUpdateStatement() {
    if (updateStatement != null) {
      updateStatement.close();
      updateStatement = null;
    }
  }

  /**
   * Each filter field adds one equality only when set: rate, tier, minAge and maxAge when above 0,
   * version when 0 or more. For example, rate 5 and version 0 with the rest at 0 give the parts
   * a.UserId = 5 and a.State = 0, which the two-argument buildWhere turns into the clause. A null
   * filter gives an empty string, which findByFilterOrdered treats as no WHERE.
   */
  public String buildWhere(Tariff2 filter) {
    String where = "";

    if (filter != null) {
      ArrayList<String> whereParts = new ArrayList<>();

      if (filter.rate > 0) {
        whereParts.add(String.format("a.UserId = %d", filter.rate));
      }

      if (filter.tier > 0) {
        whereParts.add(String.format("a.StateUser = %d", filter.tier));
      }

      // Unlike the other fields, zero counts as set here, so only a negative version turns off the
      // State test.
      if (filter.version >= 0) {
        whereParts.add(String.format("a.State = %d", filter.version));
      }

      if (filter.minAge > 0) {
        whereParts.add(String.format("a.PersonId = %d", filter.minAge));
      }

      if (filter.maxAge > 0) {
        whereParts.add(String.format("a.RegisterId = %d", filter.maxAge));
      }

      where = buildWhere(filter, whereParts);
    }

    return where;
  }

  /**
   * Deletes by the key pair taken from kind and count and returns the number of rows removed.
   */
  public int deleteRow(Customer entity) {
    return database.getDatabase().delete(tableName, "PersonId = ? AND RegisterId = ?", new String[] { String.valueOf(entity.kind), String.valueOf(entity.count) });
  }

  /**
   * Sets stage and priority to 1 on the passed entity itself before writing, so the caller's
   * object matches the stored row. The whole row is rewritten through toContentValues, with
   * ModiTime set to now.
   */
  public int markState(Customer entity) {
    entity.stage = 1;
    entity.priority = 1;
    ContentValues cv = toContentValues(entity, false);
    return database.getDatabase().update(tableName, cv, "PersonId = ? AND RegisterId = ?",
        new String[] {String.valueOf(entity.kind), String.valueOf(entity.count) });
  }

  /**
   * Uses defaultOrder, so results come sorted by register name.
   */
  public PointList findByFilter(Tariff2 filter) {
    return findByFilterOrdered(filter, defaultOrder);
  }

  public PointList findByFilterOrdered(Tariff2 filter, String orderBy) {
    // When customSelect is empty, this falls back to the bare table, and the joined names such as
    // RegisterName are then absent. orderBy is inserted into the SQL as given.
    String q = TextUtil.isEmpty(customSelect) ? String.format("SELECT a.* FROM %s a", tableName) : customSelect;
    String w = buildWhere(filter);
    String o = TextUtil.isEmpty(orderBy) ? null : orderBy;

    String query = String.format("%s%s%s", q,
        TextUtil.isEmpty(w) ? "" : String.format(" WHERE %s", w),
        TextUtil.isEmpty(o) ? "" : String.format(" ORDER BY %s", o));

    PointList list = new PointList();
    fillList(list, query);
    return list;
  }

  /**
   * minAge and maxAge carry PersonId and RegisterId into buildWhere. Any other filter field left
   * at a value that counts as set still adds its own test, such as version when it is 0 or more.
   */
  public Customer findByIds(int personId, int registerId) {
    Tariff2 tr = new Tariff2();
    tr.minAge = personId;
    tr.maxAge = registerId;
    return findFirst(tr);
  }

  /**
   * Runs without ORDER BY and keeps only the first row, so with several matches the one returned
   * follows SQLite's row order. It returns null when nothing matches or every match is dropped as
   * inactive.
   */
  public Customer findFirst(Tariff2 filter) {
    PointList all = findByFilterOrdered(filter, null);
    return all.size() > 0 ? all.get(0) : null;
  }

  /**
   * The cursor is closed in finally even if readPerson throws, and onLoaded runs only after that
   * close. Rows for which readPerson returns null are skipped, and an empty result adds nothing
   * but still reaches onLoaded.
   */
  public void fillList(PointList list, String query) {
    Cursor cursor = rawQuery(query);
    try {
      if (cursor.getCount() > 0) {
        if (cursor.moveToFirst()) {
          do {
            Customer entity = readPerson(cursor);
            if (entity != null) {
              list.add(entity);
            }
          } while (cursor.moveToNext());
        }
      }
    } finally {
      cursor.close();
    }
    onLoaded(list);
  }

  /**
   * An entity not marked verified gets priority 1 before saving, which changes the caller's
   * object. The row id from insert is narrowed to int, and insert reports failure as -1.
   */
  public int insertRow(Customer entity) {
    if (!entity.verified) {
      entity.priority = 1;
    }

    ContentValues values = toContentValues(entity, true);
    return (int) database.getDatabase().insert(tableName, null, values);
  }

  /**
   * bindString rejects null, so name must be non-null here. RegTime comes from startDate and
   * ModiTime from the current time, both in the yyyy-MM-dd'T'HH:mm:ss form that readPerson parses
   * back.
   */
  public void bindInsertArgs(SQLiteStatement statement, Customer point) {
    statement.bindLong(1, point.code);
    statement.bindLong(2, point.priority);
    statement.bindString(3, TextUtil.formatDate(point.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
    statement.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    statement.bindLong(5, point.stage);
    statement.bindString(6, point.name);
    statement.bindLong(7, point.kind);
    statement.bindLong(8, point.count);
  }

  /**
   * Binds the same eight values in the same order as bindInsertArgs, and slots 7 and 8 feed the
   * WHERE key pair of the update.
   */
  public void bindUpdateArgs(SQLiteStatement statement, Customer point) {
    statement.bindLong(1, point.code);
    statement.bindLong(2, point.priority);
    statement.bindString(3, TextUtil.formatDate(point.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
    statement.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    statement.bindLong(5, point.stage);
    statement.bindString(6, point.name);
    statement.bindLong(7, point.kind);
    statement.bindLong(8, point.count);
  }

  /**
   * A column named in ignoredColumns is left out, so an update keeps its stored value; a null
   * ignoredColumns writes all eight. A null startDate is replaced by the current time for RegTime,
   * and ModiTime, when written, always takes the current time.
   */
  public ContentValues toContentValues(Customer point, boolean insert) {
    ContentValues cv = new ContentValues();
    if (ignoredColumns == null || !ignoredColumns.contains("UserId")) {
      cv.put("UserId", point.code);
    }

    if (ignoredColumns == null || !ignoredColumns.contains("StateUser")) {
      cv.put("StateUser", point.priority);
    }

    if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
      Date value = point.startDate == null ? Calendar.getInstance().getTime() : point.startDate;
      cv.put("RegTime", TextUtil.formatDate(value, "yyyy-MM-dd'T'HH:mm:ss", ""));
    }

    if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) {
      cv.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    }

    if (ignoredColumns == null || !ignoredColumns.contains("State")) {
      cv.put("State", point.stage);
    }

    if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
      cv.put("ServerTime", point.name);
    }

    if (ignoredColumns == null || !ignoredColumns.contains("PersonId")) {
      cv.put("PersonId", point.kind);
    }

    if (ignoredColumns == null || !ignoredColumns.contains("RegisterId")) {
      cv.put("RegisterId", point.count);
    }

    return cv;
  }

  /**
   * Each column is read only when present and not null, so the same reader works on the joined
   * select and on the bare-table fallback, and missing fields keep their defaults.
   */
  public Customer readPerson(Cursor cursor) {
    Customer point = new Customer();
    int index;

    index = cursor.getColumnIndex("PersonId");
    if (index > -1 && !cursor.isNull(index)) {
      point.kind = cursor.getInt(index);
    }

    index = cursor.getColumnIndex("RegisterId");
    if (index > -1 && !cursor.isNull(index)) {
      point.count = cursor.getInt(index);
    }

    index = cursor.getColumnIndex("UserId");
    if (index > -1 && !cursor.isNull(index)) {
      point.code = cursor.getInt(index);
    }

    index = cursor.getColumnIndex("RegTime");
    if (index > -1 && !cursor.isNull(index)) {
      point.startDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
    }

    index = cursor.getColumnIndex("ModiTime");
    if (index > -1 && !cursor.isNull(index)) {
      point.endDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
    }

    index = cursor.getColumnIndex("State");
    if (index > -1 && !cursor.isNull(index)) {
      point.stage = cursor.getInt(index);
    }

    index = cursor.getColumnIndex("StateUser");
    if (index > -1 && !cursor.isNull(index)) {
      point.priority = cursor.getInt(index);
    }

    index = cursor.getColumnIndex("ServerTime");
    if (index > -1 && !cursor.isNull(index)) {
      point.name = cursor.getString(index);
    }

    // RegisterName exists only in the joined select.
    point.email = CursorUtil.getStringOrDefault(cursor, "RegisterName", "");

    // address

    point.contract = new Document();

    // The Document above is attached even when the outer address join found nothing, and its
    // fields then stay at their defaults.
    index = cursor.getColumnIndex("AddressId");
    if (index > -1 && !cursor.isNull(index)) {
      point.contract.kind = cursor.getInt(index);
    }

    index = cursor.getColumnIndex("Street");
    if (index > -1 && !cursor.isNull(index)) {
      point.contract.number = cursor.getString(index);
    }

    index = cursor.getColumnIndex("StreetNumber");
    if (index > -1 && !cursor.isNull(index)) {
      point.contract.issuer = cursor.getString(index);
    }

    index = cursor.getColumnIndex("CityName");
    if (index > -1 && !cursor.isNull(index)) {
      point.contract.city = cursor.getString(index);
    }

    index = cursor.getColumnIndex("ZipName");
    if (index > -1 && !cursor.isNull(index)) {
      point.contract.street = cursor.getString(index);
    }

    index = cursor.getColumnIndex("CountryName");
    if (index > -1 && !cursor.isNull(index)) {
      point.contract.comment = cursor.getString(index);
    }

    // user info

    String userFirstName = "";
    index = cursor.getColumnIndex("UserFirstName");
    if (index > -1 && !cursor.isNull(index)) {
      userFirstName = cursor.getString(index);
    }

    String userLastName = "";
    index = cursor.getColumnIndex("UserLastName");
    if (index > -1 && !cursor.isNull(index)) {
      userLastName = cursor.getString(index);
    }

    // phone is set only when at least one user name part is non-empty; otherwise it keeps its
    // default.
    if (!TextUtil.isEmpty(userFirstName) || !TextUtil.isEmpty(userLastName)) {
      point.phone = TextUtil.joinWithSpace(userFirstName, null, userLastName);
    }

    // Inactive rows come back as null, which fillList skips.
    if (point.isActive()) {
      return point;
    } else {
      return null;
    }
  }

  /**
   * As in insertRow, an unverified entity is forced to priority 1 before the row matching its kind
   * and count is rewritten; the call returns the number of rows changed.
   */
  public int updateRow(Customer entity) {
    if (!entity.verified) {
      entity.priority = 1;
    }

    ContentValues cv = toContentValues(entity, false);
    return database.getDatabase().update(tableName, cv, "PersonId = ? AND RegisterId = ?",
        new String[] {String.valueOf(entity.kind), String.valueOf(entity.count) });
  }
}
