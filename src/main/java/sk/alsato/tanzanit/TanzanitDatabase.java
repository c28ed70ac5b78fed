/*
 * Wraps one SQLite file that is first copied from the app's assets and then opened through an
 * SQLiteOpenHelper at schema version 24. getInstance copies the asset only when no database file
 * exists yet, then builds the single shared instance. The helper's onUpgrade brings an older copy
 * up to date by running one raw SQL script per version step. Every query helper goes through
 * getDatabase, which opens the connection lazily and reopens it when closed, and reads only the
 * first column of the result.
 */
package sk.alsato.tanzanit;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import sk.alsato.tanzanit.prefs.AppPrefs;

public class TanzanitDatabase {
    /**
     * Stays null while the asset copy fails, so each later getInstance call retries the copy.
     */
    public static TanzanitDatabase instance;
    private DatabaseOpenHelper helper;
    private SQLiteDatabase database;
    private Context context;

    private TanzanitDatabase(Context context) {
        this.context = context;
        // The version must match the highest step handled in onUpgrade; a stored version below it
        // triggers the scripts for every step in between.
        helper = new DatabaseOpenHelper(this.context, "tanzanit.db", null, 24, this);
    }

    public static TanzanitDatabase getInstance(Context context) {
        if (instance == null) {
            if (copyDatabase(context, false))
                instance = new TanzanitDatabase(context);
        }
        return instance;
    }

    private static boolean copyDatabase(Context context, boolean force) {
        File targetFile = context.getDatabasePath("tanzanit.db");
        // An existing database is kept as is; only a forced call overwrites it, and getInstance
        // never forces.
        if (targetFile.exists() && !force)
            return true;
        // The asset is written under a temporary name and renamed only after a full copy, so a
        // partial copy never sits under the real database name.
        targetFile = context.getDatabasePath("tanzanit.db.temp");
        targetFile.getParentFile().mkdirs();
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open("tanzanit.db");
            os = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int count;

            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
            os.flush();
            os.close();
            is.close();
            targetFile.renameTo(context.getDatabasePath("tanzanit.db"));
            return true;
        } catch (IOException e) {
            closeQuietly(os);
            closeQuietly(is);
            if (targetFile.exists())
                targetFile.delete();
        }
        return false;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public void execute(String sql, String[] replacements) {
        if (replacements==null)
            getDatabase().execSQL(sql);
        else
            getDatabase().execSQL(sql, replacements);
    }

