/*
 * Synchronises persons in both directions with the sync service. readEntityData pulls a page,
 * parses it with PersonJson3 and merges it into reg_Person through PersonRepository in 1000-row
 * transactions, writing only while syncState is 1. pushPendingPersons sets syncState to 2, loads
 * stored persons with a custom select and sends them one at a time through pushPerson while
 * isActive holds, reporting progress after each. pushPerson posts one person as JSON and, on a
 * success reply, updates the local state of that person and of selected child rows, or deletes the
 * person.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.dao2.AddressDao;
import sk.alsato.tanzanit.dao2.BankAccountDao;
import sk.alsato.tanzanit.dao2.ContactValueDao2;
import sk.alsato.tanzanit.dao2.PersonJson3;
import sk.alsato.tanzanit.dao2.PersonRepository;
import sk.alsato.tanzanit.records.Address;
import sk.alsato.tanzanit.records.Discount;
import sk.alsato.tanzanit.records.Payment2;
import sk.alsato.tanzanit.records.Person;
import sk.alsato.tanzanit.records.Trip;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PersonSync extends EntitySync<Person> {
    public PersonSync(RegistrationSyncRunner runner) {
        super(runner.session);
        this.requestCode = 1015;
        // requestCode selects the entity for SyncService.getEntity in readEntityData; the push
        // path uses the AddPerson call instead.
        this.tableName = "reg_Person";
    }

    /**
     * sends one person with the AddPerson call, using its requestNote as the note. On success the
     * person, plus the child rows picked below, is set to state 2, or it is deleted when state is 1.
     * On failure the error is reported with code 2 and nothing local changes.
     */
    private void pushPerson(Person item) throws IOException, ParserConfigurationException, JSONException, SAXException {
        // The person is serialised with the same PersonJson3 class that parses pulled pages.
        String jsonString = PersonJson3.toJson(item);
        jsonString = SyncService.postItemWithNote("AddPerson", jsonString, item.requestNote);
        SyncResponse response = new SyncResponse();
        // A response state of 0 is the only success case; anything else goes to reportError.
        response.load(jsonString);
        if (response.state == 0) {
            // processedCount rises once per accepted push, and pushPendingPersons reports it
            // through notifyProgress.
            processedCount++;
            if (item != null) {
                // state 1 takes the item.deleteInTransaction() path instead of the state updates.
                if (item.state != 1) {
                    PersonRepository repo = new PersonRepository();
                    repo.updateState(item.personId, 2);
                    if (item.addresses != null) {
                        ArrayList<String> list = new ArrayList<String>();
                        for (Address i: item.addresses) {
                            // Only addresses whose document has version 3 are marked; with
                            // versions 3, 1 and 3, two document kinds are passed to
                            // updateStateByIds.
                            if (i.document != null && i.document.version == 3) {
                                list.add(String.format("%s", i.document.kind));
                            }
                        }
                        if (list.size() > 0) {
                            AddressDao dao = new AddressDao();
                            dao.updateStateByIds(list, 2);
                        }
                    }
                    if (item.country != null) {
                        ArrayList<String> list = new ArrayList<String>();
                        for (Payment2 i: item.country) {
                            // Contact values qualify when their invoice lineCount is 3, and they
                            // are keyed by invoice number.
                            if (i.invoice != null && i.invoice.lineCount == 3) {
                                list.add(String.format("%s", i.invoice.number));
                            }
                        }
                        if (list.size() > 0) {
                            ContactValueDao2 dao = new ContactValueDao2();
                            dao.updateState(list, 2);
                        }
                    }
                    if (item.bankAccount != null) {
                        ArrayList<String> list = new ArrayList<String>();
                        for (Trip i: item.bankAccount) {
                            // Bank accounts qualify when items.priority is 3, and they are keyed
                            // by personKey.
                            if (i.items != null && i.items.priority == 3) {
                                list.add(String.format("%s", i.items.personKey));
                            }
                        }
                        if (list.size() > 0) {
                            BankAccountDao dao = new BankAccountDao();
                            dao.updateStateByIds(list, 2);
                        }
                    }
                } else {
                    // On state 1 the child lists are not examined; the person is removed through
                    // deleteInTransaction.
                    item.deleteInTransaction();
                }
            }
        } else {
            reportError(2, response.errorMessage);
        }
    }

    /**
     * applies one pulled page. An existing person with incoming state 2 is skipped, and a new one
     * with state 2 is inserted as 4. A nonzero parse state gives fail(1) and a syncState other than
     * 1 gives fail(2).
     */
    @Override
    public void readEntityData(int offsetNumber) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String jonString = SyncService.getEntity(requestCode, offsetNumber);
        PersonJson3 mapper = new PersonJson3();
        mapper.load(jonString);
        ArrayList<Person> items = mapper.persons;
        currentPage = mapper.endRowId;
        totalCount = mapper.pageSize;
        pageCount = items.size();
        if (mapper.state == 0) {
            if (syncState == 1) {
                if (mapper.deletedItems != null && mapper.deletedItems.size() > 0) {
                    mapper.deletedItems.deleteFrom("reg_Person");
                }
                // processedCount grows by the whole page, including persons the loop then skips.
                if (items.size() > 0) {
                    processedCount += items.size();
                    PersonRepository repo = new PersonRepository();
                    repo.database.getDatabase().beginTransaction();
                    try {
                        int n = 0;
                        for (Person item: items) {
                            // Existence by personId decides between update and insert, unlike the
                            // update-first pattern of the other entity syncs.
                            if (repo.existsById(item.personId)) {
                                // A skipped person bypasses n++, so it does not count toward the
                                // 1000-row batch.
                                if (item.state == 2) continue;
                                repo.updatePerson(item);
                            } else {
                                if (item.state == 2) item.state = 4;
                                repo.insertPerson(item);
                            }
                            n++;
                            // commit in batches of 1000 rows
                            if (n % 1000 == 0) {
                                repo.database.getDatabase().setTransactionSuccessful();
                                repo.database.getDatabase().endTransaction();
                                repo.database.getDatabase().beginTransaction();
                            }
                        }
                        repo.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        // Statements close before the transaction ends, so this finally block
                        // tidies up both on success and on an exception.
                        repo.closeInsertStatement();
                        repo.closeUpdateStatement();
                        repo.database.getDatabase().endTransaction();
                    }
                }
            } else {
                fail(2);
            }
        } else {
            fail(1);
        }
    }

    public void pushPendingPersons() throws IOException, ParserConfigurationException, JSONException, SAXException {
        // notifyProgress gets 1 as its second argument before and during the pushes, and 2 once
        // the loop is over.
        notifyProgress(processedCount, 1);
        // Setting syncState to 2 means a later readEntityData on this object ends in fail(2) until
        // syncState is set back to 1.
        syncState = 2;
        PersonRepository repo = new PersonRepository();
        // rowCount and limit are set on the repository and on the query parameters before find
        // runs the custom select.
        repo.rowCount = 1;
        Discount params = new Discount();
        params.limit = 3;
        // The custom select reads every column of reg_Person, with no filter in the statement
        // itself.
        repo.customSelect = "SELECT a.* FROM reg_Person a";
        ArrayList<Person> list = repo.find(params);
        if (list != null && list.size() > 0) {
            for (Person item: list) {
                // isActive is checked before each person, and the first false stops the remaining
                // pushes.
                if (isActive()) {
                    pushPerson(item);
                    notifyProgress(processedCount, 1);
                } else break;
            }
        }
        notifyProgress(processedCount, 2);
    }

}
