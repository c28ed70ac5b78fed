/*
 * Supplies pager pages, one PromoPageFragment per DetailItem, passing each its position, its item
 * and the shared showDetails flag.
 */
package sk.alsato.tanzanit.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import sk.alsato.tanzanit.controller.call.PromoPageFragment;

public class ItemPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<DetailItem> items;
	/**
	 * Cached list size returned by getCount, kept in step with items by the constructor and
	 * setItems.
	 */
	private int count;
	private boolean showDetails;

	public ItemPagerAdapter(androidx.fragment.app.FragmentManager fm, ArrayList <DetailItem> pItems, boolean parShowDetails) {
		super(fm);
		count = pItems.size();
		items = pItems;
		showDetails = parShowDetails;
	}

	@Override
	public int getCount() {
		return this.count;
	}

	@Override
	public Fragment getItem(int position) {
		return PromoPageFragment.newInstance(position, items.get(position), showDetails);
	}
	
	/**
	 * Replaces only the data; this method does not notify the pager itself.
	 */
	public void setItems(ArrayList <DetailItem> pItems) {
		this.count = pItems.size();
		this.items = pItems;
	}

}
