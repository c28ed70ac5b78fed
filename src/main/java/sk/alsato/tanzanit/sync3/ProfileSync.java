/*
 * Fetches one page of prf_Profile records, parsed as NamedRecord items by ProfileListParser, and
 * merges it into the local table. readEntityData loads the page for the cursor and records the
 * paging values in the inherited fields. When the response state is 0 and syncState is 1, it
 * deletes the listed rows and then updates or inserts each profile.
 */
package sk.alsato.tanzanit.sync3;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.answer.ProfileDao;
import sk.alsato.tanzanit.answer.ProfileListParser;
import sk.alsato.tanzanit.f.questionnaires.NamedRecord;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

/** Profily
 *
 */
public class ProfileSync extends EntitySync<NamedRecord> {

    public ProfileSync(PendingSyncRunner manager) {
        super(manager.session);
        requestCode = 2440;
        tableName = "prf_Profile";
    }

    @Override
    public void readEntityData(int cursor) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String data = SyncService.getEntity(requestCode, cursor);
        ProfileListParser json = new ProfileListParser();
        json.load(data);
        ArrayList<NamedRecord> profiles = json.profiles;
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        // The paging fields are assigned before the state checks, so they reflect this response
        // even when the method ends in fail.
        pageCount = profiles.size();

        if (json.state == 0) {
            if (syncState == 1) {
                if (json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("prf_Profile");
                }
                if (profiles.size() > 0) {
                    processedCount += profiles.size();
                    ProfileDao profileDao = new ProfileDao();
                    // Writes run in one transaction that is committed every 1000 rows. If row 1500
                    // throws, rows 1 to 1000 remain committed, and rows 1001 to 1500 are discarded
                    // because endTransaction runs without the success mark.
                    profileDao.database.getDb().beginTransaction();
                    int i = 0;
                    try {
                        for (NamedRecord profile : profiles) {
                            int n = profileDao.updateProfile(profile);
                            // updateProfile returns the number of changed rows. Only 0 leads to
                            // insertProfile, so a profile that already exists locally is updated
                            // instead of added.
                            if (n == 0) {
                                profileDao.insertProfile(profile);
                            }

                            i++;
                            if (i % 1000 == 0) {
                                profileDao.database.getDb().setTransactionSuccessful();
                                profileDao.database.getDb().endTransaction();
                                profileDao.database.getDb().beginTransaction();
                            }
                        }
                        profileDao.database.getDb().setTransactionSuccessful();
                    } finally {
                        profileDao.database.getDb().endTransaction();
                        profileDao.closeInsertStatement();
                        profileDao.closeUpdateStatement();
                    }
                }

            } else { fail(2); }
        } else { fail(1); }

    }

}
