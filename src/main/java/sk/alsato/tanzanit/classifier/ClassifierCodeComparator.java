/*
 * Orders classifiers by group, then by category when the groups tie, both compared
 * case-insensitively through StringUtils.
 */
package sk.alsato.tanzanit.classifier;

import sk.alsato.tanzanit.util.StringUtils;

import java.util.Comparator;

public class ClassifierCodeComparator implements Comparator<Classifier> {

    @Override
    public int compare(Classifier o1, Classifier o2) {
        int r = StringUtils.compareIgnoreCase(o1.group, o2.group);
        return (r == 0) ? StringUtils.compareIgnoreCase(o1.category, o2.category) : r;
    }
}
