/*
 * Feeds Summary entries into a navigation drawer list whose row layout holds four alternative
 * sections: title, menu, expandable menu and submenu. getView reuses or inflates a row and looks
 * up every section view into shared fields. It then hides all sections and shows only the one
 * chosen by the entry's viewType, filling its text, icon and expand indicators. The view fields
 * are overwritten on each getView call, so they describe only the row currently being bound.
 */
package sk.alsato.tanzanit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.model.summary.Summary;

public class DrawerMenuAdapter extends ArrayAdapter<Summary> {
	/**
	 * Layout resource from the constructor, inflated into every newly created row.
	 */
	int layoutRes;

	public DrawerMenuAdapter(Context context, int resource, List<Summary> drawerItems) {
		super(context, resource, drawerItems);
		layoutRes = resource;
	}

	private RelativeLayout titleLayout;
	private ImageView titleImage;
	private TextView titleText;
	
	private RelativeLayout menuLayout;
	private ImageView menuImage;
	private TextView menuText;

	private RelativeLayout expandableLayout;
	private ImageView expandableImage;
	private TextView expandableText;
	private ImageView expandedIndicator;
	private ImageView collapsedIndicator;

	private RelativeLayout submenuLayout;
	private TextView submenuText;

	
	/**
	 * Must run before any section field is touched in getView, otherwise the fields still point at
	 * the previously bound row; it repeats the findViewById lookups on every call.
	 */
	private void bindViews(View v) {
		titleLayout = (RelativeLayout) v.findViewById(R.id.drawer_menu_type_title);
		titleImage     = (ImageView) v.findViewById(R.id.drawer_menu_type_title_img);
		titleText    = (TextView) v.findViewById(R.id.drawer_menu_type_title_text);
		
		menuLayout = (RelativeLayout) v.findViewById(R.id.drawer_menu_type_menu);
		menuImage     = (ImageView) v.findViewById(R.id.drawer_menu_type_menu_img);
		menuText    = (TextView) v.findViewById(R.id.drawer_menu_type_menu_text);

		expandableLayout = (RelativeLayout) v.findViewById(R.id.drawer_menu_type_menu_expandable);
		expandableImage	 = (ImageView) v.findViewById(R.id.drawer_menu_type_menu_expandable_img);
		expandableText   = (TextView) v.findViewById(R.id.drawer_menu_type_menu_expandable_text);
		expandedIndicator = (ImageView) v.findViewById(R.id.drawer_menu_type_menu_expandable_indicator_expanded);
		collapsedIndicator = (ImageView) v.findViewById(R.id.drawer_menu_type_menu_expandable_indicator_colapsed);

		submenuLayout = (RelativeLayout) v.findViewById(R.id.drawer_menu_type_submenu);
		submenuText = (TextView) v.findViewById(R.id.drawer_menu_type_submenu_text);
	}

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
    	Summary drawerItem = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
			// A LinearLayout wrapper is created and the layout is inflated into it with
			// attachToRoot true, so the returned row is the wrapper with the inflated layout as
			// its child.
			convertView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
			li.inflate(layoutRes, (LinearLayout)convertView, true);
        }
        bindViews(convertView);

        // Hiding all four sections first clears what a reused row showed before, leaving only this
        // entry's section visible.
        titleLayout.setVisibility(View.GONE);
        menuLayout.setVisibility(View.GONE);
        expandableLayout.setVisibility(View.GONE);
        submenuLayout.setVisibility(View.GONE);
     
        
        // A viewType outside 1 to 5 leaves every section hidden, so the row shows nothing.
        switch (drawerItem.viewType) {
			// Types 1 and 4 render identically as a title row.
			case 1:
			case 4:
                titleLayout.setVisibility(View.VISIBLE);
                titleText.setText(drawerItem.title);
                // An iconRes of 0 or less means no icon; GONE removes the image so the text takes
                // its space.
                if (drawerItem.iconRes > 0) {
                	titleImage.setImageResource(drawerItem.iconRes);
                	titleImage.setVisibility(View.VISIBLE);
                } else {
                	titleImage.setVisibility(View.GONE);
                }
				break;

			case 2:
                menuLayout.setVisibility(View.VISIBLE);
                menuText.setText(drawerItem.title);
                if (drawerItem.iconRes > 0) {
                	menuImage.setImageResource(drawerItem.iconRes);
                	menuImage.setVisibility(View.VISIBLE);
                } else {
                	menuImage.setVisibility(View.GONE);
                }
				break;
				
			case 3:
                submenuLayout.setVisibility(View.VISIBLE);
                submenuText.setText(drawerItem.title);
				break;
			case 5:
                expandableLayout.setVisibility(View.VISIBLE);
                expandableText.setText(drawerItem.title);
                // The two indicators are exclusive: expanded true shows only the expanded one,
                // false only the collapsed one.
                collapsedIndicator.setVisibility(drawerItem.expanded ? View.GONE : View.VISIBLE);
                expandedIndicator.setVisibility(drawerItem.expanded ? View.VISIBLE : View.GONE);
                if (drawerItem.iconRes > 0) {
                	expandableImage.setImageResource(drawerItem.iconRes);
                	expandableImage.setVisibility(View.VISIBLE);
                } else {
                	// Unlike the other sections, a missing icon uses INVISIBLE, which keeps its
                	// space in the layout.
                	expandableImage.setVisibility(View.INVISIBLE);
                }
		}
		
        return convertView;
    }
	
}
