/*
 * Orders classifiers by group, then category, then label, each compared case-insensitively through
 * StringUtils. A later key is read only while every earlier one compares equal, so the ordering
 * runs over the three keys in turn.
 */
package sk.alsato.tanzanit.classifier;

import sk.alsato.tanzanit.util.StringUtils;

import java.util.Comparator;

public class ClassifierFullComparator implements Comparator<Classifier> {

    @Override
    public int compare(Classifier o1, Classifier o2) {
        int s = StringUtils.compareIgnoreCase(o1.group, o2.group);
        if (s == 0) s = StringUtils.compareIgnoreCase(o1.category, o2.category);
        if (s == 0) s = StringUtils.compareIgnoreCase(o1.label, o2.label);
        return s;
    }
}
