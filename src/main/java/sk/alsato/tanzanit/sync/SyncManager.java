/*
 * Runs one synchronization pass. First, runSync calls syncRangeCodes, which runs RangeCodeSync for
 * each code value whose open range count is low. Then, in a fixed list of tables, it replaces
 * negative local IDs with IDs from IdGenerator. Progress and errors go out through the shared
 * syncClient, which must be assigned, with state and stepStatus both 1, before runSync is called.
 * Later isReady checks skip whatever work is left once either value changes. The sequence counter
 * and the modiTime stamp are shared by every call on one instance.
 */
package sk.alsato.tanzanit.sync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.dao.ChangeValuePkDao;
import sk.alsato.tanzanit.dao.CodeValueDao;
import sk.alsato.tanzanit.dao.RangeCodeDao;
import sk.alsato.tanzanit.model3.Account;
import sk.alsato.tanzanit.model3.Address;
import sk.alsato.tanzanit.model3.Contact;
import sk.alsato.tanzanit.model3.Job;
import sk.alsato.tanzanit.model3.Summary;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.sync.entity.tara.RangeCodeSync;
import sk.alsato.tanzanit.util.FileUtils;
import sk.alsato.tanzanit.util.IdGenerator;
import d.a.a.util.TextUtil;

public class SyncManager {
    private int timeoutMs = 3000;

    private String rangeCodeIdColumn = "com_RangeCodeId";
    /**
     * Counts RangeCodeSync runs and is reported as the progress count; nothing resets it, so a
     * second runSync on the same instance continues from the previous total.
     */
    private int sequence = 0;
    public SyncTask syncClient;

    /**
     * Captured once in the constructor, so every row rewritten by this instance gets the same
     * ModiTime string.
     */
    private String modiTime;

    // --------------------------------------------------------------------------------------------

    private SyncMessage newCommand() {
        SyncMessage cmd = new SyncMessage();
        cmd.tableName = rangeCodeIdColumn;
        return cmd;
    }

    // --------------------------------------------------------------------------------------------

