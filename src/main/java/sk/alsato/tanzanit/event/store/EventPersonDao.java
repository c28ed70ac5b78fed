/*
 * Reads and writes rows of the cal_EventPerson table through Android SQLite, and maps each row to
 * an EventPerson. Reads use a joined SELECT that adds the person's names, the type name, title
 * names and one address. insert and update compile their statement on first use and keep it until
 * closeInsert or closeUpdate, so a batch reuses one statement. query builds WHERE and ORDER BY
 * from an ItemTypeB filter and loads rows through loadList and readRow. It then keeps each person
 * only once per event. Writes go through bindInsert/bindUpdate or toContentValues, and every write
 * path stamps ModiTime with the current time.
 */
package sk.alsato.tanzanit.event.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model.calendar.EventPerson;
import sk.alsato.tanzanit.model.calendar.EventPersonList;
import sk.alsato.tanzanit.model.calendar.ItemTypeB;
import sk.alsato.tanzanit.records.Document;

public class EventPersonDao extends TableDao {

    /** Konštruktor */
    public EventPersonDao() {
        // Delegates to the database constructor with null, so the same table name, SELECT and
        // order are set up.
        this(null);
    }

    /** Konštruktor */
    public EventPersonDao(TanzanitDatabase db) {
        super.setDatabase(db);
        // tableName must be assigned before customSelect, because String.format fills the first %s
        // of the SELECT with it.
        this.tableName = "cal_EventPerson";
        // stavy registra a adresy 1 a 4 sú z adresy osoby vylúčené
        this.customSelect = String.format(
            "  SELECT a.*," +
            "     p.FirstName AS PersonFirstName, p.LastName AS PersonLastName," +
            "     cpt.Name AS TypeName," +
            "     cltb.Name as TitleBeforeName," +
            "     clta.Name as TitleAfterName," +
            "     ad.Street, ad.StreetNumber, ad.Latitude, ad.Longitude," +
            "     clCi2.Name as CityName," +
            "     clZi2.Name AS ZipName," +
            "     clCn2.Name AS CountryName" +
            " FROM %s a" +
            " LEFT OUTER JOIN reg_Person p ON p.PersonId = a.PersonId" +
            " INNER JOIN cl_PersonType cpt ON cpt.CodeId = a.TypeId" +
            " LEFT OUTER JOIN (" +
            "                  select pc.PersonId, ra.AddressId" +
            "                    from reg_PersonContact pc" +
            "                    inner join reg_Register r on r.RegisterId = pc.RegisterId" +
            "                    inner join reg_RegisterAddress ra on ra.RegisterId = r.RegisterId" +
            "                    inner join reg_Address ad on ad.AddressId = ra.AddressId" +
            "                    where pc.TypeId = 1 and r.State not in (%s, %s) and ra.TypeId = 1 and ad.State not in (%s, %s)" +
            "                 ) adr2 ON adr2.PersonId = a.PersonId" +
            " LEFT OUTER JOIN reg_Address ad ON ad.AddressId = adr2.AddressId" +
            " LEFT OUTER JOIN cl_City clCi2 ON clCi2.CodeId = ad.CityId" +
            " LEFT OUTER JOIN cl_Zip clZi2 ON clZi2.CodeId = ad.ZipId" +
            " LEFT OUTER JOIN cl_Country clCn2 ON clCn2.CodeId = ad.CountryId" +
            " LEFT OUTER JOIN cl_Title cltb ON a.TitleBeforeId = cltb.CodeId" +
            " LEFT OUTER JOIN cl_Title clta ON a.TitleAfterId = clta.CodeId",
            tableName, 1, 4, 1, 4);
        // find uses this order; it refers to the alias p, which is joined only in customSelect.
        this.defaultOrder = "p.LastName, p.FirstName";
    }

    /** Volá sa po načítaní osôb z databázy */
    public void onLoaded(EventPersonList list) {
    }

//*********************************************************************************************************************