    /**
     * Returns the first column of the first row, or 0 when the query yields no rows; the cursor is
     * closed before returning.
     */
    public double queryDouble(String stmt, String[] replacements) {
        Cursor cursor = getDatabase().rawQuery(stmt, replacements);
        double result = 0;
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                result = cursor.getDouble(0);
            }
        }
        cursor.close();
        return result;
    }

    public int queryInt(String stmt, String[] replacements) {
        Cursor cursor = getDatabase().rawQuery(stmt, replacements);
        int result = 0;
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        }
        cursor.close();
        return result;
    }

    public ArrayList<Integer> queryIntList(String stmt, String[] replacements) {
        ArrayList<Integer> result = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery(stmt, replacements);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    // Each value is read as text and parsed, so a NULL or non-numeric value throws
                    // NumberFormatException; no rows give an empty list.
                    result.add(Integer.valueOf(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return result;
    }

    public String queryString(String stmt, String[] replacements) {
        Cursor cursor = getDatabase().rawQuery(stmt, replacements);
        // null, not an empty string, signals that no row came back.
        String result = null;
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        }
        cursor.close();
        return result;
    }

    public double queryDoubleSimple(String stmt) {
        return queryDouble(stmt, null);
    }

    public int queryIntSimple(String stmt) {
        return queryInt(stmt, null);
    }

    public SQLiteDatabase getDatabase() {
        // Opens lazily and reopens after a close. When a writable connection cannot be opened, a
        // read-only one is used instead, so writes through it can then fail.
        if (database == null || !database.isOpen()) {
            try {
                database = helper.getWritableDatabase();
            } catch (SQLiteException e) {
                database = helper.getReadableDatabase();
            }
        }
        return database;
    }

    public SQLiteDatabase getDb() {
        return getDatabase();
    }

    public SQLiteDatabase getSqliteDatabase() {
        return getDatabase();
    }

    /**
     * Returns the same connection as getDatabase, which may be the read-only fallback.
     */
    public SQLiteDatabase getWritableDatabase() {
        return getDatabase();
    }

    public void executeQuietly(String sql, String[] replacements) {
        // Same as execute, but any exception, including a failed statement, is discarded and the
        // caller is not told.
        try {
            if (replacements==null)
                getDatabase().execSQL(sql);
            else
                getDatabase().execSQL(sql, replacements);
        } catch (Exception e) {
        }
    }

    private static class DatabaseOpenHelper extends SQLiteOpenHelper {
        private Context context;

        public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, TanzanitDatabase tanzanitDb) {
            super(context, name, factory, version);
            this.context = context;
        }

        /**
         * Loads a raw resource script and runs it statement by statement. The text is split on
         * semicolons, and line breaks are removed without adding a space, so each statement in a
         * script must still read correctly once its lines are joined. Blank pieces, such as the
         * one after the last semicolon, are skipped.
         */
        private void runScriptResource(SQLiteDatabase db, int res) {
            InputStream s = context.getResources().openRawResource(res);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                int c;
                while ((c = s.read()) != -1) {
                    out.write(c);
                }
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            for (String q : out.toString().replace("\r", "").split(";")) {
                q = q.replace("\n", "").trim();
                if (q.length() > 0)
                    try {
                        db.execSQL(q);
                    } catch (Exception e) {
                        // The failing statement is logged and the error rethrown, so the upgrade
                        // stops at that statement instead of going on with the next step.
                        Log.e("TANZANIT", q);
                        throw e;
                    }
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Only logs; no table is created here, since the schema comes with the copied asset.
            Log.w("DbAdapterHelper", "Creating database tanzanit.db");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("DbAdapterHelper",
                    "Upgrading tanzanit.db from version " + oldVersion + " to " + newVersion);
            // Each step runs when the stored version is below it and the target is at or above it,
            // in ascending order. Example: upgrading from 9 to 24 runs alter_v10 through
            // alter_v24, fifteen scripts, and only step 10 of them also clears preferences.
            if (newVersion >= 2 && oldVersion < 2) {
                runScriptResource(db, R.raw.alter_v2);
            }
            if (newVersion >= 3 && oldVersion < 3) {
                runScriptResource(db, R.raw.alter_v3);
            }
            if (newVersion >= 4 && oldVersion < 4) {
                runScriptResource(db, R.raw.alter_v4);
                // Sets the flag that AppApplication checks on the resume that starts the location
                // service.
                AppPrefs.setSyncCheckLater(true);
            }
            if (newVersion >= 5 && oldVersion < 5) {
                runScriptResource(db, R.raw.alter_v5);
            }
            if (newVersion >= 6 && oldVersion < 6) {
                runScriptResource(db, R.raw.alter_v6);
            }
            if (newVersion >= 7 && oldVersion < 7) {
                runScriptResource(db, R.raw.alter_v7);
            }
            if (newVersion >= 8 && oldVersion < 8) {
                runScriptResource(db, R.raw.alter_v8);
            }
            if (newVersion >= 9 && oldVersion < 9) {
                runScriptResource(db, R.raw.alter_v9);
            }
            if (newVersion >= 10 && oldVersion < 10) {
                runScriptResource(db, R.raw.alter_v10);
                // Clears the register, pharmacy and person rights data held by AppPrefs and also
                // removes their saved keys from the default shared preferences; commit writes
                // synchronously, before the next script runs.
                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(AppPrefs.context).edit();
                AppPrefs.clearRightRegisterData();
                editor.remove("appData_rightRegister_TargetData");
                editor.remove("appData_rightRegister_All");
                AppPrefs.clearRightPharmacyData();
                editor.remove("appData_rightPharmacy_TargetData");
                editor.remove("appData_rightPharmacy_All");
                AppPrefs.clearRightPersonData();
                editor.remove("appData_rightPerson_TargetData");
                editor.remove("appData_rightPerson_All");
                editor.commit();
            }
            if (newVersion >= 11 && oldVersion < 11) {
                runScriptResource(db, R.raw.alter_v11);
            }
            if (newVersion >= 12 && oldVersion < 12) {
                runScriptResource(db, R.raw.alter_v12);
            }
            if (newVersion >= 13 && oldVersion < 13) {
                runScriptResource(db, R.raw.alter_v13);
            }
            if (newVersion >= 14 && oldVersion < 14) {
                runScriptResource(db, R.raw.alter_v14);
            }
            if (newVersion >= 15 && oldVersion < 15) {
                runScriptResource(db, R.raw.alter_v15);
            }
            if (newVersion >= 16 && oldVersion < 16) {
                runScriptResource(db, R.raw.alter_v16);
            }
            if (newVersion >= 17 && oldVersion < 17) {
                runScriptResource(db, R.raw.alter_v17);
            }
            if (newVersion >= 18 && oldVersion < 18) {
                runScriptResource(db, R.raw.alter_v18);
            }
            if (newVersion >= 19 && oldVersion < 19) {
                runScriptResource(db, R.raw.alter_v19);
            }
            if (newVersion >= 20 && oldVersion < 20) {
                runScriptResource(db, R.raw.alter_v20);
            }
            if (newVersion >= 21 && oldVersion < 21) {
                runScriptResource(db, R.raw.alter_v21);
            }
            if (newVersion >= 22 && oldVersion < 22) {
                runScriptResource(db, R.raw.alter_v22);
            }
            if (newVersion >= 23 && oldVersion < 23) {
                runScriptResource(db, R.raw.alter_v23);
            }
            if (newVersion >= 24 && oldVersion < 24) {
                runScriptResource(db, R.raw.alter_v24);
            }
        }
    }
}
