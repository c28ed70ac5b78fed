/*
 * Lists the sync types and drives a sync run from them. The Sync menu asks for confirmation
 * (callback 1005). A pending reset first runs a SyncService reset, whose success starts the run;
 * otherwise the activity gets result 60008 and the run starts at once. startWakeLock holds a
 * partial wake lock and keeps the screen on, then startSession builds a SyncTask, copies per-type
 * enable flags from the rows and starts it. Task messages update rows on the UI thread and open
 * dialogs whose callbacks 1001 to 1003 end in stopSync, which releases the lock and reopens a
 * fresh SyncFragment.
 */
package sk.alsato.tanzanit.controller.sync;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import d.a.a.b.CallResult;
import d.a.a.util.TextUtil;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.ResultListener;
import sk.alsato.tanzanit.controller.sidebar.SidebarController;
import sk.alsato.tanzanit.command.json.AppSyncDao;
import sk.alsato.tanzanit.dao.SyncTypeDao;
import sk.alsato.tanzanit.model6.Shipment;
import sk.alsato.tanzanit.model6.ShipmentItem;
import sk.alsato.tanzanit.model3.Receipt;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.sync.SyncMessage;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync.SyncTask;
import sk.alsato.tanzanit.view.common.ViewItemTableHeader1;

/**
 * Sync fragment
 */
public class SyncFragment extends BaseFragment {

  private RecyclerView recyclerView;

  /**
   * Set only by startWakeLock and released, then nulled, by stopSync or onDestroy.
   */
  private PowerManager.WakeLock wakeLock;

  private ViewItemTableHeader1 header;
  private ListItemList items;
  private ItemAdapter adapter;

  /**
   * Id returned by enqueueResetSync; the reset result counts only when its offs is this same
   * object, compared by reference.
   */
  private UUID taskId;



  /**
   * Non-null only while a reset call is pending; the sync menu action does nothing while it is
   * set.
   */
  private SyncService syncService;
  /**
   * The current run, or null before one starts and after its result listener fires. States 1 and 3
   * count as running; 2 and 4 count as finished for back navigation, the Start action and row
   * clicks.
   */
  private SyncTask session;


