/*
 * Orders Sale records by amount, ascending or descending as fixed at construction. Equal amounts
 * fall back to code, ignoring case, and that tie-break stays ascending in both modes.
 */
package sk.alsato.tanzanit.sale;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class AmountComparator implements Comparator<Sale> {
	private boolean ascending;
	
	public AmountComparator(boolean ascending) {
		this.ascending = ascending;
	}

	@Override
	public int compare(Sale lhs, Sale rhs) {
		int result;
		if (ascending) {
			result = Double.compare(lhs.amount, rhs.amount);
			if (result != 0)
				return result;
		} else {
			// Swapping the arguments to Double.compare reverses the order without negating the
			// result.
			result = Double.compare(rhs.amount, lhs.amount);
			if (result != 0)
				return result;
		}
		return StringUtils.compareIgnoreCase(lhs.code, rhs.code);
	}
}
