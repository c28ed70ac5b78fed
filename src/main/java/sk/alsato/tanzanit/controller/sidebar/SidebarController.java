/*
 * Manages the navigation drawer. It builds the menu entries from the login state and the enabled
 * modules, shows the logged-in user's name, and opens the chosen screen. Choosing an entry or
 * tapping the user name only records an item id in pendingAction and closes the drawer;
 * openPendingScreen later maps that id to a fragment and clears it. One controller lives in the
 * static instance, which init creates and the menu click listener calls back into. The menu list
 * is shared with the drawer adapter, so it is refilled in place and the adapter is then notified.
 */
package sk.alsato.tanzanit.controller.sidebar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import d.a.a.util.LocaleUtil;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.DrawerMenuAdapter;
import sk.alsato.tanzanit.command.json.UserDao;
import sk.alsato.tanzanit.controller.InfoFragment;
import sk.alsato.tanzanit.controller.calendar.CalendarFragment;
import sk.alsato.tanzanit.controller.order.OrdersFragment;
import sk.alsato.tanzanit.controller.person.PersonFragment;
import sk.alsato.tanzanit.controller.person.RegisterFragment;
import sk.alsato.tanzanit.controller.sale.SaleFragment;
import sk.alsato.tanzanit.controller.settings.SettingsFragment;
import sk.alsato.tanzanit.controller.sync.SyncFragment;
import sk.alsato.tanzanit.model6.Address;
import sk.alsato.tanzanit.model.summary.Summary;
import sk.alsato.tanzanit.prefs.AppPrefs;

/**
 * Wrapper class for side bar
 */
public class SidebarController
{
  /**
   * Set by init. The menu click listener calls onMenuItemSelected through this field, so clicks
   * reach whichever controller init created last.
   */
  public static SidebarController instance;

  // Menu item id whose screen is opened once the drawer has closed
  private int pendingAction;
  private AppCompatActivity activity;
  private DrawerLayout drawerLayout;
  private ListView menuList;
  private DrawerMenuAdapter adapter;
  /**
   * The same list is handed to DrawerMenuAdapter in the constructor, so it is cleared and refilled
   * in place and never replaced.
   */
  private ArrayList<Summary> items;
  private TextView userNameView;

  public SidebarController(DrawerLayout drawerLayout, ListView menuList, FragmentManager fragmentManager, AppCompatActivity activity)
  {
    this.drawerLayout = drawerLayout;
    this.menuList = menuList;
    this.activity = activity;

    // An ARGB color with an alpha of 0x05, so the content behind the open drawer is dimmed only
    // faintly.
    this.drawerLayout.setScrimColor(Color.parseColor("#05000000"));

    items = new ArrayList<>();

    adapter = new DrawerMenuAdapter(activity, R.layout.item_drawer_menu, items);
    this.menuList.setAdapter(adapter);
    // Looked up on the activity, not inside the drawer's list.
    userNameView = activity.findViewById(R.id.btnUserName);

    menuList.setOnItemClickListener(new MenuItemClickListener());
  }

  /**
   * Replaces any earlier controller. It must run before menu clicks arrive, since the click
   * listener dereferences instance.
   */
  public static void init(DrawerLayout drawerLayout, ListView menuList, FragmentManager fragmentManager, AppCompatActivity activity)
  {
    instance = new SidebarController(drawerLayout, menuList, fragmentManager, activity);
  }

  /**
   * Clears any recorded choice, so a later openPendingScreen opens nothing.
   */
  public void resetPendingAction()
  {
    pendingAction = 0;
  }

