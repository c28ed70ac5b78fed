/*
 * Maps rows of reg_PersonBankAccount, joined to cl_BankAccountType for the type name, to and from
 * Trip records: PersonId, TypeId and BankAccountId go to kind, count and code, Note goes to title,
 * and the three time columns go to the date fields. Reads combine the custom select, a WHERE built
 * from a Badge2 filter and an optional ORDER BY, turn each cursor row into a Trip through
 * readRecord, then may attach the linked bank account. Writes go through compiled statements
 * cached in the inherited insertStatement and updateStatement fields until the matching close
 * method runs, or through ContentValues, after which the attached account is saved as well.
 */
package sk.alsato.tanzanit.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Badge2;
import sk.alsato.tanzanit.records.Contact;
import sk.alsato.tanzanit.records.Trip;
import sk.alsato.tanzanit.records.TripList;

public class PersonBankAccountDao extends TableDao {


    public PersonBankAccountDao()
    {
        this(null);
    }

    public PersonBankAccountDao(TanzanitDatabase database)
    {
        super.setDatabase(database);

        tableName = "reg_PersonBankAccount";

        // The inner join keeps only rows whose TypeId has a row in cl_BankAccountType; that row's
        // Name comes back as TypeName, which readRecord stores in note.
        customSelect = String.format("SELECT a.*, bat.Name as TypeName FROM %s a INNER JOIN cl_BankAccountType bat ON bat.CodeId = a.TypeId", tableName);

    }

    // Loads the linked bank account of every record when rowCount is 1.
    public void attachBankAccounts(TripList list)
    {
        if(rowCount == 1) {

            // This BankAccountDao is built without this DAO's database, unlike the one in
            // saveBankAccount.
            BankAccountDao bankAccountDao = new BankAccountDao();
            for (Trip person : list) {

                // readRecord returns null for inactive rows and fillList adds them anyway, so the
                // list can hold nulls that must be skipped here; the lookup key is code, read from
                // BankAccountId.
                if (person != null)
                    person.items = bankAccountDao.findById(person.code);
            }
        }
    }

    public long insertAccount(Trip item)
    {
        // The statement is compiled once and reused by later calls until closeInsertStatement
        // releases it; clearBindings drops the previous item's values before the new ones are
        // bound.
        if(insertStatement == null)
        {
            String query = "INSERT INTO " + tableName + " (Note,RegTime,ModiTime,ServerTime,PersonId,TypeId,BankAccountId) VALUES (?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(query);
        }
        insertStatement.clearBindings();
        bindInsertArgs(insertStatement, item);

        // executeInsert returns the new row id, or -1 when the insert fails.
        long logId = insertStatement.executeInsert();

        return logId;

    }

    public void closeInsertStatement()
    {
        if(insertStatement !=  null)
            insertStatement.close();
        // Clearing the field makes the next insertAccount compile a fresh statement instead of
        // using a closed one.
        insertStatement = null;
    }

    public int updateAccount(Trip item)
    {
        // The three id columns only select the row, so an update can change Note and the times but
        // never move a row to another person, type or account.
        if(updateStatement == null)
        {

            String query = "UPDATE " + tableName
                    + " SET Note=?,RegTime=?,ModiTime=?,ServerTime=? "
                    + "WHERE PersonId=? AND TypeId=? AND BankAccountId=?";
            updateStatement = database.getDatabase().compileStatement(query);
        }
        updateStatement.clearBindings();
        bindUpdateArgs(updateStatement,item);
        // Returns the number of rows changed, which is 0 when no row has that id triple.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement()
    {
        if(updateStatement !=  null)
            updateStatement.close();
        updateStatement = null;
    }

    /**
     * Adds a condition for each filter value that is set: row for PersonId when non-zero, column
     * and level for TypeId and BankAccountId only when positive. For row 5, column 2 and level 0
     * the list handed to buildWhere is 'a.PersonId = 5' and 'a.TypeId = 2'. A null filter gives an
     * empty string, which query turns into no WHERE.
     */
    public String buildWhereClause(Badge2 params)
    {
        String whereClause = "";
        if(params != null) {
            ArrayList<String> arguments = new ArrayList<String>();

            if(params.row != 0)
                arguments.add(String.format("a.PersonId = %d", params.row));
            if(params.column > 0)
                arguments.add(String.format("a.TypeId = %d", params.column));
            if(params.level > 0)
                arguments.add(String.format("a.BankAccountId = %d", params.level));

            whereClause = buildWhere(params,arguments);
        }
        return whereClause;
    }

    public void deleteByPersonId(int id)
    {
        String query = String.format("DELETE FROM %s WHERE PersonId = ?",tableName);
        // Every account row of that person is removed, with the id passed as a bound argument.
        database.execute(query,new String[] {String.valueOf(id)});

    }

    public TripList findByFilter(Badge2 params)
    {
        // Sorts by the inherited defaultOrder.
        return query(params,defaultOrder);
    }

    public TripList query(Badge2 params,String sortField) {

        // An empty customSelect falls back to a plain select of the table, which has no TypeName
        // column, so note stays unset.
        String select = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where =  buildWhereClause(params);
        String sort =  TextUtil.isEmpty(sortField) ? null : sortField;

        // Empty parts are left out; with where 'a.PersonId = 5' and sort 'RegTime' the select is
        // followed by ' WHERE a.PersonId = 5 ORDER BY RegTime'.
        String query = String.format("%s%s%s", select,
                !TextUtil.isEmpty(where) ? String.format(" WHERE %s",where):"",
                !TextUtil.isEmpty(sort) ? String.format(" ORDER BY %s", sort):"");

        TripList list = new TripList();
        fillList(list, query);

        return list;
    }

    public void fillList(TripList list, String query) {

        Cursor cursor = rawQuery(query);
        try
        {
            // The count check and moveToFirst both guard an empty result, which leaves the list
            // empty.
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Trip record = readRecord(cursor);
                        list.add(record);
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        finally
        {
            // The cursor is closed even when readRecord throws, and before attachBankAccounts runs
            // its own lookups.
            cursor.close();
        }

        attachBankAccounts(list);
    }

    public int insertValues(Trip item)
    {
        ContentValues values = toContentValues(item,true);

        // insert returns the row id as a long, or -1 on failure; it is narrowed to int, and only a
        // successful insert goes on to save the attached bank account.
        int returnValue = (int) database.getDatabase().insert(tableName, null, values);
        if(returnValue != -1){
            saveBankAccount(item);
        }
        return returnValue;
    }


    /**
     * Positions follow the column list of the INSERT in insertAccount, so reordering either side
     * shifts values into the wrong columns. An empty title is stored as NULL and ModiTime always
     * gets the current time; unlike toContentValues, a null startDate or createdDate is not
     * replaced by now but handed to formatDate as is.
     */
    public void bindInsertArgs(SQLiteStatement statement, Trip item) {



        if(TextUtil.isEmpty(item.title)) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, item.title);
        }

        statement.bindString(2, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss",""));

        statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss",""));

        statement.bindString(4, TextUtil.formatDate(item.createdDate, "yyyy-MM-dd'T'HH:mm:ss",""));

        statement.bindLong(5,item.kind);

        statement.bindLong(6,item.count);

        statement.bindLong(7,item.code);
    }

    /**
     * Positions 1 to 4 fill the SET list and 5 to 7 the WHERE of updateAccount, so kind, count and
     * code pick the row to change.
     */
    public void bindUpdateArgs(SQLiteStatement statement, Trip item) {


        if(TextUtil.isEmpty(item.title)) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, item.title);
        }

