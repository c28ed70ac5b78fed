/*
 * Shows a read-only status page of device, app, user, settings and sync values, as section headers
 * and name/value rows in one vertical panel. onCreateView inflates the layout, and
 * onActivityCreated binds the panel from it. onResume then calls populateInfo, which clears the
 * panel and refills it. The panel must therefore be bound before the first onResume. On every fill
 * the values are read fresh from AppPrefs, SettingsHelper and the user-app, user and order DAOs.
 */
package sk.alsato.tanzanit.controller.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Locale;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.campaign2.OrderDao;
import sk.alsato.tanzanit.command.json.UserAppDao;
import sk.alsato.tanzanit.command.json.UserDao;
import sk.alsato.tanzanit.model6.Address;
import sk.alsato.tanzanit.model6.Contract;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.ui.status.StateItemView;
import sk.alsato.tanzanit.ui.status.ValueItemView;

/**
 * Read-only overview of system, app, user, settings and sync values. The panel is rebuilt from
 * scratch each time onResume runs, so it always reflects the current stored values.
 */
public class AppStateFragment extends BaseFragment {

    /**
     * Bound in bindViews. It stays null until onActivityCreated runs, so populateInfo depends on
     * that call order.
     */
    public LinearLayout statePanel;

    @Override
    public String getTitle() { return AppPrefs.getStringRes(R.string.AppState_Title); }


    /**
     * Appends one section title row at the end of statePanel, so rows appear in the order the
     * calls are made.
     */
    private void addSectionHeader(String titleId) {
        StateItemView item = new StateItemView(getContext());
        item.addTitleItem(titleId);
        statePanel.addView(item);
    }

    private void addInfoRow(String title, String value) {
        ValueItemView item = new ValueItemView(getContext());
        item.addNameValueItem(title, value);
        statePanel.addView(item);
    }

    /**
     * Loads the user-app record, and the user record only when the user id is positive, before
     * clearing the panel. It then appends the sections in a fixed order.
     */
    private void populateInfo() {
        Contract userApp = new UserAppDao().findByUserAppId(AppPrefs.appUserId);
        Address user = null;
        // With a userId of 0 or below, no lookup is made and user stays null, which makes the name
        // row show the not-logged-in text.
        if(AppPrefs.userId > 0) user = new UserDao().findByUserId(AppPrefs.userId);

        // Without clearing, every later onResume call would append a second copy of every row.
        statePanel.removeAllViews();

        // Systém
        addSectionHeader("Systém");
        addInfoRow("Verzia systému", String.format("Android %s %s (API %s)",
                Build.VERSION.CODENAME, Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
        addInfoRow("Model zariadenia", String.format("%s %s", Build.MANUFACTURER, Build.MODEL));

        // Aplikácia
        addSectionHeader("Aplikácia");
        // Each id is assumed to have at most six digits. For example, clientId 42 gets four zeros
        // and becomes 000042.
        addInfoRow("Verzia aplikácie", String.format("%s", AppPrefs.versionName));
        addInfoRow("Jazyk aplikácie", AppPrefs.language.toUpperCase(Locale.getDefault()));
        // each id part is left-padded with zeros to 6 digits
        addInfoRow("ID aplikácie", String.format("%s-%s-%s",
                String.format("%s%s", "0000000000".substring(0, 6-String.valueOf(AppPrefs.clientId).length()), AppPrefs.clientId),
                String.format("%s%s", "0000000000".substring(0, 6-String.valueOf(AppPrefs.appUserId).length()), AppPrefs.appUserId),
                String.format("%s%s", "0000000000".substring(0, 6-String.valueOf(AppPrefs.userId).length()), AppPrefs.userId)));

        // Užívateľ
        addSectionHeader("Užívateľ");
        // joinWithSpace is passed null as its middle part. The fixed fallback text is shown when
        // no user record was loaded.
        addInfoRow("Meno užívateľa", (user != null ? TextUtil.joinWithSpace(user.firstName, null, user.lastName) : "Neprihlásený"));

        // Nastavenia
        addSectionHeader("Nastavenia");
        addInfoRow("Návšteva", String.valueOf(SettingsHelper.getMinValue()));
        addInfoRow("Návštevy", String.valueOf(AppPrefs.getNextCall()));
        // getRange is read as a list with at least two entries, shown as first / second, for
        // example 3 / 7.
        ArrayList<Integer> range = SettingsHelper.getRange();
        addInfoRow("Plánovanie", String.format("%s / %s", range.get(0), range.get(1)));
        addInfoRow("Oko", String.valueOf(SettingsHelper.getMaxValue()));
        addInfoRow("Predaje", String.valueOf(AppPrefs.getSalePeriod()));
        long numOrders = new OrderDao().countOrders(null);
        addInfoRow("Počet objednávok", String.valueOf(numOrders));
        // This row is added only when a record exists for AppPrefs.appUserId. Example: duration 12
        // and renewals 345 leave 11 - 2 - 3 = 6 zeros, giving 12000000345.
        if(userApp != null) {
            String clientId = String.valueOf(userApp.duration);
            String orderNo = String.valueOf(userApp.renewals);
            // both parts joined with zeros in between to 11 digits
            addInfoRow("Posledné číslo objednávky", String.format("%s%s%s", clientId,
                    "00000000000".substring(0, 11-clientId.length()-orderNo.length()), orderNo));
        }

        // Synchronizácia
        addSectionHeader("Synchronizácia");
        // Both flags are read straight from AppPrefs and shown as Áno or Nie.
        addInfoRow("Úplnná synchronizácia", AppPrefs.isSyncReset() ? "Áno" : "Nie");
        addInfoRow("Kontrola synchronizácie", AppPrefs.isSyncCheckLater() ? "Áno" : "Nie");

    }

    public void initViews() { }

    public void bindViews(View mainView){

        // The lookup runs on the view returned by getView, which is the layout inflated in
        // onCreateView.
        statePanel = (LinearLayout)mainView.findViewById(R.id.app_state_panel);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceSate){
        super.onActivityCreated(savedInstanceSate);

        // Binding happens here, after onCreateView has returned, so getView already holds the
        // inflated layout.
        bindViews(getView());
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_app_state, container, false);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Because this runs on each resume and clears first, values changed while the fragment was
        // hidden show up without recreating it.
        populateInfo();
    }

}
