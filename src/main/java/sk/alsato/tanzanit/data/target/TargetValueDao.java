/*
 * Writes Refund objects into the trg_TargetValue table and describes the joined select used to
 * read them. insert and update compile their SQL on first use and reuse the cached statement,
 * clearing and rebinding it for each row until the close methods run. TargetValueId is the last of
 * eight parameters in both statements, so one binding layout serves the INSERT column list and the
 * UPDATE's WHERE key.
 */
package sk.alsato.tanzanit.data.target;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model.invoice.Refund;

public class TargetValueDao extends TableDao {

  public TargetValueDao() {
    this(null);
  }

  public TargetValueDao(final TanzanitDatabase database) {
    super.setDatabase(database);

    tableName = "trg_TargetValue";

    // Adds the value's label as ValueName from ccl_TargetValue; rows with no matching CodeId are
    // left out by the INNER JOIN.
    customSelect = String.format("  SELECT a.*, " +
                                 "        ctv.Name AS ValueName " +
                                 "        FROM %s a " +
                                 "    INNER JOIN ccl_TargetValue ctv ON ctv.CodeId = a.ValueId " +
                                 "     ",
                                 "trg_TargetValue");

    // Sorts by the joined label, so it depends on the ctv alias in customSelect.
    defaultOrder = "ctv.Name";
  }

  public long insert(final Refund value) {
    if (insertStatement == null) {
      final String sql = "INSERT INTO " + tableName +
                         " (TargetId,ValueId,Frequency,Period,RegTime,ModiTime,ServerTime,TargetValueId) " +
                         "VALUES (?,?,?,?,?,?,?,?)";

      insertStatement = database.getDatabase().compileStatement(sql);
    }
    insertStatement.clearBindings();
    bindInsertArgs(insertStatement, value);
    return insertStatement.executeInsert();
  }

  public void closeInsertStatement() {
    if (insertStatement != null) {
      insertStatement.close();
    }
  }

  public int update(final Refund value) {
    if (updateStatement == null) {
      final String sql = "UPDATE " + tableName +
          " SET TargetId=?,ValueId=?,Frequency=?,Period=?,RegTime=?,ModiTime=?,ServerTime=? " +
          "WHERE TargetValueId=?";
      updateStatement = database.getDatabase().compileStatement(sql);
    }
    updateStatement.clearBindings();
    bindUpdateArgs(updateStatement, value);
    // Returns how many rows had the given TargetValueId; 0 means none matched.
    return updateStatement.executeUpdateDelete();
  }

  public void closeUpdateStatement() {
    if (updateStatement != null) {
      updateStatement.close();
    }
  }

  /**
   * Maps kind to TargetId, state to ValueId, count to Frequency, amountCount to Period, refundDate
   * to RegTime, approvalDate to ServerTime and sequence to TargetValueId, the same pairing
   * TargetValueJsonParser reads.
   */
  public void bindInsertArgs(final SQLiteStatement s, final Refund t) {
    s.bindLong(1, t.kind);
    s.bindLong(2, t.state);
    s.bindLong(3, t.count);
    s.bindLong(4, t.amountCount);
    s.bindString(5, TextUtil.formatDate(t.refundDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
    // ModiTime is always stamped with the current time
    s.bindString(6, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    s.bindString(7, TextUtil.formatDate(t.approvalDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
    s.bindLong(8, t.sequence);
  }

  public void bindUpdateArgs(final SQLiteStatement s, final Refund t) {
    s.bindLong(1, t.kind);
    s.bindLong(2, t.state);
    s.bindLong(3, t.count);
    s.bindLong(4, t.amountCount);
    s.bindString(5, TextUtil.formatDate(t.refundDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
    s.bindString(6, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    s.bindString(7, TextUtil.formatDate(t.approvalDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
    s.bindLong(8, t.sequence);
  }

}
