/*
 * Stores survey records (Folio) in the enq_Survey table and reads them back, joined to
 * enq_Enquiry. A read runs querySurveys, then buildWhere, then fillList, which calls readSurvey
 * for each row, and then onLoaded attaches register, person and answer children. Writes use
 * ContentValues (insertSurvey, markDeleted, updateStateUser) or cached prepared statements
 * (insertPrepared, updatePrepared), whose bind methods must follow each statement's column order.
 * Deletes also reach the three child tables through SurveyRegisterDao, SurveyPersonDao and
 * SurveyAnswerDao, which are given this DAO's database.
 */
package sk.alsato.tanzanit.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model4.Adjustment;
import sk.alsato.tanzanit.model4.FolioList;
import sk.alsato.tanzanit.model4.Folio;
import sk.alsato.tanzanit.model4.Ledger;
import sk.alsato.tanzanit.model4.Metric;
import sk.alsato.tanzanit.model4.Tally;

/**
 * Maps enq_Survey rows onto Folio: EnquiryId to enquiryId, Value to value, UserId to userId,
 * RegTime to regTime, ModiTime to modiTime, State to state, StateUser to stateUser, ServerTime to
 * serverTime and SurveyId to surveyId.
 */
public class SurveyDao extends TableDao {

    public SurveyDao() { this(null); }
    /**
     * The select uses INNER JOIN, so a survey whose EnquiryId has no enq_Enquiry row is not
     * returned by querySurveys, findSurveys or findFirst. The select has no WHERE of its own, so
     * querySurveys can append WHERE and ORDER BY to it directly.
     */
    public SurveyDao(TanzanitDatabase pDatabase) {
        super.setDatabase(pDatabase);
        tableName = "enq_Survey";
        customSelect = String.format("" +
                "        SELECT a.*, " +
                "        e.Name AS EnquiryName " +
                "        FROM %s a " +
                "    INNER JOIN enq_Enquiry e ON e.EnquiryId = a.EnquiryId", tableName);
        defaultOrder = "a.rowId";
    }