    public SyncManager() {
        modiTime = TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "");
    }

    // --------------------------------------------------------------------------------------------

    public void sendSequence(int status) {
        // Sends the sequence field, not any caller's value, and dereferences syncClient without a
        // null check, so syncClient must already be assigned.
        syncClient.updateProgress(
                syncClient.currentStep,
                rangeCodeIdColumn,
                sequence,
                status);
    }

    // --------------------------------------------------------------------------------------------

    // zaporne (lokalne) ID v tabulke nahradi novymi ID z rozsahu
    public void repairNegativeIds(String tableName) {
        ChangeValuePkDao changePkDao = new ChangeValuePkDao();
        Address query = new Address();
        query.street = tableName;
        // Each returned row names a table and a column: the SELECT below reads them from lastName
        // and firstName, the UPDATE from email and phone.
        ArrayList<Contact> list = changePkDao.query(query);
        Contact item = null;
        // Picks the first row whose lastName equals its email, ignoring case, as the source table
        // scanned for negative IDs; the UPDATE loop later covers every row, this one included.
        for (Contact value : list) {
            if (value.lastName.equalsIgnoreCase(value.email)) {
                item = value;
                break;
            }
        }
        if (item != null) {

            // All renumbering for this table runs in one transaction; setTransactionSuccessful is
            // reached only without an exception, so endTransaction in finally commits on success
            // and rolls back otherwise, and the exception still reaches the caller.
            TanzanitDatabase.instance.getDatabase().beginTransaction();
            try {
                String query2 = String.format("SELECT %s AS ValueInt FROM %s WHERE %s < 0", item.firstName, item.lastName, item.firstName);
                List<Integer> list1 = TanzanitDatabase.instance.queryIntList(query2, null);
                for (int item2 : list1) {
                    // One new ID is drawn per negative value; a result of zero or less means that
                    // old ID stays unchanged, an error is sent, and the loop continues.
                    int rangeCodeId = IdGenerator.nextId(tableName);
                    if (rangeCodeId > 0) {
                        for (Contact value : list) {
                            // Rewrites the old value in every listed table and column, so
                            // references keep matching: with negative IDs -1 and -2 and nextId
                            // returning 501 then 502, every listed column holding -1 becomes 501
                            // and every one holding -2 becomes 502.
                            TanzanitDatabase.instance.execute(String.format("UPDATE %s SET %s = %s, ModiTime = '%s' WHERE %s = %s", value.email, value.phone,
                                    rangeCodeId, modiTime, value.phone, item2), null);
                        }
                    } else {
                        SyncMessage cmd = new SyncMessage();
                        cmd.state = 4;
                        cmd.type = 7;
                        cmd.text = String.format(AppPrefs.getStringRes(R.string.SyncError7), tableName);
                        syncClient.notifyError(cmd);
                    }
                }
                TanzanitDatabase.instance.getDatabase().setTransactionSuccessful();
            } catch (Exception ex) {
                throw ex;
            } finally {
                TanzanitDatabase.instance.getDatabase().endTransaction();
            }
        } else {
            // No row matched the table itself, so nothing is changed and only an error message is
            // sent.
            SyncMessage cmd = new SyncMessage();
            cmd.state = 4;
            cmd.type = 6;
            cmd.text = String.format(AppPrefs.getStringRes(R.string.SyncError6), tableName);
            syncClient.notifyError(cmd);
        }
    }

    /**
     * Same renumbering as repairNegativeIds, with each renumbered row's attachment file renamed to
     * match its new ID.
     */
    public void repairNegativeIdsWithFiles(String tableName, int attachmentType) {

        ChangeValuePkDao changePkDao = new ChangeValuePkDao();
        Address query = new Address();
        query.street = tableName;
        ArrayList<Contact> list = changePkDao.query(query);
        Contact item = null;
        for (Contact value : list) {
            if (value.lastName.equalsIgnoreCase(value.email)) {
                item = value;
                break;
            }
        }
        if (item != null) {

            TanzanitDatabase.instance.getDatabase().beginTransaction();
            try {
                String query2 = String.format("SELECT %s AS ValueInt FROM %s WHERE %s < 0", item.firstName, item.lastName, item.firstName);
                List<Integer> list1 = TanzanitDatabase.instance.queryIntList(query2, null);
                for (int item2 : list1) {
                    int rangeCodeId = IdGenerator.nextId(tableName);
                    if (rangeCodeId > 0) {
                        // Extension is read before the UPDATE, while the row still has the old ID;
                        // both paths use it, so only the ID part of the file path differs.
                        String extension = TanzanitDatabase.instance.queryString(String.format("SELECT Extension FROM %s WHERE %s = %s", item.lastName, item.firstName, item2), null);
                        String oldFileName = FileUtils.getFilePath(attachmentType, extension, item2);
                        String mewFileName = FileUtils.getFilePath(attachmentType, extension, rangeCodeId);
                        for (Contact value : list) {
                            TanzanitDatabase.instance.execute(String.format("UPDATE %s SET %s = %s, ModiTime = '%s' WHERE %s = %s", value.email, value.phone,
                                    rangeCodeId, modiTime, value.phone, item2), null);
                        }

                        // subor prilohy sa premenuje podla noveho ID
                        FileUtils.renameFile(oldFileName, mewFileName);
                    } else {
                        SyncMessage cmd = new SyncMessage();
                        cmd.state = 4;
                        cmd.type = 7;
                        cmd.text = String.format(AppPrefs.getStringRes(R.string.SyncError7), tableName);
                        syncClient.notifyError(cmd);
                    }
                }
                TanzanitDatabase.instance.getDatabase().setTransactionSuccessful();

            } catch (Exception ex) {
                throw ex;
            } finally {
                TanzanitDatabase.instance.getDatabase().endTransaction();
            }


        } else {
            SyncMessage cmd = new SyncMessage();
            cmd.state = 4;
            cmd.type = 6;
            cmd.text = String.format(AppPrefs.getStringRes(R.string.SyncError6), tableName);
            syncClient.notifyError(cmd);
        }
    }

    // --------------------------------------------------------------------------------------------

    public boolean isReady() {
        // Both syncClient.state and stepStatus must equal 1; runSync sets stepStatus to 2 at its
        // end, so after a finished pass this returns false.
        return (syncClient != null)
                && (syncClient.state == 1)
                && (syncClient.stepStatus == 1);
    }

    public void syncRangeCodes() throws IOException,
            ParserConfigurationException, JSONException, SAXException {
        CodeValueDao codeValueDao = new CodeValueDao();
        ArrayList<Account> codeValues = codeValueDao.query(null);
        RangeCodeDao rangeCodeDao = new RangeCodeDao();

        for (Account account : codeValues) {
            if (!isReady()) {
                break;
            }
            int count = 0;
            Summary rangeCode = new Summary();
            rangeCode.countA = account.quota;
            ArrayList<Job> rangeCodes = rangeCodeDao.query(rangeCode);
            for (Job row : rangeCodes) {
                // Rows whose retryCount has reached priority add nothing and are deleted; each
                // other row adds priority minus retryCount to count.
                if (row.retryCount >= row.priority) {
                    rangeCodeDao.delete(row);
                    continue;
                }
                count += row.priority - row.retryCount;
            }

            // Integer halving: with accessLevel 100 and rows at priority 50, retryCount 20 and
            // priority 30, retryCount 30, the second row is deleted and count is 30, at most 50,
            // so RangeCodeSync runs.
            if (count <= (account.accessLevel / 2)) {
                RangeCodeSync rangeCodeSync = new RangeCodeSync(this);
                rangeCodeSync.run(account.login, account.accessLevel, account.retries);
                sequence++;
                sendProgress(sequence, 1);
            }
        }
    }

    public void syncTables() {
        // Readiness is checked once, before the fixed order below; error messages do not stop the
        // list, but an exception from any table skips the tables after it.
        if (isReady()) {
            repairNegativeIds("reg_Register");
            repairNegativeIds("reg_Person");
            repairNegativeIds("reg_ContactValue");
            repairNegativeIds("reg_Address");
            repairNegativeIds("reg_BankAccount");
            repairNegativeIds("reg_Hour");
            repairNegativeIds("cal_Event");
            repairNegativeIds("cal_EventPerson");
            repairNegativeIds("cal_Route");
            repairNegativeIds("call_Call");
            repairNegativeIds("call_Promo");
            // Only this table goes through the file-renaming variant; the number is passed
            // unchanged to FileUtils.getFilePath.
            repairNegativeIdsWithFiles("call_PromoFileData", 2181);
            repairNegativeIds("enq_Survey");
            repairNegativeIds("ord_Order");
            repairNegativeIds("ord_Ride");
            repairNegativeIds("smp_StockBatch");
            repairNegativeIds("smp_UserBatch");
            repairNegativeIds("trg_Register");
            repairNegativeIds("trg_Person");
            repairNegativeIds("prm_View");
            repairNegativeIds("prf_RegisterUser");
            repairNegativeIds("prf_RegisterAnswer");
            repairNegativeIds("prf_RegisterAnswerText");
            repairNegativeIds("prf_PersonUser");
            repairNegativeIds("prf_PersonAnswer");
            repairNegativeIds("prf_PersonAnswerText");
            repairNegativeIds("grp_Register");
        }


    }

    public void runSync() throws IOException, ParserConfigurationException,
            JSONException, SAXException {
        sendProgress(sequence, 1);
        syncRangeCodes();
        // Tables run only if the range-code phase left the client ready.
        if (isReady()) {
            syncTables();
            sendProgress(sequence, 2);
        }
        if (isReady()) {
            // Set last, because sendProgress does nothing once stepStatus is no longer 1; marking
            // the step done earlier would suppress the status 2 message.
            syncClient.stepStatus = 2;
        }
    }

    public void sendProgress(int sequence, int status) {
        if (!isReady())
            return;
        if (syncClient != null) {
            // The command carries rangeCodeIdColumn as its table name.
            SyncMessage cmd = newCommand();
            // count takes the parameter while sendSequence reads the field; each caller here
            // passes the field, so both carry the same number.
            cmd.count = sequence;
            cmd.state = status;

            syncClient.notify(cmd);
            // Every progress message is followed by an updateProgress with the same status.
            sendSequence(status);
        }
    }
}
