/*
 * Callback handed a finished task's method name, UUID and CallResult.
 */
package d.a.a.b;

import java.util.UUID;

public interface ResultListener {
    void onResult(String method, UUID taskId, CallResult result);
}
