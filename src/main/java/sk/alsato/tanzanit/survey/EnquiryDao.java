/*
 * Reads and writes rows of the enq_Enquiry table as Booking objects through SQLite. Inserts and
 * updates each reuse one compiled statement, created on first call and filled by bindInsert or
 * bindUpdate, whose binding order must match the column order in the SQL text. Reads go through
 * query or findForUser, which assemble SQL text and hand it to fillList. fillList maps each cursor
 * row with readEntity and then, when rowCount is 1, calls attachQuestions to add question data to
 * each item. findById and findFirst are thin wrappers over query, whose Rate filter fields become
 * WHERE conditions in buildWhere.
 */
package sk.alsato.tanzanit.survey;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model4.Booking;
import sk.alsato.tanzanit.model4.BookingList;
import sk.alsato.tanzanit.model4.EnquiryPanel;
import sk.alsato.tanzanit.model4.Line;
import sk.alsato.tanzanit.model4.Rate;
import d.a.a.util.TextUtil;

public class EnquiryDao extends TableDao {


  public EnquiryDao() {
    this(null);
  }

  /**
   * Sets the table name and default order; the no-argument constructor passes a null database to
   * setDatabase.
   */
  public EnquiryDao(TanzanitDatabase database) {
    super.setDatabase(database);
    tableName = "enq_Enquiry";
    defaultOrder = "a.Name";
  }


  /**
   * Runs only when rowCount is exactly 1. For each item it queries a QuestionDao, also set to
   * rowCount 1, with a Line filter whose countB carries the item's bookingId, and stores the
   * result in item.room. An empty list makes no queries.
   */
  public void attachQuestions(BookingList list) {
    if (rowCount == 1) {
      QuestionDao dao = new QuestionDao();
      dao.rowCount = 1;
      for (Booking item : list) {
        Line filter = new Line();
        filter.countB = item.bookingId;
        item.room = dao.findByFilter(filter);
      }
    }
  }

  public long insert(Booking entity) {
    // The statement is compiled once and kept in insertStatement until closeInsert, so later calls
    // only rebind. The twelve placeholders follow bindInsert's index order, with EnquiryId last.
    if (insertStatement == null) {
      String sql = "INSERT INTO " + tableName + " (Name,ValidFrom,ValidTo,RegTime,ModiTime,State,ServerTime,ValidFromNUM,ValidToNUM,NameASCII,TypeId,EnquiryId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      insertStatement = database.getDatabase().compileStatement(sql);
    }
    insertStatement.clearBindings();
    bindInsert(insertStatement, entity);
    // executeInsert returns the new row ID, or -1 if the insert fails.
    return insertStatement.executeInsert();
  }

  public void closeInsert() {
    if (insertStatement != null) {
      insertStatement.close();
      // Clearing the field makes the next insert compile a fresh statement instead of reusing a
      // closed one.
      insertStatement = null;
    }
  }

  public int update(Booking entity) {
    if (updateStatement == null) {
      // EnquiryId moves into the WHERE clause, so bindUpdate binds it last as the twelfth value,
      // and the eleven SET columns keep the insert order.
      String sql = "UPDATE " + tableName + " SET Name=?,ValidFrom=?,ValidTo=?,RegTime=?,ModiTime=?,State=?,ServerTime=?,ValidFromNUM=?,ValidToNUM=?,NameASCII=?,TypeId=? WHERE EnquiryId=?";
      updateStatement = database.getDatabase().compileStatement(sql);
    }
    updateStatement.clearBindings();
    bindUpdate(updateStatement, entity);
    // Returns the number of rows changed; 0 means no row had this EnquiryId.
    return updateStatement.executeUpdateDelete();
  }

  public void closeUpdate() {
    if (updateStatement != null) {
      updateStatement.close();
    }
  }

