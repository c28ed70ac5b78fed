package sk.alsato.tanzanit.model.sync;

/**
 * Outcome of sending one order: its code and the state the server gave it (0 = taken).
 */
public class SendResult {
    public String code;
    public int status;
}
