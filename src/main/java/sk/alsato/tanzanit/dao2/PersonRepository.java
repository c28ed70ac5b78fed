/*
 * Stores, loads and searches person rows of the reg_Person table in the app's SQLite database,
 * together with their specs, contacts, addresses, contact values, bank accounts and profile row.
 * Each search method builds SQL text from a SearchFilter, joining an address subquery and the
 * code-list tables, then hands it to readList. readList turns each cursor row into a Person
 * through readPerson and, when rowCount is 1, loads related records per person. readPerson and
 * readList share the lastPersonId field so that consecutive target rows of one person collapse
 * into one Person. Writes go either through ContentValues with related rows rewritten, or through
 * cached compiled statements that must later be released with their close methods.
 */
package sk.alsato.tanzanit.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.saleline.PositionUserDao;
import sk.alsato.tanzanit.data.target.PersonTargetDao;
import sk.alsato.tanzanit.model.invoice.Invoice;
import sk.alsato.tanzanit.model.invoice.InvoiceLine;
import sk.alsato.tanzanit.records.Badge2;
import sk.alsato.tanzanit.records.Discount;
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.records.Fee;
import sk.alsato.tanzanit.records.Note3;
import sk.alsato.tanzanit.records.Person;
import sk.alsato.tanzanit.records.PersonList;
import sk.alsato.tanzanit.records.Ratio;
import sk.alsato.tanzanit.records.SearchFilter;
import sk.alsato.tanzanit.records.Summary2;
import sk.alsato.tanzanit.records.Tariff;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.util.DateUtils;

/**
 * Repository for reg_Person built on TableDao, whose fields tableName, customSelect, defaultOrder,
 * pageSize, rowCount, ignoredColumns, insertStatement and updateStatement drive the queries and
 * writes below.
 */
public class PersonRepository extends TableDao {

    /**
     * PersonId of the row most recently turned into a new Person by readPerson. A later target row
     * with the same id is merged or dropped instead of producing a second Person.
     */
    private int lastPersonId;

    /**
     * Delegates with a null database, so tableName, customSelect, defaultOrder and pageSize are
     * still set by the other constructor.
     */
    public PersonRepository() {
        this(null);
    }

	/**
	 * Fills the base-class settings that the generic finders, exists and the write methods read;
	 * all of them are fixed per instance.
	 */
	public PersonRepository(TanzanitDatabase oDb) {
		super.setDatabase(oDb);

		// Used by the update and delete calls, the compiled INSERT and UPDATE text, exists, and
		// the fallback select in findWithOrder.
		tableName = "reg_Person";

		// customSelect is the base query of findWithOrder. The subquery links a person only through
		// contact type 1 and address type 1 rows whose register and address state is neither 1 nor
		// 4. DISTINCT does not collapse a person with several such addresses, because the address
		// columns differ, so such a person yields one row per address.
		customSelect = String.format(" select distinct " +
                        "       a.PersonId, a.TypeId, a.FirstName, a.LastName, a.MiddleName, a.MaidenName, a.TitleBeforeId, a.TitleAfterId, " +
                        "       a.PersonalNumber, a.IdentityNumber, a.GenderId, a.MaritalStatusId, a.Birthday, a.BirthdayPlace, a.RegTime, a.ModiTime, a.State, a.RequestNote, " +
                        "       pt.Name as TypeName, " +
                        "       clta.Name as TitleAfterName,  " +
                        "       cltb.Name as TitleBeforeName,  " +
                        "       clg.Name as GenderName,  " +
                        "       clms.Name as MaritalStatusName, " +
                        " " +
                        "       ad.AddressId, ad.Street, ad.CadastralNumber, ad.StreetNumber, ad.CountryId, ad.DistrictId, ad.CityId, ad.ZipId, ad.State as AddresState, ad.Latitude, ad.Longitude, " +
                        "       clCo.Name as CountryName, " +
                        "       clD.Name as DistrictName, " +
                        "       clCi.Name as CityName, " +
                        "       clZ.Name as ZipName " +
                        " " +
                        "  from %s a " +
                        "  left outer join ( " +
                        "                  select pc.PersonId, ra.AddressId " +
                        "                    from reg_PersonContact pc " +
                        "                    inner join reg_Register r on r.RegisterId = pc.RegisterId " +
                        "                    inner join reg_RegisterAddress ra on ra.RegisterId = r.RegisterId " +
                        "                    inner join reg_Address ad on ad.AddressId = ra.AddressId " +
                        "                    where pc.TypeId = 1 and r.State not in (%s, %s) and ra.TypeId = 1 and ad.State not in (%s, %s) " +
                        "                 ) ra on ra.PersonId = a.PersonId " +
                        "  left outer join reg_Address ad on ad.AddressId = ra.AddressId " +
                        "  inner join cl_PersonType pt on pt.CodeId = a.TypeId " +
                        "  left outer JOIN cl_Country clCo on clCo.CodeId = ad.CountryId " +
                        "  left outer JOIN cl_District clD on clD.CodeId = ad.DistrictId " +
                        "  left outer JOIN cl_City clCi on clCi.CodeId = ad.CityId " +
                        "  left outer JOIN cl_Zip clZ on clZ.CodeId = ad.ZipId " +
                        "  left outer join cl_Title cltb on cltb.CodeId = a.TitleBeforeId  " +
                        "  left outer join cl_Title clta on clta.CodeId = a.TitleAfterId  " +
                        "  left outer join cl_Gender clg on clg.CodeId = a.GenderId  " +
                        "  left outer join cl_MaritalStatus clms on clms.CodeId = a.MaritalStatusId",
                tableName, 1, 4, 1, 4);

		// Used by find. findFirst passes a null order instead, so its query has no ORDER BY and
		// returns whichever row SQLite yields first.
		defaultOrder = "a.LastName, a.FirstName";
		// pageSize is appended as LIMIT by findWithOrder, buildFilteredQuery and list-mode
		// searchPersons. findByRegister and findByPositions read without it.
		pageSize = 500;
	}

    /**
     * Attaches one target value name to a Person. With oRec given, the value goes to the Person
     * being built; with oRec null, it goes to the last Person already in list, so the list must
     * then hold at least one element. In both cases the target's photo must already exist. An
     * empty name changes nothing. The return value only tells whether oRec was null and a target
     * was found, and readPerson uses it to decide whether to skip the row. idPerson does not take
     * part in the result.
     */
    private boolean addTargetValue(Person oRec, int idPerson, int targetTypeId, String targetValueName, PersonList list) {
        boolean lRet = false;

        // readPerson passes null only while merging a repeated row of the previous person, which
        // is why the last list element is the target.
        Person oTarget = oRec;
        if (oTarget == null) oTarget = list.get(list.size()-1);

        if (oTarget != null && !TextUtil.isEmpty(targetValueName)) {
            // A type 1 value becomes the person's notes and photo.currency, and it is put at the
            // head of photo.lines so it comes first among the collected names.
            if (targetTypeId == 1) {
                oTarget.notes = targetValueName;
                oTarget.photo.currency = targetValueName;

                // photo.lines exists only when readPerson saw TargetValueAll equal to 1. Otherwise
                // a type 1 value still sets notes and currency, but nothing is collected.
                if (oTarget.photo.lines != null) {
                    oTarget.photo.lines.add(0, targetValueName);
                }
            }
            else {
                // Values of any other type are only appended to the collected names. Without a
                // lines list, they are dropped.
                if (oTarget.photo.lines != null) {
                    oTarget.photo.lines.add(targetValueName);
                }
            }
        }

        // true only when the value was appended to the last person already in the list
        if (oRec == null && oTarget != null) {
            lRet = true;
        }

        return lRet;
    }

    /**
     * Doubles each single quote so that the value stays inside the quoted SQL literal it is
     * formatted into; for example O'Neil becomes O''Neil. A null value becomes an empty string.
     */
    private static String escapeLiteral(String strValue) {
        return strValue == null ? "" : strValue.replace("'", "''");
    }

    /**
     * Normalises a comma-separated id list before it is placed inside an SQL IN list. Each piece
     * is trimmed, empty pieces are skipped, and each remaining piece is parsed as a long and
     * printed back. For example "3, 07,,12" becomes "3,7,12". A non-numeric piece throws
     * NumberFormatException, so the query is never built. A null input, or one holding only commas
     * and blanks, gives an empty string.
     */
    private static String toIdList(String strIds) {
        ArrayList<String> ids = new ArrayList<String>();
        if (strIds != null) {
            for (String strId : strIds.split(",")) {
                String strTrimmed = strId.trim();
                if (!strTrimmed.isEmpty())
                    ids.add(String.valueOf(Long.parseLong(strTrimmed)));
            }
        }
        return TextUtils.join(",", ids);
    }

