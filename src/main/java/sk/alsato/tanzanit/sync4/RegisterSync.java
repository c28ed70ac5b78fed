/*
 * Runs a two-way sync of reg_Register. readEntityData downloads a page for request code 1001 and
 * merges it into the local table, skipping or relabelling level-2 records. uploadAll selects local
 * registrations and hands each to uploadRegister, which posts it as AddRegister. On acceptance,
 * uploadRegister either marks the register and its qualifying child records with state 2 or, for
 * level 1, deletes it. processedCount is shared by both directions and feeds notifyProgress.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.dao2.AddressDao;
import sk.alsato.tanzanit.dao2.BankAccountDao;
import sk.alsato.tanzanit.dao2.ContactValueDao2;
import sk.alsato.tanzanit.dao2.HourDao;
import sk.alsato.tanzanit.dao2.RegisterDao;
import sk.alsato.tanzanit.dao2.RegisterJson;
import sk.alsato.tanzanit.records.Badge;
import sk.alsato.tanzanit.records.Booking;
import sk.alsato.tanzanit.records.Invoice;
import sk.alsato.tanzanit.records.Refund;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.records.Reminder;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

/**
 * Downloads reg_Register pages (request code 1001) and uploads local registrations via uploadAll.
 */
public class RegisterSync extends EntitySync<Registration> {

    public RegisterSync(RegistrationSyncRunner runner) {
        super(runner.session);
        requestCode = 1001;
        tableName = "reg_Register";
    }

