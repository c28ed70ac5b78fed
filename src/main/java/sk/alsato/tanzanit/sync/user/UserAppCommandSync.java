/*
 * Fetches application commands from SyncService and runs some of them against the local database.
 * runFullSync wraps fetchCommands between progress notifications whose second argument is 1 and
 * then 2. fetchCommands parses the reply with CommandJsonParser and, when the reply state is 0,
 * executes each qualifying record's name text through TanzanitDatabase.instance. Unlike the paged
 * syncs, it does not override readEntityData or consult syncState.
 */
package sk.alsato.tanzanit.sync.user;

import d.a.a.util.TextUtil;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.command.json.CommandJsonParser;
import sk.alsato.tanzanit.model6.Product;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class UserAppCommandSync extends EntitySync<Product> {

    public UserAppCommandSync(UserSyncRunner runner) {
        super(runner.context);
        this.requestCode = 1108;
        this.tableName = "usr_AppCommand";
    }

    public void fetchCommands() throws IOException, ParserConfigurationException, JSONException, SAXException {

        String json = SyncService.getAppCommand();

        CommandJsonParser doc = new CommandJsonParser();
        doc.load(json);
        ArrayList<Product> records = doc.commands;

        if (doc.state == 0) {
            if (records.size() > 0) {

                // Counts every returned command, including those skipped by the filter below.
                processedCount += records.size();

                // commands of type 1 with a non-empty text are executed on the local database
                for (Product record : records) {

                    if (record.productId == 1 && !TextUtil.isEmpty(record.name)) {
                        TanzanitDatabase.instance.execute(record.name, null);
                    }
                }
            }

        } else {
            // A non-zero reply state calls fail(1), and none of the commands are run.
            fail(1);
        }
    }




    public void runFullSync() throws IOException, ParserConfigurationException, JSONException, SAXException {
        notifyProgress(processedCount, 1);

        fetchCommands();

        notifyProgress(processedCount, 2);
    }

}