    /**
     * Builds the query for findWithDistance. Filter fields add WHERE conditions and extra joins.
     * The inner join on the address subquery keeps only persons that have a qualifying
     * contact-address link, unlike customSelect's outer join. The joins collected here are placed
     * after the fixed joins because they refer to the ad alias.
     */
    private String buildFilteredQuery(SearchFilter filter) {
        ArrayList<String> conditions = new ArrayList<>();
        ArrayList<String> joins = new ArrayList<>();
        String strJoinFT = "";

        // A typeId of 0 or below means any person type.
        if (filter.typeId > 0) {
            conditions.add(String.format("a.TypeId = %d", filter.typeId));
        }

        // A search text joins the person and address full-text tables, and buildSearch turns the
        // text into conditions. NameFT concatenates both names with a space, and IFNULL keeps one
        // missing side from turning the whole value into NULL.
        if (!TextUtil.isEmpty(filter.title5)) {
            joins.add("left outer join reg_PersonFT pft ON pft.PersonId = a.PersonId");
            joins.add("left outer join reg_AddressFT aft ON aft.AddressId = ad.AddressId");
            buildSearch(filter.title5, conditions);
            strJoinFT = ", IFNULL(pft.Name, '') || ' ' || IFNULL(aft.Name, '') AS NameFT";
        }

        // One reg_PersonSpec join serves both spec conditions, so when both are given, a single
        // spec row must satisfy both. With sortOrder 5 and specIds "5,9", persons with spec 5
        // match. With specIds "9" alone plus sortOrder 5, no row can match. A person with two
        // specs in the list yields two rows.
        if (filter.sortOrder > 0 || !TextUtil.isEmpty(filter.specIds)) {
            joins.add("inner join reg_PersonSpec ps on ps.PersonId = a.PersonId");
        }

        if (filter.sortOrder > 0) {
            // sortOrder is used here as a spec code, not as a sort direction; the ORDER BY stays
            // fixed on last and first name.
            conditions.add(String.format("ps.SpecId = %d", filter.sortOrder));
        }
        if (!TextUtil.isEmpty(filter.specIds)) {
            conditions.add(String.format("ps.SpecId in (%s)", toIdList(filter.specIds)));
        }

        // filter.cityId is a city code; the row LIMIT comes from the field pageSize.
        if (filter.cityId > 0 || !TextUtil.isEmpty(filter.region)) {
            // cityId is compared with the city code; region is matched against the city's
            // NameASCII column.
            if (filter.cityId > 0)
                conditions.add(String.format("clCi.CodeId = %d", filter.cityId));

            // The region text goes through stripAccentsLower and quote doubling, then is wrapped
            // in % wildcards, so it matches anywhere inside NameASCII.
            if (!TextUtil.isEmpty(filter.region))
                conditions.add(String.format("clCi.NameASCII LIKE '%%%s%%'", escapeLiteral(TextUtil.stripAccentsLower(filter.region))));
        }

        // filter.offset is one district code and filter.districtIds a comma list of them; filter.city is
        // matched against the district name, not the city.
        if (filter.offset > 0 || !TextUtil.isEmpty(filter.districtIds) || !TextUtil.isEmpty(filter.city)) {
            if (filter.offset > 0)
                conditions.add(String.format("clD.CodeId = %d", filter.offset));

            if (!TextUtil.isEmpty(filter.districtIds))
                conditions.add(String.format("clD.CodeId in (%s)", toIdList(filter.districtIds)));

            if (!TextUtil.isEmpty(filter.city))
                conditions.add(String.format("clD.NameASCII LIKE '%%%s%%'", escapeLiteral(TextUtil.stripAccentsLower(filter.city))));
        }

        // filter.status is used as a country code and filter.zip is matched against the country's
        // NameASCII, both on the country joined through the address.
        if (filter.status > 0 || !TextUtil.isEmpty(filter.zip)) {
            if (filter.status > 0) {
                conditions.add(String.format("clCo.CodeId = %d", filter.status));
            }
            if (!TextUtil.isEmpty(filter.zip)) {
                conditions.add(String.format("clCo.NameASCII LIKE '%%%s%%'", escapeLiteral(TextUtil.stripAccentsLower(filter.zip))));
            }
        }

        String strNewAddressFilter = "";
        String strAddressFilter = "";
        // categoryIds lists the allowed person states. For example, {0, 2} builds ",0,2", and
        // substring(1) drops the leading comma, giving "a.state in (0,2)". With no categories
        // given, states 0, 3 and 2 are allowed.
        if (filter.categoryIds != null && filter.categoryIds.length > 0) {
            String strValIds = "";
            for (int valId : filter.categoryIds) {
                strValIds += String.format(",%s", valId);
            }
            strAddressFilter = String.format("a.state in (%s)", strValIds.substring(1));
        }
        else {
            strAddressFilter = String.format("a.State in (%s, %s, %s)", 0, 3, 2);
        }
        conditions.add(strAddressFilter);

        // For the sidebar, adds CountAddress, the number of the person's register addresses whose
        // register and address states are outside 1 and 4. Unlike the join subquery, it counts
        // contacts and addresses of any type. readPerson stores it in status.
        if (filter.fromSidebar) {
            strNewAddressFilter = String.format(" ,  (" +
                            "   select count(*)  " +
                            "     from reg_PersonContact pc " +
                            "     inner join reg_Register r on r.RegisterId = pc.RegisterId " +
                            "     inner join reg_RegisterAddress ra on ra.RegisterId = r.RegisterId " +
                            "     inner join reg_Address ad on ad.AddressId = ra.AddressId " +
                            "     where pc.PersonId = a.PersonId and r.State not in (%s, %s) and ad.State not in (%s, %s) " +
                            " ) as CountAddress",
                            1, 4, 1, 4);
        }
        // Hands the collected conditions to the base-class buildWhere together with the filter. An
        // empty result leaves the query without WHERE.
        String strWhere = buildWhere(filter, conditions);

        // Placeholders in order: the CountAddress column, the NameFT column, the contact
        // restriction, the two state pairs, the extra joins, the WHERE clause and the LIMIT. With
        // filter.type 0, only contact type 1 and address type 1 links count. A nonzero filter.type
        // is used as a PersonId instead and drops both type checks; for example 42 gives "
        // pc.PersonId = 42 and ".
        return String.format(" select a.*, " +
                "        pt.Name as TypeName, " +
                "        clta.Name as TitleAfterName,  " +
                "        cltb.Name as TitleBeforeName,  " +
                "        clg.Name as GenderName,  " +
                "        clms.Name as MaritalStatusName, " +
                "        ad.AddressId AS AddressId, ad.Street AS Street, ad.StreetNumber AS StreetNumber, ad.Latitude AS Latitude, ad.Longitude AS Longitude, " +
                "        clCo.Name as CountryName, " +
                "        clD.Name as DistrictName, " +
                "        clCi.Name as CityName, " +
                "        clZ.Name as ZipName " +
                "        %s " +
                "        %s " +
                "   from reg_Person a " +
                "   inner join ( " +
                "               select pc.PersonId, ra.AddressId " +
                "                 from reg_PersonContact pc " +
                "                 inner join reg_Register r on r.RegisterId = pc.RegisterId " +
                "                 inner join reg_RegisterAddress ra on ra.RegisterId = r.RegisterId " +
                "                 inner join reg_Address ad on ad.AddressId = ra.AddressId " +
                "                 where %s r.State not in (%s, %s) and ad.State not in (%s, %s) " +
                "              ) ra on ra.PersonId = a.PersonId " +
                "   left outer join reg_Address ad on ad.AddressId = ra.AddressId " +
                "   inner join cl_PersonType pt on pt.CodeId = a.TypeId " +
                "   left outer JOIN cl_Country clCo on clCo.CodeId = ad.CountryId " +
                "   left outer JOIN cl_District clD on clD.CodeId = ad.DistrictId " +
                "   left outer JOIN cl_City clCi on clCi.CodeId = ad.CityId " +
                "   left outer JOIN cl_Zip clZ on clZ.CodeId = ad.ZipId " +
                "   left outer join cl_Title cltb on cltb.CodeId = a.TitleBeforeId  " +
                "   left outer join cl_Title clta on clta.CodeId = a.TitleAfterId  " +
                "   left outer join cl_Gender clg on clg.CodeId = a.GenderId  " +
                "   left outer join cl_MaritalStatus clms on clms.CodeId = a.MaritalStatusId " +
                "   %s " +
                "   %s " +
                "   ORDER BY a.LastName, a.FirstName " +
                "   %s",
                strNewAddressFilter,
                strJoinFT,
                filter.type == 0 ? " pc.TypeId = 1 and ra.TypeId = 1 and " : String.format(" pc.PersonId = %s and ", filter.type),
                1, 4, 1, 4,
                TextUtils.join(" ", joins),
                !TextUtil.isEmpty(strWhere) ? String.format(" WHERE %s", strWhere) : "",
                pageSize > 0 ? String.format(" LIMIT %s", pageSize) : "");
    }

	/**
	 * Inserts every related collection that is not null under oRec.personId, so oRec.personId must
	 * already hold the row's key. Positions are inserted before updateSpecCodes runs, so SpecCodes
	 * is written after the spec rows exist. The profile is always replaced by a new Note3 keyed by
	 * personId, refreshed from the database and the record, and inserted, so any profile object
	 * the caller set is discarded.
	 */
	public void saveRelated(Person oRec) {
		if (oRec.positions != null) {
            oRec.positions.insertAll(database, oRec.personId);
        }

        updateSpecCodes(oRec);

        if (oRec.contact != null) {
            oRec.contact.insertAll(database, oRec.personId);
        }

        if (oRec.addresses != null) {
            oRec.addresses.insertAll(database, oRec.personId);
        }
		if (oRec.country != null) {
            oRec.country.insertAll(database, oRec.personId);
        }
		if (oRec.bankAccount != null) {
            oRec.bankAccount.insertAll(database, oRec.personId);
        }
		// Runs even when every collection was null, so each save writes a profile row.
		oRec.profile = new Note3();
        oRec.profile.id = oRec.personId;
        oRec.profile.refresh(database, oRec);
        oRec.profile.insert(database);
	}

