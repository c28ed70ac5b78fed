/*
 * Stores and queries Payment objects in enq_Question, where QuestionId (paymentId) is the key and
 * EnquiryId, Name and Position map to kind, reference and amount. Writes go through insert and
 * update statements that are compiled on first use and filled by bindInsert and bindUpdate. Reads
 * build SQL from a Line filter in buildWhereClause, run it in fillFromQuery and turn rows into
 * Payments with readRow. When the inherited rowCount is 1, the answers from AnswerDao are then
 * attached. Name is also stored as a normalized NameASCII column, which is the column the text
 * filter searches.
 */
package sk.alsato.tanzanit.survey;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model4.Line;
import sk.alsato.tanzanit.model4.Payment;
import sk.alsato.tanzanit.model4.PaymentList;
import sk.alsato.tanzanit.model4.Slot;

public class QuestionDao extends TableDao {

    public QuestionDao() {
        this(null);
    }

    public QuestionDao(TanzanitDatabase database) {
        super();
        setDatabase(database);

        tableName = "enq_Question";
        defaultOrder = "a.Name";
    }

    /**
     * Does nothing unless the inherited rowCount is exactly 1. Otherwise it queries AnswerDao for
     * each payment with a Slot whose countB holds that question's paymentId, and stores the result
     * in payment.rate.
     */
    public void attachAnswers(PaymentList payments) {
        if (rowCount != 1) {
            return;
        }

        // attach answers
        AnswerDao answerDao = new AnswerDao();
        for (Payment payment : payments) {
            Slot slot = new Slot();
            slot.countB = payment.paymentId;
            payment.rate = answerDao.findByFilter(slot);
        }
    }

