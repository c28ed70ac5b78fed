package sk.alsato.tanzanit.controller.sync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.sync.SyncManager;
import sk.alsato.tanzanit.sync.SyncTask;
import sk.alsato.tanzanit.util.IdGenerator;

@RunWith(RobolectricTestRunner.class)
public class DbgSyncTest extends SyncTestBase {
    static void dump(String sql) {
        android.database.Cursor c = TanzanitDatabase.instance.getDatabase().rawQuery(sql, null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) { for (int i = 0; i < c.getColumnCount(); i++) b.append(c.isNull(i) ? "null" : c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ""); b.append(" | "); }
        c.close();
        System.out.println("DBG " + sql + " => " + b);
    }
    @Test
    public void dbg() throws Exception {
        ShadowLog.stream = System.out;
        int localId = IdGenerator.nextId("cal_Event");
        System.out.println("DBG localId " + localId);
        TanzanitDatabase.instance.execute("INSERT INTO cal_Event (EventId, TypeId, Name, UserId, State, StateUser) VALUES (?, 1, 'X', 10, 0, 1)", new String[]{String.valueOf(localId)});
        SyncTask task = new SyncTask();
        task.state = 1; task.stepStatus = 1; task.currentStep = 1;
        SyncManager m = new SyncManager();
        m.syncClient = task;
        m.runSync();
        System.out.println("DBG stepStatus " + task.stepStatus);
        dump("SELECT * FROM com_RangeCodeId LIMIT 10");
        dump("SELECT EventId, Name FROM cal_Event");
        System.out.println("DBG next " + IdGenerator.nextId("cal_Event"));
    }
}