	/**
	 * Binds all 21 parameters of the INSERT compiled in insertPerson, in exactly the column order
	 * of that statement. Empty strings are stored as NULL rather than as empty text. Index 21 is
	 * PersonId because it is last in the column list, so the key comes from the record and not
	 * from SQLite.
	 */
	public void bindInsert(SQLiteStatement stat, Person oRec) {
		stat.bindLong(1, oRec.typeId);

        if (TextUtil.isEmpty(oRec.firstName)) {
            stat.bindNull(2);
        } else {
            stat.bindString(2, oRec.firstName);
        }

        if (TextUtil.isEmpty(oRec.lastName)) {
            stat.bindNull(3);
        }
        else {
            stat.bindString(3, oRec.lastName);
        }

        if (TextUtil.isEmpty(oRec.middleName)) {
            stat.bindNull(4);
        }
        else {
            stat.bindString(4, oRec.middleName);
        }

        if (TextUtil.isEmpty(oRec.maidenName)) {
            stat.bindNull(5);
        }
        else {
            stat.bindString(5, oRec.maidenName);
        }

        stat.bindLong(6, oRec.titleBeforeId);
        stat.bindLong(7, oRec.titleAfterId);

        if (TextUtil.isEmpty(oRec.personalNumber)) {
            stat.bindNull(8);
        }
        else {
            stat.bindString(8, oRec.personalNumber);
        }

        if (TextUtil.isEmpty(oRec.identityNumber)) {
            stat.bindNull(9);
        }
        else {
            stat.bindString(9, oRec.identityNumber);
        }

        stat.bindLong(10, oRec.genderId);
        stat.bindLong(11, oRec.maritalStatusId);

        // Birthday is bound as a date only, in the same yyyy-MM-dd pattern that readPerson uses to
        // parse it.
        stat.bindString(12, TextUtil.formatDate(oRec.birthDate, "yyyy-MM-dd", ""));

        if (TextUtil.isEmpty(oRec.birthdayPlace)) {
            stat.bindNull(13);
        }
        else {
            stat.bindString(13, oRec.birthdayPlace);
        }

        // RegTime and ServerTime keep the record's own moments, formatted as local date and time
        // without zone.
        stat.bindString(14, TextUtil.formatDate(oRec.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));

        // ModiTime is the moment of binding, so each insert stamps the current time whatever the
        // record's modiTime holds.
        Date dToday = Calendar.getInstance().getTime();
        stat.bindString(15, TextUtil.formatDate(dToday, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stat.bindLong(16, oRec.state);

        if (TextUtil.isEmpty(oRec.requestNote)) {
            stat.bindNull(17);
        }
        else {
            stat.bindString(17, oRec.requestNote);
        }

        stat.bindString(18, TextUtil.formatDate(oRec.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));

        // nameAscii is rebuilt here so the NameASCII column matches the current name fields.
        oRec.buildFullName();
        if (TextUtil.isEmpty(oRec.nameAscii)) {
            stat.bindNull(19);
        }
        else {
            stat.bindString(19, oRec.nameAscii);
        }

        // specCodes is bound as the record holds it; this path does not rebuild it, unlike
        // updateSpecCodes.
        if (TextUtil.isEmpty(oRec.specCodes)) {
            stat.bindNull(20);
        }
        else {
            stat.bindString(20, oRec.specCodes);
        }

        stat.bindLong(21, oRec.personId);
	}

    /**
     * Binds the UPDATE compiled in updatePerson. Indexes 1 to 20 fill the SET list in the same
     * order as bindInsert, and index 21 fills WHERE PersonId, so the row is located by the
     * record's personId. Any column added to one binder must be added at the same index to the
     * other binder and to both SQL strings.
     */
    public void bindUpdate(SQLiteStatement stat, Person oRec) {
        stat.bindLong(1, oRec.typeId);

        if (TextUtil.isEmpty(oRec.firstName)) {
            stat.bindNull(2);
        }
        else {
            stat.bindString(2, oRec.firstName);
        }

        if (TextUtil.isEmpty(oRec.lastName)) {
            stat.bindNull(3);
        }
        else {
            stat.bindString(3, oRec.lastName);
        }

        if (TextUtil.isEmpty(oRec.middleName)) {
            stat.bindNull(4);
        }
        else {
            stat.bindString(4, oRec.middleName);
        }

        if (TextUtil.isEmpty(oRec.maidenName)) {
            stat.bindNull(5);
        }
        else {
            stat.bindString(5, oRec.maidenName);
        }

        stat.bindLong(6, oRec.titleBeforeId);
        stat.bindLong(7, oRec.titleAfterId);

        if (TextUtil.isEmpty(oRec.personalNumber)) {
            stat.bindNull(8);
        }
        else {
            stat.bindString(8, oRec.personalNumber);
        }

        if (TextUtil.isEmpty(oRec.identityNumber)) {
            stat.bindNull(9);
        }
        else {
            stat.bindString(9, oRec.identityNumber);
        }

        stat.bindLong(10, oRec.genderId);
        stat.bindLong(11, oRec.maritalStatusId);

        stat.bindString(12, TextUtil.formatDate(oRec.birthDate, "yyyy-MM-dd", ""));

        if (TextUtil.isEmpty(oRec.birthdayPlace)) {
            stat.bindNull(13);
        }
        else {
            stat.bindString(13, oRec.birthdayPlace);
        }

        stat.bindString(14, TextUtil.formatDate(oRec.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));

        // As on insert, ModiTime is stamped with the current moment.
        Date dToday = Calendar.getInstance().getTime();
        stat.bindString(15, TextUtil.formatDate(dToday, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stat.bindLong(16, oRec.state);

        if (TextUtil.isEmpty(oRec.requestNote)) {
            stat.bindNull(17);
        }
        else {
            stat.bindString(17, oRec.requestNote);
        }

        stat.bindString(18, TextUtil.formatDate(oRec.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));

        // Rebuilt before binding so that NameASCII stays in step with the name columns on update
        // as well.
        oRec.buildFullName();
        if (TextUtil.isEmpty(oRec.nameAscii)) {
            stat.bindNull(19);
        }
        else {
            stat.bindString(19, oRec.nameAscii);
        }

        if (TextUtil.isEmpty(oRec.specCodes)) {
            stat.bindNull(20);
        }
        else {
            stat.bindString(20, oRec.specCodes);
        }

        stat.bindLong(21, oRec.personId);
    }

    /**
     * Builds the column map used by insertWithRelated and updateWithRelated. Each column is left
     * out when its name is in ignoredColumns. PersonId is included unless ignored, so an update
     * rewrites the key with the same value. lIncludeKey does not affect the map.
     */
    public ContentValues toContentValues(Person oRec, boolean lIncludeKey) {
        ContentValues oVal = new ContentValues();

        if (ignoredColumns == null || !ignoredColumns.contains("TypeId"))
            oVal.put("TypeId", oRec.typeId);

        if (ignoredColumns == null || !ignoredColumns.contains("FirstName"))
            oVal.put("FirstName", oRec.firstName);

        if (ignoredColumns == null || !ignoredColumns.contains("LastName"))
            oVal.put("LastName", oRec.lastName);

        if (ignoredColumns == null || !ignoredColumns.contains("MiddleName"))
            oVal.put("MiddleName", oRec.middleName);

        // The key is spelled nameASCII here, while the compiled statements use NameASCII; SQLite
        // matches column names regardless of case.
        if (ignoredColumns == null || !ignoredColumns.contains("nameASCII")) {
            oRec.buildFullName();
            oVal.put("nameASCII", oRec.nameAscii);
        }


        if (ignoredColumns == null || !ignoredColumns.contains("MaidenName"))
            oVal.put("MaidenName", oRec.maidenName);

        if (ignoredColumns == null || !ignoredColumns.contains("TitleBeforeId"))
            oVal.put("TitleBeforeId", oRec.titleBeforeId);

        if (ignoredColumns == null || !ignoredColumns.contains("TitleAfterId"))
            oVal.put("TitleAfterId", oRec.titleAfterId);

        if (ignoredColumns == null || !ignoredColumns.contains("PersonalNumber"))
            oVal.put("PersonalNumber", oRec.personalNumber);

        if (ignoredColumns == null || !ignoredColumns.contains("IdentityNumber"))
            oVal.put("IdentityNumber", oRec.identityNumber);

        if (ignoredColumns == null || !ignoredColumns.contains("GenderId"))
            oVal.put("GenderId", oRec.genderId);

        if (ignoredColumns == null || !ignoredColumns.contains("MaritalStatusId"))
            oVal.put("MaritalStatusId", oRec.maritalStatusId);

        if (ignoredColumns == null || !ignoredColumns.contains("Birthday")) {
            // A missing birth date is stored as the current moment, with a time part, rather than
            // left empty.
            Date dBirthDay = oRec.birthDate != null ? oRec.birthDate : Calendar.getInstance().getTime();
            oVal.put("Birthday", TextUtil.formatDate(dBirthDay, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }

        if (ignoredColumns == null || !ignoredColumns.contains("BirthdayPlace"))
            oVal.put("BirthdayPlace", oRec.birthdayPlace);

        if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
            // Missing RegTime and ServerTime also fall back to the current moment, and ModiTime
            // always takes it.
            Date dRegTime = oRec.regTime != null ? oRec.regTime : Calendar.getInstance().getTime();
            oVal.put("RegTime", TextUtil.formatDate(dRegTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }

        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
            oVal.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));

        if (ignoredColumns == null || !ignoredColumns.contains("State"))
            oVal.put("State", oRec.state);

        if (ignoredColumns == null || !ignoredColumns.contains("RequestNote"))
            oVal.put("RequestNote", oRec.requestNote);

        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
            Date dServerTime = oRec.serverTime != null ? oRec.serverTime : Calendar.getInstance().getTime();
            oVal.put("ServerTime", TextUtil.formatDate(dServerTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }

        if (ignoredColumns == null || !ignoredColumns.contains("PersonId"))
            oVal.put("PersonId", oRec.personId);

        if (ignoredColumns == null || !ignoredColumns.contains("SpecCodes"))
            oVal.put("SpecCodes", oRec.specCodes);

        return oVal;
    }

    /**
     * Turns the cursor's current row into a Person, or returns null. Every column is looked up by
     * name and skipped when absent or NULL, so the same reader serves customSelect, the search
     * queries and findByPositions, each selecting different columns. Null is returned when the row
     * is merged into or dropped for the previous person, or when isValid rejects the result.
     * personList is only used to reach that previous person.
     */
    public Person readPerson(Cursor c, PersonList personList) {
        Person oRec = null;
        int idPerson = 0;
        int idx = c.getColumnIndex("PersonId");
        if (idx > -1 && !c.isNull(idx))
            idPerson = c.getInt(idx);

        int trgId = 0;
        idx = c.getColumnIndex("TargetId");
        if (idx > -1 && !c.isNull(idx)) {
            trgId = c.getInt(idx);
        }

        // Target details are read only for rows with a positive TargetId; other rows keep these
        // defaults.
        boolean lAllNotes = false;
        int trgTypeId = 0;
        // The default name is a single space, which addTargetValue receives when TargetValueName
        // is NULL.
        String strNoteName = " ";
        boolean lSkip = false;
        if (trgId > 0) {
            idx = c.getColumnIndex("TargetValueAll");
            if (idx > -1 && !c.isNull(idx)) {
                // searchPersons selects TargetValueAll as 1 only when showHidden is set;
                // findByPositions does not select it at all, so there it stays false.
                lAllNotes = c.getInt(idx) == 1;
            }

            idx = c.getColumnIndex("TargetTypeId");
            if (idx > -1 && !c.isNull(idx)) {
                trgTypeId = c.getInt(idx);
            }

            idx = c.getColumnIndex("TargetValueName");
            if (idx > -1 && !c.isNull(idx)) {
                strNoteName = c.getString(idx);
            }

            // A row whose PersonId equals the previous row's is not made into a new Person. This
            // only merges rows that arrive next to each other, so target queries read here must
            // return one person's rows consecutively. lastPersonId is an instance field that
            // readList resets before each query.
            if (lastPersonId == idPerson) {
                lSkip = true;
                // Worked case: rows (P7, value A) and (P7, value B) arrive in turn. With
                // TargetValueAll 0, the second row is dropped and P7 keeps only A. With
                // TargetValueAll 1, B is added to the last listed Person's lines and the row is
                // skipped. lSkip turns false again only when addTargetValue returns false, so the
                // row then becomes a new Person.
                if (lAllNotes && !addTargetValue(null, idPerson, trgTypeId, strNoteName, personList)) lSkip = false;
            }
        }

        if (!lSkip) {
            // Set before isValid runs, so a rejected person still counts as the previous id for
            // the rows that follow.
            lastPersonId = idPerson;

            // A fresh Person is built for each non-merged row; fields whose columns are missing
            // keep the defaults of Person.
            oRec = new Person();
            oRec.personId = idPerson;

            idx = c.getColumnIndex("TypeId");
            if (idx > -1 && !c.isNull(idx))
                oRec.typeId = c.getInt(idx);

            idx = c.getColumnIndex("FirstName");
            if (idx > -1 && !c.isNull(idx))
                oRec.firstName = c.getString(idx);

            idx = c.getColumnIndex("LastName");
            if (idx > -1 && !c.isNull(idx))
                oRec.lastName = c.getString(idx);

            idx = c.getColumnIndex("MiddleName");
            if (idx > -1 && !c.isNull(idx))
                oRec.middleName = c.getString(idx);

            idx = c.getColumnIndex("MaidenName");
            if (idx > -1 && !c.isNull(idx))
                oRec.maidenName = c.getString(idx);

            idx = c.getColumnIndex("TitleBeforeId");
            if (idx > -1 && !c.isNull(idx))
                oRec.titleBeforeId = c.getInt(idx);

            idx = c.getColumnIndex("TitleAfterId");
            if (idx > -1 && !c.isNull(idx))
                oRec.titleAfterId = c.getInt(idx);

            idx = c.getColumnIndex("PersonalNumber");
            if (idx > -1 && !c.isNull(idx))
                oRec.personalNumber = c.getString(idx);

            idx = c.getColumnIndex("IdentityNumber");
            if (idx > -1 && !c.isNull(idx))
                oRec.identityNumber = c.getString(idx);

            idx = c.getColumnIndex("GenderId");
            if (idx > -1 && !c.isNull(idx))
                oRec.genderId = c.getInt(idx);

            idx = c.getColumnIndex("MaritalStatusId");
            if (idx > -1 && !c.isNull(idx))
                oRec.maritalStatusId = c.getInt(idx);

            idx = c.getColumnIndex("Birthday");
            if (idx > -1 && !c.isNull(idx))
                oRec.birthDate = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd");

            idx = c.getColumnIndex("BirthdayPlace");
            if (idx > -1 && !c.isNull(idx))
                oRec.birthdayPlace = c.getString(idx);

            idx = c.getColumnIndex("RegTime");
            if (idx > -1 && !c.isNull(idx))
                oRec.regTime = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");

            idx = c.getColumnIndex("ModiTime");
            if (idx > -1 && !c.isNull(idx))
                oRec.modiTime = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");

            idx = c.getColumnIndex("State");
            if (idx > -1 && !c.isNull(idx))
                oRec.state = c.getInt(idx);

            idx = c.getColumnIndex("RequestNote");
            if (idx > -1 && !c.isNull(idx))
                oRec.requestNote = c.getString(idx);

            idx = c.getColumnIndex("ServerTime");
            if (idx > -1 && !c.isNull(idx))
                oRec.serverTime = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");

            idx = c.getColumnIndex("SpecCodes");
            if (idx > -1 && !c.isNull(idx))
                oRec.specCodes = c.getString(idx);

            idx = c.getColumnIndex("TypeName");
            if (idx > -1 && !c.isNull(idx))
                oRec.typeName = c.getString(idx);

            idx = c.getColumnIndex("TitleBeforeName");
            if (idx > -1 && !c.isNull(idx))
                oRec.titleBeforeName = c.getString(idx);

            idx = c.getColumnIndex("TitleAfterName");
            if (idx > -1 && !c.isNull(idx))
                oRec.titleAfterName = c.getString(idx);

            idx = c.getColumnIndex("GenderName");
            if (idx > -1 && !c.isNull(idx))
                oRec.genderName = c.getString(idx);

            idx = c.getColumnIndex("MaritalStatusName");
            if (idx > -1 && !c.isNull(idx))
                oRec.maritalStatusName = c.getString(idx);

            // document carries the joined address columns: AddressId goes to kind, Street to
            // number, StreetNumber to issuer, CityName to city, ZipName to street, CountryName to
            // comment, Latitude to amount and Longitude to tax. The search methods later write the
            // distance into total. DistrictName is selected but not stored.
            oRec.document = new Document();
            idx = c.getColumnIndex("AddressId");
            if (idx > -1 && !c.isNull(idx))
                oRec.document.kind = c.getInt(idx);

            idx = c.getColumnIndex("Street");
            if (idx > -1 && !c.isNull(idx))
                oRec.document.number = c.getString(idx);

            idx = c.getColumnIndex("StreetNumber");
            if (idx > -1 && !c.isNull(idx))
                oRec.document.issuer = c.getString(idx);

            idx = c.getColumnIndex("CityName");
            if (idx > -1 && !c.isNull(idx))
                oRec.document.city = c.getString(idx);

            idx = c.getColumnIndex("ZipName");
            if (idx > -1 && !c.isNull(idx))
                oRec.document.street = c.getString(idx);

            idx = c.getColumnIndex("CountryName");
            if (idx > -1 && !c.isNull(idx)) {
                oRec.document.comment = c.getString(idx);
            }

            idx = c.getColumnIndex("Latitude");
            if (idx > -1 && !c.isNull(idx))
                oRec.document.amount = c.getDouble(idx);

            idx = c.getColumnIndex("Longitude");
            if (idx > -1 && !c.isNull(idx))
                oRec.document.tax = c.getDouble(idx);

            // CountAddress is present only in sidebar queries; otherwise status keeps its default.
            idx = c.getColumnIndex("CountAddress");
            if (idx > -1 && !c.isNull(idx))
                oRec.status = c.getInt(idx);

            // Every person starts with a single-space note; only a type 1 target value replaces
            // it.
            oRec.notes = " ";
            if (trgId > 0) {
                // photo exists only for target rows, and it is created before addTargetValue,
                // which writes into it. TargetValidFrom goes to dueDate, TargetValidTo to
                // paidDate, TargetFrequency to vatRate and TargetPeriod to discount.
                oRec.photo = new Invoice();
                idx = c.getColumnIndex("TargetValidFrom");
                if (idx > -1 && !c.isNull(idx))
                    oRec.photo.dueDate = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd");

                idx = c.getColumnIndex("TargetValidTo");
                if (idx > -1 && !c.isNull(idx))
                    oRec.photo.paidDate = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd");

                idx = c.getColumnIndex("TargetFrequency");
                if (idx > -1 && !c.isNull(idx))
                    oRec.photo.vatRate = c.getInt(idx);

                idx = c.getColumnIndex("TargetPeriod");
                if (idx > -1 && !c.isNull(idx))
                    oRec.photo.discount = c.getInt(idx);

                // The name list is created only when all target values are to be collected, so
                // only then do merged rows add names.
                if (lAllNotes) oRec.photo.lines = new ArrayList<String>();
                addTargetValue(oRec, idPerson, trgTypeId, strNoteName, personList);

                // TargetCountCall goes to category and TargetLastCall to rating; in list mode
                // below, LastCall fills rating instead.
                idx = c.getColumnIndex("TargetCountCall");
                if (idx > -1 && !c.isNull(idx))
                    oRec.category = c.getInt(idx);

                idx = c.getColumnIndex("TargetLastCall");
                if (idx > -1 && !c.isNull(idx))
                    oRec.rating = c.getInt(idx);

                if (oRec.photo.vatRate > 0) {
                    // Expected calls so far = vatRate * days since dueDate / days from dueDate to
                    // paidDate, and balance is category as a percentage of that. Example: 6 calls,
                    // 15 days elapsed, vatRate 4, span 30 gives 15*4/30 = 2 expected, so balance
                    // 300. The arithmetic is float and never throws. The dueDate day counts as one
                    // elapsed day; a zero-day span gives 0.
                    oRec.balance = 100f * (((float) oRec.category / ((float) Math.max(1, DateUtils.daysBetween(oRec.photo.dueDate, new Date())) * oRec.photo.vatRate / DateUtils.daysBetween(oRec.photo.dueDate, oRec.photo.paidDate)))); // target/(frequency*num_days/normdays)  percent
                }
            }
            else {
                // LastCall is the maximum TimeFromNUM of the person's calls, read as an int.
                idx = c.getColumnIndex("LastCall");
                if (idx > -1 && !c.isNull(idx))
                    oRec.rating = c.getInt(idx);
            }

            // Persons failing isValid are dropped here, after lastPersonId has already been
            // updated.
            if (oRec != null && !oRec.isValid()) oRec = null;
        }

        return oRec;
    }

    /**
     * Runs buildFilteredQuery through readList, then adds each person's straight-line distance
     * from the stored current position.
     */
    public PersonList findWithDistance(SearchFilter filter) {
        String sqlQuery = buildFilteredQuery(filter);

        PersonList oList = new PersonList();
        readList(oList, sqlQuery);

        for (Person oItem: oList) {
            if (oItem.document != null) {
                // AppPrefs.latitude and AppPrefs.longitude serve as the current latitude and
                // longitude. A 0 in any coordinate counts as unknown, so an address lying exactly
                // on latitude or longitude 0 gets no distance from this loop.
                if (AppPrefs.latitude != 0d && AppPrefs.longitude != 0d && oItem.document.amount != 0d && oItem.document.tax != 0d) {
                    // Location.distanceTo returns the distance in meters as a float. Persons
                    // lacking any coordinate keep their previous document.total.
                    Location startPoint = new Location("current");
                    startPoint.setLatitude(AppPrefs.latitude);
                    startPoint.setLongitude(AppPrefs.longitude);

                    Location endPoint = new Location("address");
                    endPoint.setLatitude(oItem.document.amount);
                    endPoint.setLongitude(oItem.document.tax);

                    oItem.document.total = startPoint.distanceTo(endPoint); // in meters
                }
            }
        }

        return oList;
    }

    /**
     * Lists persons linked to the register filter.registerId through a type 1 contact and a type 1
     * address, with register and address states outside 1 and 4 and person states 0, 3 or 2. The
     * inner join on reg_Address keeps only persons with such an address. There is no LIMIT, and
     * the city, district, country and category filters are not applied here.
     */
    public PersonList findByRegister(SearchFilter filter) {
        ArrayList<String> conditions = new ArrayList<String>();
        ArrayList<String> joins = new ArrayList<String>();
        String strJoinFT = "";

        // typeId is formatted with %s here; for an int, this prints the same digits as %d.
        if (filter.typeId > 0)
            conditions.add(String.format("a.TypeId = %s", filter.typeId));

        if (!TextUtil.isEmpty(filter.title5)) {
            joins.add("left outer join reg_PersonFT pft ON pft.PersonId = a.PersonId");
            joins.add("left outer join reg_AddressFT aft ON aft.AddressId = ad.AddressId");
            buildSearch(filter.title5, conditions);
            strJoinFT = ", IFNULL(pft.Name, '') || ' ' || IFNULL(aft.Name, '') AS NameFT";
        }

        // The state set is fixed; categoryIds is not consulted in this search.
        String strAddressFilter = String.format("a.State in (%s, %s, %s)", 0, 3, 2);
        conditions.add(strAddressFilter);

        String strWhere = buildWhere(filter, conditions);

        // Placeholders in order: NameFT, the two spec joins, the register id, the state pairs, the
        // extra joins and the WHERE clause. The spec joins sit inside the subquery with separate
        // aliases ps and ps2, so sortOrder and specIds may be met by different spec rows. For
        // example, sortOrder 5 with specIds "9" requires both spec 5 and spec 9. Each extra
        // matching spec row multiplies the person's rows.
        String sqlQuery = String.format(" select a.*, " +
                        "        pt.Name as TypeName, " +
                        "        clta.Name as TitleAfterName,  " +
                        "        cltb.Name as TitleBeforeName,  " +
                        "        clg.Name as GenderName,  " +
                        "        clms.Name as MaritalStatusName, " +
                        "        ad.AddressId AS AddressId, ad.Street AS Street, ad.StreetNumber AS StreetNumber, ad.Latitude AS Latitude, ad.Longitude AS Longitude, " +
                        "        clCo.Name as CountryName, " +
                        "        clD.Name as DistrictName, " +
                        "        clCi.Name as CityName, " +
                        "        clZ.Name as ZipName " +
                        "        %s " +
                        "   from reg_Person a " +
                        "   inner join ( " +
                        "               select pc.PersonId, ra.AddressId " +
                        "                 from reg_PersonContact pc " +
                        "                 inner join reg_Register r on r.RegisterId = pc.RegisterId " +
                        "                 inner join reg_RegisterAddress ra on ra.RegisterId = r.RegisterId " +
                        "                 inner join reg_Address ad on ad.AddressId = ra.AddressId " +
                        "                 %s " +
                        "                 %s " +
                        "                 where r.RegisterId = %s and pc.TypeId = 1 and r.State not in (%s, %s) and ra.TypeId = 1 and ad.State not in (%s, %s) " +
                        "              ) ra on ra.PersonId = a.PersonId " +
                        "   inner join reg_Address ad on ad.AddressId = ra.AddressId " +
                        "   inner join cl_PersonType pt on pt.CodeId = a.TypeId " +
                        "   left outer JOIN cl_Country clCo on clCo.CodeId = ad.CountryId " +
                        "   left outer JOIN cl_District clD on clD.CodeId = ad.DistrictId " +
                        "   left outer JOIN cl_City clCi on clCi.CodeId = ad.CityId " +
                        "   left outer JOIN cl_Zip clZ on clZ.CodeId = ad.ZipId " +
                        "   left outer join cl_Title cltb on cltb.CodeId = a.TitleBeforeId  " +
                        "   left outer join cl_Title clta on clta.CodeId = a.TitleAfterId  " +
                        "   left outer join cl_Gender clg on clg.CodeId = a.GenderId  " +
                        "   left outer join cl_MaritalStatus clms on clms.CodeId = a.MaritalStatusId " +
                        "   %s " +
                        "   %s " +
                        "   order by a.LastName, a.FirstName",
                strJoinFT,
                filter.sortOrder > 0 ? String.format("inner join reg_PersonSpec ps on ps.PersonId = pc.PersonId and ps.SpecId = %s", filter.sortOrder) : "",
                !TextUtil.isEmpty(filter.specIds) ? String.format("inner join reg_PersonSpec ps2 on ps2.PersonId = pc.PersonId and ps2.SpecId in (%s)", toIdList(filter.specIds)) : "",
                filter.registerId,
                1, 4, 1, 4,
                TextUtils.join(" ", joins),
                !TextUtil.isEmpty(strWhere) ? String.format(" WHERE %s", strWhere) : "");

        PersonList oList = new PersonList();
        readList(oList, sqlQuery);

        return oList;
    }

	/**
	 * Main person search. With onlyTarget false it returns persons with their last call time. With
	 * onlyTarget true it returns one row per open target of a person, which readPerson merges.
	 * filter.userId is compared with cc.UserId and passed to positionIdsForUser.
	 */
	public PersonList searchPersons(SearchFilter filter) {
        ArrayList<String> conditions = new ArrayList<String>();
        ArrayList<String> joins = new ArrayList<String>();
        String strJoinFT = "";
		
		// ctv is joined only in the onlyTarget branch below, so this condition must stay behind that
		// flag.
		if (filter.onlyTarget && !TextUtil.isEmpty(filter.targetIds))
            conditions.add(String.format("ctv.CodeId in (%s)", toIdList(filter.targetIds)));

		// A typeId of 0 or below leaves the person type unrestricted.
		if (filter.typeId > 0)
            conditions.add(String.format("a.TypeId = %s", filter.typeId));

		if (!TextUtil.isEmpty(filter.title5)) {
            joins.add("left outer join reg_PersonFT pft ON pft.PersonId = a.PersonId");
            joins.add("left outer join reg_AddressFT aft ON aft.AddressId = ad.AddressId");
            buildSearch(filter.title5, conditions);
            strJoinFT = ", IFNULL(pft.Name, '') || ' ' || IFNULL(aft.Name, '') AS NameFT";
        }

		// cityId is matched on the city code and region on the city's NameASCII, as in
		// buildFilteredQuery.
		if (filter.cityId > 0 || !TextUtil.isEmpty(filter.region)) {
            if (filter.cityId > 0)
                conditions.add(String.format("clCi.CodeId = %s", filter.cityId));

            if (!TextUtil.isEmpty(filter.region))
                conditions.add(String.format("clCi.NameASCII LIKE '%%%s%%'", escapeLiteral(TextUtil.stripAccentsLower(filter.region))));
        }

        // Only the district name is filtered here; district codes go into strDistrictIds below,
        // which feeds the subquery's DistrictId list.
        if (!TextUtil.isEmpty(filter.city) && !TextUtil.isEmpty(filter.city))
            conditions.add(String.format("clD.NameASCII LIKE '%%%s%%'", escapeLiteral(TextUtil.stripAccentsLower(filter.city))));

        // status is a country code and zip is matched against the country's NameASCII.
        if (filter.status > 0 || !TextUtil.isEmpty(filter.zip)) {
            if (filter.status > 0)
                conditions.add(String.format("clCo.CodeId = %s", filter.status));

            if (!TextUtil.isEmpty(filter.zip))
                conditions.add(String.format("clCo.NameASCII LIKE '%%%s%%'", escapeLiteral(TextUtil.stripAccentsLower(filter.zip))));
        }

        // offset and districtIds are merged into one district list; offset 3 with districtIds "5,
        // 8" gives "3,5,8" after toIdList.
        ArrayList<String> strArr = new ArrayList<String>();
		if (filter.offset > 0)
		    strArr.add(String.valueOf(filter.offset));
		if (!TextUtil.isEmpty(filter.districtIds))
		    strArr.add(filter.districtIds);
		String strDistrictIds = "";
		if (strArr.size() > 0)
            strDistrictIds = toIdList(TextUtils.join(",", strArr));

        // sortOrder and specIds are merged the same way, so here a person needs any one of the
        // specs; for example, sortOrder 2 with specIds "4" gives "2,4". buildFilteredQuery instead
        // requires SpecId to equal sortOrder.
        strArr = new ArrayList<String>();
        if (filter.sortOrder > 0)
            strArr.add(String.valueOf(filter.sortOrder));
        if (!TextUtil.isEmpty(filter.specIds))
            strArr.add(filter.specIds);
        String strSpecIds = "";
        if (strArr.size() > 0)
            strSpecIds = toIdList(TextUtils.join(",", strArr));

        // "0" keeps the later PositionId IN list well formed when the user has no positions.
        String strPositionIds = "0";
		
		// && binds tighter than ||. Positions are loaded when onlyTarget is set, when no district id
		// was given, or when no spec id was given.
		if (filter.onlyTarget || filter.offset == 0 && TextUtil.isEmpty(filter.districtIds) ||
                filter.sortOrder == 0 && TextUtil.isEmpty(filter.specIds)) {
            PositionUserDao oDao = new PositionUserDao();
            // Positions of the user in filter.userId limit which sale-line targets count and
            // supply default districts and specs.
            ArrayList<Integer> positionIdList = oDao.positionIdsForUser(filter.userId);
            if (positionIdList.size() > 0) {
                strPositionIds = TextUtils.join(",", positionIdList);
                // When the caller gave no district, the districts of the user's positions become
                // the filter. If the user has none, the list stays empty.
                if (filter.offset == 0 && TextUtil.isEmpty(filter.districtIds)) {
                    String strSql = String.format("SELECT DISTINCT DistrictId AS ValueInt FROM sl_PositionDistrict WHERE PositionId IN (%s)", strPositionIds);
                    strDistrictIds = TextUtils.join(",", database.queryIntList(strSql, null));
                }
                // When the caller gave no spec, the specs of the sale lines behind the user's
                // positions become the filter.
                if (filter.sortOrder == 0 && TextUtil.isEmpty(filter.specIds)) {
                    strPositionIds = TextUtils.join(",", positionIdList);
                    strSpecIds = TextUtils.join(",", database.queryIntList(String.format("SELECT SpecId AS ValueInt FROM sl_PersonSpec ps INNER JOIN sl_Position p ON p.SaleLineId = ps.SaleLineId WHERE p.PositionId IN(%s)", strPositionIds), null));
                }
            }
        }

        String strTargetFilters = "";
		String strLastCallFilter = "";
		// Adds the target columns and the call count and last call inside each target's validity
		// window, all for the user in filter.userId. Calls in state 1 are not counted.
		if (filter.onlyTarget) {
            // One moment supplies both bounds, so a target counts only if its validity covers
            // today's date key.
            Date now = new Date();

            // TargetValueAll is a constant column, 1 with showHidden and 0 otherwise; it tells
            // readPerson whether to collect every value name of a person. A person-level Frequency
            // of 0 falls back to the target value's Frequency, and a negative person-level Period
            // falls back likewise.
            strTargetFilters = String.format(" " +
                            ", %s as TargetValueAll, " +
                            " trg.TargetId AS TargetId, trg.TypeId as TargetTypeId, trg.ValidFrom as TargetValidFrom, trg.ValidTo TargetValidTo, " +
                            " ctv.Name as TargetValueName, " +
                            " case when trgp.Frequency = 0 then trgv.Frequency else trgp.Frequency end as TargetFrequency, " +
                            " case when trgp.Period < 0 then trgv.Period else trgp.Period end as TargetPeriod, " +
                            " (  " +
                            "   select count ( *) " +
                            "    from call_Call cc " +
                            "    inner join call_Person cr on cr.CallId = cc.CallId " +
                            "    inner join cal_EventCall ec ON ec.CallId = cc.CallId " +
                            "    inner join cal_Event e ON e.EventId = ec.EventId " +
                            "    where cc.UserId = %s and " +
                            "          e.TimeFromNUM >= trg.ValidFromNUM and e.TimeFromNUM <= trg.ValidToNUM and " +
                            "          cc.State not in( %s)and cr.PersonId = a.PersonId " +
                            " ) as TargetCountCall, " +
                            " ( " +
                            "   select max(e.TimeFromNUM) " +
                            "    from call_Call cc " +
                            "    inner join call_Person cp on cp.CallId = cc.CallId " +
                            "    inner join cal_EventCall ec ON ec.CallId = cc.CallId " +
                            "    inner join cal_Event e ON e.EventId = ec.EventId " +
                            "    where cc.UserId = %s and " +
                            "          e.TimeFromNUM >= trg.ValidFromNUM and e.TimeFromNUM <= trg.ValidToNUM and " +
                            "          cc.State not in (%s) and cp.PersonId = a.PersonId " +
                            " ) as TargetLastCall ",
                    filter.showHidden ? 1 : 0, filter.userId, 1,
                    filter.userId, 1);

            // These inner joins produce one row per person target value, which is why readPerson
            // merges rows and why the ctv condition above can refer to ctv.
            joins.add("inner join trg_Person trgp on trgp.PersonId = a.PersonId");
            joins.add("inner join trg_TargetValue trgv on trgp.TargetValueId = trgv.TargetValueId");
            joins.add("inner join trg_Target trg on trg.TargetId = trgv.TargetId");
            joins.add("inner join sl_Target sltrg on sltrg.TargetId = trg.TargetId");
            joins.add("inner join ccl_TargetValue ctv on trgv.ValueId = ctv.CodeId");
            // Keeps person targets and targets whose state is not 1, only target type 1 unless
            // showHidden is set, targets valid today, and targets whose sale line belongs to one
            // of the user's positions. With strPositionIds still "0", only a position numbered 0
            // could match.
            conditions.add(String.format(" trgp.State not in (%s) and " +
                            " trg.State not in (%s) %s and trg.ValidFromNUM <= %s and trg.ValidToNUM >= %s and " +
                            " sltrg.SaleLineId in (select SaleLineId from sl_Position where PositionId in (%s))",
                    1, 1, !filter.showHidden ? String.format("and trg.TypeId = %s", 1) : "",
                    TextUtil.toDateKey(now), TextUtil.toDateKey(now), strPositionIds));
		}
        else {
            // In list mode, LastCall is the latest call event of the user with the person over all
            // time, excluding calls in state 1.
            strLastCallFilter = String.format(",  (" +
                            "   select max(e.TimeFromNUM) " +
                            "    from call_Call cc " +
                            "    inner join call_Person cp on cp.CallId = cc.CallId " +
                            "    inner join cal_EventCall ec ON ec.CallId = cc.CallId " +
                            "    inner join cal_Event e ON e.EventId = ec.EventId " +
                            "    where cc.UserId = %s and " +
                            "          cc.State not in (%s) and cp.PersonId = a.PersonId " +
                            " ) as LastCall ",
                    filter.userId, 1);
        }
		
		String strNewAddressFilter = "";
		// Unlike buildFilteredQuery, this sidebar count only includes addresses in the chosen
		// districts, of persons holding one of the chosen specs.
		if (filter.fromSidebar) {
            strNewAddressFilter = String.format(" ,  (" +
                            "  select count(*) " +
                            "    from reg_PersonContact pc " +
                            "    inner join reg_Register r on r.RegisterId = pc.RegisterId " +
                            "    inner join reg_RegisterAddress ra on ra.RegisterId = r.RegisterId " +
                            "    inner join reg_Address ad on ad.AddressId = ra.AddressId " +
                            "    inner join ( " +
                            "                select distinct PersonId " +
                            "                  from reg_PersonSpec " +
                            "                  where PersonId = a.PersonId and SpecId in (%s) " +
                            "               ) ps on ps.PersonId = pc.PersonId " +
                            "    where r.State not in (%s, %s) and ad.State not in (%s, %s) and ad.DistrictId in (%s) " +
                            " ) as CountAddress",
                    strSpecIds, 1, 4, 1, 4, strDistrictIds);
         }
		
		// The base-class buildWhere turns the conditions into one expression, which is placed
		// before the fixed person-state test.
		String strWhere = buildWhere(filter, conditions);

		// Placeholders are filled strictly in order: the four extra column blocks, the spec id
		// list, the contact restriction, the state pairs and district list of the inner subquery,
		// the joins, then the outer WHERE prefix and states. In list mode, rows are sorted by
		// SUBSTR(a.LastName, 0, 5), which in SQLite yields only the first four characters
		// ("Anderson" gives "Ande"), so names sharing those four come back in no fixed order. With
		// onlyTarget, rows are sorted by PersonId, which keeps one person's target rows adjacent for
		// readPerson. No LIMIT is applied there, because rows are counted per target, not per
		// person.
		String sqlQuery = String.format(" select a.*, " +
                "        pt.Name as TypeName, " +
                "        clta.Name as TitleAfterName,  " +
                "        cltb.Name as TitleBeforeName,  " +
                "        clg.Name as GenderName,  " +
                "        clms.Name as MaritalStatusName, " +
                "        ad.AddressId AS AddressId, ad.Street AS Street, ad.StreetNumber AS StreetNumber, ad.Latitude AS Latitude, ad.Longitude AS Longitude, " +
                "        clCo.Name as CountryName, " +
                "        clD.Name as DistrictName, " +
                "        clCi.Name as CityName, " +
                "        clZ.Name as ZipName " +
                "        %s " +
                "        %s " +
                "        %s " +
                "        %s " +
                "   from reg_Person a " +
                "   inner join ( " +
                "               select pc.PersonId, ra.AddressId " +
                "                 from reg_PersonContact pc " +
                "                 inner join reg_Register r on r.RegisterId = pc.RegisterId " +
                "                 inner join reg_RegisterAddress ra on ra.RegisterId = r.RegisterId " +
                "                 inner join reg_Address ad on ad.AddressId = ra.AddressId " +
                "                 inner join ( " +
                "                             select distinct PersonId " +
                "                               from reg_PersonSpec " +
                "                               where SpecId in (%s) " +
                "                            ) ps on ps.PersonId = pc.PersonId " +
                "                 where %s r.State not in (%s, %s) and ad.State not in (%s, %s) and ad.DistrictId in (%s) " +
                "              ) ra on ra.PersonId = a.PersonId" +
                "   inner join reg_Address ad on ad.AddressId = ra.AddressId " +
                "   inner join cl_PersonType pt on pt.CodeId = a.TypeId " +
                "   left outer JOIN cl_Country clCo on clCo.CodeId = ad.CountryId " +
                "   left outer JOIN cl_District clD on clD.CodeId = ad.DistrictId " +
                "   left outer JOIN cl_City clCi on clCi.CodeId = ad.CityId " +
                "   left outer JOIN cl_Zip clZ on clZ.CodeId = ad.ZipId " +
                "   left outer join cl_Title cltb on cltb.CodeId = a.TitleBeforeId  " +
                "   left outer join cl_Title clta on clta.CodeId = a.TitleAfterId  " +
                "   left outer join cl_Gender clg on clg.CodeId = a.GenderId  " +
                "   left outer join cl_MaritalStatus clms on clms.CodeId = a.MaritalStatusId " +
                "   %s " +
                "   where %s a.State NOT IN (%s, %s) " +
                "   %s " +
                "   %s",

                strNewAddressFilter, strLastCallFilter, strJoinFT, strTargetFilters,
                strSpecIds,
                filter.type == 0 ? " pc.TypeId = 1 and ra.TypeId = 1 and " : String.format(" pc.PersonId = %s and ", filter.type), 1, 4, 1, 4, strDistrictIds,
                TextUtils.join(" ", joins),
                !TextUtil.isEmpty(strWhere) ? String.format("%s AND ", strWhere) : "", 1, 4,
                !filter.onlyTarget ? " order by SUBSTR(a.LastName, 0, 5)" : " order by a.PersonId",
                pageSize > 0 && !filter.onlyTarget ? String.format(" LIMIT %s", pageSize) : ""
        );

		// Reads the rows through readPerson, which relies on the PersonId ordering in target mode,
		// and then loads related data when rowCount is 1.
		PersonList oList = new PersonList();
		readList(oList, sqlQuery);

        // Same distance pass as in findWithDistance, applied to the persons that survived merging.
        for (Person oItem: oList) {
            if (oItem.document != null) {
                if (AppPrefs.latitude != 0d && AppPrefs.longitude != 0d && oItem.document.amount != 0d && oItem.document.tax != 0d) {
                    Location startPoint = new Location("current");
                    startPoint.setLatitude(AppPrefs.latitude);
                    startPoint.setLongitude(AppPrefs.longitude);

                    Location endPoint = new Location("address");
                    endPoint.setLatitude(oItem.document.amount);
                    endPoint.setLongitude(oItem.document.tax);

                    oItem.document.total = startPoint.distanceTo(endPoint); // in meters
                }
            }
        }

		return oList;
	}

	/**
	 * Marks the record with state 3, writes every column through toContentValues and returns the
	 * number of rows updated. Related rows are replaced only when at least one row was updated, so
	 * an unknown PersonId leaves related tables untouched and returns 0.
	 */
	public int updateWithRelated(Person oRec) {
		oRec.state = 3;
		
		ContentValues oVal = toContentValues(oRec, false);
		int iRet = database.getDatabase().update(tableName, oVal, "PersonId = ?", new String[]{String.valueOf(oRec.personId)});
		
		if (iRet > 0) {
		    refreshRelated(oRec);
        }

		return iRet;
	}

    /**
     * The order is required: saving first and deleting afterwards would remove the rows just
     * written. Related rows outside deleteRelated's tables, such as targets, are not touched.
     */
    public void refreshRelated(Person oRec) {
        deleteRelated(oRec);
        saveRelated(oRec);
    }

    /**
     * Writes only SpecCodes, as specCodes after buildHeadline(database). A null oRec returns 0
     * without touching the database.
     */
    public int updateSpecCodes(Person oRec) {
		// Returns the number of updated rows, which is 0 for a null record or an unknown PersonId.
		int iRet = 0;

		if (oRec != null) {
		    oRec.buildHeadline(database);
            ContentValues oVal = new ContentValues();
            oVal.put("SpecCodes", oRec.specCodes);
            iRet = database.getDatabase().update(tableName, oVal, "PersonId = ?", new String[]{String.valueOf(oRec.personId)});
		}

		return iRet;
	}

	/**
	 * Changes State alone; unlike updateWithRelated, related rows are not touched.
	 */
	public int updateState(int idPerson, int iState) {
		// Returns the number of rows updated, which is 0 when no person has this id.
		ContentValues oVal = new ContentValues();
		oVal.put("State", iState);
		return database.getDatabase().update(tableName, oVal, "PersonId = ?", new String[]{String.valueOf(idPerson)});
	}

	/**
	 * Runs only when the base field rowCount is 1; otherwise persons come back without related
	 * lists. Each related query is issued once per person, so a list of N persons costs several
	 * queries for each of them.
	 */
	public void loadRelatedData(PersonList oList) {
		if (rowCount == 1) {
			PersonSpecDao oSpecDao = new PersonSpecDao();
			PersonContactDao oContactDao = new PersonContactDao();
			oContactDao.rowCount = 1;
			PersonAddressDao oPersonAddressDao = new PersonAddressDao();
			oPersonAddressDao.rowCount = 1;
			ContactValueDao oContactValueDao = new ContactValueDao();
            oContactValueDao.rowCount = 1;
			PersonBankAccountDao oPersonBankAccountDao = new PersonBankAccountDao();
			oPersonBankAccountDao.rowCount = 1;
			PersonTargetDao oTargetDao = new PersonTargetDao();
			PersonFtDao oFtDao = new PersonFtDao();
			for (Person oRec: oList) {
				// Each DAO receives its key in a different holder field: Tariff.code,
				// Summary2.count, Ratio.code, Fee.id, Badge2.row and InvoiceLine.unitCount all
				// carry the personId.
				Tariff oRecNo = new Tariff();
				oRecNo.code = oRec.personId;
                oRec.positions = oSpecDao.findAll(oRecNo);
				
				Summary2 oIdRec = new Summary2();
				oIdRec.count = oRec.personId;
                oRec.contact = oContactDao.findByFilter(oIdRec);
				
				Ratio oTypeRec = new Ratio();
				oTypeRec.code = oRec.personId;
                oRec.addresses = oPersonAddressDao.findByFilter(oTypeRec);
				
				Fee oKeyRec = new Fee();
				oKeyRec.id = oRec.personId;
				oRec.country = oContactValueDao.queryContactValues(oKeyRec);

                Badge2 visitRec = new Badge2();
                visitRec.row = oRec.personId;
                oRec.bankAccount = oPersonBankAccountDao.findByFilter(visitRec);

                InvoiceLine oInvoiceRec = new InvoiceLine();
				oInvoiceRec.unitCount = oRec.personId;
                oInvoiceRec.parentId = 0;
				// Targets are kept when they have no validity at all (both bounds 0) or a validity
				// covering today's date key, and only when their state is 0.
				long lTxtDate = TextUtil.toDateKey(new Date());
                oInvoiceRec.condition = String.format(" ((t.ValidFromNUM = 0 AND t.ValidToNUM = 0) OR (t.ValidFromNUM <= %s AND t.ValidToNUM >= %s)) AND t.State = %s ", lTxtDate, lTxtDate, 0);
                oRec.signature = oTargetDao.findAll(oInvoiceRec);

				// The profile comes from PersonFtDao, the same source that deleteRelated clears
				// and saveRelated refills.
				Note3 oNote = oFtDao.findPersonById(oRec.personId);
                oRec.profile = oNote;
			}			
		}
	}

    /**
     * Compiles the INSERT on first use and caches it in insertStatement, so a batch of inserts
     * reuses one statement. clearBindings drops the previous record's values before bindInsert
     * fills all 21 slots. Returns the new row id, or -1 when SQLite reports a failure. The cached
     * statement stays open until closeInsertStatement is called.
     */
    public long insertPerson(Person oRec) {
        if (insertStatement == null) {
            String strSql = "INSERT INTO " + tableName + " (" +
                    "TypeId,FirstName,LastName,MiddleName,MaidenName,TitleBeforeId,TitleAfterId,PersonalNumber," +
                    "IdentityNumber,GenderId,MaritalStatusId,Birthday,BirthdayPlace,RegTime," +
                    "ModiTime,State,RequestNote,ServerTime,NameASCII,SpecCodes,PersonId) VALUES (" +
                    "?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(strSql);
        }

        insertStatement.clearBindings();
        bindInsert(insertStatement, oRec);
        return insertStatement.executeInsert();
    }

    /**
     * Closes and forgets the cached statement, so the next insertPerson compiles a new one.
     */
    public void closeInsertStatement() {
        if (insertStatement != null)
            insertStatement.close();
        insertStatement = null;
    }

    /**
     * Same caching as insertPerson, for the UPDATE statement. Returns the number of rows changed,
     * which is 0 when no row has the record's PersonId.
     */
    public int updatePerson(Person oRec) {
        if (updateStatement == null) {
            String strSql = "UPDATE " + tableName + " SET " +
                    "TypeId=?,FirstName=?,LastName=?,MiddleName=?,MaidenName=?,TitleBeforeId=?," +
                    "TitleAfterId=?,PersonalNumber=?,IdentityNumber=?,GenderId=?,MaritalStatusId=?,Birthday=?," +
                    "BirthdayPlace=?,RegTime=?,ModiTime=?,State=?,RequestNote=?,ServerTime=?," +
                    "NameASCII=?,SpecCodes=? WHERE PersonId=?";
            updateStatement = database.getDatabase().compileStatement(strSql);
        }

        updateStatement.clearBindings();

        bindUpdate(updateStatement, oRec);

        return updateStatement.executeUpdateDelete();
    }

    /**
     * Closes and forgets the cached UPDATE statement; the next updatePerson compiles it again.
     */
    public void closeUpdateStatement() {
        if (updateStatement != null)
            updateStatement.close();
        updateStatement = null;
    }

    /**
     * Loads today's type 1 targets for the person ids in subs, with the call count of each
     * target's window. An empty subs returns an empty list without querying. month is passed to
     * positionIdsForUser and compared with cc.UserId. Because TargetValueAll is not selected,
     * readPerson keeps the first target row of each person and drops later adjacent rows of that
     * person.
     */
    public PersonList findByPositions(ArrayList<String> subs, int month) {
        PersonList oList = new PersonList();

		if (subs.size() > 0) {
		    String strSql;
            String strParams;

            PositionUserDao oDao = new PositionUserDao();
            ArrayList<Integer> positionIds = oDao.positionIdsForUser(month);
            if (positionIds.size() > 0) {
                strParams = TextUtils.join(",", positionIds);
            }
            else {
                // "0" keeps the IN list well formed when no positions are found.
                strParams = "0";
            }

            // The person ids go through toIdList, so any non-numeric entry throws before the query
            // runs.
            String strParamsX = toIdList(TextUtils.join(",", subs));
            long lTxtDate = TextUtil.toDateKey(new Date());
			strSql = String.format(" select a.PersonId, " +
                    " trg.TargetId, trg.TypeId as TargetTypeId, trg.ValidFrom as TargetValidFrom, trg.ValidTo TargetValidTo, " +
                    " ctv.Name as TargetValueName, " +
                    " case when trgp.Frequency = 0 then trgv.Frequency else trgp.Frequency end as TargetFrequency, " +
                    " ( " +
                    "  select count(*) " +
                    "   from call_Call cc " +
                    "   inner join call_Person cp on cp.CallId = cc.CallId " +
                    "   inner join cal_EventCall ec ON ec.CallId = cc.CallId " +
                    "   inner join cal_Event e ON e.EventId = ec.EventId " +
                    "   where cc.UserId = %s and " +
                    "           e.TimeFromNUM >= trg.ValidFromNUM and e.TimeFromNUM <= trg.ValidToNUM and " +
                    "           cc.State not in (%s) and cp.PersonId = a.PersonId " +
                    " ) as TargetCountCall " +
                    "   from reg_Person a " +
                    "   inner join trg_Person trgp on trgp.PersonId = a.PersonId " +
                    "   inner join trg_TargetValue trgv on trgv.TargetValueId = trgp.TargetValueId " +
                    "   inner join trg_Target trg on trg.TargetId = trgv.TargetId " +
                    "   inner join sl_Target sltrg on sltrg.TargetId = trg.TargetId " +
                    "   inner join ccl_TargetValue ctv on ctv.CodeId = trgv.ValueId " +
                    "   where a.PersonId in (%s) and " +
                    "           trgp.State not in (%s) and " +
                    "           trg.State not in (%s) and trg.TypeId = %s and trg.ValidFromNUM <= %s and trg.ValidToNUM >= %s and " +
                    "           sltrg.SaleLineId in (select SaleLineId from sl_Position where PositionId in (%s))",
                    month, 1,
                    strParamsX,
                    1, 1, 1, lTxtDate, lTxtDate,
                    strParams
            );

			readList(oList, strSql);
		}

		return oList;
    }

    /**
     * Maps the Discount holder onto person columns: percent to TypeId, amount to TitleBeforeId,
     * minimum to TitleAfterId, maximum to GenderId, uses to MaritalStatusId, limit to State and id
     * to PersonId. Most fields count only when positive, but limit counts from 0 upward and id
     * counts whenever it is nonzero. A null holder gives an empty clause.
     */
    public String buildWhere(Discount oRec) {
        String strWhere = "";
        if (oRec != null) {
            ArrayList<String> conditions = new ArrayList<String>();
            if (oRec.percent > 0)
                conditions.add(String.format("a.TypeId = %d", oRec.percent));
            if (oRec.amount > 0)
                conditions.add(String.format("a.TitleBeforeId = %d", oRec.amount));
            if (oRec.minimum > 0)
                conditions.add(String.format("a.TitleAfterId = %d", oRec.minimum));
            if (oRec.maximum > 0)
                conditions.add(String.format("a.GenderId = %d", oRec.maximum));
            if (oRec.uses > 0)
                conditions.add(String.format("a.MaritalStatusId = %d", oRec.uses));
            // A limit of 0 adds "a.State = 0"; a caller must set it negative to leave State
            // unfiltered.
            if (oRec.limit >= 0)
                conditions.add(String.format("a.State = %d", oRec.limit));
            if (oRec.id != 0)
                conditions.add(String.format("a.PersonId = %d", oRec.id));

            // The base-class overload combines these conditions with whatever it derives from the
            // holder itself.
            strWhere = buildWhere(oRec, conditions);
        }

        return strWhere;
    }

	/**
	 * Deletes the person row first and then its related rows, even when no person row was deleted.
	 * Returns the number of person rows removed.
	 */
	public int deletePerson(Person oRec) {
		int iRet = database.getDatabase().delete(tableName, "PersonId = ?", new String[]{String.valueOf(oRec.personId)});
		deleteRelated(oRec);
		return iRet;
	}

    /**
     * Clears the spec, contact, address, contact value, bank account and full-text rows of the
     * person, each through its own DAO bound to this database.
     */
    public void deleteRelated(Person oRec) {
        new PersonSpecDao(database).deleteByPersonId(oRec.personId);
        new PersonContactDao(database).deleteByPersonId(oRec.personId);
        new PersonAddressDao(database).deleteByPersonId(oRec.personId);
        new ContactValueDao(database).deleteByPersonId(oRec.personId);
        new PersonBankAccountDao(database).deleteByPersonId(oRec.personId);
        new PersonFtDao(database).deletePerson(oRec.personId);
    }

	/**
	 * Builds a Discount holding only the id and delegates to exists.
	 */
	public boolean existsById(int idPerson) {
        Discount oRec = new Discount();
        oRec.id = idPerson;
		return exists(oRec);
	}

    /**
     * Counts matching rows; the alias a is needed because buildWhere prefixes every column with
     * it.
     */
    public boolean exists(Discount oRec) {
        String strWhere = buildWhere(oRec);
        String strSql = String.format("SELECT COUNT(*) FROM %s a %s", tableName, !TextUtil.isEmpty(strWhere) ? String.format(" WHERE %s", strWhere) : "");
        return database.queryIntSimple(strSql) > 0;
    }

	/**
	 * Uses defaultOrder, so results come back sorted by last and then first name.
	 */
	public PersonList find(Discount oRec) {
		return findWithOrder(oRec, defaultOrder);
	}

    /**
     * Concatenates the base select, the WHERE built from the holder, the caller's order text as
     * given and the pageSize LIMIT. The constructor always sets customSelect, so the plain select
     * of the table is used only if customSelect is cleared later.
     */
    public PersonList findWithOrder(Discount oRec, String strOrder) {
        PersonList oList = new PersonList();
        String sqlListQuery = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String sqlWhereClause = buildWhere(oRec);
        sqlWhereClause = !TextUtil.isEmpty(sqlWhereClause) ? String.format(" WHERE %s", sqlWhereClause) : "";

        if (TextUtil.isEmpty(strOrder)) strOrder = null;
        String sqlOrderClause = !TextUtil.isEmpty(strOrder) ? String.format(" ORDER BY %s", strOrder) : "";

        String strLimit = "";
        if (pageSize > 0)
            strLimit = String.format(" LIMIT %d", pageSize);

        String sqlQuery = String.format("%s%s%s%s", sqlListQuery, sqlWhereClause, sqlOrderClause, strLimit);

        readList(oList, sqlQuery);

        return oList;
    }

	/**
	 * Looks the person up through findFirst, so the customSelect joins and the pageSize LIMIT
	 * still apply.
	 */
	public Person findById(int idPerson) {
        Discount oRec = new Discount();
        oRec.id = idPerson;
		return findFirst(oRec);
	}

    /**
     * Returns the first row read, or null when nothing matched or every row was rejected by
     * readPerson.
     */
    public Person findFirst(Discount oRec) {
        PersonList oList = findWithOrder(oRec, null);
        return oList.size() > 0 ? oList.get(0) : null;
    }

    /**
     * Runs sqlQuery and appends every Person that readPerson returns. lastPersonId is reset first,
     * so the first row is never merged into a person from an earlier query. The cursor is closed
     * in finally even if reading throws. Related data is loaded only after the cursor is closed.
     */
    public void readList(PersonList oList, String sqlQuery) {
        lastPersonId = 0;
        Cursor c = rawQuery(sqlQuery);
        try {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    while (true) {
                        Person oRec = readPerson(c, oList);
                        if (oRec != null)
                            oList.add(oRec);

                        if (!c.moveToNext()) break;
                    }
                }
            }
        } finally {
            c.close();
        }

        loadRelatedData(oList);
    }

	/**
	 * Marks the record with state 3, inserts it through toContentValues and saves related rows
	 * unless insert returned -1 or 0. saveRelated keys the related rows by oRec.personId, not by
	 * the returned row id. The long row id is cast to int before being returned.
	 */
	public int insertWithRelated(Person oRec) {
		oRec.state = 3;
		
		ContentValues oVal = toContentValues(oRec, true);
        int personId = (int) database.getDatabase().insert(tableName, null, oVal);
		if (personId != 0 && personId != -1) {
		    saveRelated(oRec);
        }

		return personId;
	}

}
