package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.util.StringUtils;

import java.util.Comparator;

public class ActivityDateComparator implements Comparator<ActivityRecord> {

    @Override
    public int compare(ActivityRecord o1, ActivityRecord o2) {
        // Orders by title alone, ignoring case; no date field is compared.
        return StringUtils.compareIgnoreCase(o1.title, o2.title);
    }

}