  /**
   * Turns each set field of the Rate filter into one SQL condition and passes the list to the
   * inherited buildWhere(filter, conditions) to join; a null filter yields an empty string.
   * Numeric fields count only past their cut-offs: discount from 0 up, countA and countB above 0.
   */
  public String buildWhere(Rate filter) {
    String where = "";
    if (filter != null) {
      ArrayList<String> conditions = new ArrayList<>();

      if (!TextUtil.isEmpty(filter.currency)) {
        // Search text is normalised with the same stripAccentsLower call that bindInsert uses for
        // NameASCII, and its single quotes are doubled for the SQL literal. The pattern '%%%s%%'
        // gives a substring match: for abc it becomes LIKE '%abc%'.
        conditions.add(String.format("a.NameASCII LIKE '%%%s%%'", TextUtil.stripAccentsLower(filter.currency).replace("'", "''")));
      }
      if (filter.discount >= 0) {
        conditions.add(String.format("a.State = %d", filter.discount));
      }
      if (filter.countA > 0) {
        conditions.add(String.format("a.TypeId = %d", filter.countA));
      }
      if (filter.countB > 0) {
        conditions.add(String.format("a.EnquiryId = %d", filter.countB));
      }
      if (filter.validFrom != null) {
        // Date bounds compare against the numeric ValidFromNUM and ValidToNUM columns, which
        // bindInsert fills with toDateKey, so the filter converts its dates the same way.
        conditions.add(String.format("a.ValidFromNUM >= %s", TextUtil.toDateKey(filter.validFrom)));
      }
      if (filter.validTo != null) {
        conditions.add(String.format("a.ValidToNUM <= %s", TextUtil.toDateKey(filter.validTo)));
      }
      where = buildWhere(filter, conditions);
    }
    return where;
  }

  /**
   * Uses customSelect when it is set, otherwise all columns of the table aliased as a, which the
   * a.-prefixed conditions need. WHERE and ORDER BY are added only when non-empty. An empty order
   * gives no ORDER BY, because defaultOrder is not used here.
   */
  public BookingList query(Rate filter, String order) {
    String sqlBase;
    String sqlSelect;
    String sqlWhere;
    String sqlOrder;

    // build query
    if (TextUtil.isEmpty(customSelect)) {
      sqlBase = String.format("SELECT a.* FROM %s a", tableName);
    } else {
      sqlBase = customSelect;
    }
    sqlWhere = buildWhere(filter);
    if (TextUtil.isEmpty(order)) {
      order = null;
    }
    sqlOrder = order;
    sqlSelect = String.format(
            "%s%s%s",
            sqlBase,
            !TextUtil.isEmpty(sqlWhere) ? String.format(" WHERE %s", sqlWhere) : "",
            !TextUtil.isEmpty(sqlOrder) ? String.format(" ORDER BY %s", sqlOrder) : ""
    );

    // create list
    BookingList list = new BookingList();
    fillList(list, sqlSelect);

    return list;
  }

  public Booking findById(int enquiryId) {
    Rate filter = new Rate();
    filter.countB = enquiryId;
    // countB is the Rate field that buildWhere maps to a.EnquiryId.
    return findFirst(filter);
  }

  public Booking findFirst(Rate filter) {
    ArrayList<Booking> list = query(filter, null);
    // Returns null when nothing matches; since no order is given, the first row is whichever row
    // SQLite returns first.
    return (list.size() > 0) ? list.get(0) : null;
  }

  /**
   * Adds one list entry per cursor row, in cursor order, taken from readEntity, which returns null
   * for rows that fail isValid.
   */
  public void fillList(BookingList list, String sqlSelect) {
    Cursor cursor = rawQuery(sqlSelect);
    try {
      if (cursor.getCount() > 0 && cursor.moveToFirst()) {
        do {
          list.add(readEntity(cursor));
        } while (cursor.moveToNext());
      }
    } finally {
      // The cursor is closed before attachQuestions runs, so the per-item question queries do not
      // hold it open.
      cursor.close();
    }

    attachQuestions(list);
  }

