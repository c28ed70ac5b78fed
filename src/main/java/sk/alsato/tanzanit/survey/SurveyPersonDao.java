/*
 * Stores survey person rows in enq_SurveyPerson and reads them back as Settlement: PersonId in
 * kind, RegTime in opened, ModiTime in closed, ServerTime in due and SurveyId in settlementId. A
 * read runs queryPersons, then buildWhere, then fillList, which calls readPerson for each row.
 * Writes go through buildValues for insertPerson, or through cached prepared statements filled by
 * bindInsert and bindUpdate. SurveyDao uses this class to load a survey's person and to delete
 * persons by survey or by call.
 */
package sk.alsato.tanzanit.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model4.Settlement;
import sk.alsato.tanzanit.model4.SettlementList;
import sk.alsato.tanzanit.model4.Tally;

public class SurveyPersonDao extends TableDao {

    public SurveyPersonDao() { this(null); }
    public SurveyPersonDao(TanzanitDatabase pDatabase) {
        super.setDatabase(pDatabase);
        tableName = "enq_SurveyPerson";
        defaultOrder = "a.rowId";
    }

    /**
     * fillList calls this after closing the cursor; it loads nothing for persons.
     */
    public void onLoaded(SettlementList pItems)
    {

    }
    /**
     * The statement is compiled once and cached. clearBindings drops the previous row's values
     * before bindInsert fills indexes 1 to 5 in the column order above.
     */
    public long insertPrepared(Settlement pItem) {
        if (insertStatement == null)
            insertStatement = database.getDatabase().compileStatement("INSERT INTO "+tableName+" (PersonId,RegTime,ModiTime,ServerTime,SurveyId) VALUES (?,?,?,?,?)");
        insertStatement.clearBindings();
        bindInsert(insertStatement, pItem);
        return insertStatement.executeInsert();
    }
    /**
     * The field is also set back to null, so a later insertPrepared compiles a new statement
     * instead of reusing the closed one.
     */
    public void closeInsertStatement()
    {
        if (insertStatement != null) { insertStatement.close(); insertStatement = null; }
    }
    /**
     * The WHERE matches on SurveyId, so every person row of that survey is updated. Returns the
     * number of rows changed.
     */
    public int updatePrepared(Settlement pItem) {
        if (updateStatement == null)
            updateStatement = database.getDatabase().compileStatement("UPDATE "+tableName+" SET PersonId=?,RegTime=?,ModiTime=?,ServerTime=? WHERE SurveyId=?");
        updateStatement.clearBindings();
        bindUpdate(updateStatement, pItem);
        return updateStatement.executeUpdateDelete();
    }
    public void closeUpdateStatement()
    {
        if (updateStatement != null) { updateStatement.close(); updateStatement = null; }
    }
    /**
     * Both filters apply for any non-zero value, negative ones included. Example: countB=4 and
     * countA=0 give only a.PersonId = 4.
     */
    public String buildWhere(Tally pLedger) {
        if (pLedger == null) return "";
        ArrayList<String> whereParts = new ArrayList<String>();
        if (pLedger.countB != 0)
            whereParts.add(String.format("a.PersonId = %d", pLedger.countB));
        if (pLedger.countA != 0)
            whereParts.add(String.format("a.SurveyId = %d", pLedger.countA));
        return buildWhere(pLedger, whereParts);
    }
    public void deleteBySurvey(int pSurveyId)
    {
        String deleteStatement = String.format("DELETE FROM %s WHERE SurveyId = ?", tableName);
        database.execute(deleteStatement, new String[] { String.valueOf(pSurveyId) });
    }
    /**
     * Finds the surveys through call_Survey and deletes all their person rows, with no State
     * check.
     */
    public void deleteByCallId(int pCallId)
    {
        String deleteStatement = String.format("DELETE FROM %s WHERE SurveyId IN (SELECT SurveyId FROM call_Survey WHERE CallId = ?)", tableName);
        database.execute(deleteStatement, new String[] { String.valueOf(pCallId) });
    }
    public SettlementList queryPersons(Tally pLedger, String pOrderBy) {
        String selectStatement = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String whereStatement = buildWhere(pLedger);
        String orderStatement = TextUtil.isEmpty(pOrderBy) ? null : pOrderBy;
        String queryStatement = String.format("%s%s%s", selectStatement, !TextUtil.isEmpty(whereStatement) ? String.format(" WHERE %s", whereStatement) : "", !TextUtil.isEmpty(orderStatement) ? String.format(" ORDER BY %s", orderStatement) : "");
        SettlementList items = new SettlementList();
        fillList(items, queryStatement);
        return items;
    }
    /**
     * The query has no order. Returns null when there are no rows or when readPerson rejected the
     * first one.
     */
    public Settlement findFirst(Tally pCriteria) {
        ArrayList<Settlement> items = queryPersons(pCriteria, null);
        return items.size() > 0 ? items.get(0) : null;
    }
    /**
     * Cursor handling is the same as in SurveyDao: no rows skips the loop, the finally block
     * closes the cursor, and rows rejected by readPerson are added as null.
     */
    public void fillList(SettlementList pItems, String pQueryString) {
        Cursor cursor = rawQuery(pQueryString);
        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
                do
                {
                    pItems.add( readPerson(cursor) );
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        onLoaded(pItems);
    }
    /**
     * Returns the new rowid as an int, or -1 when the insert fails.
     */
    public int insertPerson(Settlement pPerson) {
        ContentValues c = buildValues(pPerson, true);
        return (int)database.getDatabase().insert(tableName, null, c);
    }
    /**
     * Indexes follow the INSERT column order. Index 4 stores due as a formatted date in
     * ServerTime, and index 3 (ModiTime) is always the current time.
     */
    public void bindInsert(SQLiteStatement pStatement, Settlement pItem) {
        pStatement.bindLong(1, pItem.kind);
        pStatement.bindString(2, TextUtil.formatDate(pItem.opened, "yyyy-MM-dd'T'HH:mm:ss", ""));
        pStatement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        pStatement.bindString(4, TextUtil.formatDate(pItem.due, "yyyy-MM-dd'T'HH:mm:ss", ""));
        pStatement.bindLong(5, pItem.settlementId);
    }
    /**
     * Indexes 1 to 4 follow the SET order, and index 5 fills WHERE SurveyId.
     */
    public void bindUpdate(SQLiteStatement pStatement, Settlement pItem) {
        pStatement.bindLong(1, pItem.kind);
        pStatement.bindString(2, TextUtil.formatDate(pItem.opened, "yyyy-MM-dd'T'HH:mm:ss", ""));
        pStatement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        pStatement.bindString(4, TextUtil.formatDate(pItem.due, "yyyy-MM-dd'T'HH:mm:ss", ""));
        pStatement.bindLong(5, pItem.settlementId);
    }
    /**
     * RegTime falls back to the current time when opened is null, and ServerTime does the same
     * when due is null. ModiTime is always the current time, so closed is never written.
     */
    public ContentValues buildValues(Settlement pItem, boolean pUseDefaults) {
        ContentValues c = new ContentValues();
        if (ignoredColumns == null || !ignoredColumns.contains("PersonId")) c.put("PersonId", pItem.kind);
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) c.put("RegTime", TextUtil.formatDate(pItem.opened != null ? pItem.opened : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) c.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) c.put("ServerTime", TextUtil.formatDate(pItem.due != null ? pItem.due : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("SurveyId")) c.put("SurveyId", pItem.settlementId);
        return c;
    }
    /**
     * Reads ModiTime into closed, which no write path sends back. A missing or NULL column keeps
     * the value a new Settlement has. An item rejected by isValid gives null.
     */
    public Settlement readPerson(Cursor c)
    {
        Settlement item = new Settlement();
        int columnIntValue = c.getColumnIndex("PersonId");
        if (columnIntValue > -1 && !c.isNull(columnIntValue)) item.kind = c.getInt(columnIntValue);
        int columnDateValue = c.getColumnIndex("RegTime");
        if (columnDateValue > -1 && !c.isNull(columnDateValue)) item.opened = TextUtil.parseDate(c.getString(columnDateValue), "yyyy-MM-dd'T'HH:mm:ss");
        columnDateValue = c.getColumnIndex("ModiTime");
        if (columnDateValue > -1 && !c.isNull(columnDateValue)) item.closed = TextUtil.parseDate(c.getString(columnDateValue), "yyyy-MM-dd'T'HH:mm:ss");
        columnDateValue = c.getColumnIndex("ServerTime");
        if (columnDateValue > -1 && !c.isNull(columnDateValue)) item.due = TextUtil.parseDate(c.getString(columnDateValue), "yyyy-MM-dd'T'HH:mm:ss");
        columnIntValue = c.getColumnIndex("SurveyId");
        if (columnIntValue > -1 && !c.isNull(columnIntValue)) item.settlementId = c.getInt(columnIntValue);
        return item.isValid() ? item : null;
    }
}
