/*
 * Robolectric tests of a call's multimedia section. A catalogue file is picked and added to the
 * call's files, then copied out on a background thread and offered through a chooser intent; after
 * leaving, the call_Multimedia rows are checked. Before a pick that copies a file out, external
 * storage is pointed at the parent of the downloads directory and write permission is granted.
 * FileProvider keeps its roots in a static map, so forgetFileRoots clears it around the theme
 * test. yes confirms the latest alert dialog.
 */
package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Environment;


import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;

/** Multimedia of a call: a file picked is added to the call and opened in another app. */
public class CallMultimediaTest extends CallTestBase {

    @Test
    public void aPickedFileIsAddedToTheCallAndOpenedInAnotherApp() throws Exception {
        // The storage root is the parent of the public downloads directory, so that directory lies
        // inside it.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CallGeneralActivity activity = open().get();
        click(activity, R.id.btnMultimedia);
        click(activity, R.id.call_multimedias_btnAdd);
        pick(activity, "Let\u00e1k Dolorin");
        // Runs posted UI work, delayed tasks included, so the pick has reached call.files before
        // the check.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        idle();
        assertEquals(1, activity.call.files.size());
        // the file is copied out on a background thread before the viewer is started
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Polls up to 600 rounds of 50 ms, about 30 s, for the chooser started when the copy ends.
        for (int i = 0; i < 600 && started == null; i++) {
            Thread.sleep(50);
            idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the file goes to a viewer", started);
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        leave(activity);
        // The file picked is stored with the call when it is left.
        assertEquals(1, count("SELECT COUNT(*) FROM call_Multimedia WHERE MultimediaId = 1"));
    }

    /** The dark theme switched on (the call is shown again) while a picked file is still being copied out. */
    @Test
    public void theDarkThemeSwitchedOnWhileAPickedFileIsCopiedOutStillOpensItWithoutACrash() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Exceptions from any thread are kept here, since a failing background copy would not fail
        // the test thread itself; the old handler is restored in the finally.
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        // Cleared before the test so that a root cached by an earlier test is not reused.
        forgetFileRoots();
        try {
            ActivityController<CallGeneralActivity> controller = open();
            click(controller.get(), R.id.btnMultimedia);
            click(controller.get(), R.id.call_multimedias_btnAdd);
            // a slow copy: the copy task waits behind this one until the theme has changed
            CountDownLatch copying = new CountDownLatch(1);
            // SERIAL_EXECUTOR runs one task at a time, so this blocking task holds the copy task
            // behind it until countDown.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    copying.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            });
            pick(controller.get(), "Let\u00e1k Dolorin");
            Configuration night = new Configuration(controller.get().getResources().getConfiguration());
            // Switching to night mode recreates the activity while the copy is still held back.
            night.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
            controller.configurationChange(night);
            idle();
            // The copy is released only after the activity has been recreated.
            copying.countDown();
            // After the configuration change, get() returns the new activity instance, which must
            // receive the chooser.
            CallGeneralActivity activity = controller.get();
            Intent started = null;
            // The loop also stops as soon as an uncaught exception is recorded.
            for (int i = 0; i < 600 && started == null && crash.get() == null; i++) {
                Thread.sleep(50);
                idle();
                started = shadowOf(activity).getNextStartedActivity();
            }
            assertNull("the copy stops the app: " + crash.get(), crash.get());
            assertNotNull("the file goes to a viewer", started);
            assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            forgetFileRoots();
        }
    }

    /** FileProvider keeps the storage root of the first test that shares a file; each test has its own. */
    static void forgetFileRoots() throws Exception {
        // sCache is FileProvider's private static cache of roots, reached by reflection; clearing
        // it makes the next share resolve the root again.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void aFileDeletedOnItsPageAndOpenedAgainFromTheListIsDeletedWithoutACrash() {
        // a second file in the catalogue, without file data, so its page opens nothing
        db().execSQL("INSERT INTO ccom_Multimedia (MultimediaId, Name, State) VALUES (2, 'Let\u00e1k Ibalgin', 0)");
        CallGeneralActivity activity = open().get();
        click(activity, R.id.btnMultimedia);
        click(activity, R.id.call_multimedias_btnAdd);
        pick(activity, "Let\u00e1k Dolorin");
        // Back returns to the file list before the second file is added.
        activity.onBackPressed();
        idle();
        click(activity, R.id.call_multimedias_btnAdd);
        pick(activity, "Let\u00e1k Ibalgin");
        // deleted on the page of the file just picked: the list below still shows it
        click(activity, R.id.call_multimedia_btnDelete);
        yes();
        // Only the first file is left after the delete.
        assertEquals(1, activity.call.files.size());
        RecyclerView list = layout(top(activity).getView().findViewById(R.id.call_multimedias_tvData));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), "Let\u00e1k Ibalgin")) {
                pause(); // the list takes one tap in 500 ms
                // The deleted file's row, still shown in the list, is tapped to open its page
                // again.
                list.getChildAt(i).performClick();
                idle();
                break;
            }
        }
        assertTrue(top(activity) instanceof CallMultimediaFragment);
        // A second delete of the same file keeps the count at 1 and must not crash.
        click(activity, R.id.call_multimedia_btnDelete);
        yes();
        assertEquals(1, activity.call.files.size());
        leave(activity);
        assertEquals(1, count("SELECT COUNT(*) FROM call_Multimedia WHERE MultimediaId = 1"));
        assertEquals(0, count("SELECT COUNT(*) FROM call_Multimedia WHERE MultimediaId = 2"));
    }

    /**
     * Clicks the positive button of the latest dialog, then idles so its action runs.
     */
    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
