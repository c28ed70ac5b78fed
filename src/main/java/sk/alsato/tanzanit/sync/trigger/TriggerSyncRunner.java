/*
 * Runs the four trigger table syncs, Target, TargetValue, Register and Person, in that fixed order
 * against a shared SyncTask.
 */
package sk.alsato.tanzanit.sync.trigger;

import sk.alsato.tanzanit.sync.SyncTask;

public class TriggerSyncRunner {

    public SyncTask context;

    public boolean isReady(){
        return context != null && context.state == 1 && context.stepStatus == 1;
    }


    public void runAll() throws Exception {

        // Readiness is checked again before every step, so once state or stepStatus leaves 1 the
        // remaining syncs are skipped.
        if (isReady()) {
            TriggerTargetSync s = new TriggerTargetSync(this);
            s.syncAll();
        }

        if (isReady()) {
            TriggerTargetValueSync s = new TriggerTargetValueSync(this);
            s.syncAll();
        }

        if (isReady()) {
            TriggerRegisterSync s = new TriggerRegisterSync(this);
            s.syncAll();
        }

        if (isReady()) {
            TriggerPersonSync s = new TriggerPersonSync(this);
            s.syncAll();
        }

        // stepStatus becomes 2 only if the context is still ready after the last step.
        if (isReady()) {
            context.stepStatus = 2;
        }
    }

}
