/*
 * Reserves the next block of ids for a named code list from the server and records it as a range
 * row in com_RangeCodeId. run wraps syncRange with progress reports. syncRange reads the first
 * returned value, finds the code list row whose avatar equals the code name, and checks that the
 * new block starts above the highest MaxValueId already stored for that list. Only then does it
 * insert the range. A stale block or an unknown name is reported through reportError, and a bad
 * parse through fail(1).
 */
package sk.alsato.tanzanit.sync.entity.tara;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.dao.CodeValueDao;
import sk.alsato.tanzanit.dao.RangeCodeDao;
import sk.alsato.tanzanit.data.value.ValueJsonReader;
import sk.alsato.tanzanit.model6.Delivery;
import sk.alsato.tanzanit.model3.Account;
import sk.alsato.tanzanit.model3.Job;
import sk.alsato.tanzanit.model3.Profile;
import sk.alsato.tanzanit.model7.Event;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.sync.SyncManager;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RangeCodeSync extends EntitySync<Delivery> {

    public RangeCodeSync(SyncManager syncManager) {
        // Unlike the Tara syncs, this takes its session from the SyncManager's syncClient, not
        // from a runner.
        super(syncManager.syncClient);
        requestCode = 3000;
        tableName = "com_RangeCodeId";
    }

    public void syncRange(String codeName, int cooldownExpireDate, int queueSize) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String json = SyncService.getNextCodeId(codeName, cooldownExpireDate, queueSize);

        ValueJsonReader parser = new ValueJsonReader();
        parser.load(json);
        ArrayList<Event> items = parser.values;

        if (parser.state == 0) {
            // An empty value list is not an error: nothing is looked up or written.
            if (items.size() > 0) {
                // Only the first returned value is used; any further values are ignored.
                Event delta = items.get(0);
                CodeValueDao codeValueDao = new CodeValueDao();
                RangeCodeDao rangeCodeDao = new RangeCodeDao();

                Profile filter = new Profile();
                filter.avatar = codeName;

                // avatar is name of code list table
                Account codeList = codeValueDao.findFirst(filter);
                if (codeList != null) {
                    // check last id
                    int maxId = TanzanitDatabase.instance.queryInt("SELECT MAX(MaxValueId) FROM com_RangeCodeId WHERE CodeId = ?", new String[]{String.valueOf(codeList.quota)});

                    // Worked case: count 101 and kind 50 with maxId 100 passes, since 100 <= 100,
                    // and stores retryCount 100 and priority 150. With maxId 120 it fails, and
                    // error 3 is reported with the code name, 120 and 101.
                    if (maxId <= delta.count - 1) {
                        Job codeUpdate = new Job();
                        codeUpdate.jobId = codeList.quota;
                        codeUpdate.retryCount = delta.count - 1;
                        codeUpdate.priority = delta.count + delta.kind - 1;

                        rangeCodeDao.insert(codeUpdate);
                    } else {
                        reportError(3, String.format(AppPrefs.getStringRes(R.string.SyncError3), codeName, maxId, delta.count));
                    }
                } else {
                    // Error 4 means no local code list row has this code name, so there is nothing
                    // to attach the range to.
                    reportError(4, String.format(AppPrefs.getStringRes(R.string.SyncError4), codeName));
                }
            }
        } else {
            fail(1);
        }
    }

    public void run(String codeName, int cooldownExpireDate, int queueSize) throws IOException, ParserConfigurationException, JSONException, SAXException {
        // Progress is reported with the unchanged processedCount, since syncRange never increments
        // it.
        notifyProgress(processedCount, 1);
        syncRange(codeName, cooldownExpireDate, queueSize);
        notifyProgress(processedCount, 2);
    }
}