  /**
   * Number of the sync type whose detail rows are open, or 0 when none are.
   */
  private int selectedId;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
      return inflater.inflate(
        R.layout.fragment_synch, container, false);
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setMainTitle();
  }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // initViews creates the adapter that registerItemListener attaches to, so this order is
      // required; onResume then fills the list.
      initViews(getView());
      registerItemListener();
    }

  @Override
  public String getTitle() {
    return AppPrefs.getStringRes(R.string.Sync_Title);
  }

  @Override
  public void onDestroy() {
      // A lock still held when the fragment is destroyed mid-run is released here, and the
      // keep-screen-on flag from startWakeLock is cleared.
      if(wakeLock!=null)  {

        wakeLock.release();
        wakeLock = null;
      }

      getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      super.onDestroy();


  }


  @Override
  public boolean isBackAllowed() {

    // Back is allowed with no session or a finished one (state 2 or 4); during a run it shows
    // BackDenied and blocks.
    if(session==null)
      return true;

    if(session.state==2 || session.state==4)
      return true;

    Dialogs.showInfoDialog( getContext(),0, R.string.BackDenied);
    return false;
  }
    @Override
    public void onResume() {
      super.onResume();
      // Loads only when the list is empty, so returning to the fragment keeps the rows and marks
      // already shown.
      if(items.size()==0)
        loadItems();

    }

    @Override
    public boolean prepareMenu(Menu pMenu) {
      getActivity().getMenuInflater().inflate(R.menu.sync, pMenu);
      // While a session runs, the menu offers Stop (1004).
      if(session!=null)
        pMenu.add(0, 1004, 0, R.string.Sync_Stop);
      return super.prepareMenu(pMenu);
    }

    @Override
    public boolean onItemClick(int item, Object data) {
       switch (item) {

              case R.id.menu_action_sync:
                // Start is offered only when no reset call is pending and no session is running;
                // confirmation returns as 1005.
                if(syncService==null) {

                  if (session == null || session.state == 2 || session.state == 4)
                    showStartAlert();

                }
              return true;

             // Callbacks from the dialogs shown at the end of a run re-enable the drawer and
             // reload the fragment.
             case 1001: case 1002: case 1003:
                 SidebarController.instance.setDrawerEnabled(true);
                 stopSync();
                return true;

             case 1004:
                // Stop synch
                 if(session!=null)
                    session.stop();
                return true;

             case 1005:
               // Start of sync

               SidebarController.instance.setDrawerEnabled(false);
               // With a pending reset, startSyncTask runs first, and its success handler clears
               // the flag and calls startWakeLock.
               if(AppPrefs.isSyncReset())
                  // Start of synch from the initial position
                  startSyncTask();
               else  {

                 // Start sync from last position
                 ((ResultListener)getAppCompatActivity()).onResult(60008, null);
                 startWakeLock();
               }
               return true;
       }

      return false;
    }


    private void showStartAlert() {

      Dialogs.showYesNoSimpleDialog( getContext(),0, R.string.Sync_AlertStart,  1005,this);

    }
    private void startWakeLock() {

      Activity parentActivity = getActivity();
      Context context = getContext();

      PowerManager powerManager = (PowerManager)parentActivity.getSystemService(Context.POWER_SERVICE);
      // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off. acquire has no timeout, so
      // the lock lasts until stopSync or onDestroy releases it.
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Tanzanit:TanzanitSync");
      wakeLock.acquire();

      // Rows are selectable only during a run; stopSync turns this off again.
      adapter.selectable=true;
      getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      startSession();
    }


    private void startSession()  {

      // The SyncTask and its listeners are built once and reused until the result listener clears
      // session.
      if(session==null) {

        session = new SyncTask();
        session.setAllFlags(true);

        session.setResultListener(new d.a.a.b.ResultListener() {

          @Override
          public void onResult(String action, UUID offs, CallResult result) {
            // Any final result clears session so a new run can be built, and rebuilds the menu so
            // Stop goes away; an ERROR action also shows a dialog leading to stopSync through
            // 1003.
            if(action.equalsIgnoreCase("ERROR"))
              Dialogs.showCallbackDialog( getContext(), 0, R.string.Sync_MessageError, 1003,SyncFragment.this);

            session = null;
            getActivity().invalidateOptionsMenu();
          }
        });

        session.setListener(new SyncTask.MessageListener() {
          @Override
          public void onMessage(SyncMessage event) {

            handleSyncEvent(event);
          }
        });
      }
      // A running session (state 1 or 3) is not started a second time.
      if(session.state == 1 || session.state == 3)
        return;

      // Removing the detail rows
      int ii=0;
      // Decrementing ii after a removal keeps the index on the row that shifted into place; with
      // codes 5000, 5001, 5001, the row at 1 is removed, ii returns to 1, and the next detail row
      // is removed too.
      while( ii<items.size())  {

        if(items.get(ii).code ==5001)  {

          items.remove(ii);
          ii--;
        }
        ii++;
      }

      // sequence and reference are zeroed on every row, and the list is redrawn, so marks from an
      // earlier run disappear.
      for(ListItem item:items)  {

        Receipt row = item.syncItem;
        row.sequence=0;
        row.reference =0;
      }
      adapter.notifyDataSetChanged();

      // Every row gets sequence 1 for this run. For rows with amount 1, the row's voided flag sets
      // the SyncTask enable flag matched by number (304 to 312 and 314). Other numbers only get
      // the sequence.
      for(ListItem item:items) {

        Receipt row = item.syncItem;
        row.sequence=1;
        if(row.amount==1)  {

          if(row.number == 304)
            session.registersEnabled =  row.voided;

          else  if(row.number == 305)
            session.calendarEnabled =  row.voided;

          else  if(row.number == 306)
            session.callsEnabled =  row.voided;

          else  if(row.number == 307)
            session.plansEnabled =  row.voided;

          else  if(row.number == 308)
            session.surveysEnabled =  row.voided;

          else  if(row.number == 309)
            session.ordersEnabled =  row.voided;

          else  if(row.number == 310)
            session.productsEnabled =  row.voided;

          else  if(row.number == 311)
            session.saleLinesEnabled =  row.voided;

          else  if(row.number == 314)
            session.contactsEnabled =  row.voided;

          else  if(row.number == 312)
            session.samplesEnabled =  row.voided;
        }
      }

      // The menu is rebuilt so prepareMenu adds Stop now that session is set.
      session.startSync();
      getActivity().invalidateOptionsMenu();
    }


    private void startSyncTask()  {

        // The service and its listener are made only when no reset is pending.
        if(syncService==null) {
          syncService = new SyncService();


        syncService.setResultListener(new d.a.a.b.ResultListener() {

          @Override
          public void onResult(String action, UUID offs, CallResult result) {
            // Only a resetSync result with the current taskId and code 0 clears the reset flag and
            // starts syncing. Every other result frees the drawer and shows an error.
            if (action.equalsIgnoreCase("resetSync") && taskId ==offs) {

              if(result.code ==0)  {

                AppPrefs.setSyncReset(false);
                startWakeLock();
              }
              else  {

                SidebarController.instance.setDrawerEnabled(true);
                Dialogs.showInfoDialog( getContext(),0, R.string.ReadDataResult_Error2);
              }
            }
            else {

              SidebarController.instance.setDrawerEnabled(true);
              Dialogs.showInfoDialog( getContext(),0, R.string.ReadDataResult_Error);
            }

            // Cleared after every result, success or error, so the sync menu action works again.
            syncService = null;
          }
        });
      }
      taskId = syncService.enqueueResetSync();
    }


  // Stops the sync and reloads the fragment

  public void stopSync()  {

    AppPrefs.reloadModules();
    adapter.selectable=false;
    SidebarController.instance.reloadMenu();
    // Releases the lock only if startWakeLock acquired it.
    if(wakeLock!=null)  {

      if(wakeLock!=null) {

        wakeLock.release();
        wakeLock = null;
      }
    }
    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Replacing itself with a new SyncFragment resets the list, session, selection and all other
    // state.
    FragmentNavigator.showFragment(getAppCompatActivity(),new SyncFragment(),null);
  }

    /*
      Result of sync event
     */

    private void handleSyncEvent(final SyncMessage event)  {

        // Work is posted to the UI thread because it changes adapter rows and shows dialogs.
        getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {


                    // Only events with a positive step touch a sync line. With status 1, table "N"
                    // and count 12 give the memo "N ( 12 )". With no table, the memo is the event
                    // time. Any other status clears the memo.
                    if(event.step >0) {

                       // Looks up the sync type row (code 5000) for this step; an unknown step
                       // changes no row.
                       int index = items.indexOfItem(event.step, 5000);
                       if(index>-1)  {
                         ListItem item= items.get(index);
                         Receipt row = item.syncItem;

                         row.paid = new Date();

                         // reference takes the event status, and sequence returns to 0 from the 1
                         // that startSession set.
                         row.reference = event.status;
                         row.sequence = 0;
                         if (row.reference == 1) {

                           String memo= (!TextUtil.isEmpty(event.tableName)) ? String.format("%s ( %d )",event.tableName,event.count) :
                                 TextUtil.formatDate(row.paid,"dd.MM.yyyy HH:mm:ss","");

                           row.memo =  memo;
                         } else
                           row.memo =  null;

                         refreshItem(event.step);
                       }
                     }

                      // An event carrying only a string resource code gets its text resolved here,
                      // so the checks below see it.
                      if(TextUtil.isEmpty(event.text) && event.code >0)
                          event.text = getString( event.code);

                      if(!TextUtil.isEmpty(event.text))  {

                       // States 2 and 3 show the text with callbacks 1001 and 1002, and both lead
                       // to stopSync.
                       if (event.state == 2)
                          Dialogs.showCallbackTextDialog(getContext(), null,event.text, 1001, SyncFragment.this);
                      else if (event.state == 3)
                          Dialogs.showCallbackTextDialog(getContext(), null,event.text, 1002, SyncFragment.this);

                   }

                   // For state 4: type 1 always shows the read error. Type 2 appends the event
                   // text in brackets to the default message. Any other type replaces the default
                   // with the text when there is text.
                   if(event.state == 4)  {

                       String sErrorMessage = getString( R.string.Sync_MessageError);

                       if(event.type ==1)
                         sErrorMessage = getString( R.string.ReadDataResult_Error);
                       else if(event.type ==2) {

                         if(!TextUtil.isEmpty(event.text))
                          sErrorMessage = String.format( "%s\n[%s]",sErrorMessage, event.text);
                       }
                       else if(!TextUtil.isEmpty(event.text))
                         sErrorMessage = event.text;

                       // Every state 4 event ends with callback 1003, which leads to stopSync.
                       Dialogs.showCallbackTextDialog(getContext(), null, sErrorMessage, 1003,SyncFragment.this);
                   }
            }
    });
}

    // Redraws the row of the given sync type and scrolls to it

    private void refreshItem(int id)  {

      // Does nothing when the type has no row in the list.
      int index = items.indexOfItem(id, 5000);
      if(index>=0)  {

        adapter.notifyItemChanged(index);
        recyclerView.scrollToPosition(index);
      }
    }


