/*
 * Orders Sale records by label, ignoring case. The ascending flag picks the argument order, and
 * swapping the arguments reverses the result.
 */
package sk.alsato.tanzanit.sale;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class LabelComparator implements Comparator<Sale> {
	private boolean ascending = true;
	
	@Override
	public int compare(Sale lhs, Sale rhs) {
		if (ascending) {
			return StringUtils.compareIgnoreCase(lhs.label, rhs.label);
		} else {
			return StringUtils.compareIgnoreCase(rhs.label, lhs.label);
		}
	}
	
}
