/*
 * Orders NamedRecord objects by their name field, ignoring case, by handing both names to
 * StringUtils.compareIgnoreCase.
 */
package sk.alsato.tanzanit.f.questionnaires;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class NamedRecordNameComparator implements Comparator<NamedRecord> {
    @Override
    public int compare(NamedRecord arg1, NamedRecord arg2) {
        return StringUtils.compareIgnoreCase(arg1.name, arg2.name);
    }
}