    /**
     * Vloží objekt do databázy (použitím kompilovaného statementu), vráti kľúč záznamu.
     *
     * @param obj
     * - vkladaný objekt
     * @return kľúč vloženého objektu
     */
    public long insert(EventPerson obj) {
        // The statement is compiled once and reused on later calls until closeInsert clears it.
        // EventPersonId is the 11th placeholder, which matches bindInsert binding obj.id last.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName +
                         " (EventId,PersonId,TypeId,FirstName,LastName,TitleBeforeId,TitleAfterId,RegTime,ModiTime,ServerTime,EventPersonId)" +
                         " VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        // Clears any parameters left from the previous object before this object's values are
        // bound.
        insertStatement.clearBindings();
        bindInsert(insertStatement, obj);
        // executeInsert returns the SQLite row id of the new row, or -1 if the insert fails.
        return insertStatement.executeInsert();
    }

    /** Uzavrie prípravu príkazu vkladania */
    public void closeInsert() {
        if (insertStatement != null)
            insertStatement.close();
        // Resetting to null makes the next insert compile a fresh statement instead of using the
        // closed one.
        insertStatement = null;
    }

    /**
     * Upraví objekt v databáze (použitím kompilovaného statementu), vráti počet ovplyvnených záznamov.
     *
     * @param obj
     * - upravovaný objekt
     * @return počet ovplyvnených záznamov
     */
    public int update(EventPerson obj) {
        // EventPersonId is the 11th placeholder, here in the WHERE clause. Because of that,
        // bindUpdate can use the same index layout as bindInsert.
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName +
                         " SET EventId=?,PersonId=?,TypeId=?,FirstName=?,LastName=?,TitleBeforeId=?,TitleAfterId=?,RegTime=?,ModiTime=?,ServerTime=?" +
                         " WHERE EventPersonId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, obj);
        // Returns the number of changed rows, which is 0 when no row has obj.id as EventPersonId.
        return updateStatement.executeUpdateDelete();
    }

    /** Uzavrie prípravu príkazu úpravy */
    public void closeUpdate() {
        if (updateStatement != null)
            updateStatement.close();
        updateStatement = null;
    }

//*********************************************************************************************************************

    /**
     * Zostaví klauzulu SQL WHERE (vracia prázdny reťazec, ak nie je zadaný filter)
     *
     * @param filter
     * - filter podľa polí osoby udalosti
     * @return zostavená klauzula SQL
     */
    public String buildWhere(ItemTypeB filter) {
        // A null filter leaves the clause empty, so query adds no WHERE.
        String where = "";
        if (filter != null) {
            ArrayList<String> terms = new ArrayList<String>();
            // For sortOrder, flags and typeId, any nonzero value filters, negatives included;
            // colorIndex, parentId and level filter only when positive. Example: sortOrder 7 and
            // colorIndex 2 give the terms "a.EventId = 7" and "a.TypeId = 2".
            if (filter.sortOrder != 0)
                terms.add(String.format("a.EventId = %d", filter.sortOrder));
            if (filter.flags != 0)
                terms.add(String.format("a.PersonId = %d", filter.flags));
            if (filter.colorIndex > 0)
                terms.add(String.format("a.TypeId = %d", filter.colorIndex));
            if (filter.parentId > 0)
                terms.add(String.format("a.TitleBeforeId = %d", filter.parentId));
            if (filter.level > 0)
                terms.add(String.format("a.TitleAfterId = %d", filter.level));
            if (filter.typeId != 0)
                terms.add(String.format("a.EventPersonId = %d", filter.typeId));
            where = buildWhere(filter, terms);
        }
        // Returns an empty string for a null filter; otherwise it returns what the inherited
        // two-argument buildWhere makes from the collected terms.
        return where;
    }

//*********************************************************************************************************************

    /**
     * Vymaže záznamy s daným kľúčom udalosti
     *
     * @param eventId
     * - kľúč udalosti
     */
    public void deleteByEventId(int eventId) {
        // Removes every person row of the event. The key is bound as a parameter, and only the
        // table name is formatted into the SQL.
        database.execute(String.format("DELETE FROM %s WHERE EventId = ?", tableName),
                         new String[] { String.valueOf(eventId) });
    }

    /**
     * Vykoná dopyt na databázu a vráti výsledok
     *
     * @param filter
     * - filter podľa polí osoby
     * @return dopytom vyhľadané osoby
     */
    public EventPersonList find(ItemTypeB filter) {
        // Same as query with defaultOrder, so results are sorted by the person's last name and
        // then first name.
        return query(filter, defaultOrder);
    }

