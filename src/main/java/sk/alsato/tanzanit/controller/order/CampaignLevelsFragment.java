/*
 * Shows a dialog-sized list of campaign levels. A caller fills the public fields parentController,
 * campaignLevels and campaignLevelList before the fragment is shown. onActivityCreated binds and
 * sizes the views and builds an empty list with its adapter. The first onResume then fills that
 * list from campaignLevelList. The close button in the box hides the dialog through
 * FragmentNavigator.
 */
package sk.alsato.tanzanit.controller.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.activity.ActivityRoute;
import sk.alsato.tanzanit.activity.ActivityRouteList;
import sk.alsato.tanzanit.activity.ActivityTrip;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewItemTableHeader1;

public class CampaignLevelsFragment extends BaseFragment {
    public BaseFragment parentController;
    public ActivityTrip campaignLevels;
    public ActivityRouteList campaignLevelList;

    private LinearLayout layoutCampaignLevels;
    private ViewBox1 boxCampaignLevels;
    private ViewItemTableHeader1 headerCampaignLevels;
    private RecyclerView recyclerCampaignLevels;

    private ListItemList productList;
    private ItemAdapter adapter;

    /**
     * Rebuilds the adapter's backing list from campaignLevelList, with one row per route keyed by
     * the route's id and campaignLevels as each row's parent. Clearing first keeps rows from
     * piling up if this runs again. It needs setupViews to have run, because productList and
     * adapter are created there.
     */
    private void loadProducts() {
        productList.clear();
        for (ActivityRoute item : campaignLevelList) {
            ListItem listItem = new ListItem(item, 5042, item.id);
            listItem.parent = campaignLevels;
            productList.add(listItem);
        }
        adapter.notifyDataSetChanged();
    }
    @Override
    public String getTitle() {
        return AppPrefs.getStringRes(R.string.app_name);
    }

    public void setupViews() {
        ViewGroup.LayoutParams lpDialog = layoutCampaignLevels.getLayoutParams();
        // Both sides are 60% of the shorter screen side, so the dialog is square; a smaller side
        // of 1000 px gives 600 by 600.
        lpDialog.width = (int) (0.6 * AppPrefs.smallerScreenSide);
        lpDialog = layoutCampaignLevels.getLayoutParams();
        lpDialog.height = (int) (0.6 * AppPrefs.smallerScreenSide);
        boxCampaignLevels.setButtonStyle(boxCampaignLevels.button, 11);
        boxCampaignLevels.setOnClickListener(this);
        productList = new ListItemList();
        adapter = new ItemAdapter(productList, getActivity());
        // Item clicks in the adapter are tied to the parent controller rather than to this
        // fragment.
        adapter.controller = parentController;
        recyclerCampaignLevels.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerCampaignLevels.setAdapter(adapter);
        headerCampaignLevels.addResourceCell(R.string.Order_MessageGrowth, false, 0, 0, 0);
        headerCampaignLevels.addResourceCell(R.string.Order_MessageCreditNote, false, 0, 100, 1);
        headerCampaignLevels.addResourceCell(R.string.Order_MessageTarget, true, 150, 0, 0);
    }

    public void bindViews(View v) {
        layoutCampaignLevels = v.findViewById(R.id.order_campaign_levels_vCampaignLevels);
        boxCampaignLevels = v.findViewById(R.id.order_campaign_levels_boxCampaignLevels);
        headerCampaignLevels = v.findViewById(R.id.order_campaign_levels_boxCampaignLevelsHeader);
        recyclerCampaignLevels = v.findViewById(R.id.order_campaign_levels_vData);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before setupViews reads them. Both steps finish before onResume,
        // which needs productList and adapter to exist.
        bindViews(getView());
        setupViews();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_campaign_levels, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The inherited initialized flag keeps the list from being rebuilt every time the fragment
        // resumes, such as after returning from another screen.
        if (!initialized) {
            initialized = true;
            loadProducts();
        }
    }

    @Override
    public boolean onItemClick(int clickCode, Object sender) {
        switch (clickCode) {
            // Any click reported by the box is consumed, but the dialog closes only when the
            // sender's tag equals the box button's id.
            case R.id.order_campaign_levels_boxCampaignLevels:
                View btn = (View) sender;
                int senderId = (int) btn.getTag();
                if (senderId == boxCampaignLevels.button.getId()) {
                    FragmentNavigator.hideDialog(getAppCompatActivity());
                }
                return true;
        }
        return false;
    }
}
