/*
 * Orders Sale records by code, ignoring case, and compares labels, also ignoring case, only when
 * the codes tie.
 */
package sk.alsato.tanzanit.sale;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class CodeThenLabelComparator implements Comparator<Sale> {
		
	@Override
	public int compare(Sale lhs, Sale rhs) {
		int result = StringUtils.compareIgnoreCase(lhs.code, rhs.code);
		if (result != 0)
			return result;
		else
			return StringUtils.compareIgnoreCase(lhs.label, rhs.label);
	}
}
