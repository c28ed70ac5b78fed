/*
 * Writes Receipt objects into the trg_Target table and describes how to read them back joined with
 * their type names. insert and update each compile their SQL on first use and cache the statement
 * in the inherited field, then clear and rebind it for every row until the matching close method
 * runs. Both statements take the same thirteen parameters with TargetId last, so one binding
 * layout fits the INSERT column list and also the UPDATE's SET list followed by its WHERE key.
 */
package sk.alsato.tanzanit.data.target;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model.invoice.Receipt;

public class TargetDao extends TableDao {

  public TargetDao() {
    this(null);
  }

  public TargetDao(final TanzanitDatabase database) {
    super.setDatabase(database);

    tableName = "trg_Target";

    // The join adds each row's type label as TypeName; the INNER JOIN leaves out rows whose TypeId
    // has no matching cl_TargetType CodeId.
    customSelect = String.format(" SELECT a.*, " +
                                 "        ctt.Name AS TypeName " +
                                 "        FROM %s a " +
                                 "   INNER JOIN cl_TargetType ctt ON ctt.CodeId = a.TypeId",
                                 "trg_Target");

    // Uses the alias a from customSelect, so it only applies to queries built on that select.
    defaultOrder = "a.Name";
  }

  public long insert(final Receipt target) {
    if (insertStatement == null) {
      final String sql = "INSERT INTO " + tableName +
                         " (TypeId,Name,EditAllow,RegTime,ModiTime,State,ServerTime,ValidFrom,ValidTo,ValidFromNUM,ValidToNUM,NameASCII,TargetId) " +
                         "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";

      insertStatement = database.getDatabase().compileStatement(sql);
    }
    insertStatement.clearBindings();
    bindInsertArgs(insertStatement, target);
    return insertStatement.executeInsert();
  }

  public void closeInsertStatement() {
    if (insertStatement != null) {
      insertStatement.close();
    }
  }

  public int update(final Receipt target) {
    if (updateStatement == null) {
      final String sql = "UPDATE " + tableName +
          " SET TypeId=?,Name=?,EditAllow=?,RegTime=?,ModiTime=?,State=?,ServerTime=?,ValidFrom=?,ValidTo=?,ValidFromNUM=?," +
          "ValidToNUM=?,NameASCII=? WHERE TargetId=?";

      updateStatement = database.getDatabase().compileStatement(sql);
    }
    updateStatement.clearBindings();
    bindUpdateArgs(updateStatement, target);
    // Returns the number of rows whose TargetId matched; 0 means nothing was updated.
    return updateStatement.executeUpdateDelete();
  }

  public void closeUpdateStatement() {
    if (updateStatement != null) {
      updateStatement.close();
    }
  }

  /**
   * Maps Receipt fields to columns: kind to TypeId, code to Name, amountCount to EditAllow,
   * receiptDate to RegTime, flag to State, createdDate to ServerTime, modifiedDate and syncDate to
   * ValidFrom and ValidTo, and sequence to TargetId. An empty code binds NULL to both Name and
   * NameASCII.
   */
  public void bindInsertArgs(final SQLiteStatement s, final Receipt t) {
    s.bindLong(1, t.kind);
    if (TextUtil.isEmpty(t.code)) {
      s.bindNull(2);
    } else {
      s.bindString(2, t.code);
    }
    s.bindLong(3, t.amountCount);
    s.bindString(4, TextUtil.formatDate(t.receiptDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
    // ModiTime is always stamped with the current time
    s.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    s.bindLong(6, t.flag);
    s.bindString(7, TextUtil.formatDate(t.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
    s.bindString(8, TextUtil.formatDate(t.modifiedDate, "yyyy-MM-dd", ""));
    s.bindString(9, TextUtil.formatDate(t.syncDate, "yyyy-MM-dd", ""));
    // ValidFromNUM and ValidToNUM get values computed by toDateKey from the same dates as
    // ValidFrom and ValidTo. Those two dates are written date-only, while the other time columns
    // keep the full timestamp.
    s.bindLong(10, TextUtil.toDateKey(t.modifiedDate));
    s.bindLong(11, TextUtil.toDateKey(t.syncDate));
    if (TextUtil.isEmpty(t.code)) {
      s.bindNull(12);
    } else {
      s.bindString(12, TextUtil.stripAccentsLower(t.code));
    }
    s.bindLong(13, t.sequence);
  }

  /**
   * Binds exactly as bindInsertArgs does, so position 13 fills the WHERE TargetId placeholder.
   */
  public void bindUpdateArgs(final SQLiteStatement s, final Receipt t) {
    s.bindLong(1, t.kind);
    if (TextUtil.isEmpty(t.code)) {
      s.bindNull(2);
    } else {
      s.bindString(2, t.code);
    }
    s.bindLong(3, t.amountCount);
    s.bindString(4, TextUtil.formatDate(t.receiptDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
    s.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    s.bindLong(6, t.flag);
    s.bindString(7, TextUtil.formatDate(t.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
    s.bindString(8, TextUtil.formatDate(t.modifiedDate, "yyyy-MM-dd", ""));
    s.bindString(9, TextUtil.formatDate(t.syncDate, "yyyy-MM-dd", ""));
    s.bindLong(10, TextUtil.toDateKey(t.modifiedDate));
    s.bindLong(11, TextUtil.toDateKey(t.syncDate));
    if (TextUtil.isEmpty(t.code)) {
      s.bindNull(12);
    } else {
      s.bindString(12, TextUtil.stripAccentsLower(t.code));
    }
    s.bindLong(13, t.sequence);
  }

}
