/*
 * Runs the registration sync as fixed sequences of entity syncs that all share this runner's
 * session. Before every step, isReady is checked again: a step runs only while the session exists
 * with state 1 and stepStatus 1, so any change to either during a step stops all later steps. A
 * session that is still ready at the end is marked stepStatus 2. That value makes isReady false,
 * so calling any of these methods again on the same session does nothing while stepStatus stays 2.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.sync.SyncTask;

public class RegistrationSyncRunner {
    /**
     * Must be set before a sync method is called. A null session makes isReady false, so every
     * step is skipped and stepStatus is never set.
     */
    public SyncTask session;

    public boolean isReady() {
        // The null check comes first so the field reads are never attempted on a null session;
        // both state and stepStatus must equal 1.
        return session != null && session.state == 1 && session.stepStatus == 1;
    }

    /**
     * Steps run one after another in the order written, and each syncAll call returns before the
     * next readiness check is made.
     */
    public void syncAll() throws Exception {
        if(isReady()) {
            // An exception from any step leaves syncAll at once, so later steps do not run and
            // stepStatus keeps its value.
            new BlockChainProductSync(this).syncAll();
        }
        if(isReady()) {
            new BlockRegisterProductSync(this).syncAll();
        }
        if(isReady()) {
            new PlanSync(this).syncAll();
        }
        if(isReady()) {
            new RegisterPlanSync(this).syncAll();
        }
        if(isReady()) {
            new ClientSync(this).syncAll();
        }
        if(isReady()) {
            new RegisterSync(this).syncAll();
        }
        if(isReady()) {
            new RegisterAddressSync(this).syncAll();
        }
        if(isReady()) {
            new RegisterContactValueSync(this).syncAll();
        }
        if(isReady()) {
            new RegisterBankAccountSync(this).syncAll();
        }
        if(isReady()) {
            new RegisterSpecSync(this).syncAll();
        }
        if(isReady()) {
            new RegisterHourSync(this).syncAll();
        }
        if(isReady()) {
            new RegisterStructureSync(this).syncAll();
        }
        if(isReady()) {
            new DistributorCodeSync(this).syncAll();
        }
        if(isReady()) {
            new StockSync(this).syncAll();
        }
        if(isReady()) {
            new StockProductSync(this).syncAll();
        }
        if(isReady()) {
            new ChainSync(this).syncAll();
        }
        if(isReady()) {
            new ChainRegisterSync(this).syncAll();
        }
        if(isReady()) {
            new PersonSync(this).syncAll();
        }
        if(isReady()) {
            new PersonAddressSync(this).syncAll();
        }
        if(isReady()) {
            new PersonContactValueSync(this).syncAll();
        }
        if(isReady()) {
            new PersonBankAccountSync(this).syncAll();
        }
        if(isReady()) {
            new PersonSpecSync(this).syncAll();
        }
        if(isReady()) {
            new PersonRegisterSync2(this).syncAll();
        }
        if(isReady()) {
            new PersonContactSync(this).syncAll();
        }
        if(isReady()) {
            new AddressSync(this).syncAll();
        }
        if(isReady()) {
            new ContactValueSync(this).syncAll();
        }
        if(isReady()) {
            new BankAccountSync(this).syncAll();
        }
        if(isReady()) {
            new HourSync(this).syncAll();
        }
        if(isReady()) {
            new RegisterFTSync(this).syncAll();
        }
        if(isReady()) {
            new PersonFtSync(this).syncAll();
        }
        if(isReady()) {
            new AddressFTSync(this).syncAll();
        }
        if(isReady()) {
            new PersonRegisterSync(this).syncAll();
        }
        if(isReady()) {
            // Reached with a ready session only if no step changed state or stepStatus. Setting 2
            // also makes isReady false from here on.
            session.stepStatus = 2;
        }
    }

    /**
     * Same readiness checks and final marking as syncAll, but with StockProductSync as the only
     * step.
     */
    public void syncMinimal() throws Exception {
        if(isReady()) {
            new StockProductSync(this).syncAll();
        }
        if(isReady()) {
            session.stepStatus = 2;
        }
    }

    /**
     * Runs three steps, with state passed only to the last; each is skipped once the session
     * stops being ready, and only a still-ready session gets stepStatus 2.
     */
    public void syncPartial(int state) throws IOException, ParserConfigurationException, JSONException, SAXException {
        if(isReady()) {
            new RegisterSync(this).uploadAll();
        }
        if(isReady()) {
            // Unlike syncAll, these steps call uploadAll, pushPendingPersons and syncPending
            // rather than syncAll.
            new PersonSync(this).pushPendingPersons();
        }
        if(isReady()) {
            new PersonRegisterSync(this).syncPending(state);
        }
        if(isReady()) {
            session.stepStatus = 2;
        }
    }

}