    /**
     * Returns the row ID from executeInsert, or -1 on failure. The statement is compiled once and
     * rebound for each payment.
     */
    public long insertQuestion(Payment payment) {
        if (insertStatement == null) {
            String selectSql = String.format("INSERT INTO %s (EnquiryId,Name,Position,RegTime,ModiTime,ServerTime,NameASCII,QuestionId) VALUES (?,?,?,?,?,?,?,?)", tableName);
            insertStatement = database.getDatabase().compileStatement(selectSql);
        }

        insertStatement.clearBindings();

        bindInsert(insertStatement, payment);

        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
        }
    }

    /**
     * Updates every column except the key. QuestionId is bound last, as parameter 8 in the WHERE
     * clause, and the result is the number of rows changed.
     */
    public int updateQuestion(Payment payment) {
        if (updateStatement == null) {
            String selectSql = String.format("UPDATE %s SET EnquiryId=?,Name=?,Position=?,RegTime=?,ModiTime=?,ServerTime=?,NameASCII=? WHERE QuestionId=?", tableName);
            updateStatement = database.getDatabase().compileStatement(selectSql);
        }

        updateStatement.clearBindings();

        bindUpdate(updateStatement, payment);

        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
        }
    }

    /**
     * A filter field adds a condition only when it is set: counts must be positive and text must
     * be non-empty, so 0 means no filter. With countB 5 and countC 2, the list holds "a.EnquiryId
     * = 5" and "a.Position = 2", which buildWhere then combines. A null filter returns an empty
     * string, and the query then has no WHERE clause.
     */
    public String buildWhereClause(Line tokens) {
        String result = "";

        if (tokens != null) {
            ArrayList<String> values = new ArrayList<>();

            if (tokens.countB > 0) {
                values.add(String.format("a.EnquiryId = %d", tokens.countB));
            }

            if (!TextUtil.isEmpty(tokens.text)) {
                // The search text goes through the same stripAccentsLower call that produces the
                // stored NameASCII, so both sides of the LIKE have the same normalization.
                String name = TextUtil.stripAccentsLower(tokens.text);
                if (name != null) {
                    // escape quotes for the SQL string literal
                    name = name.replace("'", "''");
                }
                // The doubled %% in the format string yields literal % wildcards, so a match
                // anywhere inside NameASCII counts. For example, a normalized value ab becomes
                // a.NameASCII LIKE '%ab%'.
                values.add(String.format("a.NameASCII LIKE '%%%s%%'", name));
            }

            if (tokens.countC > 0) {
                values.add(String.format("a.Position = %d", tokens.countC));
            }

            if (tokens.countA > 0) {
                values.add(String.format("a.QuestionId = %d", tokens.countA));
            }

            result = buildWhere(tokens, values);
        }

        return result;
    }

    public PaymentList findByFilter(Line tokens) {
        return findByFilterSorted(tokens, defaultOrder);
    }

    /**
     * A non-empty customSelect replaces the default SELECT, and an empty order leaves out ORDER
     * BY. With no filter and order a.Name, the query is SELECT a.* FROM enq_Question a ORDER BY
     * a.Name.
     */
    public PaymentList findByFilterSorted(Line tokens, String order) {
        String query = "";

        String select = customSelect;
        if (TextUtil.isEmpty(select)) {
            select = String.format("SELECT a.* FROM %s a", tableName);
        }

        String where = buildWhereClause(tokens);

        if (TextUtil.isEmpty(order)) {
            order = null;
        }

        query = String.format("%s%s%s",
                select,
                !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
                !TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : "");

        PaymentList result = new PaymentList();
        fillFromQuery(result, query);
        return result;
    }

    /**
     * The cursor is closed in finally even if readRow throws. Rows for which readRow returns null
     * are skipped, and answers are attached only after the cursor is closed.
     */
    public void fillFromQuery(PaymentList list, String sql) {
        Cursor c = rawQuery(sql);
        try {
            if (c.getCount() > 0 && c.moveToFirst()) {
                do {
                    Payment item = readRow(c);
                    if (item != null) {
                        list.add(item);
                    }
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        attachAnswers(list);
    }

    /**
     * Positions follow the insert column list. An empty reference stores NULL in both Name and
     * NameASCII; otherwise NameASCII gets the normalized copy that the LIKE search reads.
     */
    public void bindInsert(SQLiteStatement statement, Payment member) {
        statement.bindLong(1, member.kind);

        if (TextUtil.isEmpty(member.reference)) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, member.reference);
        }

        statement.bindLong(3, member.amount);
        statement.bindString(4, TextUtil.formatDate(member.paid, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time
        statement.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(6, TextUtil.formatDate(member.due, "yyyy-MM-dd'T'HH:mm:ss", ""));

        if (TextUtil.isEmpty(member.reference)) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, TextUtil.stripAccentsLower(member.reference));
        }

        statement.bindLong(8, member.paymentId);
    }

    /**
     * The same positions as bindInsert fit here, because the update SQL sets the first seven
     * columns in that order and takes QuestionId as parameter 8.
     */
    public void bindUpdate(SQLiteStatement statement, Payment member) {
        statement.bindLong(1, member.kind);

        if (TextUtil.isEmpty(member.reference)) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, member.reference);
        }

        statement.bindLong(3, member.amount);
        statement.bindString(4, TextUtil.formatDate(member.paid, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time
        statement.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(6, TextUtil.formatDate(member.due, "yyyy-MM-dd'T'HH:mm:ss", ""));

        if (TextUtil.isEmpty(member.reference)) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, TextUtil.stripAccentsLower(member.reference));
        }

        statement.bindLong(8, member.paymentId);
    }

    /**
     * getColumnIndex returns -1 for a column absent from the result, so a missing column or a NULL
     * value leaves that Payment field at its default. Rows that fail isValid become null.
     */
    public Payment readRow(Cursor cursor) {
        Payment item = new Payment();

        int column = -1;

        column = cursor.getColumnIndex("EnquiryId");
        if (column > -1 && !cursor.isNull(column)) {
            item.kind = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("Name");
        if (column > -1 && !cursor.isNull(column)) {
            item.reference = cursor.getString(column);
        }

        column = cursor.getColumnIndex("Position");
        if (column > -1 && !cursor.isNull(column)) {
            item.amount = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("RegTime");
        if (column > -1 && !cursor.isNull(column)) {
            item.paid = TextUtil.parseDate(cursor.getString(column), "yyyy-MM-dd'T'HH:mm:ss");
        }

        column = cursor.getColumnIndex("ModiTime");
        if (column > -1 && !cursor.isNull(column)) {
            // ModiTime is parsed but not stored
            TextUtil.parseDate(cursor.getString(column), "yyyy-MM-dd'T'HH:mm:ss");
        }

        column = cursor.getColumnIndex("ServerTime");
        if (column > -1 && !cursor.isNull(column)) {
            item.due = TextUtil.parseDate(cursor.getString(column), "yyyy-MM-dd'T'HH:mm:ss");
        }

        column = cursor.getColumnIndex("QuestionId");
        if (column > -1 && !cursor.isNull(column)) {
            item.paymentId = cursor.getInt(column);
        }

        return !item.isValid() ? null : item;
    }
}
