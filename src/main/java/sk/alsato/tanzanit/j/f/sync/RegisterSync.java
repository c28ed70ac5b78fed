/*
 * Downloads one page for request code 2171 via SyncService, parses it with CallRegisterJsonParser
 * and merges its registers into call_Register. The inherited paging fields are filled from the
 * parser before the response is checked. A response state other than 0 leads to fail(1), and a
 * syncState other than 1 leads to fail(2). On the accepted path, deleted items are passed to
 * deleteFrom and each register is then updated or inserted inside transactions that are closed
 * every 1000 rows.
 */
package sk.alsato.tanzanit.j.f.sync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.call.CallRegisterDao;
import sk.alsato.tanzanit.call.CallRegisterJsonParser;
import sk.alsato.tanzanit.model2.CallFile;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RegisterSync extends EntitySync<CallFile> {

    public RegisterSync(OrderListSyncRunner syncRunner) {
        super(syncRunner.session);
        this.requestCode = 2171;
        this.tableName = "call_Register";
    }

    @Override
    public void readEntityData(int page) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String entityJson = SyncService.getEntity(this.requestCode, page);
        CallRegisterJsonParser callRegisterJsonParser = new CallRegisterJsonParser();
        callRegisterJsonParser.load(entityJson);
        ArrayList<CallFile> registers = callRegisterJsonParser.registers;
        // pageCount below is the number of registers on this page, while totalCount is read from
        // pageSize.
        currentPage = callRegisterJsonParser.endRowId;
        this.totalCount = callRegisterJsonParser.pageSize;
        pageCount = registers.size();
        if (callRegisterJsonParser.state == 0) {
            if (syncState == 1) {
                if (!(callRegisterJsonParser.deletedItems == null || callRegisterJsonParser.deletedItems.size() <= 0)) {
                    callRegisterJsonParser.deletedItems.deleteFrom("call_Register");
                }
                if (registers.size() > 0) {
                    // Added before the writes start, so processedCount includes this page even if
                    // the loop throws.
                    this.processedCount += registers.size();
                    CallRegisterDao callRegisterDao = new CallRegisterDao();
                    int i = 0;
                    callRegisterDao.database.getDb().beginTransaction();
                    try {
                        Iterator it = registers.iterator();
                        while (it.hasNext()) {
                            CallFile register = (CallFile) it.next();
                            // Insert runs only when the update changed 0 rows, so each register is
                            // written by one path or the other.
                            if (callRegisterDao.updateRegister(register) == 0) {
                                callRegisterDao.insertRegister(register);
                            }
                            i++;
                            // commit in batches of 1000 rows
                            if (i % 1000 == 0) {
                                callRegisterDao.database.getDb().setTransactionSuccessful();
                                callRegisterDao.database.getDb().endTransaction();
                                callRegisterDao.database.getDb().beginTransaction();
                            }
                        }
                        // Closes the last partial batch, for example the final 300 of 1300
                        // registers.
                        callRegisterDao.database.getDb().setTransactionSuccessful();
                    } finally {
                        // endTransaction runs even after an exception, which leaves that batch
                        // unmarked.
                        callRegisterDao.database.getDb().endTransaction();
                        callRegisterDao.closeInsertStatement();
                        callRegisterDao.closeUpdateStatement();
                    }
                } else {
                    return;
                }
            } else {
                fail(2);
            }
        } else {
            fail(1);
        }
    }

}
