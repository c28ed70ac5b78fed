/*
 * Shows the samples recorded on a call as a two-column grid and lets the user add them, delete
 * them, change their quantity and assign a person to them. On the first resume the call and its
 * calendar event are taken from the container activity, and loadSamples fills itemList from
 * callData.history. sampleItems refers to that same history list, so every edit lands in the call
 * itself. Cell actions come back from CallSampleViewHolder through the adapter listener,
 * right-panel picks arrive in onPayloadAdded, and the delete dialog's answer arrives as id 1011 in
 * onItemClick. When a stock limit is set and the call has an owner, changes to samples of product
 * type 2 recompute remainingStock and push it into the list with setPosition.
 */
package sk.alsato.tanzanit.controller.call;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.Date;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.batch.UserBatchDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model.calendar.CalendarEvent;
import sk.alsato.tanzanit.model2.Call;
import sk.alsato.tanzanit.model2.CallFile;
import sk.alsato.tanzanit.model2.CallHistory;
import sk.alsato.tanzanit.model2.CallHistoryList;
import sk.alsato.tanzanit.records.Person;
import sk.alsato.tanzanit.records.SearchFilter;
import sk.alsato.tanzanit.f.records.Diagnosis;
import sk.alsato.tanzanit.f.records.Examination;
import sk.alsato.tanzanit.f.records.ExaminationList;
import sk.alsato.tanzanit.model.visit.VisitNote;
import sk.alsato.tanzanit.model.visit.VisitReport;
import sk.alsato.tanzanit.model.visit.VisitTask;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;

/**
 * List of call samples taken from stock batches or assigned to persons.
 * Container: CallGeneralActivity.
 */
public class CallSampleFragment extends BaseFragment implements RightFragmentListener {

    private RecyclerView recyclerView;
    private Button addButton;
    private ViewCallBar callBar;
    private ViewMenuBar menuBar;

    /**
     * The call being edited; it stays null until the first onResume reaches the container
     * activity, and that null is what triggers the one-time load.
     */
    private Call callData;
    /**
     * Calendar event whose date and person id bound the stock period; it is read only when stock
     * bookkeeping is on, so it must be set whenever stockLimit > 0 and the call has an owner.
     */
    private CalendarEvent stockSource;
    private String currencyCode;

    /**
     * A stock limit of 0 or less turns off all stock bookkeeping. baseStock is the amount already
     * booked for this call, totalStock is the amount for the whole period, and remainingStock =
     * |totalStock - baseStock + sampleItems.totalAmount()|, e.g. |10 - 3 + 2| = 9.
     */
    private double stockLimit;
    private double baseStock;
    private double totalStock;
    private double remainingStock;

    /**
     * sampleItems is the call's own history, and itemList holds one ListItem per sample;
     * loadSamples, addSample and the delete handler keep both lists in the same order.
     */
    private CallHistoryList sampleItems;
    private ListItemList itemList;
    private ItemAdapter itemAdapter;

    /**
     * Key of the sample that the next dialog answer or person pick applies to. confirmDelete and
     * showPersonPicker set it, 0 means nothing is pending, and both consumers reset it to 0.
     */
    private int pendingDeleteIndex;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_call_sample, container, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
        // Used only to format the amounts in the stock-limit message of validateQuantity.
        currencyCode = SettingsHelper.getCurrencyCode();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View root = getView();

        bindViews(root);

        setupRecyclerView();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        if (!initialized) {
            initialized = true;
        }

