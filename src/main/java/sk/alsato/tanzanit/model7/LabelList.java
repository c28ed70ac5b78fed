/*
 * Adds lookups to a list of labels: counting labels with a given code, and finding a label by name
 * ignoring case, where the index search feeds the lookup that returns null on no match.
 */
package sk.alsato.tanzanit.model7;

import sk.alsato.tanzanit.f.base.RecordList;

public class LabelList extends RecordList<Label> {
    public int countByCode(int code) {
        int count = 0;
        if (size() > 0) {
            for (Label info : this) {
                if (info.code == code) {
                    count++;
                }
            }
        }

        return count;
    }

    public int indexOfName(String name) {
        int rc = -1;

        if (size() > 0) {
            for (int pos = 0; pos < size(); pos++) {
                if (get(pos).name.equalsIgnoreCase(name)) {
                    // Breaking here keeps the first match, so with duplicate names the lowest
                    // index wins.
                    rc = pos;
                    break;
                }
            }
        }

        return rc;
    }

    public Label findByName(String name) {
        Label info = null;
        int pos = indexOfName(name);
        if (pos >= 0) {
            info = get(pos);
        }
        return info;
    }
}
