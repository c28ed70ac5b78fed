package sk.alsato.tanzanit.sync;

/**
 * One progress or result report of a SyncTask run. A field left at 0 counts as unset; SyncTask.notify
 * fills state, step and status while a run is going.
 */
public class SyncMessage {
    /** Task state: 1 running, 2 finished, 3 stopped, 4 failed. */
    public int state;
    /** Step code (com_SyncType) the report belongs to. */
    public int step;
    /** Step status: 1 running, 2 done, 3 stopped, 4 failed. */
    public int status;
    /** Error kind: 1 server reply error, 2 sync error with text, 5..7 SyncError5..7. */
    public int type;
    /** String resource of the message, used when text is empty. */
    public int code;
    public String text;
    /** Table being synced and the rows processed so far. */
    public String tableName;
    public int count;
    public String errorMessage;
}
