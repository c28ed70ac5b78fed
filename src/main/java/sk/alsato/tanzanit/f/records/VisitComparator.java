package sk.alsato.tanzanit.f.records;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class VisitComparator implements Comparator<Visit> {

    /**
     * Orders by reason ignoring case, not by date; equal reasons compare as 0.
     */
    @Override
    public int compare(Visit p1, Visit p2) {
        return StringUtils.compareIgnoreCase(p1.reason, p2.reason);
    }
}
