/*
 * make registers through the UI and runs a full sync against the stub server. It then closes the
 * database and saves the database file, the files directory and the default shared preferences
 * under target/synced. A system property records that this has been done. restore copies those
 * back into the current app and rebuilds the preferences with their original types. It also clears
 * TanzanitDatabase.instance and calls AppPrefs.init, so the app works from the copied data.
 */
package sk.alsato.tanzanit;

import static org.robolectric.Shadows.shadowOf;
import static sk.alsato.tanzanit.controller.sync.SyncTestBase.dialogMessage;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.login.LoginAppFragment;
import sk.alsato.tanzanit.controller.sync.SyncTestBase;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import stubserver.StubServer;

/**
 * What a user has after registering the app on the page the first start opens (jnovak / heslo1,
 * locality SK) and one full sync from the Sync screen, against the stub server. The first test
 * of a run makes it; every test copies the saved database file and preferences into its own app.
 */
public final class SyncedData {
    /** Port of the stub server the registration stored as the sync endpoint. */
    public static final int PORT = StubServer.DEFAULT_PORT;
    /**
     * A relative path, resolved against the JVM's working directory.
     */
    private static final File DIR = new File("target/synced");
    /**
     * System properties are shared by the whole JVM, so this mark holds for every test class in
     * the run.
     */
    private static final String MADE = "tanzanit.synced";

    private SyncedData() {
    }

    /** The synced database and preferences, in a fresh app; the stub server is not left running. */
    public static void restore() throws Exception {
        if (System.getProperty(MADE) == null) {
            make();
            System.setProperty(MADE, "1");
        }
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the singleton means the next getInstance opens the copied file instead of
        // reusing an earlier handle.
        TanzanitDatabase.instance = null;
        File db = app.getDatabasePath("tanzanit.db");
        db.getParentFile().mkdirs();
        // REPLACE_EXISTING overwrites any database file already present in this app.
        Files.copy(new File(DIR, "tanzanit.db").toPath(), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(new File(DIR, "prefs"))) {
            p.load(in);
        }
        // clear drops every key that is not in the snapshot. Each stored value is a type letter, a
        // colon and the text, so "i:42" becomes putInt 42 and "s:abc" becomes the string "abc".
        // Any letter other than i, l, b or f is read as a string.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit().clear();
        for (String key : p.stringPropertyNames()) {
            String v = p.getProperty(key);
            String value = v.substring(2);
            switch (v.charAt(0)) {
                case 'i': e.putInt(key, Integer.parseInt(value)); break;
                case 'l': e.putLong(key, Long.parseLong(value)); break;
                case 'b': e.putBoolean(key, Boolean.parseBoolean(value)); break;
                case 'f': e.putFloat(key, Float.parseFloat(value)); break;
                default: e.putString(key, value);
            }
        }
        // commit writes synchronously, so AppPrefs.init on the next line reads the restored
        // values.
        e.commit();
        AppPrefs.init(app);
        copyTree(new File(DIR, "files"), app.getFilesDir());
    }

    /** The files the sync downloaded (multimedia, promo pages, tara pictures). */
    private static void copyTree(File from, File to) throws java.io.IOException {
        File[] children = from.listFiles();
        // listFiles returns null for a missing directory, so a snapshot without files copies
        // nothing.
        if (children == null) return;
        to.mkdirs();
        for (File f : children) {
            if (f.isDirectory()) copyTree(f, new File(to, f.getName()));
            else Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void make() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts from a fresh singleton and fresh preferences before registering.
        TanzanitDatabase.instance = null;
        AppPrefs.init(app);
        StubServer.start(PORT);
        try {
            register();
            sync();
        } finally {
            StubServer.stop();
        }
        // Closed before the copy so the file on disk is complete. The singleton is cleared so
        // later users open the database again.
        TanzanitDatabase.instance.getDatabase().close();
        TanzanitDatabase.instance = null;
        DIR.mkdirs();
        Files.copy(app.getDatabasePath("tanzanit.db").toPath(), new File(DIR, "tanzanit.db").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        copyTree(app.getFilesDir(), new File(DIR, "files"));
        Properties p = new Properties();
        for (Map.Entry<String, ?> en : PreferenceManager.getDefaultSharedPreferences(app).getAll().entrySet()) {
            Object v = en.getValue();
            // The tag is chosen from the runtime class, for example true becomes "b:true". Any
            // other type is tagged s and stored through toString.
            char type = v instanceof Integer ? 'i' : v instanceof Long ? 'l' : v instanceof Boolean ? 'b' : v instanceof Float ? 'f' : 's';
            p.setProperty(en.getKey(), type + ":" + v);
        }
        try (FileOutputStream out = new FileOutputStream(new File(DIR, "prefs"))) {
            // Properties.store escapes keys and values, so load in restore reads back the same
            // strings.
            p.store(out, null);
        }
    }

    /** The registration page MainActivity opens on a fresh install. */
    private static void register() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a fresh install MainActivity starts the registration page. That intent is passed to
        // PageActivity so the page gets its extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        LoginAppFragment f = (LoginAppFragment) page.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Classifier sk = new Classifier();
        sk.id = 1;
        sk.name = "SK";
        Payload locality = new Payload();
        locality.type = 2;
        locality.value = sk;
        // Hands the fragment a Payload of type 2 that carries the classifier with id 1 and name
        // SK, with null as the first argument.
        f.onPayloadAdded(null, locality);
        ((ViewFieldBox1) page.findViewById(R.id.txUsername)).editText.setText("jnovak");
        ((ViewFieldBox1) page.findViewById(R.id.txPassword)).editText.setText("heslo1");
        Thread.sleep(510);
        page.findViewById(R.id.btnLogin).performClick();
        // Loops until the page finishes, meaning registration succeeded, or a dialog shows a
        // message, meaning it failed. The check below tells the two apart.
        idleUntil(() -> page.isFinishing() || dialogMessage() != null);
        if (!page.isFinishing()) throw new IllegalStateException("registration failed: " + dialogMessage());
    }

    /** Drawer → Sync → menu sync → Yes, until the run's last dialog. */
    private static void sync() throws Exception {
        // The result of openSync is passed straight to runSync.
        SyncTestBase.runSync(SyncTestBase.openSync());
        String finish = RuntimeEnvironment.getApplication().getString(R.string.Sync_MessageFinish);
        // Only the finish message counts as success. Any other last dialog message is put into the
        // exception.
        if (!finish.equals(dialogMessage())) throw new IllegalStateException("sync failed: " + dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Caps the wait at 300000 ms, which is five minutes. The method returns even if done is
        // still false, so callers check the outcome again.
        long end = System.currentTimeMillis() + 300000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            // The sleep gives background threads time to post results between drains of the
            // looper.
            Thread.sleep(20);
        }
        // One more drain runs whatever the last step posted.
        idle();
    }
}
