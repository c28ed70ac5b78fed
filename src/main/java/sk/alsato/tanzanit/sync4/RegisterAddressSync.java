/*
 * Mirrors one server page of reg_RegisterAddress (request code 1002) into the local table as
 * Booking records. readEntityData reads the page through SyncService, parses it with
 * RegisterAddressJsonMapper and stores the paging figures. Only when the parsed state is 0 and
 * syncState is 1 does it delete the listed rows and upsert the rest in transactions; other cases
 * call fail with 1 or 2.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.RegisterAddressDao;
import sk.alsato.tanzanit.dao2.RegisterAddressJsonMapper;
import sk.alsato.tanzanit.records.Booking;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RegisterAddressSync extends EntitySync<Booking> {

    public RegisterAddressSync(RegistrationSyncRunner runner) {
        super(runner.session);
        requestCode = 1002;
        tableName = "reg_RegisterAddress";
    }

    @Override
    public void readEntityData(int startRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String ari = SyncService.getEntity(requestCode, startRowId);
        RegisterAddressJsonMapper par = new RegisterAddressJsonMapper();
        par.load(ari);
        ArrayList<Booking> entities = par.addresses;
        // Paging values are taken from the parser before any check, so they reflect even a page
        // that is then rejected.
        this.currentPage = par.endRowId;
        this.totalCount = par.pageSize;
        this.pageCount = entities.size();
        if (par.state == 0) {
            if (this.syncState == 1) {
                ArrayList deletedItems = par.deletedItems;
                if (deletedItems != null && deletedItems.size() > 0) {
                    par.deletedItems.deleteFrom("reg_RegisterAddress");
                }
                ArrayList<Booking> recs = entities;
                if (recs.size() > 0) {
                    this.processedCount += recs.size();
                    RegisterAddressDao dao = new RegisterAddressDao();
                    dao.database.getDb().beginTransaction();
                    int ic = 0;
                    try {
                        for (Booking rec : recs) {
                            // The record is updated first and inserted only when the update
                            // touched no row, so a record already stored is rewritten instead of
                            // duplicated.
                            int cn = dao.updateRegisterAddress(rec);
                            if (cn == 0) {
                                dao.insertRegisterAddress(rec);
                            }
                            // The counter is pre-incremented, so the first commit happens after
                            // exactly 1000 records, not after 999.
                            if ((++ic) % 1000 == 0) {
                                dao.database.getDb().setTransactionSuccessful();
                                dao.database.getDb().endTransaction();
                                dao.database.getDb().beginTransaction();
                            }
                        }
                        dao.database.getDb().setTransactionSuccessful();
                    } finally {
                        // The insert and update statements are closed and the open transaction is
                        // ended even on an exception; an unfinished block is then ended without
                        // being marked successful.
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