  public void updateUserName()
  {
    if (AppPrefs.userId > 0)
    {
      UserDao userDao = new UserDao();
      Address user = userDao.findByUserId(AppPrefs.userId);
      if (user != null)
      {
        // First and last name are joined by a space and trimmed, so a first name A with an empty
        // last name shows as A. If no user row is found, the label keeps its previous text.
        userNameView.setText(String.format("%s %s", user.firstName, user.lastName).trim());
      }
    }
    else
    {
      userNameView.setText(R.string.Left_UserNotLogin);
    }

    // Set on every call, replacing the earlier listener. A tap while logged in queues the same id
    // as the Settings entry; a tap while logged out only closes the drawer.
    userNameView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (AppPrefs.userId > 0)
        {
          pendingAction = 1007;
        }
        drawerLayout.closeDrawers();
      }
    });
  }

  /**
   * Maps the recorded id to a new fragment. The ids 1001 to 1008 cover calendar, orders,
   * registers, persons, sales, sync, settings and info in that order, and 0 or any other id opens
   * nothing.
   */
  public void openPendingScreen()
  {
    switch (pendingAction)
    {
      case 1001:
        FragmentNavigator.showFragment(activity, new CalendarFragment(), null);
        break;
      case 1002:
        FragmentNavigator.showFragment(activity, new OrdersFragment(), null);
        break;
      case 1003:
        FragmentNavigator.showFragment(activity, new RegisterFragment(), null);
        break;
      case 1004:
        FragmentNavigator.showFragment(activity, new PersonFragment(), null);
        break;
      case 1005:
        FragmentNavigator.showFragment(activity, new SaleFragment(), null);
        break;
      case 1006:
        FragmentNavigator.showFragment(activity, new SyncFragment(), null);
        break;
      case 1007:
        FragmentNavigator.showFragment(activity, new SettingsFragment(), null);
        break;
      case 1008:
        FragmentNavigator.showFragment(activity, new InfoFragment(), null);
        break;
      default:
        break;
    }
    // Cleared after every call, so one choice opens its screen at most once.
    pendingAction = 0;
  }

  public boolean isItemsEmpty()
  {
    // items is never null after construction. After buildMenu it holds at least the three fixed
    // entries, so this returns true only before the first build.
    return (items == null || items.size() == 0);
  }

  public void buildMenu()
  {
    // Clearing first keeps repeated builds, such as those from reloadMenu, from duplicating
    // entries.
    items.clear();

    if (AppPrefs.userId > 0)
    {
      // Feature entries appear only for a logged-in user, and each one only when its hasModule
      // check passes.
      if (AppPrefs.hasModule(1))
      {
        Summary item = new Summary();
        item.iconRes = R.drawable.icon_menu_calendar;
        item.itemId = 1001;
        item.title = AppPrefs.getStringRes(R.string.Menu_Calendar);
        item.viewType = 2;

        items.add(item);
      }
      if (AppPrefs.hasModule(12))
      {
        Summary item = new Summary();
        item.iconRes = R.drawable.icon_menu_orders;
        item.itemId = 1002;
        item.viewType = 2;
        item.title = AppPrefs.getStringRes(R.string.Menu_Orders);

        items.add(item);
      }
      if (AppPrefs.hasModule(13))
      {
        Summary item = new Summary();
        item.iconRes = R.drawable.icon_menu_registers;
        item.itemId = 1003;
        item.viewType = 2;
        item.title = AppPrefs.getStringRes(R.string.Menu_Registers);

        items.add(item);
      }
      if (AppPrefs.hasModule(15))
      {
        Summary item = new Summary();
        item.iconRes = R.drawable.icon_menu_persons;
        item.itemId = 1004;
        item.viewType = 2;
        item.title = AppPrefs.getStringRes(R.string.Menu_Persons);

        items.add(item);
      }
      if (AppPrefs.hasModule(16))
      {
        Summary item = new Summary();
        item.iconRes = R.drawable.icon_menu_sales;
        item.itemId = 1005;
        item.viewType = 2;
        item.title = AppPrefs.getStringRes(R.string.Menu_Sales);

        items.add(item);
      }
    }

    // Sync, Settings and Info are added for every user, after any feature entries. A logged-out
    // user gets just these three. A logged-in user for whom only hasModule(1) and hasModule(16)
    // pass gets Calendar, Sales, Sync, Settings and Info.
    Summary syncItem = new Summary();
    syncItem.iconRes = R.drawable.icon_menu_sync;
    syncItem.itemId = 1006;
    syncItem.viewType = 2;
    syncItem.title = AppPrefs.getStringRes(R.string.Menu_Sync);

    items.add(syncItem);

    Summary settingsItem = new Summary();
    settingsItem.iconRes = R.drawable.icon_menu_settings;
    settingsItem.itemId = 1007;
    settingsItem.viewType = 2;
    settingsItem.title = AppPrefs.getStringRes(R.string.Menu_Settings);

    items.add(settingsItem);

    Summary infoItem = new Summary();
    infoItem.iconRes = R.drawable.icon_menu_info;
    infoItem.itemId = 1008;
    infoItem.viewType = 2;
    infoItem.title = AppPrefs.getStringRes(R.string.Menu_Info);

    items.add(infoItem);

    // Tells the adapter its list changed, so the ListView redraws with the new entries.
    adapter.notifyDataSetChanged();
  }

  public void reloadMenu()
  {
    // The stored language is applied to the activity before buildMenu fetches the localized
    // titles.
    LocaleUtil.setLocaleActivity(activity, AppPrefs.language);
    buildMenu();
  }

  public void refreshUserName()
  {
    updateUserName();
  }

  public void onMenuItemSelected(Summary item, int position)
  {
    FragmentNavigator.hideDialog(activity);

    drawerLayout.closeDrawer(Gravity.START);

    // The screen is not opened here; the id waits in pendingAction until openPendingScreen runs.
    pendingAction = item.itemId;
    drawerLayout.closeDrawers();
  }

  public void setDrawerEnabled(boolean enabled)
  {
    // The locked-closed mode keeps the user from opening the drawer, and the unlocked mode
    // restores normal opening.
    drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
  }

  private class MenuItemClickListener implements AdapterView.OnItemClickListener
  {
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
      // The adapter entry at the clicked position is one of the Summary objects built in
      // buildMenu.
      Summary item = adapter.getItem(position);
      instance.onMenuItemSelected(item, position);
    }
  }
}
