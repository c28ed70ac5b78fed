package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;

/** Multimedia of a call: a file picked is added to the call and opened in another app. */
public class CallMultimediaTest extends CallTestBase {

    @Test
    public void aPickedFileIsAddedToTheCallAndOpenedInAnotherApp() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CallGeneralActivity activity = open().get();
        click(activity, R.id.btnMultimedia);
        click(activity, R.id.call_multimedias_btnAdd);
        pick(activity, "Let\u00e1k Dolorin");
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        idle();
        assertEquals(1, activity.call.files.size());
        // the file is copied out on a background thread before the viewer is started
        Intent started = shadowOf(activity).getNextStartedActivity();
        for (int i = 0; i < 600 && started == null; i++) {
            Thread.sleep(50);
            idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the file goes to a viewer", started);
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        leave(activity);
        assertEquals(1, count("SELECT COUNT(*) FROM call_Multimedia WHERE MultimediaId = 1"));
    }

    @Test
    public void aFileDeletedOnItsPageAndOpenedAgainFromTheListIsDeletedWithoutACrash() {
        // a second file in the catalogue, without file data, so its page opens nothing
        db().execSQL("INSERT INTO ccom_Multimedia (MultimediaId, Name, State) VALUES (2, 'Let\u00e1k Ibalgin', 0)");
        CallGeneralActivity activity = open().get();
        click(activity, R.id.btnMultimedia);
        click(activity, R.id.call_multimedias_btnAdd);
        pick(activity, "Let\u00e1k Dolorin");
        activity.onBackPressed();
        idle();
        click(activity, R.id.call_multimedias_btnAdd);
        pick(activity, "Let\u00e1k Ibalgin");
        // deleted on the page of the file just picked: the list below still shows it
        click(activity, R.id.call_multimedia_btnDelete);
        yes();
        assertEquals(1, activity.call.files.size());
        RecyclerView list = layout(top(activity).getView().findViewById(R.id.call_multimedias_tvData));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), "Let\u00e1k Ibalgin")) {
                pause(); // the list takes one tap in 500 ms
                list.getChildAt(i).performClick();
                idle();
                break;
            }
        }
        assertTrue(top(activity) instanceof CallMultimediaFragment);
        click(activity, R.id.call_multimedia_btnDelete);
        yes();
        assertEquals(1, activity.call.files.size());
        leave(activity);
        assertEquals(1, count("SELECT COUNT(*) FROM call_Multimedia WHERE MultimediaId = 1"));
        assertEquals(0, count("SELECT COUNT(*) FROM call_Multimedia WHERE MultimediaId = 2"));
    }

    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
