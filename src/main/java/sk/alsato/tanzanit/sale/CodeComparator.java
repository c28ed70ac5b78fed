/*
 * Orders Sale records by code alone, ignoring case, so records with equal codes compare as equal.
 */
package sk.alsato.tanzanit.sale;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class CodeComparator implements Comparator<Sale> {
	
	public CodeComparator() {
	}

	@Override
	public int compare(Sale lhs, Sale rhs) {
		return StringUtils.compareIgnoreCase(lhs.code, rhs.code);
	}
}
