package sk.alsato.tanzanit.sync.pipeline.group;

import sk.alsato.tanzanit.sync.SyncTask;

// Spúšťač synchronizačných krokov
public class GroupSyncRunner {
  public SyncTask context;

  public boolean isReady() {
    return context != null && context.state == 1 && context.stepStatus == 1;
  }
  
  /**
   * Runs groups, items, then registers. stepStatus becomes 2 only if no step left the context
   * unready.
   */
  public void runAll() throws Exception {
    // Synchronizačné kroky
    if (isReady()) {
      (new GroupSync(this)).syncAll();
    }
    if (isReady()) {
      (new GroupItemSync(this)).syncAll();
    }
    if (isReady()) {
      (new RegisterSync(this)).syncAll();
    }

    // Ukončiť
    if (isReady()) {
      context.stepStatus = 2;
    }
  }
}
