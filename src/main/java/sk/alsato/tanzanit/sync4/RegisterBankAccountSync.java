/*
 * Synchronises reg_RegisterBankAccount from the server. readEntityData requests the page for code
 * 1004 starting at startRowId, parses it into Invoice records with RegisterBankAccountParser and
 * writes it through RegisterBankAccountTable. When the parsed state is 0 and syncState is 1, it
 * removes the rows the server lists as deleted. It then updates or inserts each record in
 * transactions of up to 1000. A nonzero state calls fail(1), and any other syncState calls
 * fail(2).
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.RegisterBankAccountParser;
import sk.alsato.tanzanit.dao2.RegisterBankAccountTable;
import sk.alsato.tanzanit.records.Invoice;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RegisterBankAccountSync extends EntitySync<Invoice> {

    public RegisterBankAccountSync(RegistrationSyncRunner runner) {
        super(runner.session);
        requestCode = 1004;
        tableName = "reg_RegisterBankAccount";
    }

    @Override
    public void readEntityData(int startRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String ari = SyncService.getEntity(requestCode, startRowId);
        RegisterBankAccountParser par = new RegisterBankAccountParser();
        par.load(ari);
        ArrayList<Invoice> entities = par.bankAccounts;
        this.currentPage = par.endRowId;
        this.totalCount = par.pageSize;
        this.pageCount = entities.size();
        if (par.state == 0) {
            // A page with state 0 is still discarded unless syncState is 1.
            if (this.syncState == 1) {
                ArrayList deletedItems = par.deletedItems;
                if (deletedItems != null && deletedItems.size() > 0) {
                    par.deletedItems.deleteFrom("reg_RegisterBankAccount");
                }
                ArrayList<Invoice> recs = entities;
                if (recs.size() > 0) {
                    // The page is counted before writing; an empty page adds nothing and opens no
                    // transaction.
                    this.processedCount += recs.size();
                    RegisterBankAccountTable dao = new RegisterBankAccountTable();
                    dao.database.getDb().beginTransaction();
                    int ic = 0;
                    try {
                        for (Invoice rec : recs) {
                            int cn = dao.update(rec);
                            if (cn == 0) {
                                dao.insert(rec);
                            }
                            // For example, with 2300 records, two blocks of 1000 are committed
                            // here and the final 300 by the call after the loop.
                            if ((++ic) % 1000 == 0) {
                                dao.database.getDb().setTransactionSuccessful();
                                dao.database.getDb().endTransaction();
                                dao.database.getDb().beginTransaction();
                            }
                        }
                        dao.database.getDb().setTransactionSuccessful();
                    } finally {
                        // This runs on success and on failure, so the DAO statements are released
                        // after every page.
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
}
