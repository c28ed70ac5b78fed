/*
 * Lists the user's calendar routes and lets a route be expanded into its registers and persons, or
 * deleted. routeItems is the one list the adapter shows: route rows carry code 5043 with the route
 * id as type, and child rows carry code 5044 with their parent's id as type and are inserted
 * directly below it. Loading runs on a background thread, and only onPostExecute fills routeItems.
 * A tap on a route collapses the open one before expanding the tapped one, so at most one is open;
 * delete goes through a yes/no dialog whose answer returns to onItemClick as 1002 before
 * confirmDelete acts.
 */
package sk.alsato.tanzanit.controller.calendar;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sk.welvilor.common.controls.ProgressDialogs;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.event.store.RouteDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model.calendar.CalendarRoute;
import sk.alsato.tanzanit.model.calendar.EventNote;
import sk.alsato.tanzanit.model.calendar.RouteFilter;
import sk.alsato.tanzanit.model.calendar.Reminder2;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewItemTableHeader1;

public class RoutesFragment extends BaseFragment  {

    private Button filterButton;
    private ViewMenuBar menuBar;

    private RecyclerView recyclerView;
    private ListItemList routeItems;
    private ItemAdapter adapter;

    private ViewItemTableHeader1 header;

    private Dialog progressDialog;

    /**
     * Id of the expanded route, or 0 when none is open; it is compared with route ids, not list
     * positions.
     */
    int selectedPosition;
    /**
     * Id of the route awaiting confirmation, set by askDelete; while it is 0 confirmDelete does
     * nothing.
     */
    int pendingDeletePosition;

    /**
     * Loads the routes off the UI thread. onPostExecute runs on the UI thread, closes the progress
     * dialog, puts the loaded rows into the list and refreshes it.
     */
    private class LoadRoutesTask extends AsyncTask<Integer, Void, ListItemList> {

        @Override
        protected void onPreExecute() { }

        @Override
        protected ListItemList doInBackground(Integer... params) {
            return loadRoutes();
        }

        @Override
        protected void onPostExecute(ListItemList result) {
            // The dialog opened by loadData is dropped here, so the next loadData shows a fresh
            // one.
            if( progressDialog != null ) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Contents are replaced in place, because the adapter was built over this same
            // ListItemList object.
            routeItems.clear();
            routeItems.addAll(result);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(Void... progress) { }

    }

    @Override
    public String getTitle() {
        return AppPrefs.getStringRes(R.string.CalRoutes_Title);
    }

    public void updateSeparator( int parentPosition, boolean hidden ) {
        // parentPosition must point at a route row, since its item is cast to CalendarRoute.
        CalendarRoute parent = (CalendarRoute) routeItems.get(parentPosition).item;
        // Passing false shows the separator, passing true hides it.
        parent.separatorVisible = !hidden;
        adapter.notifyItemChanged(parentPosition);
    }

    public void collapseChildren( int parentId, boolean selectItem ) {
        int parentPosition = findItemIndex( parentId );
        if( parentPosition >= 0 ) {

            // selectItem true is the tap path: it clears the route's expanded flag and afterwards
            // sets its separator; confirmDelete passes false because the row is removed right
            // after.
            if( selectItem )
                setItemExpanded( parentId, false );

            // child rows (code 5044) follow their route row directly
            for( int i = parentPosition + 1; i < routeItems.size(); i++ ) {
                ListItem item = routeItems.get( i );
                // Each match is removed at i and i steps back, so the row that slid into i is
                // checked next; the first row that is not this route's child ends the loop.
                // Example: a route at 2 with children at 3 and 4 removes index 3 twice, then stops
                // at the next route.
                if( ( item.type == parentId ) && ( item.code == 5044 ) ) {
                    routeItems.remove(i);
                    adapter.notifyItemRemoved(i);
                    i--;
                } else break;
            }

            adapter.notifyItemRangeChanged( parentPosition, routeItems.size() );
            // The separator stays visible only when the collapsed route is now the last row; a
            // route with rows below it gets hidden = true.
            if( selectItem )
                updateSeparator( parentPosition, parentPosition != routeItems.size() - 1 );
        }
    }

    private void confirmDelete( ) {
        if( pendingDeletePosition == 0 ) return;

        // The stored id is turned into a row position only now, at confirmation time.
        int parentPosition = findItemIndex( pendingDeletePosition );
        if( parentPosition >= 0 ) {
            CalendarRoute parent = (CalendarRoute) routeItems.get( parentPosition ).item;

            // The list changes only when deactivate returns 1; any other result leaves the rows as
            // they are.
            if( parent.deactivate() == 1 ) {

                // collapseChildren finds the children from the route row, so it must run while
                // that row still exists; removing rows after the route leaves parentPosition
                // pointing at it.
                collapseChildren( pendingDeletePosition, false );
                routeItems.remove(parentPosition);
                adapter.notifyItemRemoved(parentPosition);

                // After removal the new last row gets its separator shown if it is a route row; if
                // a child row is last, nothing changes there.
                int newLastPos = routeItems.size() - 1;
                if( newLastPos >= 0 ) {
                    BaseRecord newLast = routeItems.get( newLastPos ).item;
                    if( newLast instanceof CalendarRoute ) {
                        int posLast = findItemIndex( ( (CalendarRoute) newLast ).id );
                        if( posLast >= 0 )
                            updateSeparator( posLast, false );
                    }
                }

                adapter.notifyDataSetChanged();
            }
        }
    }

    public void hideFilter() {
        // INVISIBLE keeps the button's space in the layout.
        filterButton.setVisibility( View.INVISIBLE );
        header.addResourceCell(R.string.Name, false, 0, 0, 0);
    }

