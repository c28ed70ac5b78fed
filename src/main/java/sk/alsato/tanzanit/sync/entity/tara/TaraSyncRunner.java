/*
 * Runs the five Tara entity syncs on one shared session in a fixed order: records, registers,
 * files, multimedia and multimedia files. Each is started through syncAll after an isReady check.
 * stepStatus is set to 2 only if the session is still ready after all five have run.
 */
package sk.alsato.tanzanit.sync.entity.tara;

import sk.alsato.tanzanit.sync.SyncTask;

public class TaraSyncRunner {

    public SyncTask session;

    /**
     * @return true if next step can be executed
     */
    public boolean isReady() {
        return session != null
                && session.state == 1
                && session.stepStatus == 1;
    }

    public void run() throws Exception {
        if (isReady()) { new TaraSync(this).syncAll(); }
        if (isReady()) { new TaraRegisterSync(this).syncAll(); }
        if (isReady()) { new TaraFileSync(this).syncAll(); }
        if (isReady()) { new MultimediaSync(this).syncAll(); }
        if (isReady()) { new MultimediaFileSync(this).syncAll(); }

        if (isReady()) session.stepStatus = 2;
    }
}
