/*
 * Exercises TanzanitDatabase through its static singleton. Each test clears the instance first and
 * afterwards closes and clears it, so every test starts with a new instance. The version tests
 * open the file directly with SQLiteDatabase to write or read the stored version, then call
 * getDatabase on the instance already made to trigger the upgrade. One test swaps in a failing
 * version 24 script to check that the stored version stays unchanged on failure and that a later
 * normal open still upgrades.
 */
package sk.alsato.tanzanit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.alsato.tanzanit.data.target.PersonTargetDao;
import sk.alsato.tanzanit.data.target.TargetDao;
import sk.alsato.tanzanit.data.target.TargetValueDao;
import sk.alsato.tanzanit.model.invoice.Invoice;
import sk.alsato.tanzanit.model.invoice.InvoiceLine;
import sk.alsato.tanzanit.model.invoice.InvoiceList;
import sk.alsato.tanzanit.model.invoice.Receipt;
import sk.alsato.tanzanit.model.invoice.Refund;

/** The bundled database: first start, the upgrade scripts, and a DAO over the copied schema. */
@RunWith(RobolectricTestRunner.class)
public class TanzanitDatabaseTest {
    /** Every table the DAOs, parsers and queries of the app name. */
    private static final String TABLES =
            "cal_Calendar cal_Event cal_EventCall cal_EventPerson cal_EventRegister cal_EventType cal_EventUser "
            + "cal_Holiday cal_Interval cal_NameDay cal_Route cal_RoutePerson cal_RouteRegister cal_User call_Call "
            + "call_Multimedia call_Order call_Person call_Product call_Promo call_PromoFileData call_PromoProduct "
            + "call_PromoView call_Register call_Sample call_Section call_StockProduct call_Survey call_Tara "
            + "call_TaraProduct camp_Campaign camp_CampaignTransferCode camp_Compensation camp_Group camp_Level "
            + "camp_LevelTransferCode camp_LimitChain camp_LimitRegister camp_Product camp_Sale ccl_CallProductLocation "
            + "ccl_CallProductNote ccl_CallProductOwner ccl_FieldText ccl_OrderCompensation ccl_OrderCompensationState "
            + "ccl_PromoFeedback ccl_PromoNextStep ccl_TargetValue ccom_Multimedia ccom_MultimediaFileData ccom_Tara "
            + "ccom_TaraFileData ccom_TaraRegister cl_AddressType cl_AppField cl_AppFunc cl_AppModul cl_AppPartType "
            + "cl_AppRuleState cl_AppRuleType cl_AppType cl_Bank cl_BankAccountType cl_CallSection cl_CallType "
            + "cl_CampaignProductType cl_CampaignRangeType cl_CampaignSubType cl_CampaignType cl_City cl_ContactType "
            + "cl_ContactValueType cl_Country cl_Currency cl_CustomerType cl_Day cl_District cl_EnquiryType "
            + "cl_EventState cl_EventType cl_Gender cl_GroupType cl_JobPosition cl_Language cl_MaritalStatus "
            + "cl_OrderPersonType cl_OrderState cl_OrderType cl_PersonSpec cl_PersonType cl_ProfileAnswerType "
            + "cl_ProfileType cl_Region cl_RegisterSpec cl_RegisterType cl_SortRegister cl_TargetType cl_Title "
            + "cl_UserState cl_UserType cl_Zip com_ChangeValuePK com_CodeId com_DbTable com_RangeCodeId com_SyncType "
            + "cpr_Batch cpr_Brand cpr_BrandProduct cpr_Group cpr_GroupProduct cpr_ProductPrice creg_BlockChainProduct "
            + "creg_BlockRegisterProduct creg_PersonRegister creg_Plan creg_RegisterPlan creg_StockProduct enq_Answer "
            + "enq_Enquiry enq_PersonSpec enq_PersonType enq_Question enq_RegisterSpec enq_RegisterType enq_Survey "
            + "enq_SurveyAnswer enq_SurveyPerson enq_SurveyRegister grp_Group grp_GroupItem grp_Register ord_Campaign "
            + "ord_Order ord_OrderPerson ord_Product ord_Register ord_Ride ord_RideProduct pr_Product "
            + "pr_ProductFileData prf_Answer prf_AnswerText prf_PersonAnswer prf_PersonAnswerText prf_PersonSpec "
            + "prf_PersonType prf_PersonUser prf_Profile prf_Question prf_RegisterAnswer prf_RegisterAnswerText "
            + "prf_RegisterSpec prf_RegisterType prf_RegisterUser prm_NextStep prm_Page prm_PageFileData prm_PageMap "
            + "prm_Promo prm_View prm_ViewNextStep prm_ViewPerson prm_ViewRegister reg_Address reg_AddressFT "
            + "reg_BankAccount reg_Chain reg_ChainRegister reg_Client reg_ContactValue reg_DistributorCode reg_Hour "
            + "reg_Person reg_PersonAddress reg_PersonBankAccount reg_PersonContact reg_PersonContactValue reg_PersonFT "
            + "reg_PersonRegister reg_PersonSpec reg_Register reg_RegisterAddress reg_RegisterBankAccount "
            + "reg_RegisterContactValue reg_RegisterFT reg_RegisterHour reg_RegisterSpec reg_RegisterStructure "
            + "reg_Stock sale_RegisterSale sale_SalePlan sl_Brand sl_BusinessUnit sl_Campaign sl_Enquiry sl_Group "
            + "sl_Multimedia sl_PersonSpec sl_Position sl_PositionDistrict sl_PositionStructure sl_PositionUser "
            + "sl_Product sl_Profile sl_Promo sl_SaleLine sl_Target smp_BatchStock smp_PersonBatch smp_RegisterBatch "
            + "smp_StockBatch smp_UserBatch trg_Person trg_Register trg_Target trg_TargetValue usr_AppCommand "
            + "usr_AppRule usr_AppSync usr_RoleFunc usr_RoleModul usr_User usr_UserApp usr_UserJobPosition ";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The static instance can carry over from an earlier test; clearing it makes getInstance
        // build a new one for this context.
        TanzanitDatabase.instance = null;
    }

    @After
    public void tearDown() {
        // Closing the handle keeps it from staying open on a file that the next test reads or
        // rewrites.
        if (TanzanitDatabase.instance != null) TanzanitDatabase.instance.getDatabase().close();
        TanzanitDatabase.instance = null;
    }

    @Test
    public void firstStartCopiesTheAssetWithEveryTable() {
        // the application's start (AppPrefs.init) copies the bundled database
        TanzanitDatabase db = TanzanitDatabase.getInstance(context);
        assertTrue(context.getDatabasePath("tanzanit.db").exists());
        SQLiteDatabase sql = db.getDatabase();
        // 24 is the version every upgrade test below expects to reach.
        assertEquals(24, sql.getVersion());
        // Gives one name per table. A missing table makes rawQuery throw SQLiteException, and the
        // assertion message names the table.
        for (String table : TABLES.trim().split(" ")) {
            Cursor cursor = sql.rawQuery("SELECT * FROM " + table + " LIMIT 1", null);
            assertTrue(table, cursor.getColumnCount() > 0);
            cursor.close();
        }
        // rows the first sync reads: its steps, and the id range of every table that gets local ids
        assertEquals(1, db.queryInt("SELECT COUNT(*) FROM com_SyncType WHERE SyncTypeId = 1", null));
        // com_CodeId is looked up by the table code "ord_Order" and must give the id column name
        // OrderId.
        assertEquals("OrderId", db.queryString("SELECT ValueName FROM com_CodeId WHERE Code = ?", new String[] {"ord_Order"}));
    }

    @Test
    public void personTargetsAreReadBackWithTheirTargetAndValue() {
        TanzanitDatabase db = TanzanitDatabase.getInstance(context);
        // The ids line up across the rows. The link's kind 7 and criteria.unitCount 7 match
        // PersonId 7. The link's state 21 matches the value's sequence. The value's kind 11
        // matches the target's sequence. The value's state 4 matches CodeId 4. The target's kind 3
        // matches CodeId 3.
        db.execute("INSERT INTO reg_Person (PersonId, FirstName, LastName, State) VALUES (7, 'Eva', 'Mala', 0)", null);
        db.execute("INSERT INTO cl_TargetType (CodeId, Name) VALUES (3, 'Visits')", null);
        db.execute("INSERT INTO ccl_TargetValue (CodeId, Name) VALUES (4, 'Monthly')", null);
        Receipt target = new Receipt();
        target.sequence = 11;
        target.kind = 3;
        target.code = "Visits per month";
        target.modifiedDate = target.syncDate = new Date();
        new TargetDao(db).insert(target);
        Refund value = new Refund();
        value.sequence = 21;
        value.kind = 11;
        value.state = 4;
        new TargetValueDao(db).insert(value);
        Invoice link = new Invoice();
        link.sequence = 31;
        link.kind = 7;
        link.state = 21;
        link.number = "";
        PersonTargetDao dao = new PersonTargetDao(db);
        dao.insert(link);

        InvoiceLine criteria = new InvoiceLine();
        criteria.unitCount = 7;
        // The condition text is passed into the query. The same data with "t.State = 1" returns no
        // rows, which shows the condition is applied.
        criteria.condition = "t.State = 0";
        InvoiceList found = dao.findAll(criteria);
        assertEquals(1, found.size());
        assertEquals("Visits per month", found.get(0).targetName);
        assertEquals("Visits", found.get(0).typeName);
        assertEquals("Monthly", found.get(0).targetCode);
        criteria.condition = "t.State = 1";
        assertEquals(0, dao.findAll(criteria).size());
    }

    @Test
    public void openingVersion23RunsAlterV24() {
        TanzanitDatabase.getInstance(context);
        // The version is lowered after getInstance but before getDatabase, so the open in the
        // assertion sees 23 and upgrades to 24.
        setStoredVersion(23);
        assertEquals(24, TanzanitDatabase.instance.getDatabase().getVersion());
    }

    @Test
    public void upgradeFromVersion3RemovesTheRightSidebarData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes the two keys synchronously before the open. The upgrade from version 3
        // must remove both.
        prefs.edit().putString("appData_rightRegister_All", "1").putString("appData_rightPerson_TargetData", "2").commit();
        TanzanitDatabase.getInstance(context);
        setStoredVersion(3);
        assertEquals(24, TanzanitDatabase.instance.getDatabase().getVersion());
        assertFalse(prefs.contains("appData_rightRegister_All"));
        assertFalse(prefs.contains("appData_rightPerson_TargetData"));
    }

    @Test
    public void aFailingScriptKeepsTheVersionForTheNextOpen() {
        final Resources base = context.getResources();
        // Returns the broken script only for alter_v24; every other raw resource is read as usual.
        final Resources failing = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                if (id == R.raw.alter_v24) return new ByteArrayInputStream("UPDATE no_such_table SET a = 1;".getBytes());
                return super.openRawResource(id);
            }
        };
        // The instance is built with a context whose resources hold the broken script, so
        // getDatabase below runs that script.
        TanzanitDatabase.getInstance(new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return failing;
            }
        });
        setStoredVersion(23);
        try {
            TanzanitDatabase.instance.getDatabase();
            // fail throws AssertionError, which the SQLiteException catch does not swallow, so an
            // upgrade that succeeds ends the test as failed.
            fail("the upgrade should have failed");
        } catch (SQLiteException expected) {
        }
        // Version 23 is still stored, so the failed upgrade left the version unchanged for the
        // next open.
        assertEquals(23, storedVersion());

        // With the singleton cleared, getInstance uses the real context, and the upgrade from 23
        // runs again and reaches 24.
        TanzanitDatabase.instance = null;
        assertEquals(24, TanzanitDatabase.getInstance(context).getDatabase().getVersion());
    }

    private void setStoredVersion(int version) {
        // Opens the file directly, bypassing the singleton, and closes it right away so it holds
        // no handle.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("tanzanit.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.setVersion(version);
        db.close();
    }

    private int storedVersion() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("tanzanit.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        int version = db.getVersion();
        db.close();
        return version;
    }
}
