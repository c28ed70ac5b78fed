/*
 * Writes rows of the enq_PersonSpec table from Voucher entities, with each row keyed by an enquiry
 * ID and a spec ID. As in EnquiryDao, insert and update each compile their statement on first use
 * and then reuse it. bindInsert and bindUpdate must follow the placeholder order in the SQL text.
 */
package sk.alsato.tanzanit.survey;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model4.Voucher;
import d.a.a.util.TextUtil;

public class PersonSpecDao extends TableDao {


  public PersonSpecDao() {
    this(null);
  }

  public PersonSpecDao(TanzanitDatabase database) {
    super.setDatabase(database);
    tableName = "enq_PersonSpec";
    defaultOrder = "a.rowId";
  }

  public long insert(Voucher entity) {
    if (insertStatement == null) {
      // voucherId fills EnquiryId and value fills SpecId, bound fourth and fifth.
      String sql = "INSERT INTO " + tableName + " (RegTime,ModiTime,ServerTime,EnquiryId,SpecId) VALUES (?,?,?,?,?)";
      insertStatement = database.getDatabase().compileStatement(sql);
    }
    insertStatement.clearBindings();
    bindInsert(insertStatement, entity);
    return insertStatement.executeInsert();
  }

  public void closeInsert() {
    if (insertStatement != null) {
      insertStatement.close();
    }
  }

  public int update(Voucher entity) {
    if (updateStatement == null) {
      // Only the three time columns change; the key pair is in the WHERE clause. That is why
      // bindUpdate binds the same five values in the same order as bindInsert.
      String sql = "UPDATE " + tableName + " SET RegTime=?,ModiTime=?,ServerTime=? WHERE EnquiryId=? AND SpecId=?";
      updateStatement = database.getDatabase().compileStatement(sql);
    }
    updateStatement.clearBindings();
    bindUpdate(updateStatement, entity);
    return updateStatement.executeUpdateDelete();
  }

  public void closeUpdate() {
    if (updateStatement != null) {
      updateStatement.close();
    }
  }


  public void bindInsert(SQLiteStatement statement, Voucher entity) {
    int index = 1;
    statement.bindString(index, TextUtil.formatDate(entity.issued, "yyyy-MM-dd'T'HH:mm:ss", ""));
    index++;
    // ModiTime takes the current time at binding, not an entity field, so each write stamps the
    // row.
    statement.bindString(index, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    index++;
    statement.bindString(index, TextUtil.formatDate(entity.expires, "yyyy-MM-dd'T'HH:mm:ss", ""));
    index++;
    statement.bindLong(index, entity.voucherId);
    index++;
    statement.bindLong(index, entity.value);
  }

  public void bindUpdate(SQLiteStatement statement, Voucher entity) {
    int index = 1;
    statement.bindString(index, TextUtil.formatDate(entity.issued, "yyyy-MM-dd'T'HH:mm:ss", ""));
    index++;
    statement.bindString(index, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    index++;
    statement.bindString(index, TextUtil.formatDate(entity.expires, "yyyy-MM-dd'T'HH:mm:ss", ""));
    index++;
    statement.bindLong(index, entity.voucherId);
    index++;
    statement.bindLong(index, entity.value);
  }
}