    /**
     * Columns named in ignoredColumns are left out. RegTime falls back to the current time when
     * regTime is null. ModiTime is always the current time, so item.modiTime is never written.
     */
    public ContentValues buildValues(Folio pItem, boolean pUseDefaults) {
        ContentValues c = new ContentValues();
        if (ignoredColumns == null || !ignoredColumns.contains("EnquiryId")) c.put("EnquiryId", pItem.enquiryId);
        if (ignoredColumns == null || !ignoredColumns.contains("Value")) c.put("Value", pItem.value);
        if (ignoredColumns == null || !ignoredColumns.contains("UserId")) c.put("UserId", pItem.userId);
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) c.put("RegTime", TextUtil.formatDate(pItem.regTime != null ? pItem.regTime : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) c.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("State")) c.put("State", pItem.state);
        if (ignoredColumns == null || !ignoredColumns.contains("StateUser")) c.put("StateUser", pItem.stateUser);
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) c.put("ServerTime", pItem.serverTime);
        if (ignoredColumns == null || !ignoredColumns.contains("SurveyId")) c.put("SurveyId", pItem.surveyId);
        return c;
    }
    /**
     * Builds one Folio from the cursor's current row. A column that is missing from the result or
     * holds NULL leaves the field as a new Folio has it, so this also works on a plain SELECT a.*
     * result. Dates are parsed with the same pattern that buildValues writes. A row rejected by
     * isValid gives null, and fillList adds that null to the list as it is.
     */
    public Folio readSurvey(Cursor c) {
        Folio item = new Folio();
        int columnIntValue = c.getColumnIndex("EnquiryId");
        if (columnIntValue > -1 && !c.isNull(columnIntValue)) item.enquiryId = c.getInt(columnIntValue);
        columnIntValue = c.getColumnIndex("Value");
        if (columnIntValue > -1 && !c.isNull(columnIntValue)) item.value = c.getInt(columnIntValue);
        columnIntValue = c.getColumnIndex("UserId");
        if (columnIntValue > -1 && !c.isNull(columnIntValue)) item.userId = c.getInt(columnIntValue);
        int columnDateValue = c.getColumnIndex("RegTime");
        if (columnDateValue > -1 && !c.isNull(columnDateValue)) item.regTime = TextUtil.parseDate(c.getString(columnDateValue), "yyyy-MM-dd'T'HH:mm:ss");
        columnDateValue = c.getColumnIndex("ModiTime");
        if (columnDateValue > -1 && !c.isNull(columnDateValue)) item.modiTime = TextUtil.parseDate(c.getString(columnDateValue), "yyyy-MM-dd'T'HH:mm:ss");
        columnIntValue = c.getColumnIndex("State");
        if (columnIntValue > -1 && !c.isNull(columnIntValue)) item.state = c.getInt(columnIntValue);
        columnIntValue = c.getColumnIndex("StateUser");
        if (columnIntValue > -1 && !c.isNull(columnIntValue)) item.stateUser = c.getInt(columnIntValue);
        int columnStringValue = c.getColumnIndex("ServerTime");
        if (columnStringValue > -1 && !c.isNull(columnStringValue)) item.serverTime = c.getString(columnStringValue);
        columnIntValue = c.getColumnIndex("SurveyId");
        if (columnIntValue > -1 && !c.isNull(columnIntValue)) item.surveyId = c.getInt(columnIntValue);
        // EnquiryName is read but not stored on the item
        CursorUtil.getStringOrDefault(c, "EnquiryName", "");
        return item.isValid() ? item : null;
    }
    /**
     * Changes only the StateUser column (SQLite ignores case in column names) for rows with that
     * SurveyId, and returns the number of rows changed. ModiTime is not touched. For example,
     * updateStateUser(12, 1) sets StateUser to 1 wherever SurveyId is 12.
     */
    public int updateStateUser(int pSurveyId, int pState)
    {
        ContentValues c = new ContentValues();
        c.put("stateUser", pState);
        return database.getDatabase().update(tableName, c, "SurveyId = ?", new String[] { String.valueOf(pSurveyId) });
    }

    /**
     * Children are attached only when rowCount equals 1. Each child is looked up with countA set
     * to the survey's surveyId.
     */
    public void onLoaded(FolioList pSurveys)
    {
        if (rowCount == 1) {
            SurveyAnswerDao answers = new SurveyAnswerDao();
            SurveyRegisterDao registers = new SurveyRegisterDao();
            SurveyPersonDao persons = new SurveyPersonDao();
            // Null entries come from rows that readSurvey rejected. They are skipped here but stay
            // in the list. Each remaining survey costs three more queries, one per child table.
            for (Folio item : pSurveys) {
                if (item == null) continue;
                // Register
                Metric registerLedger = new Metric();
                registerLedger.countA = item.surveyId;
                item.register = registers.queryFirst(registerLedger);
                // Person
                Tally personLedger = new Tally();
                personLedger.countA = item.surveyId;
                item.person = persons.findFirst(personLedger);
                // Answers
                Adjustment answerLedger = new Adjustment();
                answerLedger.countA = item.surveyId;
                item.answers = answers.select(answerLedger);
            }
        }
    }
    /**
     * The statement is compiled on first use and cached in insertStatement, so later calls only
     * rebind it. clearBindings drops the previous row's values first. Returns the rowid from
     * executeInsert, or -1 when the insert fails.
     */
    public long insertPrepared(Folio pItem) {
        if (insertStatement == null)
            insertStatement = database.getDatabase().compileStatement("INSERT INTO "+tableName+" (EnquiryId,Value,UserId,RegTime,ModiTime,State,StateUser,ServerTime,SurveyId) VALUES (?,?,?,?,?,?,?,?,?)");
        insertStatement.clearBindings();
        bindInsert(insertStatement, pItem);
        return insertStatement.executeInsert();
    }
    public void closeInsertStatement()
    {
        if (insertStatement != null) insertStatement.close();
    }
    /**
     * The statement is compiled once, as in insertPrepared. SurveyId is only the WHERE key, so
     * this cannot change it. Returns the number of rows updated, which is 0 when no row has that
     * SurveyId.
     */
    public int updatePrepared(Folio pItem) {
        if (updateStatement == null)
            updateStatement = database.getDatabase().compileStatement("UPDATE "+tableName+" SET EnquiryId=?,Value=?,UserId=?,RegTime=?,ModiTime=?,State=?,StateUser=?,ServerTime=? WHERE SurveyId=?");
        updateStatement.clearBindings();
        bindUpdate(updateStatement, pItem);
        return updateStatement.executeUpdateDelete();
    }
    public void closeUpdateStatement()
    {
        if (updateStatement != null) updateStatement.close();
    }
    /**
     * countB to countE become conditions only when they are above zero. countA counts when it is
     * non-zero, so a negative id still filters. State is taken from limit when limit is zero or
     * more. %d writes the values as plain integers. Example: countB=3, countA=7, limit=-1 and the
     * others 0 give a.EnquiryId = 3 and a.SurveyId = 7, which the inherited buildWhere combines. A
     * null ledger gives an empty string, and querySurveys then adds no WHERE.
     */
    public String buildWhere(Ledger pLedger) {
        if (pLedger == null) return "";
        ArrayList<String> whereParts = new ArrayList<String>();
        if (pLedger.countB > 0)
            whereParts.add(String.format("a.EnquiryId = %d", pLedger.countB));
        if (pLedger.countC > 0)
            whereParts.add(String.format("a.Value = %d", pLedger.countC));
        if (pLedger.countD > 0)
            whereParts.add(String.format("a.UserId = %d", pLedger.countD));
        if (pLedger.limit >= 0)
            whereParts.add(String.format("a.State = %d", pLedger.limit));
        if (pLedger.countE > 0)
            whereParts.add(String.format("a.StateUser = %d", pLedger.countE));
        if (pLedger.countA != 0)
            whereParts.add(String.format("a.SurveyId = %d", pLedger.countA));
        return buildWhere(pLedger, whereParts);
    }
    /**
     * Deletes the survey row, then its register, person and answer rows by surveyId. The returned
     * count covers only enq_Survey rows, so it can be 0 even though child rows were removed.
     */
    public int deleteSurvey(Folio pSurvey)
    {
        int deletedCount = database.getDatabase().delete(tableName, "SurveyId = ?", new String[] { String.valueOf(pSurvey.surveyId) });
        deleteChildren(pSurvey);
        return deletedCount;
    }
    /**
     * Keeps the row but sets State and StateUser to 1 on pSurvey itself, then rewrites every
     * column from pSurvey through buildValues, so ModiTime becomes the current time. Child rows
     * are deleted outright. deleteByCallId leaves rows with State 1 in place.
     */
    public int markDeleted(Folio pSurvey)
    {
        pSurvey.state = 1;
        pSurvey.stateUser = 1;
        ContentValues c = buildValues(pSurvey, false);
        int returnValue = database.getDatabase().update(tableName, c, "SurveyId = ?", new String[] { String.valueOf(pSurvey.surveyId) });
        deleteChildren(pSurvey);
        return returnValue;
    }
    public void deleteChildren(Folio pSurvey)
    {
        // Register
        SurveyRegisterDao registers = new SurveyRegisterDao(database);
        registers.deleteBySurveyId(pSurvey.surveyId);
        // Person
        SurveyPersonDao persons = new SurveyPersonDao(database);
        persons.deleteBySurvey(pSurvey.surveyId);
        // Answers
        SurveyAnswerDao answers = new SurveyAnswerDao(database);
        answers.deleteBySurveyId(pSurvey.surveyId);
    }

    /**
     * Finds the surveys through the call_Survey link table. Child rows of every linked survey are
     * removed, but survey rows with State 1 are kept.
     */
    public void deleteByCallId(int pCallId)
    {
        // Register
        SurveyRegisterDao registers = new SurveyRegisterDao(database);
        registers.deleteByCallId(pCallId);
        // Person
        SurveyPersonDao persons = new SurveyPersonDao(database);
        persons.deleteByCallId(pCallId);
        // Answers
        SurveyAnswerDao answers = new SurveyAnswerDao(database);
        answers.deleteByCallId(pCallId);
        // survey
        String deleteStatement = String.format("DELETE FROM %s WHERE SurveyId IN (SELECT SurveyId FROM call_Survey WHERE CallId = ?) AND State != ?", tableName);
        database.execute(deleteStatement, new String[] { String.valueOf(pCallId), String.valueOf(1) });
    }

    public FolioList findSurveys(Ledger pLedger) {
        return querySurveys(pLedger, defaultOrder);
    }
    /**
     * Joins the select, an optional WHERE and an optional ORDER BY into one string; an empty part
     * leaves its keyword out. Example: countA=7 with pOrderBy a.rowId gives the joined select,
     * WHERE with the a.SurveyId condition, then ORDER BY a.rowId.
     */
    public FolioList querySurveys(Ledger pLedger, String pOrderBy) {
        String selectStatement = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String whereStatement = buildWhere(pLedger);
        String orderStatement = TextUtil.isEmpty(pOrderBy) ? null : pOrderBy;
        String queryStatement = String.format("%s%s%s", selectStatement, !TextUtil.isEmpty(whereStatement) ? String.format(" WHERE %s", whereStatement) : "", !TextUtil.isEmpty(orderStatement) ? String.format(" ORDER BY %s", orderStatement) : "");
        FolioList items = new FolioList();
        fillList(items, queryStatement);
        return items;
    }
    /**
     * Only countA is set here. Any other field that a new Ledger holds at a value buildWhere
     * accepts also becomes a condition.
     */
    public Folio findById(int pSurveyId) {
        Ledger criteria = new Ledger();
        criteria.countA = pSurveyId;
        return findFirst(criteria);
    }
    /**
     * Runs with no ORDER BY, so when several rows match, SQLite decides which comes first. Returns
     * null when nothing matches and also when readSurvey rejected the first row.
     */
    public Folio findFirst(Ledger pCriteria) {
        ArrayList<Folio> items = querySurveys(pCriteria, null);
        return items.size() > 0 ? items.get(0) : null;
    }
    /**
     * The getCount check skips the loop when there are no rows. The finally block closes the
     * cursor even if readSurvey throws. onLoaded runs only after the cursor is closed, and only
     * when reading succeeded.
     */
    public void fillList(FolioList pItems, String pQueryString) {
        Cursor cursor = rawQuery(pQueryString);
        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
                do
                {
                    pItems.add( readSurvey(cursor) );
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        onLoaded(pItems);
    }
    /**
     * Unless the survey is active, StateUser is forced to 1. Children are linked through
     * pSurvey.surveyId, not through the returned rowid.
     */
    public int insertSurvey(Folio pSurvey) {
        if (!pSurvey.active) pSurvey.stateUser = 1;
        ContentValues c = buildValues(pSurvey, true);
        int id = (int)database.getDatabase().insert(tableName, null, c);
        // insert returns -1 on failure, and then no child is saved.
        if (id != -1) saveChildren(pSurvey);
        return id;
    }
    /**
     * Each child gets surveyId as its survey key before insertion. Null children are skipped.
     */
    public void saveChildren(Folio pSurvey)
    {
        // Register
        if (pSurvey.register != null) {
            pSurvey.register.fromId = pSurvey.surveyId;
            pSurvey.register.insert(database);
        }
        // Person
        if (pSurvey.person != null) {
            pSurvey.person.settlementId = pSurvey.surveyId;
            pSurvey.person.insertWith(database);
        }
        // Answers
        if (pSurvey.answers != null) {
            // Answers receive the survey id as an argument instead of through a field set here.
            pSurvey.answers.postAll(database, pSurvey.surveyId);
        }
    }
    /**
     * The indexes must follow the column order in insertPrepared. bindString rejects null, so
     * serverTime must be set.
     */
    public void bindInsert(SQLiteStatement pStatement, Folio pItem) {
        pStatement.bindLong(1, pItem.enquiryId);
        pStatement.bindLong(2, pItem.value);
        pStatement.bindLong(3, pItem.userId);
        // RegTime is formatted as it is, without the fallback to the current time that buildValues
        // has. Index 5 (ModiTime) is always the current time.
        pStatement.bindString(4, TextUtil.formatDate(pItem.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        pStatement.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        pStatement.bindLong(6, pItem.state);
        pStatement.bindLong(7, pItem.stateUser);
        pStatement.bindString(8, pItem.serverTime);
        pStatement.bindLong(9, pItem.surveyId);
    }
    /**
     * Indexes 1 to 8 follow updatePrepared's SET order, and index 9 fills the WHERE SurveyId
     * placeholder.
     */
    public void bindUpdate(SQLiteStatement pStatement, Folio pItem) {
        pStatement.bindLong(1, pItem.enquiryId);
        pStatement.bindLong(2, pItem.value);
        pStatement.bindLong(3, pItem.userId);
        pStatement.bindString(4, TextUtil.formatDate(pItem.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        pStatement.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        pStatement.bindLong(6, pItem.state);
        pStatement.bindLong(7, pItem.stateUser);
        pStatement.bindString(8, pItem.serverTime);
        pStatement.bindLong(9, pItem.surveyId);
    }
}
