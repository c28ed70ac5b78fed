/*
 * Stores a register's bank-account links in the reg_RegisterBankAccount SQLite table, keyed by
 * RegisterId, TypeId and BankAccountId. Reads go through findByFilterOrdered, which builds SQL
 * from customSelect, the criteria and a sort, and loadFromQuery, which maps rows with fromCursor
 * and then may attach account details through fillBankAccounts. Writes use either lazily compiled
 * statements kept across calls (insert, update) or ContentValues (insertValues). insertValues also
 * saves an attached account through saveBankAccount once the row is in.
 */
package sk.alsato.tanzanit.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Contact;
import sk.alsato.tanzanit.records.Counter;
import sk.alsato.tanzanit.records.Invoice;
import sk.alsato.tanzanit.records.InvoiceList;
import d.a.a.util.TextUtil;

public class RegisterBankAccountTable extends TableDao {

    public RegisterBankAccountTable() {
        this(null);
    }

    public RegisterBankAccountTable(TanzanitDatabase db) {
        super.setDatabase(db);
        tableName = "reg_RegisterBankAccount";
        // The inner join drops any row whose TypeId has no CodeId in cl_BankAccountType, and the
        // joined Name comes back as TypeName, which fromCursor reads into note.
        customSelect = String.format("SELECT a.*, bat.Name as TypeName FROM %s a INNER JOIN cl_BankAccountType bat ON bat.CodeId = a.TypeId", tableName);
    }

    public void fillBankAccounts(InvoiceList records) {
        // Details are fetched only when the inherited rowCount equals 1. Each record's code is
        // used as the id for the lookup, and the result goes into items.
        if (rowCount==1) {
            BankAccountDao table = new BankAccountDao();
            for (Invoice rec: records) {
                rec.items = table.findById(rec.code);
            }
        }
    }

    public long insert(Invoice record) {
        // The statement is compiled on the first call and reused after that. clearBindings drops
        // the previous record's values before all seven parameters are bound again.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName + " (Note,RegTime,ModiTime,ServerTime,RegisterId,TypeId,BankAccountId) VALUES (?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsertParams(insertStatement, record);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        // Releases the cached insert statement.
        if (insertStatement != null) insertStatement.close();
    }

    public int update(Invoice record) {
        if (updateStatement == null) {
            // Parameters 1 to 4 set the row's values and 5 to 7 pick the row by its three-part
            // key, which matches the order bindUpdateParams uses. The call returns the number of
            // rows changed, so 0 means no row had that key.
            String sql = "UPDATE " + tableName + " SET Note=?,RegTime=?,ModiTime=?,ServerTime=? WHERE RegisterId=? AND TypeId=? AND BankAccountId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdateParams(updateStatement, record);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) updateStatement.close();
    }

    public String buildWhereClause(Counter criteria) {
        String str = "";
        if (criteria != null) {
            ArrayList<String> where = new ArrayList<>();
            // A nonzero RegisterId filters even when it is negative, but TypeId and BankAccountId
            // filter only when positive. For example, row 5, column 0 and total 12 yield the
            // conditions a.RegisterId = 5 and a.BankAccountId = 12, which go to buildWhere. Null
            // criteria give an empty string and no WHERE.
            if (criteria.row != 0) where.add(String.format("a.RegisterId = %d", criteria.row));
            if (criteria.column > 0) where.add(String.format("a.TypeId = %d", criteria.column));
            if (criteria.total > 0) where.add(String.format("a.BankAccountId = %d", criteria.total));
            str = buildWhere(criteria, where);
        }
        return str;
    }

    public void deleteByRegisterId(int registerId) {
        // The register id is passed as a bound argument, so it is not spliced into the SQL text.
        database.execute(String.format("DELETE FROM %s WHERE RegisterId = ?", tableName), new String[]{String.valueOf(registerId)});
    }

    public InvoiceList findByFilter(Counter criteria) {
        return findByFilterOrdered(criteria, defaultOrder);
    }

    public InvoiceList findByFilterOrdered(Counter criteria, String sort) {
        //  generovanie
        String sql = (!TextUtil.isEmpty(customSelect)) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhereClause(criteria);
        // WHERE and ORDER BY are added only when non-empty. For example, where "a.TypeId = 2" and
        // sort "a.RegTime" turn into "... WHERE a.TypeId = 2 ORDER BY a.RegTime".
        sql = String.format("%s%s%s", sql, (!TextUtil.isEmpty(where)) ? String.format(" WHERE %s", where) : "", (!TextUtil.isEmpty(sort)) ? String.format(" ORDER BY %s", sort) : "");
        //  naplnenie
        InvoiceList result = new InvoiceList();
        loadFromQuery(result, sql);
        return result;
    }

    public void loadFromQuery(InvoiceList result, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Invoice rec = fromCursor(cursor);
                    // fromCursor returns null for inactive rows, and those rows are skipped.
                    if (rec != null) result.add(rec);
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed even if mapping throws, and only after that are bank accounts
            // filled in.
            cursor.close();
        }
        fillBankAccounts(result);
    }

    public int insertValues(Invoice record) {
        ContentValues cv = toContentValues(record, true);
        // SQLiteDatabase.insert returns -1 on failure, and then the attached account is not saved.
        // The row id is narrowed to int.
        int result = (int) database.getDatabase().insert(tableName, null, cv);
        if (result != -1) {
            saveBankAccount(record);
        }
        return result;
    }