        // Pri prvom zobrazeni nacitaj hovor a zoznam jeho vzoriek
        if (callData == null) {
            // If the container activity is not reachable yet, callData stays null, loadSamples
            // only refreshes the adapter, and the next onResume tries again.
            CallGeneralActivity activity = callBar.getCallGeneralController();
            if(activity != null) {
                callData = activity.call;
                stockSource = activity.calendarEvent;
            }
            loadSamples();
        }
    }


    /**
     * Must run before setupRecyclerView, which uses the bars, button and list found here.
     */
    public void bindViews(View view) {
        menuBar = view.findViewById(R.id.call_sample_vMenuBar);
        callBar = view.findViewById(R.id.call_sample_vCallBar);
        addButton = view.findViewById(R.id.call_sample_btnAdd);
        recyclerView = view.findViewById(R.id.call_sample_tvData);

        addButton.setOnClickListener(this);
    }


    /**
     * Builds an empty itemList and adapter; loadSamples in onResume fills them later, so this has
     * to run first.
     */
    public void setupRecyclerView() {
        // Priprav hornu menu listu
        menuBar.setActivity(getAppCompatActivity());
        callBar.setup(this, 0);
        callBar.setSampleMoreIcon();

        // Priprav list a adapter
        StaggeredGridLayoutManager sgl = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        sgl.setGapStrategy(2);

        recyclerView.setLayoutManager(sgl);
        recyclerView.setHasFixedSize(true);
        itemList = new ListItemList();
        itemAdapter = new ItemAdapter(itemList, requireActivity());
        recyclerView.setAdapter(itemAdapter);
        addButton.setOnClickListener(this);

        // Nastav event handler kliknutia na tlacidla v liste
        itemAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemAction(ListItem listItem, int listPosition, int idc, Object payload) {
                // CallSampleViewHolder sends these ids: 95002 from the delete button, 95004 after
                // each quantity change, 95009 when the quantity field loses focus, and 95005 from
                // the person button. listItem.type is passed on as the sample key.
                switch (idc) {
                    // Zmazanie vzorky
                    case 95002:
                        confirmDelete(listItem.type);
                        break;

                    // Zmena mnozstva
                    case 95004:
                        callBar.markEditCall();
                        break;

                    // Koniec editacie mnozstva
                    case 95009:
                        callBar.markEditCall();
                        // Quantity is checked against the stock limit only when editing ends, not
                        // on every keystroke.
                        validateQuantity(listItem);
                        break;

                    // Vyber osoby
                    case 95005:
                        showPersonPicker(listItem.type);
                        break;
                }
            }
        });
    }


    @Override
    public boolean onItemClick(int idc, Object payload) {
        // Always returns true. Besides the add button it handles the delete dialog opened by
        // confirmDelete, whose answer comes back with id 1011.
        switch (idc) {
            case R.id.call_sample_btnAdd:
                showAddSamplePanel();
                break;

            // Potvrdenie zmazania vzorky
            case 1011:
                // Zmaz/oznac vzorku v hovore a aktualizuj zoznam aj adapter
                if (pendingDeleteIndex != 0) {
                    // Order matters: the key is recorded in callData.idListC and the product type
                    // is read before the removal, and stock is recomputed from the shortened list,
                    // so the freed amount returns to remainingStock.
                    int index = sampleItems.indexOfKey(callData.id, pendingDeleteIndex);
                    if (index >= 0) {
                        callData.idListC.add(pendingDeleteIndex);
                        CallHistory item = sampleItems.getAt(index);
                        boolean storeEvent = (item.amount.retries == 2);
                        sampleItems.remove(index);

                        // Ak je vzorka zo skladu, aktualizuj zostatok na sklade
                        if (stockLimit > 0.0 && callData.owner != null && storeEvent) {
                            remainingStock = Math.abs(totalStock - baseStock + sampleItems.totalAmount());
                            sampleItems.setPosition(remainingStock, stockLimit);
                        }

                        // Zmaz polozku z adaptera
                        int iffset = itemList.indexOfItem(pendingDeleteIndex, 5017);
                        if (iffset >= 0) {
                            itemList.remove(iffset);
                        } else {
                            // Vymaz cely zoznam vzoriek a obnov ho z historie hovoru
                            itemList.clear();
                            boolean enable = canEditItems();
                            for (CallHistory sample2 : sampleItems) {
                                itemList.add(new ListItem(sample2, 5022, sample2.entryId, enable));
                            }
                        }

                        itemAdapter.notifyDataSetChanged();
                    }
                    // Reset so that a later dialog answer without a new confirmDelete does
                    // nothing.
                    pendingDeleteIndex = 0;
                    callBar.markEditCall();
                }

                break;
        }
        return true;
    }


    @Override
    public void onPayloadRemoved(RightFragment fragment, Payload payload) {
    }


    @Override
    public void onPayloadAdded(RightFragment fragment, Payload payload) {
        // Payload type 1 carries an Examination from the add panel and type 2 carries a Person
        // from the picker. Any other type is ignored but still marks the call as edited.
        if (payload != null) {
            switch (payload.type) {
                case 1:
                    addSample((Examination)payload.value);
                    break;

                case 2:
                    applyPersonSelection((Person) payload.value);
                    break;
            }

            callBar.markEditCall();
        }
    }


    public void loadSamples() {
        // Nacitaj vzorky hovoru a zostatok na sklade
        if (callData != null) {
            // A reference assignment, so later adds and removes on sampleItems change
            // callData.history directly.
            sampleItems = callData.history;

            stockLimit = SettingsHelper.getStockLimit();
            if (stockLimit > 0.0 && callData.owner != null) {
                // Urci limit a zostatok na sklade
                UserBatchDao stockDao = new UserBatchDao();
                // A call with id 0 has nothing booked yet, so its base amount is 0.
                baseStock = (callData.id != 0) ? stockDao.sumAmountByCall(callData.id) : 0.0;
                totalStock = stockDao.sumAmountByPeriod(stockSource.date, stockSource.getPersonId());
                remainingStock = Math.abs(totalStock - baseStock + sampleItems.totalAmount());

                sampleItems.setPosition(remainingStock, stockLimit);
            }

            itemList.clear();
            boolean enable = canEditItems();
            for (CallHistory call : sampleItems) {
                // Each loaded sample gets the call owner as payer, which the view holder uses to
                // choose between the price panel and the person panel. weight is seeded with the
                // current quantity as the last accepted value that validateQuantity can restore.
                call.payer = callData.owner;
                call.amount.weight = call.amount.latitude;
                itemList.add(new ListItem(call, 5022, call.entryId, enable));
            }
        }

        itemAdapter.notifyDataSetChanged();
    }


    // *** Pomocne metody ***

    public boolean canEditSamples() {
        return callBar.canExit();
    }

    public boolean canEditItems() {
        // Cells are editable only when the call bar allows it and AppPrefs.isModuleReadOnly(11) is
        // false.
        return canEditSamples() && !AppPrefs.isModuleReadOnly(11);
    }


    private void showRightFragment(int type, Booking item) {
        CallGeneralActivity activity = callBar.getCallGeneralController();
        // The panel opens only when the container allows it; otherwise the request is dropped
        // without notice.
        if (activity != null && activity.canShowRightPanel()) {
            // Skryj klavesnicu pred zobrazenim panela
            KeyboardUtil.hideKeyboardFragment(this);
            // Zobraz menu
            setupRightSidebar(type, item, this);
        }
    }


    private void showAddSamplePanel() {
        // Priprav zoznam existujucich vzoriek
        ExaminationList exceptions = new ExaminationList();
        for (CallHistory sample : sampleItems) {
            Examination exc = new Examination();
            exc.kind = sample.amount.kind;
            exceptions.add(exc);
        }

        // Priprav a zobraz novy zoznam davok pre prave menu
        Booking item = new Booking();
        item.kind = 1;
        item.titleRes = R.string.Right_TitleStockBatches;

        // Filter pre prave menu
        Diagnosis filter = new Diagnosis();
        filter.date = stockSource.date;
        // Remaining amount and limit go into the filter only when stock bookkeeping is on;
        // otherwise they keep their Diagnosis defaults.
        if (stockLimit > 0.0 && callData.owner != null) {
            filter.remaining = remainingStock;
            filter.limit = stockLimit;
        }
        item.owner = filter;

        // Doplnkova vlastnost
        item.category = exceptions;

        // Zobraz menu
        showRightFragment(7, item);
    }


    public void addSample(Examination examination) {
        VisitReport newSample = new VisitReport();
        // Vygeneruj cislo novej vzorky
        newSample.sequence = callData.history.findUserBatchId();

        newSample.count = AppPrefs.userId;
        newSample.kind = examination.batchId;
        newSample.startDate = new Date();
        newSample.lineCount = AppPrefs.userId;

        // Typ vzorky v retries
        newSample.retries = examination.productTypeId;
        // Nazov vzorky v code
        newSample.code = examination.productName;
        // Kod davky v label
        newSample.label = examination.code;
        // Datum davky v modifiedDate
        newSample.modifiedDate = examination.expireDate;
        newSample.rank = examination.fileDataId;

        newSample.owner = examination.owner;
        CallFile contact = callData.contact;
        // A call with a contact gets a VisitNote, which applyPersonSelection later fills with a
        // person. Otherwise a call with an owner gets a VisitTask carrying the owner's site, and
        // type-2 samples also get a unit price and duration = price * quantity. With neither a
        // contact nor an owner the sample gets no extra frame.
        if (contact != null) {
            // Pridaj osobu, ak ma hovor kontakt
            VisitNote personFrame = new VisitNote();
            personFrame.sequence = newSample.sequence;
            personFrame.kind = contact.fileId;
            newSample.status = personFrame;
        } else if (callData.owner != null) {
            // Pridaj cenu a vlastnika, ak je vzorka zo skladu
            if (newSample.retries == 2) {
                newSample.distance = examination.productPrice;
                newSample.duration = newSample.distance * newSample.latitude;
            }

            VisitTask forge = new VisitTask();
            forge.sequence = newSample.sequence;
            forge.state = callData.owner.siteId;
            newSample.task = forge;
        }

        // Vytvor novu polozku historie
        CallHistory newItem = new CallHistory();
        newItem.callId = callData.id;
        newItem.entryId = newSample.sequence;
        newItem.amount = newSample;
        newItem.payer = callData.owner;

        // Pridaj novu vzorku do historie/zoznamu
        sampleItems.add(newItem);
        // Stock is recomputed only for product type 2, matching the type checks in
        // validateQuantity and in the delete handler.
        if (stockLimit > 0.0 && callData.owner != null && examination.productTypeId == 2) {
            remainingStock = Math.abs(totalStock - baseStock + sampleItems.totalAmount());
            sampleItems.setPosition(remainingStock, stockLimit);
        }

        // Aktualizuj adapter tiez ...vratane tlaciek edit a delete
        itemList.add(new ListItem(newItem, 5022, newItem.entryId, canEditItems()));
        itemAdapter.notifyDataSetChanged();
        // Posun zoznam na koniec
        recyclerView.scrollToPosition(itemList.size() - 1);
    }


    public void applyPersonSelection(Person filter) {
        // Prirad vybranu osobu k vzorke
        if (pendingDeleteIndex != 0) {
            // Here pendingDeleteIndex holds the key set by showPersonPicker. The offset into
            // sampleItems is also used as the adapter position, which relies on both lists keeping
            // the same order.
            int offset = sampleItems.indexOfKey(callData.id, pendingDeleteIndex);
            if (offset >= 0) {
                VisitReport item = sampleItems.get(offset).amount;
                if (item != null && item.status != null) {
                    // Aktualizuj id osoby a jej meno
                    item.status.authorId = filter.personId;
                    item.status.text = TextUtil.joinWithSpace(filter.firstName, filter.middleName, filter.lastName);
                }

                itemAdapter.notifyItemChanged(offset);
            }
            pendingDeleteIndex = 0;
        }
    }


    public void validateQuantity(ListItem listItem) {
        // Only calls with an owner and cells holding a CallHistory are checked, and only product
        // type 2 has a price to recompute.
        if (callData.owner != null && listItem.item instanceof CallHistory) {
            CallHistory item = (CallHistory)listItem.item;
            if (item.amount.retries == 2) {
                // Aktualizuj cenu iba pre vzorky s davkou
                item.amount.duration = item.amount.distance * item.amount.latitude;

                // Example: with limit 8, an edit that makes the new remaining amount 9 is refused.
                // latitude goes back to weight, and the dialog shows 9 against 8, each formatted
                // with two decimals and the currency code.
                if (stockLimit > 0.0) {
                    double newRemaining = Math.abs(totalStock - baseStock + sampleItems.totalAmount());
                    if (newRemaining <= stockLimit) {
                        remainingStock = newRemaining;
                        sampleItems.setPosition(newRemaining, stockLimit);
                        // The accepted quantity becomes the fallback for a later refused edit.
                        item.amount.weight = item.amount.latitude;
                        itemAdapter.notifyDataSetChanged();
                    } else {
                        // Limit prekroceny: vrat posledne platne mnozstvo
                        item.amount.latitude = item.amount.weight;
                        item.amount.duration = item.amount.distance * item.amount.latitude;

                        KeyboardUtil.hideKeyboardFragment(this);
                        String message = String.format("%s\n%s / %s", AppPrefs.getStringRes(R.string.CallSamples_MessageSampleAmount), TextUtil.formatNumberWithUnit(newRemaining, 2, currencyCode), TextUtil.formatNumberWithUnit(stockLimit, 2, currencyCode));
                        Dialogs.showMessageDialog(getContext(), null, message);
                    }
                }
            }
        }
    }


    public void confirmDelete(int recordId) {
        // Potvrd vymazanie vzorky
        KeyboardUtil.hideKeyboardFragment(this);
        // The key is kept until the dialog answers with id 1011 in onItemClick.
        pendingDeleteIndex = recordId;
        Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.CallSample_DeleteConfirm, 1011, CallSampleFragment.this);
    }


    public void showPersonPicker(int itemId) {
        pendingDeleteIndex = itemId;
        // Priprav a zobraz filter praveho menu
        Booking item = new Booking();
        item.kind = 2;
        item.titleRes = R.string.Right_TitlePersons;

        SearchFilter filter = new SearchFilter();
        // Persons are filtered by the contact's file id, or by 0 when the call has no contact.
        filter.registerId = callData.contact != null ? callData.contact.fileId : 0;
        item.owner = filter;

        showRightFragment(3, item);
    }
}
