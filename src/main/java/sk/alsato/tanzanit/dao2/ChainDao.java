/*
 * Writes chain records into the reg_Chain table from Note2 objects. It uses one SQLite statement
 * for inserts and another for updates; each is compiled lazily and kept between calls until its
 * close method releases it. Both statements bind the same seven values in the same order, so the
 * bind helpers and the column lists in insert and update must stay in step. The update puts the
 * chain key last, where it feeds the WHERE clause. selectAllSql gives a code-list query that
 * renames ChainId to CodeId.
 */
package sk.alsato.tanzanit.dao2;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Note2;

public class ChainDao extends TableDao {

    public ChainDao() {
        this(null);
    }

    /**
     * Sets the table name and default order used by the inherited query helpers. The no-argument
     * constructor passes null, so a database must be set before insert or update compile their
     * statements.
     */
    public ChainDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "reg_Chain";
        defaultOrder = "a.Name";
    }

    public long insert(Note2 record) {
        // The statement is compiled only once and then reused; clearBindings removes the previous
        // record's values before the new ones are bound.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName +
                         " (Name,RegTime,ModiTime,State,ServerTime,NameASCII,ChainId) " +
                         "VALUES (?,?,?,?,?,?,?)";

            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsertParams(insertStatement, record);
        return insertStatement.executeInsert();  // new ID
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            // Nulling the field makes the next insert compile a fresh statement instead of reusing
            // a closed one.
            insertStatement = null;
        }
    }

    public int update(Note2 record) {
        // Returns the number of rows changed, which is 0 when no row has the record's kind as its
        // ChainId.
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName +
                         " SET Name=?,RegTime=?,ModiTime=?,State=?,ServerTime=?,NameASCII=? " +
                         "WHERE ChainId=?";

            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdateParams(updateStatement, record);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    public String selectAllSql() {
        return "SELECT a.ChainId AS CodeId, a.Name FROM reg_chain a";
    }

    /**
     * Binds Name and NameASCII from record.text: both become SQL NULL when the text is empty,
     * otherwise NameASCII holds the stripAccentsLower form of the text. RegTime and ServerTime
     * come from the record's dates, ModiTime is always the current time, State is the priority,
     * and the seventh slot, ChainId, is record.kind.
     */
    public void bindInsertParams(SQLiteStatement statement, Note2 record) {
        if (TextUtil.isEmpty(record.text)) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, record.text);
        }
        statement.bindString(2, TextUtil.formatDate(record.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, record.priority);
        statement.bindString(5, TextUtil.formatDate(record.reminderDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(record.text)) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, TextUtil.stripAccentsLower(record.text));
        }
        statement.bindLong(7, record.kind);
    }

    /**
     * Binds the same values in the same positions as bindInsertParams. Position 7 lands in WHERE
     * ChainId=?, so record.kind selects the row to change and is not itself updated.
     */
    public void bindUpdateParams(SQLiteStatement statement, Note2 record) {
        if (TextUtil.isEmpty(record.text)) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, record.text);
        }
        statement.bindString(2, TextUtil.formatDate(record.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, record.priority);
        statement.bindString(5, TextUtil.formatDate(record.reminderDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(record.text)) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, TextUtil.stripAccentsLower(record.text));
        }
        statement.bindLong(7, record.kind);
    }
}