        statement.bindString(2, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss",""));

        statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss",""));

        statement.bindString(4, TextUtil.formatDate(item.createdDate, "yyyy-MM-dd'T'HH:mm:ss",""));

        statement.bindLong(5,item.kind);

        statement.bindLong(6,item.count);

        statement.bindLong(7,item.code);
    }

    /**
     * Each column is written unless its name is in the inherited ignoredColumns set, and a null
     * set writes all seven. A missing startDate or createdDate falls back to the current time, and
     * ModiTime is always now.
     */
    public ContentValues toContentValues(Trip item, boolean isInsert)
    {
        ContentValues values = new ContentValues();
        if(ignoredColumns == null || !ignoredColumns.contains("Note")) {
            values.put("Note", item.title);
        }
        if(ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
            values.put("RegTime", TextUtil.formatDate((item.startDate  == null ? Calendar.getInstance().getTime() : item.startDate), "yyyy-MM-dd'T'HH:mm:ss",""));
        }
        if(ignoredColumns == null || !ignoredColumns.contains("ModiTime")) {
            values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss",""));
        }
        if(ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
            values.put("ServerTime", TextUtil.formatDate((item.createdDate == null ? Calendar.getInstance().getTime() : item.createdDate), "yyyy-MM-dd'T'HH:mm:ss",""));
        }
        if(ignoredColumns == null || !ignoredColumns.contains("PersonId")) {
            values.put("PersonId", item.kind);
        }
        if(ignoredColumns == null || !ignoredColumns.contains("TypeId")) {
            values.put("TypeId", item.count);
        }
        if(ignoredColumns == null || !ignoredColumns.contains("BankAccountId")) {
            values.put("BankAccountId", item.code);
        }

        return values;
    }


    /**
     * A column absent from the cursor (index -1) or holding NULL leaves the matching field at its
     * default, so the same reader works for selects with or without TypeName. ModiTime is read
     * into endDate, which the write paths never take from the item.
     */
    public Trip readRecord(Cursor cursor) {

        Trip item = new Trip();

        int idx = cursor.getColumnIndex("Note");
        if(idx > -1 && !cursor.isNull(idx)) {
            item.title =  cursor.getString(idx);
        }
        idx = cursor.getColumnIndex("RegTime");
        if(idx > -1 && !cursor.isNull(idx)) {
            item.startDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = cursor.getColumnIndex("ModiTime");
        if(idx > -1 && !cursor.isNull(idx)) {
            item.endDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = cursor.getColumnIndex("ServerTime");
        if(idx > -1 && !cursor.isNull(idx)) {
            item.createdDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = cursor.getColumnIndex("PersonId");
        if(idx > -1 && !cursor.isNull(idx)) {
            item.kind =  cursor.getInt(idx);
        }
        idx = cursor.getColumnIndex("TypeId");
        if(idx > -1 && !cursor.isNull(idx)) {
            item.count =  cursor.getInt(idx);
        }
        idx = cursor.getColumnIndex("BankAccountId");
        if(idx > -1 && !cursor.isNull(idx)) {
            item.code =  cursor.getInt(idx);
        }

        idx = cursor.getColumnIndex("TypeName");
        if(idx > -1 && !cursor.isNull(idx)) {
            item.note = cursor.getString(idx);
        }

        // Rows for which isActive is false come back as null rather than being dropped.
        return item.isActive() ? item : null;

    }

    // Stores the attached bank account: inserts it when missing, updates an existing one only when its priority is 3.
    public void saveBankAccount(Trip item){

        if(item.items != null) {

            BankAccountDao bankAccountDao = new BankAccountDao(database);
            // Existence is looked up by the account's typeCode, and the account goes into the same
            // database as this table.
            boolean existing = bankAccountDao.existsById(item.items.typeCode);
            Contact me = item.items;
            if (existing) {
                if(me.priority == 3)
                me.update(database);

            } else {
                me.insert(database);
            }
        }
    }
}
