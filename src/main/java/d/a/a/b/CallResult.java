/*
 * Outcome of one task; code starts at -1, status at 0.
 */
package d.a.a.b;

public class CallResult {
    public boolean failed;
    public Object data;
    public String errorMessage;
    public int status;
    public int code = -1;

}
