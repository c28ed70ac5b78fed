/*
 * Runs a sales search screen built from a filter panel, a two-part table (a left and a right
 * RecyclerView, each under a header strip) and a right sidebar for picking months or sale types.
 * setupViews must run first: it sizes header cells and wires listeners so the header strip scrolls
 * both body rows horizontally and the two lists follow each other vertically. Sidebar choices
 * return through onPayloadAdded, which either updates selectedIds and selectedLabel for months or
 * opens another sale screen. reloadData empties both lists, shows a progress dialog and then
 * starts LoadDataTask, which calls loadData on a worker thread and onDataLoaded on the main
 * thread.
 */
package sk.alsato.tanzanit.controller.sale;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;
import sk.welvilor.common.controls.CustomHorizontalScrollView;
import sk.welvilor.common.controls.ProgressDialogs;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.sale2.SalesReportDao;
import sk.alsato.tanzanit.saleline.PositionUserDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.classifier.ClassifierOrderComparator;
import sk.alsato.tanzanit.sale.SaleList;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewBox1;

public class SaleSearchController extends BaseFragment implements RightFragmentListener
{
	/**
	 * Created on the first reloadData call and reused by later reloads while it is non-null.
	 */
	public Dialog progressDialog;

	public ViewBox1 viewBox;
	public ViewMenuBar menuBar;
	public LinearLayout filterPanel;

	public TextView typeLabel;
	public TextView monthLabel;
	public Button searchButton;
	public Button resetButton;

	public Button monthButton;
	public Button allDataButton;

	public LinearLayout rightHeaderLayout;
	public RelativeLayout progressLayout;
	public LinearLayout leftHeaderLayout;

	public CustomHorizontalScrollView headerScroll;
	public HorizontalScrollView leftScroll;
	public HorizontalScrollView rightScroll;
	public RecyclerView leftList;
	public RecyclerView rightList;

	public ItemAdapter leftAdapter;
	public ItemAdapter rightAdapter;
	public ListItemList leftItems;
	public ListItemList rightItems;

	public SaleList rightFilter;

	/**
	 * Pixel width of each right-aligned header cell, computed once in setupViews.
	 */
	public int cellWidth;
	/**
	 * Comma-joined id lists loaded once per instance; null means not loaded yet, while an empty
	 * string means the lookup found no ids.
	 */
	public String cachedBrandIds;
	public String cachedDistrictIds;

	/**
	 * Whether filterPanel is shown; initMenuBar sets it true, toggleFilterPanel flips it and
	 * resetFilter sets it false.
	 */
	public boolean filterVisible;
	/**
	 * View ids copied in initMenuBar from the menu box's search and close buttons.
	 */
	public int allDataId;
	public int monthId;

	/**
	 * Text appended to the month button title: one month name, the multiselect text, or null when
	 * every month is selected.
	 */
	public String selectedLabel;
	/**
	 * Selected month ids as strings; collectSelectedIds rebuilds it and stores its size through
	 * AppPrefs.setSaleCurrentPeriod.
	 */
	public ArrayList<String> selectedIds;
	/**
	 * Months from SalesReportDao, filled by ensureMonthItems while no ids are selected.
	 */
	public ClassifierList allMonthItems;
	public ClassifierList monthFilterItems;
	/**
	 * True while the left list drives vertical scrolling and the right list follows; false for the
	 * reverse.
	 */
	public boolean scrollSyncActive;

