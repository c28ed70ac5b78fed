/*
 * Sorts classifiers by ascending numeric priority and breaks ties with a case-insensitive name
 * comparison; for example, priority 1 sorts before priority 2 whatever the names are.
 */
package sk.alsato.tanzanit.classifier;

import sk.alsato.tanzanit.util.StringUtils;

import java.util.Comparator;

public class ClassifierPriorityComparator implements Comparator<Classifier> {

    @Override
    public int compare(Classifier o1, Classifier o2) {
        int p = Integer.valueOf(o1.priority).compareTo(o2.priority);
        return (p == 0) ? StringUtils.compareIgnoreCase(o1.name, o2.name) : p;
    }
}