    /**
     * Vykoná dopyt na databázu a vráti výsledok
     *
     * @param filter
     * - filter podľa polí osoby
     * @param order
     * - SQL výraz zoradenia výsledku
     * @return dopytom vyhľadané osoby
     */
    public EventPersonList query(ItemTypeB filter, String order) {
        // Without customSelect, the query falls back to a plain SELECT with no joins. readRow then
        // skips the joined name and address columns, because getColumnIndex does not find them.
        String customSelect = !TextUtil.isEmpty(this.customSelect) ? this.customSelect : String.format(
            "SELECT a.* FROM %s a", tableName);
        String where = buildWhere(filter);
        // An empty order is treated like null, so no ORDER BY is appended.
        if (TextUtil.isEmpty(order)) order = null;
        // Example: with a non-empty where W and the default order, sql is customSelect + " WHERE "
        // + W + " ORDER BY p.LastName, p.FirstName".
        String sql = String.format("%s%s%s", customSelect,
            !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
            !TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : "");
        EventPersonList items = new EventPersonList();
        // loadList also calls onLoaded, on the full list before duplicates are removed.
        loadList(items, sql);
        // The address subquery can match several addresses for one person, which gives repeated
        // rows. Only the first row per event and person is kept, and rows with personId 0 are
        // always kept. Example: rows (3,8), (3,8), (3,0), (3,0) become (3,8), (3,0), (3,0).
        if (items.size() > 1) {
            // tá istá osoba sa v rámci udalosti ponechá len raz
            EventPersonList temp = new EventPersonList();
            for (EventPerson item : items)
                if ((item.personId == 0) || (temp.indexOfEventPerson(item.eventId, item.personId) == -1))
                    temp.add(item);
            items = temp;
        }
        return items;
    }

