/*
 * Orders classifiers by name, compared case-insensitively through StringUtils, ascending or
 * descending as fixed at construction.
 */
package sk.alsato.tanzanit.classifier;

import sk.alsato.tanzanit.util.StringUtils;

import java.util.Comparator;

public class ClassifierOrderComparator implements Comparator<Classifier> {

    private boolean ascending;

    public ClassifierOrderComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Classifier o1, Classifier o2) {
        if (ascending) {
            return StringUtils.compareIgnoreCase(o1.name, o2.name);
        } else {
            // Swapping the arguments reverses the order: names "a" and "b" are compared as "b"
            // against "a", so "b" sorts first.
            return StringUtils.compareIgnoreCase(o2.name, o1.name);
        }
    }
}
