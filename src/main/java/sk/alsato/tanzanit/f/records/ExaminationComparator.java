package sk.alsato.tanzanit.f.records;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class ExaminationComparator implements Comparator<Examination> {

    /**
     * Orders by product name ignoring case; equal names compare as 0, and a stable sort keeps their order.
     */
    @Override
    public int compare(Examination p1, Examination p2) {
        return StringUtils.compareIgnoreCase(p1.productName, p2.productName);
    }
}
