/*
 * Pulls one page of person records for the local reg_PersonFT table. readEntityData fetches the
 * page for requestCode at the offset, parses it with PersonJsonParser into Note3 records and sets
 * the paging counters. It applies server deletions, then upserts each record via PersonFtDao,
 * committing every 1000 rows. A nonzero parse state gives fail(1) and a syncState other than 1
 * gives fail(2).
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.PersonFtDao;
import sk.alsato.tanzanit.dao2.PersonJsonParser;
import sk.alsato.tanzanit.records.Note3;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PersonFtSync extends EntitySync<Note3> {
    public PersonFtSync(RegistrationSyncRunner runner) {
        super(runner.session);
        this.requestCode = 1029;
        this.tableName = "reg_PersonFT";
    }

    @Override
    public void readEntityData(int offsetNumber) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String jonString = SyncService.getEntity(requestCode, offsetNumber);
        PersonJsonParser mapper = new PersonJsonParser();
        mapper.load(jonString);
        ArrayList<Note3> items = mapper.persons;
        currentPage = mapper.endRowId;
        totalCount = mapper.pageSize;
        // Counters are assigned before the state checks, so a rejected page still updates them.
        pageCount = items.size();
        if (mapper.state == 0) {
            if (syncState == 1) {
                if (mapper.deletedItems != null && mapper.deletedItems.size() > 0) {
                    mapper.deletedItems.deleteFrom("reg_PersonFT");
                }
                if (items.size() > 0) {
                    processedCount += items.size();
                    PersonFtDao dao = new PersonFtDao();
                    dao.database.getDatabase().beginTransaction();
                    try {
                        int n = 0;
                        for (Note3 item : items) {
                            // updatePerson returning 0 is taken as no existing row, and
                            // insertPerson runs instead.
                            if (dao.updatePerson(item) == 0) {
                                dao.insertPerson(item);
                            }
                            n++;
                            // commit in batches of 1000 rows
                            if (n % 1000 == 0) {
                                // Row 1000 ends a batch: with 1200 items, rows 1 to 1000 commit
                                // here and rows 1001 to 1200 commit after the loop.
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        // Here the transaction ends before the insert and update statements are
                        // closed.
                        dao.database.getDatabase().endTransaction();
                        dao.closeInsertStatement();
                        dao.closeUpdateStatement();
                    }
                }
            } else {
                fail(2);
            }
        } else {
            fail(1);
        }
    }
}
