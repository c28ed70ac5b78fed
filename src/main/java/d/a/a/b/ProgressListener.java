/*
 * Callback given a finished task's method, UUID, status, code and data.
 */
package d.a.a.b;

import java.util.UUID;

public interface ProgressListener {
    void onProgress(String method, UUID taskId, int status, int code, Object data);
}