// Loads the sync type rows

private void loadItems()    {

  SyncTypeDao dao = new SyncTypeDao();

  // Clearing first keeps repeated loads from duplicating rows.
  items.clear();

  items.addSyncItems(dao.query(null));
  adapter.notifyDataSetChanged();
}

    // Expands or collapses the detail rows of the selected sync line

      private void addSyncRows(Receipt row ) {

          // Open detail rows are always removed first. Clicking the open row again then only
          // closes it, because selectedId is reset to 0.
          if(selectedId >0)
            removeItem(selectedId);

          if(row.number !=selectedId) {
            selectedId = row.number;
            int index = items.indexOfItem(row.number, 5000);
            if(index>=0) {

                     AppSyncDao  appSyncDao = new AppSyncDao();

                      ShipmentItem record = new ShipmentItem();
                      record.unitCount = row.number;
                      // Detail records are queried through a ShipmentItem whose unitCount holds
                      // the sync type number.
                      List<Shipment> syncItems = appSyncDao.find(record);

                     for(Shipment syncItem:syncItems)    {

                       // The pre-increment puts each detail row just below the previous one, so
                       // they keep the query's order under the sync row.
                       items.add(++index, new ListItem( syncItem));
                       adapter.notifyDataSetChanged();
                     }
                     adapter.notifyDataSetChanged();
          }
        }
        else
            selectedId = 0;

    }

    // Removes the detail rows belonging to the given sync type

    public void removeItem(int id)  {

      for(int i=0; i<items.size(); i++)  {

        ListItem item = items.get(i);
        // Detail rows (code 5001) belong to a type when entity.kind equals its number; the i--
        // that follows a removal keeps an adjacent match from being skipped.
        if(item.code==5001 && item.entity.kind==id)  {

          items.remove(i);
          i--;
          adapter.notifyDataSetChanged();
        }
        adapter.notifyDataSetChanged();
      }
    }

    public void registerItemListener()  {

      adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
        @Override
        public void onItemAction(ListItem item, int position, int column, Object data) {

          // Only sync type rows (code 5000) expand, and only when there is no session or a
          // finished one.
          if((session==null || session.state==2 || session.state==4) && item.code==5000)
            addSyncRows(item.syncItem);
        }
      });
    }

    public void initViews(View view)  {

      recyclerView = view.findViewById(R.id.tvData);
      header = view.findViewById(R.id.fragment_synch_vHeader);
      header.clearColumns();
      header.addColumn(R.string.Sync_TitleName, false, 0, 38, 0);
      header.addColumn(R.string.Sync_TitleDate, true, 190, 110, 0);
      header.addColumn(R.string.Sync_TitleState, true, 0, 5, 0);

      // items and adapter exist only after this runs, so loadItems, onResume and the click
      // listener all depend on initViews being called first.
      items = new ListItemList();
      adapter = new ItemAdapter(items, getActivity());
      recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
      recyclerView.setAdapter(adapter);
    }

}
