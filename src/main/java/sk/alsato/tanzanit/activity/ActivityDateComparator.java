/*
 * Orders Activity2 records by title, compared case-insensitively through StringUtils; no date
 * field is used.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.util.StringUtils;

import java.util.Comparator;

public class ActivityDateComparator implements Comparator<Activity2> {

    @Override
    public int compare(Activity2 o1, Activity2 o2) {
        return StringUtils.compareIgnoreCase(o1.title, o2.title);
    }

}
