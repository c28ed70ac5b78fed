/*
 * Fetches the reg_PersonSpec page for request code 1019 through SyncService, parses it into
 * Position records and applies it to the local table. The paging fields come from the parser
 * first. Then, when the parsed state is 0 and syncState is 1, listed deletions are removed and
 * each record is updated or inserted inside transactions of up to 1000 records. Any other
 * combination ends in fail(1) or fail(2).
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.PersonSpecDao;
import sk.alsato.tanzanit.dao2.PersonSpecJsonParser;
import sk.alsato.tanzanit.records.Position;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PersonSpecSync extends EntitySync<Position> {

    public PersonSpecSync(RegistrationSyncRunner runner) {
        super(runner.session);
        requestCode = 1019;
        tableName = "reg_PersonSpec";
    }

    @Override
    public void readEntityData(int startRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String ari = SyncService.getEntity(requestCode, startRowId);
        PersonSpecJsonParser par = new PersonSpecJsonParser();
        par.load(ari);
        ArrayList<Position> entities = par.personSpecs;
        this.currentPage = par.endRowId;
        this.totalCount = par.pageSize;
        this.pageCount = entities.size();
        if (par.state == 0) {
            if (this.syncState == 1) {
                ArrayList deletedItems = par.deletedItems;
                if (deletedItems != null && deletedItems.size() > 0) {
                    // This runs before the upsert loop and outside its transaction, so deletions
                    // stay even if a later write throws.
                    par.deletedItems.deleteFrom("reg_PersonSpec");
                }
                ArrayList<Position> recs = entities;
                if (recs.size() > 0) {
                    // The whole page is counted up front; for example, 250 records add 250 even if
                    // the loop stops at the 10th.
                    this.processedCount += recs.size();
                    PersonSpecDao dao = new PersonSpecDao();
                    dao.database.getDb().beginTransaction();
                    int ic = 0;
                    try {
                        for (Position rec : recs) {
                            int cn = dao.update(rec);
                            // No matching row was updated, so the record is new locally.
                            if (cn == 0) {
                                dao.insert(rec);
                            }
                            if ((++ic) % 1000 == 0) {
                                dao.database.getDb().setTransactionSuccessful();
                                dao.database.getDb().endTransaction();
                                dao.database.getDb().beginTransaction();
                            }
                        }
                        // After the loop the last partial block is marked successful; for example,
                        // 2500 records are committed as 1000, 1000 and 500.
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
}
