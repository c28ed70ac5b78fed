/*
 * RecordList of Classifier records with lookup by id through a linear scan, removal by id, and a
 * static helper that joins the positive ids into a comma-separated string with Android's
 * TextUtils.
 */
package sk.alsato.tanzanit.classifier;

import android.text.TextUtils;

import sk.alsato.tanzanit.f.base.RecordList;

import java.util.ArrayList;
import java.util.List;

public class ClassifierList extends RecordList<Classifier> {

    public Classifier itemAt(int index) {
        // Unlike the bounded lookups in the activity lists, no bounds check is made here; the
        // index must lie within the list.
        return get(index);
    }

    public int indexOfId(int itemId) {
        if (size() > 0) {
            for (int i = 0; i < size(); i++) {
                if (get(i).id == itemId) return i;
            }
        }
        return -1;
    }

    public Classifier findById(int itemId) {
        int index = indexOfId(itemId);
        return (index >= 0) ? get(index) : null;
    }

    /**
     * ID's should be type of int
     *
     * @return string with format "1,3,5,6", or null when no positive id is present
     */
    public static String joinIds(ClassifierList data) {
        List<String> ar = new ArrayList<>();
        for (Classifier r : data) {
            // Example: ids 3, 0 and 5 give "3,5", because the zero id is dropped.
            if (r.id > 0) ar.add(String.valueOf(r.id));
        }
        return (ar.size() > 0) ? TextUtils.join(",", ar) : null;
    }

    public void removeById(int itemId) {
        int index = indexOfId(itemId);
        // Only the first record with the id is removed, so duplicates stay.
        if (index >= 0) remove(index);
    }

    public void removeAllOf(ClassifierList other) {
        // A null other does nothing, and an empty list skips the scan; each record in other
        // removes at most one match here.
        if (other == null) return;
        if (size() > 0) {
            for (Classifier r : other) {
                int index = indexOfId(r.id);
                if (index >= 0) remove(index);
            }
        }
    }
}