    public int findItemIndex( int reminderId ) {
        // Matches only route rows (code 5043) whose type equals the id; callers treat a negative
        // index as not found.
        return routeItems.indexOfItem( reminderId, 5043 );
    }

    public void askDelete( int reminderId ) {

        this.pendingDeletePosition = reminderId;

        // 1002 comes back to onItemClick when confirmed
        Dialogs.showYesNoSimpleDialog( getContext(), 0, R.string.CalRoutes_DeleteConfirm, 1002, this );
    }

    public void expandRoute( CalendarRoute parent ) {

        int parentPosition = findItemIndex( parent.id );

        if( parentPosition >= 0 ) {

            setItemExpanded( parent.id, true );

            RouteDao routeDao = new RouteDao();
            routeDao.rowCount = 1;
            // Reloaded with rowCount 1 to get its registers and persons. A null result inserts
            // no children.
            parent = routeDao.findRouteById( parent.id );

            if( ( parent != null ) && ( ( parent.registers != null && parent.registers.size() > 0 ) || ( parent.persons != null && parent.persons.size() > 0 ) ) ) {

                // Registers go in first and persons after them, one per position below the route.
                // Example: a route at 1 with two registers and one person puts them at 2, 3 and 4,
                // each announced to the adapter as it is inserted.
                int pos = parentPosition;

                for (EventNote pv : parent.registers) {
                    pos++;
                    routeItems.add(pos, new ListItem(pv, 5044, parent.id));
                    adapter.notifyItemInserted( pos );
                }

                for (Reminder2 rv : parent.persons) {
                    pos++;
                    routeItems.add(pos, new ListItem(rv, 5044, parent.id));
                    adapter.notifyItemInserted( pos );
                }

                adapter.notifyItemRangeChanged( parentPosition, routeItems.size() );
            }

            // The expanded route's separator is shown whether or not any children were added.
            updateSeparator( parentPosition, false );
        }
    }

    public void setItemExpanded( int reminderId, boolean expanded ) {
        int position = findItemIndex( reminderId );
        if( position >= 0 ) {
            // The row's selected flag marks the route as expanded; the row is redrawn to reflect
            // it.
            routeItems.get( position ).selected = expanded;
            adapter.notifyItemChanged( position );
        }
    }

    public void setupList() {
        menuBar.setActivity(getAppCompatActivity());

        routeItems = new ListItemList();
        adapter = new ItemAdapter(routeItems, getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {

            @Override
            public void onItemAction( ListItem item, int position, int op, Object param ) {

                switch( op ) {
                    case 95001:
                        // a tap on a route row collapses the open route and expands the tapped one
                        if( item.code == 5043 ) {
                            CalendarRoute route = ((CalendarRoute) item.item);

                            // Example: with route 7 open, a tap on route 9 collapses 7 and expands
                            // 9, so selectedPosition becomes 9; tapping 9 again collapses it, and
                            // because its id equals selectedPosition the value resets to 0.
                            if( selectedPosition != 0 ) {
                                collapseChildren( selectedPosition, true );
                            }

                            if( route.id != selectedPosition ) {
                                expandRoute( route );
                                selectedPosition = route.id;
                            } else
                                selectedPosition = 0;
                        }
                        break;

                    case 95002:
                        // For a route row type is the route id, so askDelete receives the id of
                        // the row whose button was tapped.
                        askDelete(item.type);
                        break;
                }
            }
        });
    }

    private ListItemList loadRoutes() {

        RouteFilter deviceParam = new RouteFilter();

        // Produces the condition text "a.State != 1", which findRoutes receives in the filter's
        // subtitle field.
        deviceParam.subtitle = String.format( "a.State != %s", Integer.valueOf( 1 ) );

        deviceParam.userId = AppPrefs.userId;

        RouteDao dao = new RouteDao();
        ArrayList<CalendarRoute> dbList = dao.findRoutes( deviceParam );

        // Built apart from routeItems, which only the UI thread changes (in onPostExecute).
        ListItemList loaded = new ListItemList();
        for( int i = 0; i < dbList.size(); i++ ) {
            CalendarRoute route = dbList.get( i );
            // Only the last route starts with its separator shown: with three routes, only index 2
            // gets true.
            route.separatorVisible = i == dbList.size() - 1;

            // The route id is stored as type, which findItemIndex and the child rows use to refer
            // to this route.
            loaded.add(new ListItem( route, 5043, route.id));
        }
        return loaded;
    }

    public void bindViews( View f ) {
        LinearLayout actionBar = f.findViewById(R.id.vActionBar);
        filterButton = f.findViewById(R.id.btnFilter);
        menuBar = f.findViewById(R.id.vMenuBar);

        header = f.findViewById(R.id.vTitle);
        recyclerView = f.findViewById(R.id.tvData);
    }

    public void loadData() {

        // A dialog that is already open is reused instead of stacking a second one.
        if( progressDialog == null ) {
            progressDialog = ProgressDialogs.show( getAppCompatActivity(), AppPrefs.language );
        }

        // THREAD_POOL_EXECUTOR lets the load run in parallel with other AsyncTasks instead of
        // waiting in the default serial queue.
        new RoutesFragment.LoadRoutesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views and the adapter are set up here, before onStart calls loadData, which fills
        // routeItems.
        bindViews( getView() );
        setupList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate(R.layout.fragment_cal_routes, container, false );
    }

    @Override
    public void onStart() {
        super.onStart();
        if( !initialized ) {
            initialized = true;
            // Runs only on the first start; later starts keep the list as already loaded.
            hideFilter();
            loadData();
        }
    }

    @Override
    public boolean onItemClick( int viewId, Object data ) {
        switch( viewId ) {
            // 1002 is the confirm answer from askDelete's dialog; every view id, matched or not,
            // is reported as handled.
            case 1002:
                confirmDelete();
                break;
        }
        return true;
    }
}
