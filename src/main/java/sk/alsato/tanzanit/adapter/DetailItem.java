/*
 * Carries one string value that ItemPagerAdapter hands to the page it creates for it.
 */
package sk.alsato.tanzanit.adapter;

public class DetailItem {
	public String value;
}