    /**
     * Načíta obsah kolekcie z databázy
     *
     * @param list
     * - plnená kolekcia
     * @param sql
     * - SQL výraz pre načítanie záznamov
     */
    public void loadList(EventPersonList list, String sql) {
        // rawQuery is inherited; the cursor is owned here and closed below.
        Cursor cursor = rawQuery(sql);
        try {
            // An empty result adds nothing, and the list stays as passed in.
            if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
                do {
                    EventPerson item = readRow(cursor);
                    list.add(item);
                }
                while (cursor.moveToNext());
            }
        }
        finally {
            // The cursor is closed in finally, so it is released even if readRow throws.
            cursor.close();
        }
        // Runs after the cursor is closed and also for an empty list; the body here is empty, so
        // the hook does something only in an overriding class.
        onLoaded(list);
    }

    /**
     * Vloží objekt do databázy, vráti kľúč záznamu.
     *
     * @param obj
     * - vkladaný objekt
     * @return kľúč vloženého objektu
     */
    public int insertValues(EventPerson obj) {
        // Only columns not listed in ignoredColumns are written, and null dates are replaced by
        // the current time.
        ContentValues values = toContentValues(obj, true);
        // SQLiteDatabase.insert returns a long row id, or -1 on failure; it is narrowed to int
        // here.
        return (int) database.getDatabase().insert(tableName, null, values);
    }

    /**
     * Naviaže parametre inštrukcie SQL na dáta objektu
     *
     * @param stmt
     * - príprava inštrukcie SQL
     * @param obj
     * - dátový objekt
     */
    public void bindInsert(SQLiteStatement stmt, EventPerson obj) {
        // Indices 1 to 11 follow the column list of the INSERT in insert.
        stmt.bindLong(1, obj.eventId);
        stmt.bindLong(2, obj.personId);
        stmt.bindLong(3, obj.typeId);
        // When TextUtil.isEmpty reports the name empty, NULL is stored; otherwise the text is
        // bound.
        if (TextUtil.isEmpty(obj.firstName))
            stmt.bindNull(4);
        else
            stmt.bindString(4, obj.firstName);
        if (TextUtil.isEmpty(obj.lastName))
            stmt.bindNull(5);
        else
            stmt.bindString(5, obj.lastName);
        stmt.bindLong(6, obj.titleBeforeId);
        stmt.bindLong(7, obj.titleAfterId);
        stmt.bindString(8, TextUtil.formatDate(obj.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime always gets the current time when the statement is bound; obj.modiTime is not
        // used.
        stmt.bindString(9, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(10, TextUtil.formatDate(obj.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // The record key is bound last because EventPersonId is the last column of the INSERT.
        stmt.bindLong(11, obj.id);
    }

    /**
     * Naviaže parametre inštrukcie SQL na dáta objektu
     *
     * @param stmt
     * - príprava inštrukcie SQL
     * @param obj
     * - dátový objekt
     */
    public void bindUpdate(SQLiteStatement stmt, EventPerson obj) {
        // Same index layout as bindInsert; here index 11 is the key in the UPDATE's WHERE clause.
        stmt.bindLong(1, obj.eventId);
        stmt.bindLong(2, obj.personId);
        stmt.bindLong(3, obj.typeId);
        if (TextUtil.isEmpty(obj.firstName))
            stmt.bindNull(4);
        else
            stmt.bindString(4, obj.firstName);
        if (TextUtil.isEmpty(obj.lastName))
            stmt.bindNull(5);
        else
            stmt.bindString(5, obj.lastName);
        stmt.bindLong(6, obj.titleBeforeId);
        stmt.bindLong(7, obj.titleAfterId);
        stmt.bindString(8, TextUtil.formatDate(obj.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // Each update stamps ModiTime with the current time, whatever obj.modiTime holds.
        stmt.bindString(9, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(10, TextUtil.formatDate(obj.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // obj.id selects the row to update, so an id with no matching row changes nothing.
        stmt.bindLong(11, obj.id);
    }

    /**
     * Vráti naplnené ContentValues podľa položiek objektu (vynechá ignorované stĺpce)
     *
     * @param obj
     * - dátový objekt
     * @param includeAll
     * - príznak (nepoužíva sa)
     * @return Upravený objekt ContentValues
     */
    public ContentValues toContentValues(EventPerson obj, boolean includeAll) {
        ContentValues values = new ContentValues();
        // Each column is written unless ignoredColumns names it; a null ignoredColumns writes all
        // eleven.
        if (ignoredColumns == null || !ignoredColumns.contains("EventId"))
            values.put("EventId", obj.eventId);
        if (ignoredColumns == null || !ignoredColumns.contains("PersonId"))
            values.put("PersonId", obj.personId);
        if (ignoredColumns == null || !ignoredColumns.contains("TypeId"))
            values.put("TypeId", obj.typeId);
        if (ignoredColumns == null || !ignoredColumns.contains("FirstName"))
            values.put("FirstName", obj.firstName);
        if (ignoredColumns == null || !ignoredColumns.contains("LastName"))
            values.put("LastName", obj.lastName);
        if (ignoredColumns == null || !ignoredColumns.contains("TitleBeforeId"))
            values.put("TitleBeforeId", obj.titleBeforeId);
        if (ignoredColumns == null || !ignoredColumns.contains("TitleAfterId"))
            values.put("TitleAfterId", obj.titleAfterId);
        // A null regTime is replaced by the current time, while bindInsert passes the null date
        // straight to formatDate.
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime"))
            values.put("RegTime", TextUtil.formatDate((obj.regTime != null) ? obj.regTime : Calendar.getInstance().getTime(),
                "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time, as in bindInsert and bindUpdate.
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
            values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ServerTime falls back to the current time when obj.serverTime is null.
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
            values.put("ServerTime", TextUtil.formatDate((obj.serverTime != null) ? obj.serverTime : Calendar.getInstance().getTime(),
                "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("EventPersonId"))
            values.put("EventPersonId", obj.id);
        return values;
    }

    /**
     * Vráti položku načítanú z aktuálneho riadku kurzora
     *
     * @param cursor
     * - kurzor nad databázovými položkami
     * @return načítaný objekt, alebo null, ak nie je platný
     */
    public EventPerson readRow(Cursor cursor) {
        // Fields whose column is missing or NULL keep the defaults of a new EventPerson.
        EventPerson item = new EventPerson();
        int num;
        // getColumnIndex returns -1 for a column not in the result, and then the field is skipped.
        num = cursor.getColumnIndex("EventId");
        if ((num > -1) && !cursor.isNull(num))
            item.eventId = cursor.getInt(num);
        num = cursor.getColumnIndex("PersonId");
        if ((num > -1) && !cursor.isNull(num))
            item.personId = cursor.getInt(num);
        num = cursor.getColumnIndex("TypeId");
        if ((num > -1) && !cursor.isNull(num))
            item.typeId = cursor.getInt(num);
        num = cursor.getColumnIndex("FirstName");
        if ((num > -1) && !cursor.isNull(num))
            item.firstName = cursor.getString(num);
        num = cursor.getColumnIndex("LastName");
        if ((num > -1) && !cursor.isNull(num))
            item.lastName = cursor.getString(num);
        num = cursor.getColumnIndex("TitleBeforeId");
        if ((num > -1) && !cursor.isNull(num))
            item.titleBeforeId = cursor.getInt(num);
        num = cursor.getColumnIndex("TitleAfterId");
        if ((num > -1) && !cursor.isNull(num))
            item.titleAfterId = cursor.getInt(num);
        num = cursor.getColumnIndex("RegTime");
        // Dates are parsed with the same pattern that bindInsert, bindUpdate and toContentValues
        // use to write them.
        if ((num > -1) && !cursor.isNull(num))
            item.regTime = TextUtil.parseDate(cursor.getString(num), "yyyy-MM-dd'T'HH:mm:ss");
        num = cursor.getColumnIndex("ModiTime");
        if ((num > -1) && !cursor.isNull(num))
            item.modiTime = TextUtil.parseDate(cursor.getString(num), "yyyy-MM-dd'T'HH:mm:ss");
        num = cursor.getColumnIndex("ServerTime");
        if ((num > -1) && !cursor.isNull(num))
            item.serverTime = TextUtil.parseDate(cursor.getString(num), "yyyy-MM-dd'T'HH:mm:ss");
        num = cursor.getColumnIndex("EventPersonId");
        if ((num > -1) && !cursor.isNull(num))
            item.id = cursor.getInt(num);
        // TypeName and the other joined names exist only when the rows come from customSelect.
        num = cursor.getColumnIndex("TypeName");
        if ((num > -1) && !cursor.isNull(num))
            item.typeName = cursor.getString(num);
        num = cursor.getColumnIndex("PersonFirstName");
        if ((num > -1) && !cursor.isNull(num))
            item.personFirstName = cursor.getString(num);
        num = cursor.getColumnIndex("PersonLastName");
        if ((num > -1) && !cursor.isNull(num))
            item.personLastName = cursor.getString(num);
        num = cursor.getColumnIndex("TitleBeforeName");
        if ((num > -1) && !cursor.isNull(num))
            item.titleBefore = cursor.getString(num);
        num = cursor.getColumnIndex("TitleAfterName");
        if ((num > -1) && !cursor.isNull(num))
            item.titleAfter = cursor.getString(num);
        // document is always set, even when no address row matched.
        item.document = new Document();
        // Address columns go into Document fields by this mapping: Street to number, StreetNumber
        // to issuer, CityName to city, ZipName to street, CountryName to comment, Latitude to
        // amount and Longitude to tax. Readers of item.document depend on it.
        num = cursor.getColumnIndex("Street");
        if ((num > -1) && !cursor.isNull(num))
            item.document.number = cursor.getString(num);
        num = cursor.getColumnIndex("StreetNumber");
        if ((num > -1) && !cursor.isNull(num))
            item.document.issuer = cursor.getString(num);
        num = cursor.getColumnIndex("CityName");
        if ((num > -1) && !cursor.isNull(num))
            item.document.city = cursor.getString(num);
        num = cursor.getColumnIndex("ZipName");
        if ((num > -1) && !cursor.isNull(num))
            item.document.street = cursor.getString(num);
        num = cursor.getColumnIndex("CountryName");
        if ((num > -1) && !cursor.isNull(num))
            item.document.comment = cursor.getString(num);
        num = cursor.getColumnIndex("Latitude");
        // Latitude and Longitude are read as doubles; the text address columns above are read as
        // strings.
        if ((num > -1) && !cursor.isNull(num))
            item.document.amount = cursor.getDouble(num);
        num = cursor.getColumnIndex("Longitude");
        if ((num > -1) && !cursor.isNull(num))
            item.document.tax = cursor.getDouble(num);
        // isPersisted is checked after every column, including EventPersonId, has been read.
        return (item.isPersisted() ? item : null);
    }
}
