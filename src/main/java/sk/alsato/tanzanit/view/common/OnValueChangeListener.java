/*
 * Callback that receives a view's id and its new text value.
 */
package sk.alsato.tanzanit.view.common;

public interface OnValueChangeListener {
    public void onValueChanged(int id, String value);
}
