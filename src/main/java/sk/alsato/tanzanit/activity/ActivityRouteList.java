/*
 * RecordList of ActivityRoute records with bounded positional access and removal of every route of
 * a given kind.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.f.base.RecordList;

public class ActivityRouteList extends RecordList<ActivityRoute> {

    public ActivityRoute routeAt(int index) {
        return (size() > index) ? get(index) : null;
    }

    public void removeByKind(int code) {
        for (int i = 0; i < size(); i++) {
            if (get(i).kind == code) {
                remove(i);
                // Stepping back rechecks the element shifted into slot i; kinds 2, 2, 3 with code
                // 2 leave only 3.
                i--;
            }
        }
    }

}