  /**
   * Binding order is fixed by the INSERT column list: Name, ValidFrom, ValidTo, RegTime, ModiTime,
   * State, ServerTime, ValidFromNUM, ValidToNUM, NameASCII, TypeId, EnquiryId. Any change must
   * edit both places together.
   */
  public void bindInsert(SQLiteStatement statement, Booking entity) {
    int index = 1;
    // An empty guest stores NULL in both Name and NameASCII, so such rows never match a LIKE
    // search.
    if (TextUtil.isEmpty(entity.guest)) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, entity.guest);
    }
    index++;
    // Validity dates use a day-only pattern, and the other time columns use a full timestamp
    // pattern.
    statement.bindString(index, TextUtil.formatDate(entity.checkIn, "yyyy-MM-dd", ""));
    index++;
    statement.bindString(index, TextUtil.formatDate(entity.checkOut, "yyyy-MM-dd", ""));
    index++;
    statement.bindString(index, TextUtil.formatDate(entity.cancelled, "yyyy-MM-dd'T'HH:mm:ss", ""));
    index++;
    // ModiTime takes the current time at binding, not an entity field, so every insert stamps the
    // row anew.
    statement.bindString(index, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    index++;
    statement.bindLong(index, entity.guests);
    index++;
    statement.bindString(index, TextUtil.formatDate(entity.paidUntil, "yyyy-MM-dd'T'HH:mm:ss", ""));
    index++;
    // The NUM columns hold toDateKey of the same two dates, giving buildWhere and findForUser
    // numeric values to compare ranges against.
    statement.bindLong(index, TextUtil.toDateKey(entity.checkIn));
    index++;
    statement.bindLong(index, TextUtil.toDateKey(entity.checkOut));
    index++;
    if (TextUtil.isEmpty(entity.guest)) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, TextUtil.stripAccentsLower(entity.guest));
    }
    index++;
    statement.bindLong(index, entity.nights);
    index++;
    statement.bindLong(index, entity.bookingId);
  }

  /**
   * Binds the same twelve values in the same order as bindInsert: the eleven SET columns share the
   * insert order, and EnquiryId, bound twelfth, fills the WHERE placeholder.
   */
  public void bindUpdate(SQLiteStatement statement, Booking entity) {
    int index = 1;
    if (TextUtil.isEmpty(entity.guest)) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, entity.guest);
    }
    index++;
    statement.bindString(index, TextUtil.formatDate(entity.checkIn, "yyyy-MM-dd", ""));
    index++;
    statement.bindString(index, TextUtil.formatDate(entity.checkOut, "yyyy-MM-dd", ""));
    index++;
    statement.bindString(index, TextUtil.formatDate(entity.cancelled, "yyyy-MM-dd'T'HH:mm:ss", ""));
    index++;
    statement.bindString(index, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    index++;
    statement.bindLong(index, entity.guests);
    index++;
    statement.bindString(index, TextUtil.formatDate(entity.paidUntil, "yyyy-MM-dd'T'HH:mm:ss", ""));
    index++;
    statement.bindLong(index, TextUtil.toDateKey(entity.checkIn));
    index++;
    statement.bindLong(index, TextUtil.toDateKey(entity.checkOut));
    index++;
    if (TextUtil.isEmpty(entity.guest)) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, TextUtil.stripAccentsLower(entity.guest));
    }
    index++;
    statement.bindLong(index, entity.nights);
    index++;
    statement.bindLong(index, entity.bookingId);
  }

  /**
   * Looks each column up by name, so a SELECT that returns only some columns still works. A
   * missing column (index -1) or a NULL value leaves that Booking field at its default. Returns
   * null when isValid rejects the result.
   */
  public Booking readEntity(Cursor cursor) {
    Booking entity = new Booking();
    int index;
    index = cursor.getColumnIndex("Name");
    if (index > -1 && !cursor.isNull(index)) {
      entity.guest = cursor.getString(index);
    }
    index = cursor.getColumnIndex("ValidFrom");
    if (index > -1 && !cursor.isNull(index)) {
      // Dates are parsed with the same patterns that bindInsert uses to write them.
      entity.checkIn = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd");
    }
    index = cursor.getColumnIndex("ValidTo");
    if (index > -1 && !cursor.isNull(index)) {
      entity.checkOut = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd");
    }
    index = cursor.getColumnIndex("RegTime");
    if (index > -1 && !cursor.isNull(index)) {
      entity.cancelled = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
    }
    index = cursor.getColumnIndex("ModiTime");
    if (index > -1 && !cursor.isNull(index)) {
      // ModiTime is parsed but not kept
      TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
    }
    index = cursor.getColumnIndex("State");
    if (index > -1 && !cursor.isNull(index)) {
      entity.guests = cursor.getInt(index);
    }
    index = cursor.getColumnIndex("ServerTime");
    if (index > -1 && !cursor.isNull(index)) {
      entity.paidUntil = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
    }
    index = cursor.getColumnIndex("TypeId");
    if (index > -1 && !cursor.isNull(index)) {
      entity.nights = cursor.getInt(index);
    }
    index = cursor.getColumnIndex("EnquiryId");
    if (index > -1 && !cursor.isNull(index)) {
      entity.bookingId = cursor.getInt(index);
    }
    return entity.isValid() ? entity : null;
  }



  /**
   * Returns enquiries that are open today for a user and a panel filter. It first fetches the
   * user's sale lines, then runs one statement that also checks the filter's register and position
   * lists, today's date against the validity range, and State 0.
   */
  public BookingList findForUser(EnquiryPanel filter) {
    // sale lines linked to the user's positions
    TanzanitDatabase app = TanzanitDatabase.instance;
    // Sale line IDs come from positions assigned to filter.userId.
    String sql = String.format(
            " SELECT p.SaleLineId " +
                    "   FROM sl_Position p " +
                    "   INNER JOIN sl_PositionUser pu ON pu.PositionId = p.PositionId " +
                    "   WHERE pu.UserId = %s",
            filter.userId
    );
    ArrayList<Integer> linkList = app.queryIntList(sql, null);
    // The IDs are joined with commas, so [4, 9] becomes 4,9, or null when there are none. An
    // enquiry with no sl_Enquiry row passes the sale-line check below. A linked enquiry passes
    // only if a link is among these IDs, so with no IDs only unlinked enquiries remain.
    String linkIds = (linkList != null && linkList.size() > 0) ? TextUtils.join(",", linkList) : null;
    // build query
    ArrayList<String> joins = new ArrayList<>();
    ArrayList<String> where = new ArrayList<>();
    // Today's date key is compared on both ends, so only rows whose validity range includes today
    // remain.
    long rowNow = TextUtil.toDateKey(new Date());
    String sqlSelect;
    // distinct is needed because the left joins in the inner select can repeat one enquiry once
    // per matching link row.
    String sqlBase = "select distinct a.* ";
    String sqlJoins;
    String sqlWhere;
    // prepare
    String linkedIds = linkIds;
    // The four list fields go verbatim into IN (...) lists, so they must already be
    // comma-separated values.
    String specRegIds = filter.registerCodes;
    String typeRegIds = filter.ownerLabel;
    String specPosIds = filter.positionCodes;
    String typePosIds = filter.personLabel;
    // basic conditions
    if (filter.enquiryId > 0) {
      where.add(String.format("a.EnquiryId = %s", filter.enquiryId));
    }
    if (filter.typeId > 0) {
      where.add(String.format("a.TypeId = %s", filter.typeId));
    }
    if (!TextUtil.isEmpty(filter.searchText)) {
      where.add(String.format("a.NameASCII LIKE '%%%s%%'", TextUtil.stripAccentsLower(filter.searchText).replace("'", "''")));
    }


    // linked positions
    where.add(String.format(
            "(sl.SaleLineId is null %s)",
            (!TextUtil.isEmpty(linkedIds)) ? String.format("OR sl.SaleLineId in (%s)", linkedIds) : ""
    ));

    // registration specs and types
    if (TextUtil.isEmpty(specRegIds) && TextUtil.isEmpty(typeRegIds)) {
      // registration empty
      // position specs and types
      if (TextUtil.isEmpty(specPosIds) && TextUtil.isEmpty(typePosIds)) {
        // neither
        ArrayList<String> list = new ArrayList<>();
        // reg empty, pos empty
        list.add(String.format("rs.SpecId is null and rt.TypeId is null and ps.SpecId is null and pt.TypeId is null"));
        where.add(String.format("(%s)", list.size() > 0 ? TextUtils.join(" OR ", list) : ""));
      } else {
        // both or at least one
        ArrayList<String> list = new ArrayList<>();
        // reg empty, pos both
        if (!TextUtil.isEmpty(specPosIds) && !TextUtil.isEmpty(typePosIds)) {
          // With no register lists, the position lists decide. An enquiry passes if its person
          // spec and type both match, if one matches while the other is absent, or if it has no
          // spec or type link of either kind. For example, typePosIds 3 alone adds only the
          // type-only branch and the unlinked branch.
          list.add(String.format("(ps.SpecId in (%s) and pt.TypeId in (%s))", specPosIds, typePosIds));
        }
        // reg empty, pos one
        if (!TextUtil.isEmpty(typePosIds)) {
          list.add(String.format("(ps.SpecId is null and pt.TypeId in (%s))", typePosIds));
        }
        if (!TextUtil.isEmpty(specPosIds)) {
          list.add(String.format("(ps.SpecId in (%s) and pt.TypeId is null)", specPosIds));
        }
        // reg empty, pos empty
        list.add(String.format("(ps.SpecId is null and pt.TypeId is null and rs.SpecId is null and rt.TypeId is null)"));
        where.add(String.format("(%s)", list.size() > 0 ? TextUtils.join(" OR ", list) : ""));
      }
    } else {
      // one or more present
      ArrayList<String> list = new ArrayList<>();
      // reg both
      if (!TextUtil.isEmpty(specRegIds) && !TextUtil.isEmpty(typeRegIds)) {
        // When any register list is given, the position lists are ignored and the same branches
        // are built on rs and rt. The unlinked branch still requires all four link columns to be
        // null.
        list.add(String.format("(rs.SpecId in (%s) and rt.TypeId in (%s))", specRegIds, typeRegIds));
      }
      // reg one
      if (!TextUtil.isEmpty(typeRegIds)) {
        // A type list alone admits enquiries with that register type and no register spec; a spec
        // list alone does the reverse.
        list.add(String.format("(rs.SpecId is null and rt.TypeId in (%s))", typeRegIds));
      }
      if (!TextUtil.isEmpty(specRegIds)) {
        list.add(String.format("(rs.SpecId in (%s) and rt.TypeId is null)", specRegIds));
      }
      // reg empty, pos empty
      list.add(String.format("(rs.SpecId is null and rt.TypeId is null and ps.SpecId is null and pt.TypeId is null)"));
      where.add(String.format("(%s)", list.size() > 0 ? TextUtils.join(" OR ", list) : ""));
    }
    // date conditions
    where.add(String.format(
            "a.ValidFromNUM <= %s AND a.ValidToNUM >= %s",
            rowNow,
            rowNow
    ));
    // status
    where.add(String.format("a.State = %s", 0));

    // The inherited buildWhere joins the conditions. joins is never filled, so sqlJoins inserts
    // nothing.
    sqlWhere = buildWhere(filter, where);
    sqlJoins = TextUtils.join(" ", joins);

    // The conditions run inside the inner select, where the sl, ps, pt, rs and rt aliases are
    // visible. The outer query joins back to enq_Enquiry by EnquiryId and sorts by Name.
    sqlSelect = String.format(
            "%s" +
            "  from enq_Enquiry a " +
            "  inner join ( " +
            "              select a.*, " +
            "                     sl.SaleLineId, " +
            "                     ps.SpecId pSpecId, " +
            "                     pt.TypeId pTypeId, " +
            "                     rs.SpecId rSpecId, " +
            "                     rt.TypeId rTypeId " +
            "                from enq_Enquiry a " +
            "                left join sl_Enquiry sl on sl.EnquiryId = a.EnquiryId " +
            "                left join enq_PersonSpec ps on ps.EnquiryId = a.EnquiryId " +
            "                left join enq_PersonType pt on pt.EnquiryId = a.EnquiryId " +
            "                left join enq_RegisterSpec rs on rs.EnquiryId = a.EnquiryId " +
            "                left join enq_RegisterType rt on rt.EnquiryId = a.EnquiryId " +
            "                %s " +
            "                %s " +
            "             ) e on e.EnquiryId = a.EnquiryId " +
            "  order by a.Name",
            sqlBase,
            sqlJoins,
            !TextUtil.isEmpty(sqlWhere) ? String.format(" WHERE %s", sqlWhere) : ""
    );

    // query results
    BookingList list = new BookingList();
    // Uses the same row mapping and question attachment as query.
    fillList(list, sqlSelect);

    return list;
  }

}
