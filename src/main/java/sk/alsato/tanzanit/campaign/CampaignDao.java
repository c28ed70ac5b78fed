/*
 * Reads and writes campaign rows in camp_Campaign, mapping each row to and from an Activity2 whose
 * field names differ from the column names (for example title to Name, result to State). Inserts
 * and updates go through SQLiteStatements that are compiled on first use and kept in inherited
 * fields until the matching close method is called. Filtered lists turn an ActivityDetail into
 * WHERE conditions, then read each cursor row with readCampaign. buildSelectSql and listForUser
 * instead build a larger query from an ActivityNote that applies group, limit and validity rules,
 * and feed it through the same fillList path.
 */
package sk.alsato.tanzanit.campaign;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.activity.Activity2;
import sk.alsato.tanzanit.activity.ActivityDetail;
import sk.alsato.tanzanit.activity.ActivityList;
import sk.alsato.tanzanit.activity.ActivityNote;

public class CampaignDao extends TableDao {

    /**
     * Passes null, so the database must be set through the inherited setter before insertCampaign
     * or updateCampaign run, because both dereference database when they compile their statement.
     */
    public CampaignDao() {
        this(null);
    }

    public CampaignDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "camp_Campaign";
        // The default order uses the alias a, matching the FROM camp_Campaign a built in queryList
        // and the a.-prefixed conditions from buildWhereClause.
        defaultOrder = "a.Name";
    }

    /**
     * Hook that fillList calls after every row has been read and the cursor closed; it does
     * nothing here, so a subclass can override it to post-process the loaded list.
     */
    public void onListLoaded(ActivityList list) {

    }

    public long insertCampaign(Activity2 activity) {
        // The statement is compiled once and reused by later calls, so a batch of inserts is not
        // recompiled each time; it stays open until closeInsertStatement is called.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName + " (TypeId,Name,ValidFrom,ValidTo,Alone,EditAllow,RegTime," +
                    "ModiTime,State,ServerTime,ValidFromNUM,ValidToNUM,NameASCII,CampaignId,RangeTypeId,DiffProduct," +
                    "FromCar,PowerEdit,SubTypeId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }

        // Clearing drops the previous call's bindings, so a value bound for the last campaign
        // cannot carry over into this one.
        insertStatement.clearBindings();

        bindInsertValues(insertStatement, activity);

        // Returns the row ID of the new row, or -1 if the insert failed.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        // Closing and nulling the field makes the next insertCampaign compile a fresh statement,
        // so call this once a batch of inserts is done.
        if (insertStatement != null) { insertStatement.close(); insertStatement = null; }
    }

    public int updateCampaign(Activity2 activity) {
        // Compiled lazily like the insert statement; CampaignId is the key in the WHERE clause, so
        // bindUpdateValues binds it last.
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName + " SET TypeId=?,Name=?,ValidFrom=?,ValidTo=?,Alone=?,EditAllow=?," +
                    "RegTime=?,ModiTime=?,State=?,ServerTime=?,ValidFromNUM=?,ValidToNUM=?,NameASCII=?,RangeTypeId=?," +
                    "DiffProduct=?,FromCar=?,PowerEdit=?,SubTypeId=? WHERE CampaignId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }

        updateStatement.clearBindings();

        bindUpdateValues(updateStatement, activity);

        // Returns the number of rows changed; 0 means no row had the given CampaignId.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) { updateStatement.close(); updateStatement = null; }
    }

    // zdvoji apostrofy, aby text nemohol ukoncit SQL retazec
    private static String escapeQuotes(String value) {
        // Example: it's becomes it''s; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns an empty string when detail is null; otherwise each filter field adds one condition
     * only when it holds a set value, and the collected conditions go to the inherited buildWhere
     * together with detail.
     */
    public String buildWhereClause(ActivityDetail detail) {
        String result = "";

        if (detail != null) {
            ArrayList<String> items = new ArrayList<>();

            int quantity = detail.quantity;
            // Numeric filters treat 0 or less as not set; the fields filter columns of other
            // names: quantity filters TypeId, unit SubTypeId, minutes Alone and seconds EditAllow.
            if (quantity > 0)
                items.add(String.format("a.TypeId = %d", quantity));

            int unit = detail.unit;
            if (unit > 0)
                items.add(String.format("a.SubTypeId = %d", unit));

            // The label goes through the same stripAccentsLower used to fill NameASCII in the bind
            // methods, then its quotes are doubled; %% in the format gives a literal %, so the
            // text may match anywhere in the name. Example: a label that stripAccentsLower turns
            // into it's gives a.NameASCII LIKE '%it''s%'.
            if (!TextUtil.isEmpty(detail.label))
                items.add(String.format("a.NameASCII LIKE '%%%s%%'", escapeQuotes(TextUtil.stripAccentsLower(detail.label))));

            int minutes = detail.minutes;
            if (minutes > 0)
                items.add(String.format("a.Alone = %d", minutes));

            int seconds = detail.seconds;
            if (seconds > 0)
                items.add(String.format("a.EditAllow = %d", seconds));

            int slot = detail.slot;
            // slot is the only filter tested with >= 0, so a slot of 0 still adds a.State = 0;
            // only a negative slot leaves State unfiltered.
            if (slot >= 0)
                items.add(String.format("a.State = %d", slot));

            int lineNo = detail.lineNo;
            if (lineNo > 0)
                items.add(String.format("a.CampaignId = %d", lineNo));

            Date beginDate = detail.beginDate;
            // Both date bounds compare the numeric keys from TextUtil.toDateKey, the same
            // conversion the bind methods use for ValidFromNUM and ValidToNUM, so the range check
            // is numeric rather than on the text dates.
            if (beginDate != null)
                items.add(String.format("a.ValidFromNUM >= %s", TextUtil.toDateKey(beginDate)));

            Date finishDate = detail.finishDate;
            if (finishDate != null)
                items.add(String.format("a.ValidToNUM <= %s", TextUtil.toDateKey(finishDate)));

            result = buildWhere(detail, items);
        }

        return result;
    }

    public ActivityList listByFilter(ActivityDetail detail) {
        return queryList(detail, defaultOrder);
    }

    public ActivityList queryList(ActivityDetail detail, String sqlOrder) {
        String sqlSelect = "";

        // A non-empty customSelect from the base class replaces the default select; it must still
        // expose camp_Campaign under alias a, because the WHERE conditions and default order refer
        // to a.
        if (!TextUtil.isEmpty(customSelect))
            sqlSelect = customSelect;
        else
            sqlSelect = String.format("SELECT a.* FROM %s a", tableName);

        String sqlWhere = buildWhereClause(detail);

        // An empty order string becomes null, so no ORDER BY is appended; findFirst relies on this
        // by passing null.
        if (TextUtil.isEmpty(sqlOrder))
            sqlOrder = null;

        // Example: with no conditions and the default order the result is SELECT a.* FROM
        // camp_Campaign a ORDER BY a.Name.
        String sql = String.format("%s%s%s",
                sqlSelect,
                !TextUtil.isEmpty(sqlWhere) ? String.format(" WHERE %s", sqlWhere) : "",
                !TextUtil.isEmpty(sqlOrder) ? String.format(" ORDER BY %s", sqlOrder) : "" );

        ActivityList list = new ActivityList();
        fillList(list, sql);

        return list;
    }

    public Activity2 findById(int id) {
        ActivityDetail detail = new ActivityDetail();
        // lineNo is the field buildWhereClause maps to a.CampaignId, and that condition is added
        // only when id is greater than 0.
        detail.lineNo = id;

        return findFirst(detail);
    }

    public Activity2 findFirst(ActivityDetail detail) {
        // No ORDER BY is used, so when several rows match, which one comes first is up to SQLite;
        // an empty result gives null.
        ActivityList list = queryList(detail, null);
        return list.size() > 0 ? list.get(0) : null;
    }

    public void fillList(ActivityList list, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            // The count check skips empty results before moving; each row goes through
            // readCampaign, and its result is added as returned, including null for rows that fail
            // isValid.
            if ( (cursor.getCount() > 0) && cursor.moveToFirst() )
                do {
                    Activity2 item = readCampaign(cursor);
                    list.add(item);
                } while (cursor.moveToNext());
        }
        finally {
            // Closing in finally keeps the cursor from staying open if reading a row throws;
            // onListLoaded runs only after the rows were read without error.
            cursor.close();
        }

        onListLoaded(list);
    }

    /**
     * For registers of a type other than 7 matched on header.score (CLP), chains matched on
     * header.kind (CLC) and, when flags is non-zero, type 7 registers matched on header.flags
     * (CLD), the 2_STATE column is 1 when the campaign has any row of that family, and the _STATE
     * column is the matched row's Valid or, without one, 0 if the minimum Valid over all rows is
     * 1, else 1. A campaign passes when it has no rows or _STATE is 1. Example: registers 10 and
     * 11 both Valid 1 with score 12 give CLP_STATE 0, excluded; score 10 gives 1, kept.
     */
    public String buildSelectSql(ActivityNote header) {
        // The validity day is the note's created date, or today when it is absent; campaigns whose
        // ValidToNUM key is earlier than this day are excluded, and only State 0 rows are kept.
        long valid = header.created != null ? TextUtil.toDateKey(header.created) : TextUtil.toDateKey(new Date());

        // The arguments are positional and must follow the order of the %s placeholders, so a new
        // placeholder needs its argument at the same position. A non-zero weight inner-joins
        // camp_Group on that MasterId and selects cg.MasterId, which readCampaign stores in
        // outcome; a zero weight drops every campaign that belongs to any group. A positive rank
        // keeps only that CampaignId, and header.text is quote-escaped but not passed through
        // stripAccentsLower before the NameASCII LIKE match. The template ends inside the WHERE
        // clause, so listForUser can append further AND conditions.
        return String.format("" +
                        "SELECT c.*," +
                        "    %s" + // cg.MasterId, ak je zadane weight
                        "     CASE WHEN EXISTS (SELECT 1" +
                        "                         FROM (" +
                        "                               SELECT clp.CampaignId" +
                        "                                 FROM camp_LimitRegister clp" +
                        "                                 INNER JOIN reg_Register p ON p.RegisterId = clp.RegisterId AND p.TypeId != %s" + // 7
                        "                              ) clp" +
                        "                         WHERE clp.CampaignId = c.CampaignId" +
                        "                      ) THEN 1 ELSE 0 END AS CLP2_STATE," +
                        "     IFNULL(clp.Valid, CASE WHEN IFNULL(clpv.Valid, 0) = 1 THEN 0 ELSE 1 END) AS CLP_STATE," +
                        "     CASE WHEN EXISTS (SELECT 1 FROM camp_LimitChain WHERE CampaignId = c.CampaignId) THEN 1 ELSE 0 END AS CLC2_STATE," +
                        "     IFNULL(clc.Valid, CASE WHEN IFNULL(clcv.Valid, 0) = 1 THEN 0 ELSE 1 END) AS CLC_STATE" +
                        "    %s" + // CASE WHEN EXISTS (SELECT 1 .... - podmienka a jej vyhodnotenie pre "CLD"
                        "  FROM %s c" + // camp_Campaign
                        "     %s" + // INNER JOIN camp_Group cg ON cg.CampaignId = c.CampaignId AND cg.MasterId = weight
                        "     LEFT OUTER JOIN (" +
                        "                      SELECT clp.*" +
                        "                        FROM camp_LimitRegister clp" +
                        "                        INNER JOIN reg_Register p ON p.RegisterId = clp.RegisterId AND p.TypeId != %s" + // 7
                        "                     ) clp ON clp.RegisterId = %s AND clp.CampaignId = c.CampaignId" + // score
                        "     LEFT OUTER JOIN (" +
                        "                      SELECT clp.CampaignId, MIN(clp.Valid) AS Valid" +
                        "                        FROM camp_LimitRegister clp" +
                        "                        INNER JOIN reg_Register p ON p.RegisterId = clp.RegisterId AND p.TypeId != %s" + // 7
                        "                        GROUP BY clp.CampaignId" +
                        "                     ) clpv ON clpv.CampaignId = c.CampaignId" +
                        "  LEFT OUTER JOIN camp_LimitChain clc ON clc.ChainId = %s AND clc.CampaignId = c.CampaignId" + // kind
                        "  LEFT OUTER JOIN (" +
                        "                   SELECT clc.CampaignId, MIN(clc.Valid) AS Valid" +
                        "                     FROM camp_LimitChain clc" +
                        "                     GROUP BY clc.CampaignId" +
                        "                  ) clcv ON clcv.CampaignId = c.CampaignId" +
                        "    %s" + // LEFT OUTER JOIN cld a cldv pre "CLD"
                        "     WHERE %s c.State = %s AND c.ValidToNUM >= %s AND" +
                        "           %s" + // not exists (select 1 from camp_Group cg where cg.CampaignId = c.CampaignId) - ak weight nie je zadane, kampan nesmie byt v skupine
                        "          (CLP2_STATE = 0 OR CLP_STATE = 1) AND (CLC2_STATE = 0 OR CLC_STATE = 1) " +
                        "          %s" + // and (CLD2_STATE = 0 OR CLD_STATE = 1) - podmienka a jej vyhodnotenie pre "CLD"
                        "          %s" + // and c.NameASCII like - ak je zadany text
                        " ",
                header.weight != 0 ? "cg.MasterId," : "",
                (Integer) 7,
                header.flags != 0 ?
                        String.format(",  " +
                                        "CASE WHEN EXISTS (SELECT 1" +
                                        "                      FROM (" +
                                        "                            SELECT cld.CampaignId" +
                                        "                              FROM camp_LimitRegister cld" +
                                        "                              INNER JOIN reg_Register d ON d.RegisterId = cld.RegisterId AND d.TypeId = %s" + // 7
                                        "                           ) cld" +
                                        "                      WHERE cld.CampaignId = c.CampaignId" +
                                        "                   ) THEN 1 ELSE 0 END AS CLD2_STATE," +
                                        "  IFNULL(cld.Valid, CASE WHEN IFNULL(cldv.Valid, 0) = 1 THEN 0 ELSE 1 END) AS CLD_STATE",
                                Integer.valueOf(7)) : "",
                tableName,
                header.weight != 0 ? String.format("INNER JOIN camp_Group cg ON cg.CampaignId = c.CampaignId AND cg.MasterId = %s", header.weight) : "",
                (Integer) 7,
                header.score,
                (Integer) 7,
                header.kind,
                header.flags != 0 ?
                        String.format(" LEFT OUTER JOIN (" +
                                        "                   SELECT cld.*" +
                                        "                     FROM camp_LimitRegister cld" +
                                        "                     INNER JOIN reg_Register d ON d.RegisterId = cld.RegisterId AND d.TypeId = %s" + // 7
                                        "                  ) cld ON cld.RegisterId = %s AND cld.CampaignId = c.CampaignId" + // flags
                                        "  LEFT OUTER JOIN (" +
                                        "                   SELECT cld.CampaignId, MIN(cld.Valid) AS Valid" +
                                        "                     FROM camp_LimitRegister cld" +
                                        "                     INNER JOIN reg_Register d ON d.RegisterId = cld.RegisterId AND d.TypeId = %s" + // 7
                                        "                     GROUP BY cld.CampaignId" +
                                        "                  ) cldv ON cldv.CampaignId = c.CampaignId",
                                Integer.valueOf(7),
                                header.flags,
                                Integer.valueOf(7)) : "",
                header.rank > 0 ?
                        String.format(" c.CampaignId = %s AND ", header.rank) : "",
                0,
                valid,
                header.weight == 0 ? "NOT EXISTS (SELECT 1 FROM camp_Group cg WHERE cg.CampaignId = c.CampaignId) AND " : "",
                header.flags != 0 ? "AND (CLD2_STATE = 0 OR CLD_STATE = 1)" : "",
                !TextUtil.isEmpty(header.text) ? String.format(" AND c.NameASCII LIKE '%%%s%%'", escapeQuotes(header.text)) : ""
        );
    }

    /**
     * Parameter positions follow the column list of the INSERT in insertCampaign, with CampaignId
     * at 14; all values are bound by position, so both sides must change together.
     */
    public void bindInsertValues(SQLiteStatement statement, Activity2 activity) {
        // TypeId,Name,ValidFrom,ValidTo,Alone,EditAllow,RegTime,ModiTime,State,ServerTime,ValidFromNUM,ValidToNUM,
        // NameASCII,CampaignId,RangeTypeId,DiffProduct,FromCar,PowerEdit,SubTypeId
        statement.bindLong(1, activity.projectId); // TypeId
        // An empty title is stored as NULL in both Name and NameASCII rather than as an empty
        // string.
        if (TextUtil.isEmpty(activity.title))
            statement.bindNull(2); // Name
        else
            statement.bindString(2, activity.title);
        // Dates are stored twice, as text in ValidFrom and ValidTo and as numeric keys in
        // ValidFromNUM and ValidToNUM, which the range filters in buildWhereClause and
        // buildSelectSql compare.
        statement.bindString(3, TextUtil.formatDate(activity.startDate, "yyyy-MM-dd", "")); // ValidFrom
        statement.bindString(4, TextUtil.formatDate(activity.endDate, "yyyy-MM-dd", "")); // ValidTo
        statement.bindLong(5, activity.duration); // Alone
        statement.bindLong(6, activity.progress); // EditAllow
        statement.bindString(7, TextUtil.formatDate(activity.dueDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is set to the current time at binding, not taken from the activity.
        statement.bindString(8, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(9, activity.result); // mapuje sa na State
        statement.bindString(10, TextUtil.formatDate(activity.closedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(11, TextUtil.toDateKey(activity.startDate)); // ValidFromNUM
        statement.bindLong(12, TextUtil.toDateKey(activity.endDate)); // ValidToNUM
        if (TextUtil.isEmpty(activity.title))
            statement.bindNull(13); // NameASCII
        else
            statement.bindString(13, TextUtil.stripAccentsLower(activity.title)); // mapuje sa na NameASCII

        statement.bindLong(14, activity.id); // CampaignId
        statement.bindLong(15, activity.channel); // mapuje sa na RangeTypeId
        statement.bindLong(16, activity.rating); // mapuje sa na DiffProduct
        statement.bindLong(17, activity.priority); // mapuje sa na FromCar
        statement.bindLong(18, activity.owner); // mapuje sa na PowerEdit
        statement.bindLong(19, activity.typeCode); // mapuje sa na SubTypeId
    }

    /**
     * Binds the same values as bindInsertValues, but CampaignId goes last, at 19, to fill the
     * WHERE parameter, so RangeTypeId through SubTypeId move down to 14 to 18.
     */
    public void bindUpdateValues(SQLiteStatement statement, Activity2 activity) {
        // TypeId,Name,ValidFrom,ValidTo,Alone,EditAllow,RegTime,ModiTime,State,ServerTime,ValidFromNUM,
        // ValidToNUM,NameASCII,RangeTypeId,DiffProduct,FromCar,PowerEdit,SubTypeId WHERE CampaignId=?
        statement.bindLong(1, activity.projectId); // TypeId
        if (TextUtil.isEmpty(activity.title))
            statement.bindNull(2); // Name
        else
            statement.bindString(2, activity.title);
        statement.bindString(3, TextUtil.formatDate(activity.startDate, "yyyy-MM-dd", "")); // ValidFrom
        statement.bindString(4, TextUtil.formatDate(activity.endDate, "yyyy-MM-dd", "")); // ValidTo
        statement.bindLong(5, activity.duration); // Alone
        statement.bindLong(6, activity.progress); // EditAllow
        statement.bindString(7, TextUtil.formatDate(activity.dueDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(8, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(9, activity.result); // mapuje sa na State
        statement.bindString(10, TextUtil.formatDate(activity.closedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(11, TextUtil.toDateKey(activity.startDate)); // ValidFromNUM
        statement.bindLong(12, TextUtil.toDateKey(activity.endDate)); // ValidToNUM
        if (TextUtil.isEmpty(activity.title))
            statement.bindNull(13); // NameASCII
        else
            statement.bindString(13, TextUtil.stripAccentsLower(activity.title)); // mapuje sa na NameASCII

        statement.bindLong(14, activity.channel); // mapuje sa na RangeTypeId
        statement.bindLong(15, activity.rating); // mapuje sa na DiffProduct
        statement.bindLong(16, activity.priority); // mapuje sa na FromCar
        statement.bindLong(17, activity.owner); // mapuje sa na PowerEdit
        statement.bindLong(18, activity.typeCode); // mapuje sa na SubTypeId
        statement.bindLong(19, activity.id); // CampaignId
    }

    /**
     * Each column is looked up by name, and absent or NULL ones are skipped, leaving the Activity2
     * default, so the same reader handles both SELECT a.* rows and the wider buildSelectSql rows.
     */
    public Activity2 readCampaign(Cursor c) {
        Activity2 item = new Activity2();
        int column = 0;

        column = c.getColumnIndex("TypeId");
        if ((column > -1) && (!c.isNull(column)))
            item.projectId = c.getInt(column);
        column = c.getColumnIndex("SubTypeId");
        if ((column > -1) && (!c.isNull(column)))
            item.typeCode = c.getInt(column);
        column = c.getColumnIndex("Name");
        if ((column > -1) && (!c.isNull(column)))
            item.title = c.getString(column);
        column = c.getColumnIndex("ValidFrom");
        if ( (column > -1) && (!c.isNull(column)) ) {
            String s = c.getString(column);
            // Text dates are parsed with the patterns the bind methods write: yyyy-MM-dd here,
            // yyyy-MM-dd'T'HH:mm:ss for the time columns below.
            Date date = TextUtil.parseDate(s, "yyyy-MM-dd");
            item.startDate = date;
        }
        column = c.getColumnIndex("ValidTo");
        if ( (column > -1) && (!c.isNull(column)) ) {
            String s = c.getString(column);
            Date date = TextUtil.parseDate(s, "yyyy-MM-dd");
            item.endDate = date;
        }
        column = c.getColumnIndex("Alone");
        if ((column > -1) && (!c.isNull(column)))
            item.duration = c.getInt(column);
        column = c.getColumnIndex("EditAllow");
        if ((column > -1) && (!c.isNull(column)))
            item.progress = c.getInt(column);
        column = c.getColumnIndex("FromCar");
        if ((column > -1) && (!c.isNull(column)))
            item.priority = c.getInt(column);
        column = c.getColumnIndex("PowerEdit");
        if ((column > -1) && (!c.isNull(column)))
            item.owner = c.getInt(column);
        column = c.getColumnIndex("RangeTypeId");
        if ((column > -1) && (!c.isNull(column)))
            item.channel = c.getInt(column);
        column = c.getColumnIndex("DiffProduct");
        if ((column > -1) && (!c.isNull(column)))
            item.rating = c.getInt(column);
        column = c.getColumnIndex("RegTime");
        if ( (column > -1) && (!c.isNull(column)) ) {
            String s = c.getString(column);
            Date date = TextUtil.parseDate(s, "yyyy-MM-dd'T'HH:mm:ss");
            item.dueDate = date;
        }
        column = c.getColumnIndex("ModiTime");
        if ( (column > -1) && (!c.isNull(column)) ) {
            String s = c.getString(column);
            TextUtil.parseDate(s, "yyyy-MM-dd'T'HH:mm:ss");
        }
        column = c.getColumnIndex("State");
        if ((column > -1) && (!c.isNull(column)))
            item.result = c.getInt(column);
        column = c.getColumnIndex("ServerTime");
        if ( (column > -1) && (!c.isNull(column)) ) {
            String s = c.getString(column);
            Date date = TextUtil.parseDate(s, "yyyy-MM-dd'T'HH:mm:ss");
            item.closedDate = date;
        }
        column = c.getColumnIndex("CampaignId");
        if ((column > -1) && (!c.isNull(column)))
            item.id = c.getInt(column);
        column = c.getColumnIndex("MasterId");
        // MasterId is present only when buildSelectSql joined camp_Group for a non-zero weight;
        // the bind methods do not write outcome back.
        if ((column > -1) && (!c.isNull(column)))
            item.outcome = c.getInt(column);

        // Rows that fail isValid yield null, which fillList adds to the list unchanged.
        return item.isValid() ? item : null;
    }

    /**
     * Appends an AND condition to buildSelectSql: a campaign is kept when sl_Campaign links it to
     * the sale line of a position assigned to user header.tier, or when it has no sl_Campaign row
     * at all. The ordering by c.Name is added here, because buildSelectSql adds none.
     */
    public ActivityList listForUser(ActivityNote header) {
        String sql = String.format("%s  AND (c.CampaignId IN (" +
                        "                       SELECT c.CampaignId" +
                        "                         FROM (" +
                        "                               SELECT p.SaleLineId" +
                        "                                 FROM sl_Position p" +
                        "                                 INNER JOIN sl_PositionUser pu ON pu.PositionId = p.PositionId" +
                        "                                 WHERE pu.UserId = %s" + // tier
                        "                              ) p" +
                        "                        INNER JOIN sl_Campaign c ON c.SaleLineId = p.SaleLineId" +
                        "                     )" +
                        "     OR NOT EXISTS (SELECT 1 FROM sl_Campaign sc WHERE sc.CampaignId = c.CampaignId)) ORDER BY c.Name",
                buildSelectSql(header),
                header.tier);

        ActivityList list = new ActivityList();
        fillList(list, sql);

        return list;
    }

}
