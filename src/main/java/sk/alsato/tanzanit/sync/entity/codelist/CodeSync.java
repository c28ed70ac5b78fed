/*
 * Downloads one code list, chosen by the id given to the constructor, and mirrors it into that
 * list's local table. run reports progress, sets syncState to 1 and calls syncItems, then calls
 * confirmCodeList only if isActive still holds afterwards. syncItems fetches the JSON through
 * SyncService, removes the rows the parser reports as deleted, and then upserts every returned
 * item in transactions committed every 1000 rows. A parser state other than 0 ends in fail(1), and
 * nothing is written.
 */
package sk.alsato.tanzanit.sync.entity.codelist;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.codelist.ZipCodeDao;
import sk.alsato.tanzanit.codelist.ZipCodeJsonParser;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.model3.Credential;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class CodeSync extends EntitySync<Classifier> {

    public CodeSync(CodeSyncRunner syncRunner, int codeListId) {
        super(syncRunner.session);
        this.codeListId = codeListId;
        // The table is resolved from the code list id, and syncItems repeats the same lookup when
        // it deletes rows, so both always target the same table.
        tableName = Classifier.lookupTableName(codeListId);
    }

    public void syncItems() throws IOException, ParserConfigurationException, JSONException, SAXException {
        String json = SyncService.getCodeList(codeListId);

        ZipCodeJsonParser parser = new ZipCodeJsonParser();
        parser.load(json);
        ArrayList<Classifier> items = parser.items;

        // Parser state 0 is the only case that touches the database; any other value skips both
        // deletion and upsert.
        if (parser.state == 0) {
            if (parser.deletedItems != null && parser.deletedItems.size() > 0) {
                // fix filters
                for (int i = 0; i < parser.deletedItems.size(); i++) {
                    Credential t = parser.deletedItems.getAt(i);
                    // The deleted-item filters name the key "Id=" but the code list tables match
                    // on "CodeId=", so each filter is rewritten before deleting, e.g. "Id=5"
                    // becomes "CodeId=5"; replaceAll takes a regex, and "Id=" contains no special
                    // characters.
                    t.filter = t.filter.replaceAll("Id=", "CodeId=");
                }

                parser.deletedItems.deleteFrom(Classifier.lookupTableName(codeListId));
            }


            if (items.size() > 0) {
                // The counter grows by the whole page size before any row is written, so it
                // already includes items that a later exception keeps from being stored.
                processedCount += items.size();
                ZipCodeDao dao = new ZipCodeDao(codeListId);

                int offset = 0;
                dao.database.getDatabase().beginTransaction();

                try {
                    for (Classifier entry : items) {
                        // update returning 0 means no existing row matched, so the item is
                        // inserted instead, giving an upsert per item.
                        if (dao.update(entry) == 0) {
                            dao.insert(entry);
                        }
                        offset++;

                        // Commits every 1000 rows and opens a new transaction; for 2500 items the
                        // commits come after 1000 and 2000, and the remaining 500 are marked after
                        // the loop.
                        if (offset % 1000 == 0) {
                            // commit in batches
                            dao.database.getDatabase().setTransactionSuccessful();
                            dao.database.getDatabase().endTransaction();
                            dao.database.getDatabase().beginTransaction();
                        }
                    }

                    // commit rest
                    dao.database.getDatabase().setTransactionSuccessful();
                } finally {
                    // The transaction is ended even when the loop throws; a batch ended without
                    // setTransactionSuccessful is rolled back, while batches already committed
                    // stay. The prepared statements are closed only after that.
                    dao.database.getDatabase().endTransaction();
                    dao.closeInsertStatement();
                    dao.closeUpdateStatement();
                }
            }

        } else {
            fail(1);
        }
    }

    public void run() throws IOException, ParserConfigurationException, JSONException, SAXException {
        // Progress is reported before and after the fetch with the running count, and the second
        // argument moves from 1 to 2 only at the very end.
        notifyProgress(processedCount, 1);

        this.syncState = 1;
        syncItems();

        notifyProgress(processedCount, 1);
        // confirmCodeList runs only while the sync is still active, so a fail during syncItems
        // keeps the list from being confirmed.
        if (isActive()) {
            confirmCodeList();
        }

        notifyProgress(processedCount, 2);
    }

}
