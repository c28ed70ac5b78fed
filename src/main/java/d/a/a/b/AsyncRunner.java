/*
 * Runs named work on an AsyncTask background thread and reports the outcome to listeners. start
 * makes a fresh task, which tags the call with a random UUID and the method name before executing
 * it. The background step calls doWork, and onPostExecute hands its CallResult, or an error
 * result, to the progress and result listeners.
 */
package d.a.a.b;

import android.os.AsyncTask;
import android.util.Log;

import java.util.UUID;

public class AsyncRunner {


    private ProgressListener progressListener;
    private ResultListener resultListener;


    /**
     * A new AsyncCall per call is needed because an AsyncTask instance can run only once; the
     * returned UUID matches the one the listeners receive.
     */
    public UUID start(String method, Object... params) {
        AsyncCall task = new AsyncCall();
        return task.enqueue(method, params);
    }

    // subclasses provide the actual work
    protected CallResult doWork(String method, UUID taskId, Object... params) {
        throw null;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    private class AsyncCall extends AsyncTask<Object, Integer, Void> {
        private CallResult result;
        private String methodName;
        private UUID taskId;

        @Override
        protected Void doInBackground(Object... params) {
            try {
                // Exceptions become a failed CallResult holding the exception text; a null return
                // leaves result null, which onPostExecute also treats as failure.
                this.result = doWork(methodName, taskId, params);
            } catch (Exception ex) {
                result = new CallResult();
                result.failed = true;
                result.data = ex.toString();
                Log.e("RunAsynchTask", Log.getStackTraceString(ex));
            }

            return null;
        }

        public UUID enqueue(String method, Object... params) {
            // Id and method are set before execute so the background and post-execute steps can
            // read them.
            this.taskId = UUID.randomUUID();
            this.methodName = method;
            this.execute(params);
            return this.taskId;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Void v) {

            if (progressListener != null) {
                 // On failure the progress listener gets "Error", zero status and code, and the
                 // method name as data.
                 if (result == null || result.failed) {
                     progressListener.onProgress("Error", this.taskId, 0, 0, methodName);
                } else
                    progressListener.onProgress(methodName, this.taskId, result.status, result.code, result.data);
            }
            if (resultListener != null) {

                if (result != null && !result.failed)
                    resultListener.onResult(methodName, this.taskId, result);
                else {

                    // Failures reach the result listener as "Error" with a new CallResult carrying
                    // the method name; the exception text is not forwarded.
                    CallResult error = new CallResult();
                    error.data = methodName;
                    error.status = 0;
                    error.code = 0;

                    resultListener.onResult("Error", this.taskId, error);

                }

            }
        }
    }
}
