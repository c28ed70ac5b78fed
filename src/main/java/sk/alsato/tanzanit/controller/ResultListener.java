/*
 * Callback that receives a request code and an arbitrary result object.
 */
package sk.alsato.tanzanit.controller;

public interface ResultListener {
    void onResult(int requestCode, Object data);
}
