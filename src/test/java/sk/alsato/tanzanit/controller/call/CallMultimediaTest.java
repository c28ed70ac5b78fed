package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.model3.Invoice;

/** Multimedia of a call: a file picked is added to the call and opened in another app. */
public class CallMultimediaTest extends CallTestBase {

    @Test
    public void aPickedFileIsAddedToTheCallAndOpenedInAnotherApp() throws Exception {
        db().execSQL("INSERT INTO ccom_Multimedia (MultimediaId, Name, State) VALUES (70, 'Leaflet', 0)");
        db().execSQL("INSERT INTO ccom_MultimediaFileData (Extension, FileDataId, Master, MultimediaId, Position) VALUES ('pdf', 71, 0, 70, 1)");
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Multimedia");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "71.pdf"))) {
            w.write("%PDF-1.4");
        }
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CallGeneralActivity activity = open().get();
        click(activity, R.id.btnMultimedia);
        CallMultimediasFragment media = (CallMultimediasFragment) top(activity);
        Invoice file = new Invoice();
        file.number = 70;
        media.onPayloadAdded(null, payload(1, file));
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
        assertEquals(1, count("SELECT COUNT(*) FROM call_Multimedia WHERE MultimediaId = 70"));
    }
}