    public void bindInsertParams(SQLiteStatement stm, Invoice record) {
        // An empty title is stored as SQL NULL rather than as an empty string.
        if (TextUtil.isEmpty(record.title)) {
            stm.bindNull(1); //@Note
        } else {
            stm.bindString(1, record.title); //@Note
        }
        stm.bindString(2, TextUtil.formatDate(record.startDate, "yyyy-MM-dd'T'HH:mm:ss", "")); //@RegTime
        // ModiTime is always stamped with the current time, and the record's own endDate is
        // ignored.
        stm.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); //@ModiTime

        stm.bindString(4, TextUtil.formatDate(record.createdDate, "yyyy-MM-dd'T'HH:mm:ss", "")); //@ServerTime
        stm.bindLong(5, record.kind); //@RegisterId
        stm.bindLong(6, record.count); //@TypeId
        stm.bindLong(7, record.code); //@BankAccountId
    }

    public void bindUpdateParams(SQLiteStatement stm, Invoice record) {
        if (TextUtil.isEmpty(record.title)) {
            stm.bindNull(1); //@Note
        } else {
            stm.bindString(1, record.title); //@Note
        }
        // The first four bindings match insert, and the key fields move into positions 5 to 7 for
        // the WHERE clause.
        stm.bindString(2, TextUtil.formatDate(record.startDate, "yyyy-MM-dd'T'HH:mm:ss", "")); //@RegTime
        stm.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); //@ModiTime

        stm.bindString(4, TextUtil.formatDate(record.createdDate, "yyyy-MM-dd'T'HH:mm:ss", "")); //@ServerTime
        stm.bindLong(5, record.kind); //@RegisterId
        stm.bindLong(6, record.count); //@TypeId
        stm.bindLong(7, record.code); //@BankAccountId
    }

    public ContentValues toContentValues(Invoice record, boolean nv) {
        ContentValues cv = new ContentValues();
        // Any column listed in ignoredColumns is left out of the values. Unlike the statement
        // bindings, the title goes in as it is.
        if (ignoredColumns == null || !ignoredColumns.contains("Note")) cv.put("Note", record.title);
        // A null startDate or createdDate falls back to the current time, so RegTime and
        // ServerTime are always filled unless they are ignored.
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) cv.put("RegTime", TextUtil.formatDate(record.startDate == null ? Calendar.getInstance().getTime() : record.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) cv.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) cv.put("ServerTime", TextUtil.formatDate(record.createdDate == null ? Calendar.getInstance().getTime() : record.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("RegisterId")) cv.put("RegisterId", record.kind);
        if (ignoredColumns == null || !ignoredColumns.contains("TypeId")) cv.put("TypeId", record.count);
        if (ignoredColumns == null || !ignoredColumns.contains("BankAccountId")) cv.put("BankAccountId", record.code);
        return cv;
    }

    public Invoice fromCursor(Cursor cursor) {
        Invoice record = new Invoice();
        int colIdx = cursor.getColumnIndex("Note");
        // getColumnIndex gives -1 for a column the query lacks, so a missing or NULL column leaves
        // the field at its default.
        if (colIdx > -1 && !cursor.isNull(colIdx)) record.title = cursor.getString(colIdx);
        colIdx = cursor.getColumnIndex("RegTime");
        if (colIdx > -1 && !cursor.isNull(colIdx)) record.startDate = TextUtil.parseDate(cursor.getString(colIdx), "yyyy-MM-dd'T'HH:mm:ss");
        colIdx = cursor.getColumnIndex("ModiTime");
        // The database's ModiTime goes into endDate and ServerTime goes into createdDate.
        if (colIdx > -1 && !cursor.isNull(colIdx)) record.endDate = TextUtil.parseDate(cursor.getString(colIdx), "yyyy-MM-dd'T'HH:mm:ss");
        colIdx = cursor.getColumnIndex("ServerTime");
        if (colIdx > -1 && !cursor.isNull(colIdx)) record.createdDate = TextUtil.parseDate(cursor.getString(colIdx), "yyyy-MM-dd'T'HH:mm:ss");
        colIdx = cursor.getColumnIndex("RegisterId");
        if (colIdx > -1 && !cursor.isNull(colIdx)) record.kind = cursor.getInt(colIdx);
        colIdx = cursor.getColumnIndex("TypeId");
        if (colIdx > -1 && !cursor.isNull(colIdx)) record.count = cursor.getInt(colIdx);
        colIdx = cursor.getColumnIndex("BankAccountId");
        if (colIdx > -1 && !cursor.isNull(colIdx)) record.code = cursor.getInt(colIdx);

        colIdx = cursor.getColumnIndex("TypeName");
        if (colIdx > -1 && !cursor.isNull(colIdx)) record.note = cursor.getString(colIdx);

        // Only records that pass isActive come back, and loadFromQuery discards the nulls.
        return (record.isActive())?record:null;
    }

    public void saveBankAccount(Invoice bankAccountService) {
        if (bankAccountService.items != null) {
            BankAccountDao bankAccountTable = new BankAccountDao(database);
            // Whether the account already exists is checked by the attached Contact's typeCode. A
            // new account is inserted, and an existing one is updated only under the priority rule
            // below.
            boolean found = bankAccountTable.existsById(bankAccountService.items.typeCode);
            Contact ft = bankAccountService.items;
            if (found) {
                // an existing account is rewritten only in state 3
                if (ft.priority == 3) ft.update(database);
            } else {
                ft.insert(database);
            }
        }
    }

}