	public void setupViews()
	{
		// A throwaway TextView supplies the default text size, so the measurement matches the
		// TextViews that addTextView creates.
		float textSize = new TextView(getContext()).getTextSize();
		TextPaint paint = new TextPaint();
		paint.setTextSize(textSize);
		// The measured sample is widened by 30%; for example a 100 px measure gives a 130 px cell.
		cellWidth = (int) ((double) paint.measureText("888 888 888,88") * 1.3);

		menuBar.setActivity(getAppCompatActivity());
		searchButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		viewBox.setOnClickListener(this);

		// Consuming every touch stops the user from scrolling these views directly; they move only
		// through headerScroll's listener.
		leftScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		rightScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		leftItems = new ListItemList();
		leftAdapter = new ItemAdapter(leftItems, getActivity());
		rightItems = new ListItemList();
		rightAdapter = new ItemAdapter(rightItems, getActivity());

		leftList.setLayoutManager(new LinearLayoutManager(getContext()));
		leftList.setAdapter(leftAdapter);
		rightList.setLayoutManager(new LinearLayoutManager(getContext()));
		rightList.setAdapter(rightAdapter);

		// Dragging the header moves both body rows to the same x, so header cells and body columns
		// stay aligned.
		headerScroll.setOnScrollingListener(new CustomHorizontalScrollView.OnScrollingListener() {
			@Override
			public void onScrolled(CustomHorizontalScrollView scrollView, int x, int y) {
				leftScroll.scrollTo(x, 0);
				rightScroll.scrollTo(x, 0);
			}
		});

		// Touching a list makes it the one that drives the vertical scroll of the other.
		leftList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The first touch on the left list stops any fling in the right list before the
				// left one takes over, so the two do not scroll against each other.
				if (!scrollSyncActive) {
					rightList.stopScroll();
					rightList.stopNestedScroll();
					scrollSyncActive = true;
				}
				// Returning false lets the RecyclerView still handle the touch itself.
				return false;
			}
		});

		rightList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (scrollSyncActive) {
					leftList.stopScroll();
					leftList.stopNestedScroll();
					scrollSyncActive = false;
				}
				return false;
			}
		});

		leftList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				super.onScrolled(view, dx, dy);
				// Only the driving list forwards its deltas; when the follower then scrolls, its
				// own check fails, so the movement is not echoed back.
				if (scrollSyncActive) {
					rightList.scrollBy(dx, dy);
				}
			}
		});

		rightList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				super.onScrolled(view, dx, dy);
				if (!scrollSyncActive) {
					leftList.scrollBy(dx, dy);
				}
			}
		});
	}

	@Override
	public void onPayloadAdded(RightFragment controller, Payload payload)
	{
		// A null payload is ignored.
		if (payload == null) {
			return;
		}
		ClassifierList list = null;
		Classifier item = null;
		// A list value means several items were picked and is reduced to their Classifier codes;
		// any other value is cast to a single Classifier.
		if (payload.value instanceof ListItemList) {
			list = new ClassifierList();
			ListItemList filterItems = (ListItemList)payload.value;
			int count = filterItems.size();
			for (int i = 0; i < count; ++i) {
				Classifier classifierItem = filterItems.get(i).codeItem;
				list.add(classifierItem);
			}
		} else {
			item = (Classifier)payload.value;
		}

		switch (payload.type) {
			// Month choice: a positive id selects that one month, a non-positive id selects every
			// month in allMonthItems and clears the label, and a list is sorted and selected under
			// the multiselect label.
			case 1:
				if (item != null) {
					if (item.id > 0) {
						selectedIds = new ArrayList<>();
						selectedIds.add(String.format("%s", item.id));
						selectedLabel = item.name;
						// Stores a period count of one for a single month.
						AppPrefs.setSaleCurrentPeriod(selectedIds.size());
					} else {
						collectSelectedIds(allMonthItems);
						selectedLabel = null;
					}
				} else {
					Collections.sort(list, new ClassifierOrderComparator(false));
					collectSelectedIds(list);
					selectedLabel = getString(R.string.Search_Multiselect);
				}
				updateMonthLabel();
				break;

			// Sale-type choice: ids 1 to 6 each open their own sale screen, and other ids do
			// nothing; this case needs a single Classifier, not a list.
			case 2:
				switch (item.id)
				{
					case 1:
						FragmentNavigator.showFragment(getAppCompatActivity(), new SaleFragment(), null);
						break;
					case 2:
						FragmentNavigator.showFragment(getAppCompatActivity(), new SaleListFragment(), null);
						break;
					case 3:
						FragmentNavigator.showFragment(getAppCompatActivity(), new SaleReportFragment(), null);
						break;
					case 4:
						FragmentNavigator.showFragment(getAppCompatActivity(), new SaleFragment2(), null);
						break;
					case 5:
						FragmentNavigator.showFragment(getAppCompatActivity(), new SaleFragment3(), null);
						break;
					case 6:
						FragmentNavigator.showFragment(getAppCompatActivity(), (new SaleFragment4()), null);
						break;
				}
				break;
		}
	}

	@Override
	public void onPayloadRemoved(RightFragment controller, Payload payload)
	{
	}

	public void selectMonth(int mode)
	{
		// Not implemented in this class.
		throw null;
	}

	public void setViewHidden(View view, boolean hide)
	{
		// GONE also removes the view from layout, unlike INVISIBLE.
		int mode = hide ? View.GONE : View.VISIBLE;
		view.setVisibility(mode);
	}

	public void toggleAllDataButton()
	{
		// Flips the selected state, then shows accent colours when selected and primary colours
		// when not.
		allDataButton.setSelected(!allDataButton.isSelected());
		if (allDataButton.isSelected()) {
			SettingsHelper.applyAccentColors(getContext(), allDataButton);
		} else {
			SettingsHelper.applyPrimaryColors(getContext(), allDataButton);
		}
	}

	public void toggleFilterPanel()
	{
		KeyboardUtil.hideKeyboardFragment(this);
		if (!filterVisible) {
			setViewHidden(filterPanel, false);
		} else {
			setViewHidden(filterPanel, true);
		}
		// Flipped after the panel change so the flag matches what is now on screen.
		filterVisible = !filterVisible;
	}

	public String getBrandIdsText()
	{
		if (cachedBrandIds == null) {
			PositionUserDao dao = new PositionUserDao();
			ArrayList<Integer> ids = dao.brandIdsForUser(AppPrefs.userId);
			// For example ids [3, 7] become "3,7"; a null or empty result caches "", so the DAO is
			// not queried again.
			cachedBrandIds = (ids != null && ids.size() > 0) ?
					TextUtils.join(",", ids) : "";
		}
		return cachedBrandIds;
	}

	/**
	 * Same caching rule as getBrandIdsText, but using district ids.
	 */
	public String getDistrictIdsText()
	{
		if (cachedDistrictIds == null) {
			PositionUserDao dao = new PositionUserDao();
			ArrayList<Integer> ids = dao.districtIdsForUser(AppPrefs.userId);
			cachedDistrictIds = (ids != null && ids.size() > 0) ?
					TextUtils.join(",", ids) : "";
		}
		return cachedDistrictIds;
	}

	public void addText(String text)
	{
		// Appends a header cell to rightHeaderLayout.
		addTextView(text, null);
	}

	// Adds a right-aligned header cell; without a layout it goes to the right header.
	public void addTextView(String text, LinearLayout layout)
	{
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setWidth(cellWidth);
		view.setPadding(4, 4, 4, 4);
		view.setTextColor(getResources().getColor(R.color.TEXTFIELD_COLOR));
		// END gravity right-aligns the text inside the fixed-width cell.
		view.setGravity(Gravity.END);
		if (layout != null) {
			layout.addView(view);
		} else {
			rightHeaderLayout.addView(view);
		}
	}

	public void loadData()
	{
		// Not implemented in this class.
		throw null;
	}

	public void onDataLoaded()
	{
		// Not implemented in this class.
		throw null;
	}

	/**
	 * The Integer argument and result carry nothing: doInBackground returns 0, which onPostExecute
	 * ignores.
	 */
	public class LoadDataTask extends AsyncTask<Integer, Void, Integer>
	{
		@Override
		protected void onPreExecute() {}

		@Override
		protected Integer doInBackground(Integer... values) {
			loadData();
			return 0;
		}

		@Override
		protected void onProgressUpdate(Void... values) {}

		@Override
		protected void onPostExecute(Integer code) {
			onDataLoaded();
		}
	}

	public void initMenuBar()
	{
		// monthId takes the close button's id and allDataId the search button's id; monthButton
		// and allDataButton must be set here before updateMonthLabel or toggleAllDataButton use
		// them.
		monthId = viewBox.closeButton.getId();
		allDataId = viewBox.searchButton.getId();
		monthButton = viewBox.monthButton;
		allDataButton = viewBox.allDataButton;
		filterVisible = true;

		viewBox.setButtonText(viewBox.closeButton, R.string.Close);
		viewBox.setButtonText(viewBox.searchButton, R.string.Search);
		viewBox.setButtonText(viewBox.monthButton, R.string.Sale_TitleMonth);
		viewBox.setButtonText(viewBox.allDataButton, R.string.Sale_TitleAllData);

		// Clears header cells from an earlier load so new cells are not added after old ones.
		rightHeaderLayout.removeAllViews();
		leftHeaderLayout.removeAllViews();

		progressLayout.setVisibility(View.GONE);
	}

	public void updateMonthLabel()
	{
		String template = getString(R.string.Sale_TitleMonth);
		String text;
		// Any non-empty label, multiselect or a month name, is appended to the title with accent
		// colours; for example "March" gives the title followed by " March". A null or empty label
		// shows the bare title in primary colours.
		if (!TextUtils.equals(selectedLabel, getString(R.string.Search_Multiselect))) {
			if (!TextUtil.isEmpty(selectedLabel)) {
				text = template + String.format(" %s", selectedLabel);
				SettingsHelper.applyAccentColors(getContext(), monthButton);
			} else {
				text = template;
				SettingsHelper.applyPrimaryColors(getContext(), monthButton);
			}
		} else {
			text = template + String.format(" %s", selectedLabel);
			SettingsHelper.applyAccentColors(getContext(), monthButton);
		}

		viewBox.setButtonLabel(monthButton, text);
		monthButton.setVisibility(View.VISIBLE);
	}

	public void collectSelectedIds(ClassifierList items)
	{
		selectedIds = new ArrayList<String>();
		for (Classifier item : items) {
			int id = item.id;
			// Non-positive ids are skipped; for example ids 0, 5, 6 give ["5", "6"] and a stored
			// count of 2.
			if (id > 0) {
				selectedIds.add(String.format("%s", id));
			}
		}
		AppPrefs.setSaleCurrentPeriod(selectedIds.size());
	}

	public void ensureMonthItems()
	{
		// Months are loaded, and all of them selected, only while nothing is selected; otherwise
		// allMonthItems keeps its earlier value.
		if (selectedIds == null || selectedIds.size() <= 0) {
			SalesReportDao dao = new SalesReportDao();
			allMonthItems = dao.getLatestMonths(AppPrefs.getSalePeriod());
			collectSelectedIds(allMonthItems);
		}
	}

	public void openMonthFilter()
	{
		ensureMonthItems();

		Booking booking = new Booking();
		booking.kind = 1;
		booking.titleRes = R.string.Right_TitleMonths;
		booking.noneText = getString(R.string.Search_MonthAll);
		monthFilterItems = new ClassifierList();
		// The sidebar gets copies of the month items, so changes made there do not reach
		// allMonthItems.
		for (Classifier item : allMonthItems) {
			Classifier copy = new Classifier();
			copy.id = item.id;
			copy.name = item.name;
			monthFilterItems.add(copy);
		}
		booking.detail = monthFilterItems;

		ClassifierExtra owner = new ClassifierExtra();
		// In multiselect mode the joined ids are sent so the sidebar can mark each of them;
		// otherwise only the label goes in reference.
		owner.comment = TextUtils.equals(selectedLabel, getString(R.string.Search_Multiselect)) ?
				TextUtils.join(",", selectedIds) : null;
		owner.reference = selectedLabel;
		booking.owner = owner;

		setupRightSidebar(17, booking, this);
	}

	public void openSaleTypeFilter()
	{
		Booking booking = new Booking();
		booking.kind = 2;
		booking.titleRes = R.string.Right_TitleSaleTypes;

		// Opens the sidebar with a kind-2 booking titled with sale types and this fragment as
		// listener.
		setupRightSidebar(14, booking, this);
	}

	public void resetFilter()
	{
		KeyboardUtil.hideKeyboardFragment(this);
		// Clears the month choice, hides the filter panel, then reloads.
		selectMonth(0);
		setViewHidden(filterPanel, true);
		filterVisible = false;
		reloadData();
	}

	public void reloadData()
	{
		progressLayout.setVisibility(View.GONE);

		// Both adapters are notified right after clearing, so the lists never hold rows the
		// adapters do not know about.
		leftItems.clear();
		leftAdapter.notifyDataSetChanged();

		rightItems.clear();
		rightAdapter.notifyDataSetChanged();

		if (progressDialog == null) {
			progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);
		}

		Handler handler = new Handler();
		// The task starts 50 ms later on AsyncTask's thread pool, so the list clearing and dialog
		// display are queued on the main thread first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LoadDataTask task = new LoadDataTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}, 50);
	}
}
