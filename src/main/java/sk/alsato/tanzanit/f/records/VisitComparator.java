package sk.alsato.tanzanit.f.records;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class VisitComparator implements Comparator<Visit> {

    /**
     * Orders by name ignoring case, not by date; equal names compare as 0.
     */
    @Override
    public int compare(Visit p1, Visit p2) {
        return StringUtils.compareIgnoreCase(p1.name, p2.name);
    }
}