    /**
     * Posts one registration as JSON with its owner as the note and parses the reply. Only a reply
     * state of 0 changes local data; any other state reports error 2 with the server message and
     * leaves the local rows as they are.
     */
    private void uploadRegister(Registration reg) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String ari = SyncService.postItemWithNote("AddRegister", RegisterJson.toJson(reg), reg.owner);
        SyncResponse res = new SyncResponse();
        res.load(ari);
        if (res.state == 0) {
            this.processedCount++;
            if (reg != null) {
                // Level 1 records go through deleteInTransaction instead of the state-2 updates
                // below.
                if (reg.level != 1) {
                    RegisterDao regDao = new RegisterDao();
                    // The register itself is matched by its stage value.
                    regDao.updateState(reg.stage, 2);
                    // Zmen stav na 2 aj vsetkych suvisiacich zaznamov.
                    if (reg.addresses != null) {
                        ArrayList<String> addresses = new ArrayList<>();
                        for (Booking address : reg.addresses) {
                            // Only addresses whose contract version is 3 are collected; each
                            // contract kind, formatted as a string, becomes an id for the bulk
                            // update, so kind 17 becomes "17".
                            if (address.contract != null && address.contract.version == 3) {
                                addresses.add(String.format("%s", address.contract.kind));
                            }
                        }
                        if (addresses.size() > 0) {
                            AddressDao addrDao = new AddressDao();
                            addrDao.updateStateByIds(addresses, 2);
                        }
                    }
                    if (reg.registry != null) {
                        ArrayList<String> cvalues = new ArrayList<>();
                        for (Refund ent2 : reg.registry) {
                            // Registry entries use the same filter: the invoice lineCount must be
                            // 3, and the invoice number becomes the id.
                            if (ent2.invoice != null && ent2.invoice.lineCount == 3) {
                                cvalues.add(String.format("%s", ent2.invoice.number));
                            }
                        }
                        if (cvalues.size() > 0) {
                            ContactValueDao2 cvaluedao = new ContactValueDao2();
                            cvaluedao.updateState(cvalues, 2);
                        }
                    }
                    if (reg.audit != null) {
                        ArrayList<String> hours = new ArrayList<>();
                        for (Reminder ent2 : reg.audit) {
                            // Audit entries qualify when the quote quantity is 3, keyed by the
                            // quote code.
                            if (ent2.quote != null && ent2.quote.quantity == 3) {
                                hours.add(String.format("%s", ent2.quote.code));
                            }
                        }
                        if (hours.size() > 0) {
                            HourDao houdao = new HourDao();
                            houdao.updateStateByIds(hours, 2);
                        }
                    }
                    if (reg.invoices != null) {
                        ArrayList<String> bacc = new ArrayList<>();
                        for (Invoice ent2 : reg.invoices) {
                            // Invoices qualify when the items priority is 3, keyed by the items
                            // personKey; an empty id list skips the DAO call entirely.
                            if (ent2.items != null && ent2.items.priority == 3) {
                                bacc.add(String.format("%s", ent2.items.personKey));
                            }
                        }
                        if (bacc.size() > 0) {
                            BankAccountDao ba = new BankAccountDao();
                            ba.updateStateByIds(bacc, 2);
                        }
                    }
                } else {
                    reg.deleteInTransaction();
                }
            }
        } else {
            this.reportError(2, res.errorMessage);
        }
    }

    /**
     * Follows the same paging and deletion flow as the other entity syncs, but the merge is
     * decided by existsById on stage rather than by an update count.
     */
    @Override
    public void readEntityData(int startRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String ari = SyncService.getEntity(requestCode, startRowId);
        RegisterJson par = new RegisterJson();
        par.load(ari);
        ArrayList<Registration> entities = par.items;
        this.currentPage = par.endRowId;
        this.totalCount = par.pageSize;
        this.pageCount = entities.size();
        if (par.state == 0) {
            if (this.syncState == 1) {
                ArrayList deletedItems = par.deletedItems;
                if (deletedItems != null && deletedItems.size() > 0) {
                    par.deletedItems.deleteFrom("reg_Register");
                }
                ArrayList<Registration> recs = entities;
                if (recs.size() > 0) {
                    this.processedCount += recs.size();
                    RegisterDao dao = new RegisterDao();
                    dao.database.getDb().beginTransaction();
                    int ic = 0;
                    try {
                        for (Registration rec : recs) {
                            // A level-2 record that already exists locally is skipped, so the
                            // local row is left untouched; an existing record of any other level
                            // is overwritten.
                            if (dao.existsById(rec.stage)) {
                                if (rec.level == 2) {
                                    continue;
                                }
                                dao.updateRow(rec);
                            } else {
                                // A level-2 record that is new locally is stored as level 4.
                                if (rec.level == 2) {
                                    rec.level = 4;
                                }
                                dao.insertRow(rec);
                            }
                            // Skipped records bypass this counter through continue, so a block
                            // commits after 1000 written records, not 1000 read ones.
                            if ((++ic) % 1000 == 0) {
                                dao.database.getDb().setTransactionSuccessful();
                                dao.database.getDb().endTransaction();
                                dao.database.getDb().beginTransaction();
                            }
                        }
                        dao.database.getDb().setTransactionSuccessful();
                    } finally {
                        dao.closeInsertStatement();
                        dao.closeUpdateStatement();
                        dao.database.getDb().endTransaction();
                    }
                }
            } else {
                this.fail(2);
            }
        } else {
            this.fail(1);
        }
    }

    public void uploadAll() throws IOException, ParserConfigurationException, JSONException, SAXException {
        // Reports the count with 1 as the second argument before any upload; processedCount is not
        // reset here, so it carries whatever earlier calls on this instance added.
        this.notifyProgress(processedCount, 1);
        // syncState becomes 2 before uploading, and readEntityData writes nothing while syncState
        // is other than 1.
        syncState = 2;
        RegisterDao dao = new RegisterDao();
        dao.rowCount = 1;
        Badge cnd = new Badge();
        cnd.maxLevel = 3;
        dao.customSelect = "SELECT a.* FROM reg_Register a";
        // The DAO runs its custom select with cnd as the condition; maxLevel 3 and rowCount 1 are
        // passed through as set above.
        ArrayList<Registration> registers = dao.findAll(cnd);
        if (registers != null && registers.size() > 0) {
            for (Registration reg : registers) {
                // isActive is checked before each record, so a stop takes effect between uploads,
                // and records already posted keep their local changes.
                if (this.isActive()) {
                    uploadRegister(reg);
                    this.notifyProgress(processedCount, 1);
                } else {
                    break;
                }
            }
        }
        // The closing report with 2 is sent after a normal end or a break, but not when an upload
        // throws.
        this.notifyProgress(processedCount, 2);
    }
}
