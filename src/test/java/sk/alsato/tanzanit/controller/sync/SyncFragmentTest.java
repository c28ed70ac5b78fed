package sk.alsato.tanzanit.controller.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.SyncedData;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.util.IdGenerator;
import stubserver.Store;
import stubserver.StubServer;

/** The full sync, started from the Sync screen (drawer item 1006) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SyncFragmentTest extends SyncTestBase {

    @Test
    public void fullSyncDownloadsRowsShowsStepsAndFinishes() throws Exception {
        // the run's one full sync from this screen, which fails unless the run finishes
        SyncedData.restore();
        openSync();

        // the server's rows are in the database
        assertEquals(3, count("SELECT COUNT(*) FROM reg_Register WHERE RegisterId IN (100, 101, 102)"));
        assertTrue(count("SELECT COUNT(*) FROM cal_Event WHERE EventId >= 700") > 0);
        assertTrue(count("SELECT COUNT(*) FROM pr_Product") > 0);
        // every step ended done, and each table of a step got its progress line
        assertEquals(0, count("SELECT COUNT(*) FROM com_SyncType WHERE SyncState != 2"));
        assertEquals(1, count("SELECT COUNT(*) FROM usr_AppSync WHERE TypeId = 304 AND Name = 'reg_Register'"));
        // the "Sync" event step 401 writes went up in the same run: it holds the server's id
        assertEquals(0, count("SELECT COUNT(*) FROM cal_Event WHERE TypeId = 3 AND EventId < 0"));
        assertTrue(count("SELECT COUNT(*) FROM cal_Event WHERE TypeId = 3 AND Name = 'Sync' AND Note LIKE 'Android%'") > 0);
    }

    @Test
    public void drawerIsShutWhileTheSyncRunsAndFreeAfterIt() throws Exception {
        TanzanitDatabase.instance.execute("UPDATE usr_UserApp SET ActivateCode = 'WRONG'", null);
        MainActivity main = openSync();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        runSync(main);
        // the run ends when its last dialog is closed
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));

        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
        idle();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void stopInTheMenuEndsARunningSync() throws Exception {
        MainActivity main = openSync();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertNull(menu.findItem(1004));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_sync));
        idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idleFrames();
        // Stop once the run has begun (its start would clear a stop sent before it)
        idleUntil(() -> count("SELECT COUNT(*) FROM com_SyncType WHERE SyncState != 0") > 0);

        MenuItem stop = menu.findItem(1004);
        assertEquals(main.getString(R.string.Sync_Stop), stop.getTitle().toString());
        main.onOptionsItemSelected(stop);
        String stopped = main.getString(R.string.Sync_MessageStop);
        idleUntil(() -> stopped.equals(dialogMessage()));
        assertEquals(stopped, dialogMessage());
        // the run ended before its last step (the step it was in is marked stopped, unless none had begun)
        assertTrue(count("SELECT COUNT(*) FROM com_SyncType WHERE SyncState != 2") > 0);
        idleFrames();
        assertNull(menu.findItem(1004));
    }

    @Test
    public void eventMadeOnTheDeviceIsUploadedWithAServerId() throws Exception {
        int localId = IdGenerator.nextId("cal_Event");
        assertTrue(localId < 0);
        // the event's type, picked on the device from the code list an earlier sync brought
        TanzanitDatabase.instance.execute("INSERT INTO cl_EventType (CodeId, Name) VALUES (1, 'Visit')", null);
        TanzanitDatabase.instance.execute("INSERT INTO cal_Event (EventId, TypeId, Name, UserId, TimeFrom, TimeTo, State, StateUser) "
                + "VALUES (?, 1, 'Nová návšteva', 10, '2026-12-18T09:00:00', '2026-12-18T10:00:00', 0, 1)",
                new String[]{String.valueOf(localId)});

        runSync(openSync());

        assertEquals(0, count("SELECT COUNT(*) FROM cal_Event WHERE EventId < 0"));
        int id = count("SELECT EventId FROM cal_Event WHERE Name = 'Nová návšteva'");
        assertTrue(id > 0);
        assertEquals(0, count("SELECT StateUser FROM cal_Event WHERE EventId = " + id));
        Map<String, Object> onServer = StubServer.store().table("cal_Event").find("EventId", id);
        assertNotNull(onServer);
        assertEquals("Nová návšteva", onServer.get("Name"));
    }

    /** A new register (1000000) and an edited one (100) go up, and the download brings them back unchanged locally. */
    @Test
    public void uploadedRegistersComeBackAsTheServerHoldsThem() throws Exception {
        SyncedData.restore();
        StubServer.stop();
        StubServer.start(SyncedData.PORT);
        MainActivity main = openSync();
        TanzanitDatabase.instance.execute("UPDATE reg_Register SET Name = 'Lekáreň Mesiac', State = 3 WHERE RegisterId = 100", null);
        TanzanitDatabase.instance.execute("INSERT INTO reg_Register (RegisterId, TypeId, Name, State) VALUES (1000000, 6, 'Nová lekáreň', 3)", null);

        runSync(main);

        assertEquals("Lekáreň Mesiac", StubServer.store().table("reg_Register").find("RegisterId", 100).get("Name"));
        assertNotNull(StubServer.store().table("reg_Register").find("RegisterId", 1000000));
        assertEquals(0, count("SELECT COUNT(*) FROM reg_Register WHERE State = 3"));
    }

    /** A multimedia file the server does not have is left out; the sync goes on and finishes. */
    @Test
    public void fileMissingOnTheServerDoesNotFailTheSync() throws Exception {
        Store.Table files = StubServer.store().table("ccom_MultimediaFileData");
        Map<String, Object> missing = new LinkedHashMap<>(files.rows.get(0));
        missing.put("RowId", 2);
        missing.put("FileDataId", 99);
        StubServer.store().upsert(files, missing);
        MainActivity main = openSync();
        runSync(main);

        assertEquals(main.getString(R.string.Sync_MessageFinish), dialogMessage());
        assertEquals(2, count("SELECT COUNT(*) FROM ccom_MultimediaFileData"));
    }

    @Test
    public void resetSyncClearsTheFlagAndSyncsFromTheStart() throws Exception {
        AppPrefs.setSyncReset(true);
        MainActivity main = openSync();
        runSync(main);

        assertFalse(AppPrefs.isSyncReset());
        assertEquals(main.getString(R.string.Sync_MessageFinish), dialogMessage());
    }

    @Test
    public void serverErrorEndsTheSyncWithTheErrorMessage() throws Exception {
        TanzanitDatabase.instance.execute("UPDATE usr_UserApp SET ActivateCode = 'WRONG'", null);
        MainActivity main = openSync();
        runSync(main);

        assertEquals(main.getString(R.string.Sync_MessageError), dialogMessage());
        assertEquals(1, count("SELECT COUNT(*) FROM com_SyncType WHERE SyncState = 4"));
        assertEquals(0, count("SELECT COUNT(*) FROM reg_Register"));
    }
}
