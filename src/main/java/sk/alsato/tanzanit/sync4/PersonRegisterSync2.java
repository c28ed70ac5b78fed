/*
 * Downloads one page of reg_PersonRegister data (request code 1020), parses it into Visit records
 * and mirrors it into the local table. readEntityData first stores the paging figures. It then
 * applies the server's deletions and upserts the page in batched transactions. Both steps run only
 * when the parsed state is 0 and syncState is 1; otherwise fail is called with 1 or 2.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.PersonRegisterDao2;
import sk.alsato.tanzanit.dao2.PersonRegisterJsonParser;
import sk.alsato.tanzanit.records.Visit;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PersonRegisterSync2 extends EntitySync<Visit> {

    public PersonRegisterSync2(RegistrationSyncRunner runner) {
        super(runner.session);
        requestCode = 1020;
        tableName = "reg_PersonRegister";
    }

    @Override
    public void readEntityData(int startRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String ari = SyncService.getEntity(requestCode, startRowId);
        PersonRegisterJsonParser par = new PersonRegisterJsonParser();
        par.load(ari);
        ArrayList<Visit> entities = par.registers;
        // These are set before the state check, so the paging figures change even for a page that
        // is then rejected.
        this.currentPage = par.endRowId;
        this.totalCount = par.pageSize;
        this.pageCount = entities.size();
        if (par.state == 0) {
            if (this.syncState == 1) {
                ArrayList deletedItems = par.deletedItems;
                if (deletedItems != null && deletedItems.size() > 0) {
                    par.deletedItems.deleteFrom("reg_PersonRegister");
                }
                ArrayList<Visit> recs = entities;
                if (recs.size() > 0) {
                    this.processedCount += recs.size();
                    PersonRegisterDao2 dao = new PersonRegisterDao2();
                    dao.database.getDb().beginTransaction();
                    int ic = 0;
                    try {
                        for (Visit rec : recs) {
                            // updateRecord returns the number of rows it changed; 0 means no
                            // stored row matched, so the record is inserted instead.
                            int cn = dao.updateRecord(rec);
                            if (cn == 0) {
                                dao.insertRecord(rec);
                            }
                            // Every 1000th record the open transaction is closed as successful and
                            // a new one is begun, so earlier blocks stay written if a later record
                            // throws.
                            if ((++ic) % 1000 == 0) {
                                dao.database.getDb().setTransactionSuccessful();
                                dao.database.getDb().endTransaction();
                                dao.database.getDb().beginTransaction();
                            }
                        }
                        dao.database.getDb().setTransactionSuccessful();
                    } finally {
                        // If an exception skipped setTransactionSuccessful, the open block is
                        // ended without being marked successful; the statements are closed either
                        // way.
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
