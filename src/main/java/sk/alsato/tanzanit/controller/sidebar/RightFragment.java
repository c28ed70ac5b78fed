/*
 * Right-hand sliding sidebar through which a caller picks a register, pharmacy, person, list row,
 * date or date and time. showWithFilter stores the caller's Booking, and showWithMode picks a
 * section by mode number. Loaders fill the shared dataItems list from DAO queries; the register
 * and person lists load on a pool thread through LoadTask. A pick, a multiselect confirm or a date
 * reaches the RightFragmentListener as a Payload typed with the booking's kind, and then the
 * panels slide out. An advanced panel edits the owner filter through a picker panel driven by
 * pickerState, and on the home screen these filters persist in AppPrefs. bindViews and
 * setupListeners must run before any show call.
 */
package sk.alsato.tanzanit.controller.sidebar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.LocaleUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.NameComparator;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.adapter.SortIndexComparator;
import sk.alsato.tanzanit.controller.ActionsFragment;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.home.HomeFragment;
import sk.alsato.tanzanit.campaign.CampaignDao;
import sk.alsato.tanzanit.codelist.ZipCodeDao;
import sk.alsato.tanzanit.dao2.DistributorCodeDao;
import sk.alsato.tanzanit.event.store.RouteDao;
import sk.alsato.tanzanit.dao.MultimediaDao;
import sk.alsato.tanzanit.dao.TaraDao;
import sk.alsato.tanzanit.promoview.PromoDao;
import sk.alsato.tanzanit.dao2.ChainDao;
import sk.alsato.tanzanit.dao2.ContactValueDao2;
import sk.alsato.tanzanit.dao2.PersonContactDao;
import sk.alsato.tanzanit.dao2.PersonRepository;
import sk.alsato.tanzanit.dao2.RegisterAddressDao;
import sk.alsato.tanzanit.dao2.RegisterDao;
import sk.alsato.tanzanit.saleline.PositionDistrictDao;
import sk.alsato.tanzanit.saleline.PositionUserDao;
import sk.alsato.tanzanit.saleline.SaleLinePersonSpecDao;
import sk.alsato.tanzanit.store.BatchDao;
import sk.alsato.tanzanit.store.BrandDao;
import sk.alsato.tanzanit.store.ProductDao;
import sk.alsato.tanzanit.survey.EnquiryDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model.Slot;
import sk.alsato.tanzanit.activity.ActivityDateComparator;
import sk.alsato.tanzanit.activity.ActivityList;
import sk.alsato.tanzanit.activity.ActivityNote;
import sk.alsato.tanzanit.activity.Activity2;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.f.base.Item;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierCodeComparator;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.classifier.ClassifierPriorityComparator;
import sk.alsato.tanzanit.records.ContractComparator;
import sk.alsato.tanzanit.records.Rating;
import sk.alsato.tanzanit.records.ContractList2;
import sk.alsato.tanzanit.model.calendar.RouteComparator;
import sk.alsato.tanzanit.model.calendar.RouteFilter;
import sk.alsato.tanzanit.model.calendar.CalendarRouteList;
import sk.alsato.tanzanit.sale.Sale;
import sk.alsato.tanzanit.model3.Tag;
import sk.alsato.tanzanit.model3.InvoiceList;
import sk.alsato.tanzanit.model3.EntryNameComparator;
import sk.alsato.tanzanit.model3.Note;
import sk.alsato.tanzanit.model3.EntryList;
import sk.alsato.tanzanit.model5.LabelRecord;
import sk.alsato.tanzanit.model5.TagRecordList;
import sk.alsato.tanzanit.records.DistributorCode;
import sk.alsato.tanzanit.records.Reminder2;
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.records.DocumentList;
import sk.alsato.tanzanit.records.FilterTemplate;
import sk.alsato.tanzanit.records.IndexComparator;
import sk.alsato.tanzanit.records.InvoiceNameComparator;
import sk.alsato.tanzanit.records.ItemList;
import sk.alsato.tanzanit.records.MeasureComparator;
import sk.alsato.tanzanit.records.DateRankComparator;
import sk.alsato.tanzanit.records.NameComparator2;
import sk.alsato.tanzanit.records.Offer;
import sk.alsato.tanzanit.records.Person;
import sk.alsato.tanzanit.records.Booking2;
import sk.alsato.tanzanit.records.TripComparator;
import sk.alsato.tanzanit.records.PersonList;
import sk.alsato.tanzanit.records.PriceComparator;
import sk.alsato.tanzanit.records.ScoreComparator;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.records.SearchFilter;
import sk.alsato.tanzanit.records.TicketList;
import sk.alsato.tanzanit.records.ValueComparator;
import sk.alsato.tanzanit.records.WeightComparator;
import sk.alsato.tanzanit.records.WeightComparator2;
import sk.alsato.tanzanit.f.records.ExaminationComparator;
import sk.alsato.tanzanit.f.records.Diagnosis;
import sk.alsato.tanzanit.f.records.ExaminationList;
import sk.alsato.tanzanit.f.records.VisitComparator;
import sk.alsato.tanzanit.f.records.Remark;
import sk.alsato.tanzanit.f.records.VisitList;
import sk.alsato.tanzanit.f.records.PersonComparator;
import sk.alsato.tanzanit.f.records.Medication;
import sk.alsato.tanzanit.model4.BookingDateComparator;
import sk.alsato.tanzanit.model4.EnquiryPanel;
import sk.alsato.tanzanit.answer.ProfileDao;
import sk.alsato.tanzanit.f.questionnaires.ProfileDialogInfo;
import sk.alsato.tanzanit.model4.BookingList;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.util.ViewUtils;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox2;
import sk.alsato.tanzanit.view.common.ViewSearch1;
import sk.alsato.tanzanit.view.common.ViewTimePicker;

public class RightFragment extends BaseFragment {

    /**
     * Full-size backdrop behind the panels. setupListeners makes a tap on it report
     * onPayloadRemoved and slide the sidebar out.
     */
    private RelativeLayout sidebarView;
    /**
     * Main panel holding the list, date and search sections. It sits at translation 0 when shown
     * and is moved right by its own width when hidden.
     */
    private RelativeLayout sidebarPanel;
    /**
     * Advanced search panel. When it is shown, the main panel moves left by its width and this
     * panel takes its place at translation 0.
     */
    private LinearLayout sidebarPanel2;
    /**
     * Picker panel used to choose a target, type, spec, chain, district or city for the advanced
     * search. It slides over from the right and is reset each time it hides.
     */
    private LinearLayout sidebarPanel3;
    /**
     * Made visible by startRegisterLoad and startPersonLoad, and hidden again once LoadTask or a
     * foreground load has put the rows in place.
     */
    private RelativeLayout activityIndicator;

    private ImageButton backButton;
    private TextView titleLabel;
    private ImageButton searchAdvanceButton;

    /**
     * Register and pharmacy list section. toggleAdvancePanel copies its visibility to the register
     * advanced section, so only the matching advanced fields appear.
     */
    private LinearLayout registerContent;
    private ToggleButton registerMultiselect;
    private Button registerMultiselectAction;
    private ToggleButton registerSortToggle;
    private Button registerPharmacyTab;
    private Button registerTab;
    private Button registerPersonTab;
    private ViewSearch1 registerSearchBar;

    /**
     * Person list section. Its visibility is copied to the person advanced section in the same
     * way.
     */
    private LinearLayout personContent;
    private ToggleButton personMultiselect;
    private Button personMultiselectAction;
    private ToggleButton personSortToggle;
    private Button personPharmacyTab;
    private Button personRegisterTab;
    private Button personPersonTab;
    private ViewSearch1 personSearchBar;

    private LinearLayout dataContent;
    private LinearLayout dataActionBar;
    private ToggleButton dataMultiselect;
    private Button dataMultiselectAction;
    /**
     * Products button of mode 26. It switches between own and all products, and its Integer tag
     * holds which of the two states it shows.
     */
    private Button dataButton;
    private RelativeLayout dataSearch;
    private ViewSearch1 dataSearchBar;
    private RecyclerView dataList;
    /**
     * Rows of the main list, shared with dataAdapter. Each loader clears and refills it, LoadTask
     * replaces its contents on the UI thread, and setupListeners creates a new one on every
     * rebind.
     */
    private ListItemList dataItems;
    private ItemAdapter dataAdapter;

    private LinearLayout dateContent;
    private Button applyDateButton;
    private Button clearDateButton;
    private DatePicker datePicker;
    private CalendarView dateCalendar;

    private LinearLayout dateTimeContent;
    private CalendarView dateTimeCalendar;
    private Button applyDateTimeButton;
    private Button clearDateTimeButton;
    private DatePicker dateTimePicker;
    private ViewTimePicker timePicker;

    /**
     * Advanced fields for registers and pharmacies. Values chosen in the picker are written into
     * the FilterTemplate owner by applySelection.
     */
    private LinearLayout registerSearchContent;
    private Button registerSearchRead;
    private Button registerSearchClear;
    private ViewButtonBox2 registerSearchAll;
    private LinearLayout registerSearchContent2;
    private ViewButtonBox1 registerTargetButton;
    private ViewButtonBox1 registerTypeButton;
    private ViewButtonBox1 registerSpecButton;
    private ViewButtonBox1 registerChainButton;
    private ViewButtonBox1 registerDistrictButton;
    private ViewButtonBox1 registerCityButton;

    /**
     * Advanced fields for persons. Values chosen in the picker go into the SearchFilter owner.
     */
    private LinearLayout personSearchContent;
    private Button personSearchRead;
    private Button personSearchClear;
    private ViewButtonBox2 personSearchAll;
    private LinearLayout personSearchContent2;
    private ViewButtonBox1 personTargetButton;
    private ViewButtonBox1 personTypeButton;
    private ViewButtonBox1 personSpecButton;
    private ViewButtonBox1 personDistrictButton;
    private ViewButtonBox1 personCityButton;

    private TextView titleLabel3;
    private ToggleButton searchSelectMultiselectToggle;
    private Button searchSelectMultiselectButton;
    private Button searchSelectCloseButton;
    private ViewSearch1 searchSelectBar;
    private RecyclerView searchSelectList;
    /**
     * Rows of the picker panel. loadSearchList fills it, and resetSearchSelect empties it whenever
     * the panel hides.
     */
    private ListItemList searchSelectItems;
    private ItemAdapter searchSelectAdapter;

    /**
     * Receives every result. Where it is null, apply and clear actions and row taps report
     * nothing, and most of them leave the sidebar open.
     */
    private RightFragmentListener listener;
    /**
     * Tab tapped last. showWithFilter clears it so showWithMode chooses the default tab.
     * clearPersonTargetData and clearRegisterTargetData read its tag, so it must be set before
     * they run.
     */
    private Button activeTab;
    /**
     * Escaped search text of the data list. The mode loaders read it, and showWithMode clears it.
     */
    private String searchText;
    /**
     * Copy of the register owner taken in showWithMode. clearRegSearch restores the owner from it,
     * and tab switches build new bookings from it with key 0 or 6.
     */
    FilterTemplate registerFilter;
    SearchFilter personFilter;
    /**
     * Escaped search texts of the register and person bars. The background loaders read them, and
     * on the home screen they are restored from AppPrefs.
     */
    String registerSearchText;
    String personSearchText;
    /**
     * State of one picker opening: the source button, whether multiselect is allowed, the query
     * filter, the title, the classifier type and the label of the "all" row. The open methods
     * create a new one for each opening.
     */
    Slot pickerState;
    private String searchSelectText;
    /**
     * Day chosen on the date-time calendar. From API 23 applyDateTime combines it with the time
     * picker.
     */
    private Date selectedDate;
    /**
     * Picker multiselect flag and its running pick number. showSearchSelect resets both, and
     * showSearchSelectData sets them again when it restores checks.
     */
    private boolean searchSelectMultiselect;
    private int searchSelectSelectedCount;
    /**
     * Set by tab clicks so that the next showSidebar leaves the advanced panel as it is.
     */
    private boolean animatePending;

    /**
     * Chooses the content section in showWithMode and the loader in reloadList.
     */
    private int mode;
    /**
     * Booking of the current opening. Its kind becomes Payload.type, its owner carries the query
     * filter, its category holds records to show as selected, and its noneText labels a leading
     * none row.
     */
    private Booking filter;
    /**
     * Records which list opened the sort popup: 8 for registers and 9 for persons. showSortPopup
     * sets it.
     */
    int sortMode;
    /**
     * Shared by the data, register and person lists. selectedCount numbers picks 1, 2, 3 in the
     * order they are made, and showWithMode resets both values.
     */
    private boolean multiselectEnabled;
    private int selectedCount;
    /**
     * Id of the chosen sort option, negative for a descending variant. The loaders branch on its
     * absolute value: 0 and 1 give name or date order by sign, and 2 to 4 give other comparators.
     */
    private int sortOrder;
    /**
     * Set on every showWithFilter, so loadSortOptions reads the settings once per opening.
     */
    private boolean needsSortLoad;
    private ClassifierList sortOptions;

    /**
     * Every toggle reports through onItemClick with its own view id and the new checked state.
     * Programmatic setChecked calls also land there while this listener is attached.
     */
    CompoundButton.OnCheckedChangeListener onCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onItemClick(buttonView.getId(), isChecked);
        }
    };

    /**
     * Doubles each single quote, which is the SQL string-literal escape, so "a'b" becomes "a''b".
     * Null or empty text gives null.
     */
    private String escapeQuotes(String text) {
        return !TextUtil.isEmpty(text) ? text.replace("'", "''") : null;
    }

    /**
     * Builds sortOptions once per opening from the comma-separated ids of
     * SettingsHelper.getRegisterSortIds, looked up in classifier type 49. Each name is split on
     * "|": the first part is the ascending label, and a second part becomes a descending entry
     * with the negated id. For example, id 3 named "A|B" yields entries 3 "A" and -3 "B". Unknown
     * ids are skipped, a non-numeric id makes parseInt throw, and the found classifier's name is
     * overwritten with its first part.
     */
    private void loadSortOptions() {
        if (needsSortLoad) {
            sortOptions = new ClassifierList();
            String sorts = SettingsHelper.getRegisterSortIds();
            if (!TextUtil.isEmpty(sorts)) {
                String[] selectedSortOpts = sorts.split(",");
                ClassifierList data = new ZipCodeDao(49).find(null);
                for (int i = 0; i < selectedSortOpts.length; i++) {
                    Classifier option = data.findById(Integer.parseInt(selectedSortOpts[i]));
                    if (option != null) {
                        String[] names = option.name.split("\\|");
                        option.name = names[0];
                        sortOptions.add(option);
                        if (names.length > 1) {
                            // second name is the descending variant, stored with a negative id
                            Classifier descending = new Classifier();
                            descending.id = option.id * -1;
                            descending.name = names[1];
                            sortOptions.add(descending);
                        }
                    }
                }
            }
            // Cleared even when no ids are stored. A later call in the same opening then leaves
            // sortOptions empty, and showSortPopup shows nothing.
            needsSortLoad = false;
        }
    }

    /**
     * Runs while multiselect is on and removes the leading none row, detected as a classifier with
     * id 0 in either codeItem or item. A first row of any other kind stays, and an empty list is
     * left alone.
     */
    private void showNextSelectedItem() {
        if (dataItems.size() > 0) {
            ListItem item = dataItems.get(0);
            if (item != null) {
                Classifier classifier = item.codeItem;
                if (classifier == null || classifier.id != 0) {
                    BaseRecord record = item.item;
                    if (record == null || !(record instanceof Classifier) || ((Classifier) record).id != 0) {
                        return;
                    }
                }
                dataItems.remove(0);
                dataAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fallback when no sort is stored: the first configured option's id, or 1 when none are
     * configured. The loaders then sort with their default comparator in ascending order.
     */
    private int getDefaultSortOrder() {
        ArrayList opts = sortOptions;
        if (opts != null && opts.size() > 0) {
            return sortOptions.get(0).id;
        }
        return 1;
    }

    /**
     * Handles a submitted or cleared search in any of the four bars, chosen by the bar's id. The
     * text is trimmed and escaped before it is stored. A data value equal to "DEL" marks a cleared
     * bar, and the text stored for that list is blanked so the next opening does not restore it.
     * Register and person searches reload through LoadTask, while the data list and the picker
     * reload at once.
     */
    private void onSearchChanged(ViewSearch1 search, Object data) {
        KeyboardUtil.hideKeyboardFragment(this);
        int id = search.getId();
        boolean deleted = data != null && data instanceof String && data.toString().equals("DEL");

        if (id == R.id.vDataSearchBar) {
            searchText = escapeQuotes(search.getText().trim());
            reloadList(true);
        } else if (id == R.id.vRegSearchBar) {
            registerSearchText = escapeQuotes(search.getText().trim());
            if (deleted) {
                AppPrefs.saveString(isPharmacyMode() ? "appData_rightPharmacy_Text" : "appData_rightRegister_Text", "");
            }
            startRegisterLoad(true);
        } else if (id == R.id.vPersonSearchBar) {
            personSearchText = escapeQuotes(search.getText().trim());
            if (deleted) {
                AppPrefs.saveString("appData_rightPerson_Text", "");
            }
            startPersonLoad(true);
        } else if (id == R.id.vSearchSelectSearchBar) {
            searchSelectText = escapeQuotes(search.getText().trim());
            refreshSearchSelect(true);
        }
    }

    /**
     * AppPrefs returns 0 when nothing is saved, so 0 is read as unset and replaced by the default.
     * The register list and the person list share this one key.
     */
    private void initSortState() {
        loadSortOptions();
        if ((sortOrder = AppPrefs.getIntPref("appData_rightSortRegister")) == 0) {
            sortOrder = getDefaultSortOrder();
        }
    }

    /**
     * True only when filter.owner is a FilterTemplate with key 6, the value the pharmacy tabs
     * set. filter must be non-null.
     */
    private boolean isPharmacyMode() {
        Item owner = filter.owner;
        return owner instanceof FilterTemplate && ((FilterTemplate) owner).key == 6;
    }

    /**
     * The tag records the look: 1 is primary colours with the plain icon, and 2 is accent colours
     * with the highlighted icon. onDataButtonClick reads it to choose the next mode. Other buttons
     * or other types are ignored.
     */
    private void updateProductsButton(Button b, int type) {
        if (b == dataButton) {
            if (type == 1) {
                b.setText(R.string.Products);
                b.setTag(1);
                SettingsHelper.applyPrimaryColors(getContext(), b);
                SettingsHelper.setDrawable(b, R.drawable.btn_products1_selector);
            } else if (type == 2) {
                b.setText(R.string.Products);
                b.setTag(2);
                SettingsHelper.applyAccentColors(getContext(), b);
                SettingsHelper.setDrawable(b, R.drawable.btn_products12_selector);
            }
        }
    }

    /**
     * index is the position in sortOptions of the tapped popup entry. The toggle of the list that
     * opened the popup is unchecked. The entry's id, negative for a descending variant, becomes
     * sortOrder and is saved, and that list reloads in the background.
     */
    private void onSortSelected(int index) {
        if (sortMode == 8 || sortMode == 9) {
            if (sortMode == 8) {
                registerSortToggle.setChecked(false);
            } else if (sortMode == 9) {
                personSortToggle.setChecked(false);
            }
            Classifier option = sortOptions.itemAt(index);
            if (option != null) {
                AppPrefs.saveInt("appData_rightSortRegister", sortOrder = option.id);
                if (sortMode == 8) {
                    startRegisterLoad(true);
                } else if (sortMode == 9) {
                    startPersonLoad(true);
                }
            }
        }
    }

    /**
     * Looks up one classifier of the given type by id. resetRegisterFields uses type 11 to show a
     * register type's name.
     */
    private Classifier findClassifier(int type, int id) {
        return new ZipCodeDao(type).findById(id);
    }

    /**
     * Puts a none row labelled filter.noneText on top of a non-empty list while multiselect is
     * off. It inserts only when the first row carries a non-zero id, so repeated calls do not
     * stack none rows. The row type is copied from the first row, and type 5002 uses the
     * one-argument constructor.
     */
    private void addEmptyFilterItem() {
        if (!TextUtil.isEmpty(filter.noneText) && dataItems.size() > 0) {
            ListItem a = dataItems.get(0);
            if (a != null) {
                Classifier classifier = a.codeItem;
                if (classifier == null || classifier.id == 0) {
                    BaseRecord record = a.item;
                    if (record == null || ((Classifier) record).id == 0) {
                        return;
                    }
                }
                Classifier tmp = new Classifier();
                tmp.id = 0;
                tmp.parentId = 0;
                tmp.name = filter.noneText;
                tmp.code = "";
                tmp.description = "";
                tmp.priority = -1;
                int type = a.code;
                if (type == 5002) {
                    dataItems.add(0, new ListItem(tmp));
                } else {
                    dataItems.add(0, new ListItem(tmp, type));
                }
            }
        }
    }

    /**
     * Opens the sort choices for the register list (8) or the person list (9). Other types, or an
     * empty option list, show nothing. The popup is placed from the toggle's screen position: x is
     * its centre plus 11 dp and y is its bottom minus 17 dp. For a 100 px toggle at x 40 on a
     * density-1 screen, indentX is 40 + 50 + 11 = 101.
     */
    private void showSortPopup(int type) {
        this.sortMode = type;
        int sortOptionsCount;
        if (type != 8 && type != 9) {
            sortOptionsCount = 0;
        } else {
            ArrayList opts = sortOptions;
            if (opts == null || opts.size() == 0) {
                loadSortOptions();
            }
            sortOptionsCount = sortOptions.size();
        }
        if (sortOptionsCount > 0) {
            final ActionsFragment f = new ActionsFragment();
            if (sortMode == 8) {
                int[] targetLocation = new int[2];
                registerSortToggle.getLocationOnScreen(targetLocation);
                f.indentX = targetLocation[0] + registerSortToggle.getMeasuredWidth() / 2 + ViewUtils.dpToPx(11, getContext());
                f.topMargin = targetLocation[1] + registerSortToggle.getMeasuredHeight() - ViewUtils.dpToPx(17, getContext());
            } else if (sortMode == 9) {
                int[] targetLocation = new int[2];
                personSortToggle.getLocationOnScreen(targetLocation);
                f.indentX = targetLocation[0] + personSortToggle.getMeasuredWidth() / 2 + ViewUtils.dpToPx(11, getContext());
                f.topMargin = targetLocation[1] + personSortToggle.getMeasuredHeight() - ViewUtils.dpToPx(17, getContext());
            }
            // Fills the popup with one toggle per option, using the option index as its id.
            // Positive ids get an ascending icon and other ids a descending one, and the option
            // equal to sortOrder is checked.
            f.setBackListener(new BaseFragment.BackListener() {
                @Override
                public void onBack() {
                    if (sortMode == 8 || sortMode == 9) {
                        for (int i = 0; i < sortOptions.size(); i++) {
                            Classifier n = sortOptions.get(i);
                            f.addToggleButtonWithText(i, n.name,
                                    n.id > 0 ? R.drawable.btn_action_sort_asc1_selector
                                    : R.drawable.btn_action_sort_desc1_selector)
                                    .setChecked(n.id == sortOrder);
                        }
                    }
                }
            });
            f.target = this;
            // Request code 2000 is the onItemClick case that forwards the tapped index to
            // onSortSelected.
            f.requestCode = 2000;
            FragmentNavigator.showDialog(requireActivity(), f, true);
            LocaleUtil.setLocale(f.getContext(), AppPrefs.language);
        }
    }

    /**
     * Fills dataItems with classifier rows. A booking that carries filter.detail gives a fixed
     * list with no query. Otherwise ZipCodeDao of filter.classifierType is queried with a
     * ClassifierExtra: the owner itself when it has a title, which holds custom SQL, or a new one.
     * The search text goes in subtitle2 in mode 23 and in summary elsewhere. Rows already in
     * filter.category are removed from the result.
     */
    private void loadDataList(boolean reload) {
        ClassifierList data = filter.detail;
        if (data == null) {
            ClassifierExtra f = new ClassifierExtra();
            Item owner = filter.owner;
            if (owner != null && !TextUtil.isEmpty(owner.title)) {
                f = (ClassifierExtra) filter.owner;
                if (mode == 23) {
                    f.subtitle2 = searchText;
                } else {
                    f.summary = searchText;
                }
            } else {
                f.summary = searchText;
                if (f.status == -1) f.status = 0;
            }
            data = new ZipCodeDao(filter.classifierType).find(f);
            data.removeAllOf((ClassifierList) filter.category);
        }

        Item owner = filter.owner;
        // Ordering uses the owner's sorter when one is set. Otherwise rows go by priority, unless
        // the owner is marked selected, in which case the query order stays.
        Comparator comparator;
        if (owner != null && (comparator = owner.sorter) != null) {
            Collections.sort(data, comparator);
        } else if (owner == null || !owner.selected) {
            Collections.sort(data, new ClassifierPriorityComparator());
        }

        // Mode 15 rows use type 5015, and other modes add plain classifier rows. With multiselect
        // off the none row is put on top; with it on, a leading none row is taken away.
        dataItems.clear();
        if (mode == 15) {
            dataItems.addFrom(data, 5015);
        } else {
            dataItems.addCodeItems(data);
        }
        if (!multiselectEnabled) {
            addEmptyFilterItem();
        } else {
            showNextSelectedItem();
        }
    }

    /**
     * Below API 23 the date comes from the DatePicker. From API 23 it is selectedDate, set by the
     * calendar listener. Both paths take the time from timePicker. Without a listener nothing is
     * sent and the sidebar stays open.
     */
    private void applyDateTime() {
        if (listener != null) {
            Payload p = new Payload();
            p.type = filter.kind;
            p.value = Build.VERSION.SDK_INT < 23 ? DateUtils.fromPickers(dateTimePicker, timePicker)
                    : DateUtils.fromDateAndTime(selectedDate, timePicker);
            listener.onPayloadAdded(this, p);
            closeSidebarAnimated();
        }
    }

    /**
     * Multiselect is restored only when selectedValues equals getString(R.string.Search_Multiselect), the
     * label applySelection puts on a button after a list pick. Ids are matched in stored order, so
     * "7,3" gives item 7 index 1 and item 3 index 2. Ids with no row are skipped without using up
     * a number, and a non-numeric id makes Integer.parseInt throw.
     */
    private void loadMultiselectData(boolean reload, String selectedIds, String selectedValues) {
        if (!TextUtil.isEmpty(selectedIds) && !TextUtil.isEmpty(selectedValues)
                && selectedValues.equals(getString(R.string.Search_Multiselect))) {
            multiselectEnabled = true;
            selectedCount = 0;
            // The data listener is attached at this point, so this setChecked also reaches
            // onDataMultiselectToggle through onItemClick when the state changes.
            dataMultiselect.setChecked(true);
            dataMultiselectAction.setVisibility(dataMultiselect.isChecked() ? View.VISIBLE : View.GONE);

            loadDataList(reload);

            String[] a = TextUtils.split(selectedIds, ",");
            if (a.length > 0) {
                for (String s : a) {
                    for (ListItem i : dataItems) {
                        Classifier classifier = i.codeItem;
                        if (classifier != null && classifier.id == Integer.parseInt(s)) {
                            i.selected = true;
                            i.sortIndex = ++selectedCount;
                            break;
                        }
                    }
                }
                dataAdapter.notifyDataSetChanged();
            }
        } else {
            loadDataList(reload);
        }
    }

    /**
     * Reads the DatePicker, which showDateTab shows only below API 23. From API 23 the calendar
     * listener in setupListeners reports the day instead.
     */
    private void applyDate() {
        if (listener != null) {
            Payload p = new Payload();
            p.type = filter.kind;
            p.value = DateUtils.fromPicker(datePicker);
            listener.onPayloadAdded(this, p);
            closeSidebarAnimated();
        }
    }

    /**
     * Lists contact values for the owner, an Offer. A register id limits the rows by SQL to that
     * register's contact values; failing that, a person id limits them to that person's. Rows
     * present in filter.category are marked selected before they become type 5047 rows.
     */
    private void loadContactValues(boolean reload) {
        ContactValueDao2 dao = new ContactValueDao2();
        Offer f = filter.owner != null ? (Offer) filter.owner : new Offer();
        f.searchText = searchText;

        if (f.registerId != 0) {
            f.subtitle = String.format("a.ContactValueId IN (SELECT ContactValueId FROM reg_RegisterContactValue WHERE RegisterId = %s)", f.registerId);
        } else if (f.personId != 0) {
            f.subtitle = String.format("a.ContactValueId IN (SELECT ContactValueId FROM reg_PersonContactValue WHERE PersonId = %s)", f.personId);
        }
        // Only contact values in state 0 are listed, whatever the owner held.
        f.rank = 0;

        TicketList data = dao.findAll(f);
        Collections.sort(data, new InvoiceNameComparator());
        data.markSelected((TicketList) filter.category);

        dataItems.clear();
        dataItems.addFrom(data, 5047);
    }

    /**
     * Clearing reports through onPayloadRemoved with data explicitly null, then closes. Nothing
     * happens without a listener.
     */
    private void clearDateTime() {
        RightFragmentListener current = listener;
        if (current != null) {
            Payload p = new Payload();
            p.type = filter.kind;
            p.value = null;
            current.onPayloadRemoved(this, p);
            closeSidebarAnimated();
        }
    }

    /**
     * Date-section counterpart of clearDateTime: the listener gets onPayloadRemoved with a null
     * value, and the sidebar closes.
     */
    private void clearDate() {
        RightFragmentListener current = listener;
        if (current != null) {
            Payload p = new Payload();
            p.type = filter.kind;
            p.value = null;
            current.onPayloadRemoved(this, p);
            closeSidebarAnimated();
        }
    }

    /**
     * Switches the products button between two states, each with its own mode and loader. Tag 1,
     * which showDataTab starts with in mode 26, goes to tag 2 and mode 6, served by
     * loadAllProducts. Tag 2 goes back to tag 1 and mode 26, served by loadOwnProducts. Any other
     * tag returns without a reload.
     */
    private void onDataButtonClick(Button b) {
        KeyboardUtil.hideKeyboardFragment(this);

        if (b == dataButton) {
            if (((Integer) b.getTag()) == 1) {
                updateProductsButton(b, 2);
                mode = 6;
            } else if (((Integer) b.getTag()) == 2) {
                updateProductsButton(b, 1);
                mode = 26;
            } else {
                return;
            }
            reloadList(true);
        }
    }

    /**
     * Turning multiselect off also drops the selected ids (comment) and label (reference) from a ClassifierExtra
     * owner, so a reload through loadMultiselectData does not switch it back on. Checks and
     * indices are cleared and the none row returns. Turning it on removes that row.
     */
    private void onDataMultiselectToggle() {
        KeyboardUtil.hideKeyboardFragment(this);
        dataMultiselectAction.setVisibility(dataMultiselect.isChecked() ? View.VISIBLE : View.GONE);
        multiselectEnabled = dataMultiselect.isChecked();
        dataAdapter.multiselect = multiselectEnabled;
        if (!multiselectEnabled) {
            if (filter.owner != null && filter.owner instanceof ClassifierExtra) {
                ((ClassifierExtra) filter.owner).comment = null;
                ((ClassifierExtra) filter.owner).reference = null;
            }
            for (ListItem a : dataItems) {
                a.selected = false;
                a.sortIndex = 0;
            }
            selectedCount = 0;
            dataAdapter.notifyDataSetChanged();
            addEmptyFilterItem();
        } else {
            showNextSelectedItem();
        }
    }

    /**
     * Sends the checked rows ordered by sortIndex, which is the order they were picked in. Picking
     * C, then A, then B sends C, A, B whatever their list positions. With nothing checked, or with
     * no listener, nothing is sent and the sidebar stays open.
     */
    private void applyDataMultiselect() {
        KeyboardUtil.hideKeyboardFragment(this);
        if (selectedCount > 0) {
            ListItemList l = new ListItemList();
            for (ListItem a : dataItems) {
                if (a.selected) l.add(a);
            }
            if (l.size() > 0 && listener != null) {
                Collections.sort(l, new SortIndexComparator());
                Payload p = new Payload();
                p.type = filter.kind;
                p.value = l;
                listener.onPayloadAdded(this, p);
                closeSidebarAnimated();
            }
        }
    }

    /**
     * The sort toggle shows only while the confirm button is hidden. Turning multiselect off
     * clears every check and number. This toggle neither adds nor removes a none row.
     */
    private void onPersonMultiselectToggle() {
        KeyboardUtil.hideKeyboardFragment(this);
        personMultiselectAction.setVisibility(personMultiselect.isChecked() ? View.VISIBLE : View.GONE);
        personSortToggle.setVisibility(personMultiselectAction.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        multiselectEnabled = personMultiselect.isChecked();
        dataAdapter.multiselect = multiselectEnabled;
        if (!multiselectEnabled) {
            for (ListItem a : dataItems) {
                a.selected = false;
                a.sortIndex = 0;
            }
            selectedCount = 0;
            dataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Person-list counterpart of applyDataMultiselect, with the same pick-order sorting and the
     * same silence when nothing is checked or no listener is set.
     */
    private void applyPersonMultiselect() {
        KeyboardUtil.hideKeyboardFragment(this);
        if (selectedCount > 0) {
            KeyboardUtil.hideKeyboardFragment(this);

            ListItemList l = new ListItemList();
            for (ListItem a : dataItems) {
                if (a.selected) l.add(a);
            }
            if (l.size() > 0 && listener != null) {
                Collections.sort(l, new SortIndexComparator());
                Payload p = new Payload();
                p.type = filter.kind;
                p.value = l;
                listener.onPayloadAdded(this, p);
                closeSidebarAnimated();
            }
        }
    }

    /**
     * Turning All on while the person tab is in target mode switches target mode off: the tab
     * returns to tag 0, its stored flag is removed and the target picker is disabled. All and
     * target mode are thus not on together. Turning All off changes only allData.
     */
    private void onPersonAllDataToggle() {
        ((SearchFilter) filter.owner).allData = personSearchAll.getSelect();
        SearchFilter personOwner = (SearchFilter) filter.owner;
        if ((personOwner.allData = personSearchAll.getSelect()) && ((Integer) personPersonTab.getTag()) == 1) {
            setPersonTabState(personPersonTab, 0);
            AppPrefs.removeKey("appData_rightPerson_TargetData");
            personOwner.targetData = false;
            personTargetButton.setEnable(false);
        }
    }

    /**
     * Opens the picker for a person filter button. Only the target, spec and district pickers
     * allow multiselect. The city picker gets the chosen district ids, so loadCities can limit
     * cities to them. Every picker gets the All state, which decides whether its list is limited
     * to the user's own positions or districts.
     */
    private void openPersonSearchSelect(View v) {
        pickerState = new Slot();
        pickerState.source = v;
        pickerState.multiselect = v.getId() == personTargetButton.getId()
                || v.getId() == personSpecButton.getId()
                || v.getId() == personDistrictButton.getId();
        SearchFilter tmp = new SearchFilter();
        if (v.getId() == personCityButton.getId()) {
            tmp.districtIds = ((SearchFilter) filter.owner).districtIds;
        }
        tmp.allData = personSearchAll.getSelect();
        pickerState.filter = tmp;
        showSearchSelect();
    }

    /**
     * Restores the owner from personFilter, the copy taken when the list was shown, so caller
     * values such as the register id survive the reset. On the home screen the stored person
     * settings are wiped as well.
     */
    private void clearPersonSearch() {
        KeyboardUtil.hideKeyboardFragment(this);
        filter.owner = personFilter.copy();
        if (isHomeScreenSidebar()) {
            AppPrefs.clearRightPersonData();
        }
        resetPersonFields();
    }

    /**
     * Applies the person advanced fields and reloads the person list.
     */
    private void readPersonSearch() {
        KeyboardUtil.hideKeyboardFragment(this);
        applyPersonFilters();
    }

    /**
     * The toggle stays checked while the popup is open. onSortSelected, or uncheckSortToggle
     * through onItemClick id 60010, unchecks it again.
     */
    private void onPersonSortClick() {
        KeyboardUtil.hideKeyboardFragment(this);
        personSortToggle.setChecked(true);
        showSortPopup(9);
    }

    /**
     * The register and pharmacy tabs switch to mode 2 with a fresh register filter of key 0 or
     * 6. The person tab first toggles target mode. It then reloads when it already is the active
     * person tab outside the home screen, and rebuilds the view otherwise.
     */
    private void onPersonTabClick(Button b) {
        animatePending = true;
        KeyboardUtil.hideKeyboardFragment(this);

        if (b == personRegisterTab) {
            if (isHomeScreenSidebar()) {
                clearPersonTargetData();
            }
            Booking tmp = new Booking();
            tmp.kind = this.filter.kind;
            tmp.titleRes = R.string.Right_TitleRegisters;
            tmp.noneText = !TextUtil.isEmpty(this.filter.noneText) ? AppPrefs.getStringRes(R.string.Search_RegisterAll) : null;
            tmp.selectable = personMultiselect.getVisibility() == View.VISIBLE;
            if (registerFilter == null) registerFilter = new FilterTemplate();
            registerFilter.key = 0;
            tmp.owner = registerFilter.copy();
            showWithMode(2, tmp);
        } else if (b == personPharmacyTab) {
            if (isHomeScreenSidebar()) {
                clearPersonTargetData();
            }
            Booking tmp = new Booking();
            tmp.kind = this.filter.kind;
            tmp.titleRes = R.string.Right_TitlePharmacies;
            tmp.noneText = !TextUtil.isEmpty(this.filter.noneText) ? AppPrefs.getStringRes(R.string.Search_PharmacyAll) : null;
            tmp.selectable = personMultiselect.getVisibility() == View.VISIBLE;
            if (registerFilter == null) registerFilter = new FilterTemplate();
            registerFilter.key = 6;
            tmp.owner = registerFilter.copy();
            showWithMode(2, tmp);
        } else if (b == personPersonTab) {
            togglePersonTab(personPersonTab);
            // Rebuild when the previous tab was neither person tab, and always on the home screen.
            // Only a repeat tap on a person tab elsewhere just reloads. The rebuild keeps the
            // current mode.
            if (activeTab != personPersonTab && activeTab != registerPersonTab || isHomeScreenSidebar()) {
                clearPersonTargetData();
                Booking tmp = new Booking();
                tmp.kind = this.filter.kind;
                tmp.titleRes = R.string.Right_TitlePersons;
                tmp.noneText = !TextUtil.isEmpty(this.filter.noneText) ? AppPrefs.getStringRes(R.string.Search_PersonAll) : null;
                tmp.selectable = registerMultiselect.getVisibility() == View.VISIBLE;
                tmp.category = this.filter.category;
                if (personFilter == null) personFilter = new SearchFilter();
                tmp.owner = personFilter.copy();
                showWithMode(mode, tmp);
            } else {
                startPersonLoad(true);
            }
        }
        // Set after the switch, so showWithMode and the target helpers above still see the
        // previous tab while they run.
        activeTab = b;
    }

    /**
     * Hiding closes the picker first and, on the home screen, drops the stored advanced flags.
     * Showing makes the register or person advanced section visible to match the list on display
     * and, on the home screen, stores all three flags. showWithFilter and showWithMode read only
     * the pharmacy flag.
     */
    private void toggleAdvancePanel() {
        if (sidebarPanel2.getVisibility() == View.VISIBLE) {
            if (isHomeScreenSidebar()) {
                AppPrefs.removeKey("appData_rightRegister_Advance");
                AppPrefs.removeKey("appData_rightPharmacy_Advance");
                AppPrefs.removeKey("appData_rightPerson_Advance");
            }
            hideSearchSelectPanel(false);
            slideOutPanel();
        } else {
            registerSearchContent.setVisibility(registerContent.getVisibility());
            personSearchContent.setVisibility(personContent.getVisibility());
            if (isHomeScreenSidebar()) {
                AppPrefs.saveBoolean("appData_rightRegister_Advance", true);
                AppPrefs.saveBoolean("appData_rightPharmacy_Advance", true);
                AppPrefs.saveBoolean("appData_rightPerson_Advance", true);
            }
            slideInPanel();
        }
    }

    /**
     * Passes the checked picker rows to applySelection in list order. Unlike the list confirms,
     * they are not sorted by sortIndex, and applySelection keeps only rows that have a classifier.
     * Nothing happens when no row is checked.
     */
    public void applySearchSelectMultiselect() {
        KeyboardUtil.hideKeyboardFragment(this);
        if (searchSelectSelectedCount > 0) {
            ListItemList n = new ListItemList();
            for (ListItem a : searchSelectItems) {
                if (a.selected) {
                    n.add(a);
                }
            }
            if (n.size() > 0) applySelection(n);
        }
    }

    /**
     * Spec picker for persons, classifier type 9. Unless All is on, SaleLinePersonSpecDao supplies
     * SQL limiting specs to the user, and only state-0 rows are asked for. showSearchSelectData
     * then restores checks when the spec button shows the multiselect label.
     */
    public void loadPersonSpecs(boolean reload) {
        pickerState.titleRes = R.string.Right_TitlePersonSpecs;
        pickerState.classifierType = 9;
        pickerState.allText = AppPrefs.getStringRes(R.string.Right_AllSpecs);
        if (!((SearchFilter) pickerState.filter).allData) {
            SaleLinePersonSpecDao dao2 = new SaleLinePersonSpecDao();
            pickerState.filter.title = dao2.buildSpecQuery(AppPrefs.userId);
            pickerState.filter.subtitle = String.format("a.State = %s", 0);
        }
        showSearchSelectData(true, ((SearchFilter) filter.owner).specIds, personSpecButton.getText());
    }

    /**
     * Back cancels the pick: the picker closes, the listener gets onPayloadRemoved with only the
     * type set, and the sidebar slides out. Without a listener the sidebar still closes.
     */
    public void onBackClick() {
        hidePanel(true);
        if (listener != null) {
            Payload p = new Payload();
            p.type = filter.kind;
            listener.onPayloadRemoved(this, p);
        }
        closeSidebarAnimated();
    }

    /**
     * Target picker for persons, classifier type 205. Rows load only when the picker filter's
     * targetData is false and the user holds at least one position; otherwise the list stays
     * empty. The SQL keeps values of type-1 targets whose validity range includes today's date
     * key, skips targets and person links in state 1, and keeps only sale lines of the user's
     * positions.
     */
    public void loadPersonTargets(boolean reload) {
        pickerState.titleRes = R.string.Right_TitlePersonTargets;
        pickerState.classifierType = 205;
        pickerState.allText = AppPrefs.getStringRes(R.string.Right_AllTargets);
        if (!((SearchFilter) pickerState.filter).targetData) {
            ArrayList<Integer> positions = new PositionUserDao().positionIdsForUser(AppPrefs.userId);
            if (positions.size() > 0) {
                pickerState.filter.title = " select distinct a.CodeId, a.Name    from ccl_TargetValue a    inner join trg_TargetValue trgv on trgv.ValueId = a.CodeId    inner join trg_Target trg on trg.TargetId = trgv.TargetId    inner join sl_Target sltrg on sltrg.TargetId = trg.TargetId    inner join trg_Person trgp on trgp.TargetValueId = trgv.TargetValueId";
                Date now = new Date();
                pickerState.filter.subtitle = String.format(" trgp.State not in (%s) and  trg.State not in (%s) and trg.TypeId = %s and trg.ValidFromNUM <= %s and trg.ValidToNUM >= %s and  sltrg.SaleLineId in (select SaleLineId from sl_Position where PositionId in (%s))",
                        1, 1, 1, TextUtil.toDateKeyInt(now),
                        TextUtil.toDateKeyInt(now), TextUtils.join(",", positions));
                showSearchSelectData(true, ((SearchFilter) filter.owner).targetIds, personTargetButton.getText());
            }
        }
    }

    /**
     * Hides the keyboard and the picker panel. The main and advanced panels stay where they are.
     */
    public void hidePanel(boolean animate) {
        KeyboardUtil.hideKeyboardFragment(this);
        hideSearchSelectPanel(animate);
    }

    /**
     * Type picker for persons, classifier type 12. It has no user limit and no restore of
     * multiselect checks.
     */
    public void loadPersonTypes(boolean reload) {
        pickerState.titleRes = R.string.Right_TitlePersonTypes;
        pickerState.classifierType = 12;
        pickerState.allText = AppPrefs.getStringRes(R.string.Right_AllTypes);
        loadSearchList(true);
    }

    /**
     * Empties the picker's search and rows before the panel slides away, so the next opening
     * starts clean.
     */
    public void resetSearchSelect() {
        searchSelectBar.clearSearch();
        searchSelectText = null;
        searchSelectItems.clear();
        searchSelectAdapter.notifyDataSetChanged();
    }

    /**
     * Chain picker. Its SQL comes from ChainDao and asks only for state-0 chains, and
     * classifierType keeps whatever value the new Slot had.
     */
    public void loadRegisterChains(boolean reload) {
        pickerState.titleRes = R.string.Right_TitleRegisterChains;
        pickerState.allText = AppPrefs.getStringRes(R.string.Right_AllChains);
        ChainDao chainDao = new ChainDao();
        pickerState.filter.title = chainDao.selectAllSql();
        pickerState.filter.subtitle = String.format("a.State = %s", 0);
        loadSearchList(true);
    }

    /**
     * Register spec picker, classifier type 8. Unlike the person spec picker, it is not limited to
     * the user.
     */
    public void loadRegisterSpecs(boolean reload) {
        pickerState.titleRes = R.string.Right_TitleRegisterSpecs;
        pickerState.classifierType = 8;
        pickerState.allText = AppPrefs.getStringRes(R.string.Right_AllSpecs);
        showSearchSelectData(true, ((FilterTemplate) filter.owner).specIds, registerSpecButton.getText());
    }

    /**
     * Redraws the person advanced fields from the owner. A list bound to a register (registerId
     * not 0) disables All, target, district and city. On the home screen the stored values are
     * written back into the owner, and each label appears only when its id was stored; the target
     * button then follows the stored target flag. Elsewhere the target flag comes from the person
     * tab's tag. The picker closes at the end.
     */
    public void resetPersonFields() {
        searchAdvanceButton.setVisibility(View.VISIBLE);
        personSearchContent.setVisibility(View.VISIBLE);
        registerSearchContent.setVisibility(View.GONE);
        personSearchAll.setSelect(false);
        personTargetButton.setText(null);
        personTypeButton.setText(null);
        personSpecButton.setText(null);
        personDistrictButton.setText(null);
        personCityButton.setText(null);
        int registerId = ((SearchFilter) filter.owner).registerId;
        personSearchAll.setEnabled(registerId == 0);
        personTargetButton.setEnable(registerId == 0);
        personDistrictButton.setEnable(registerId == 0);
        personCityButton.setEnable(registerId == 0);
        SearchFilter f = (SearchFilter) filter.owner;
        if (isHomeScreenSidebar()) {
            personSearchAll.setSelect(f.allData = AppPrefs.getBooleanPref("appData_rightPerson_AllData"));
            setPersonTabState(personPersonTab, (f.targetData = AppPrefs.getBooleanPref("appData_rightPerson_TargetData")) ? 1 : 0);
            if (!TextUtil.isEmpty(f.targetIds = AppPrefs.getStringPref("appData_rightPerson_TargetIds"))) {
                personTargetButton.setText(AppPrefs.getStringPref("appData_rightPerson_Target"));
            }
            personTargetButton.setEnable(f.targetData);
            if ((f.typeId = AppPrefs.getIntPref("appData_rightPerson_TypeId")) > 0) {
                personTypeButton.setText(AppPrefs.getStringPref("appData_rightPerson_Type"));
            }
            if (!TextUtil.isEmpty(f.specIds = AppPrefs.getStringPref("appData_rightPerson_SpecIds"))) {
                personSpecButton.setText(AppPrefs.getStringPref("appData_rightPerson_Spec"));
            }
            if (!TextUtil.isEmpty(f.districtIds = AppPrefs.getStringPref("appData_rightPerson_DistrictIds"))) {
                personDistrictButton.setText(AppPrefs.getStringPref("appData_rightPerson_District"));
            }
            if ((f.cityId = AppPrefs.getIntPref("appData_rightPerson_CityId")) > 0) {
                personCityButton.setText(AppPrefs.getStringPref("appData_rightPerson_City"));
            }
        } else {
            boolean targetData = ((Integer) personPersonTab.getTag()) == 1;
            f.targetData = targetData;
            personTargetButton.setEnable(targetData);
        }
        hidePanel(false);
    }

    /**
     * Register counterpart of loadPersonTargets. It uses the same rules and query, joined through
     * target-register links instead of target-person links.
     */
    public void loadRegisterTargets(boolean reload) {
        pickerState.titleRes = R.string.Right_TitleRegisterTargets;
        pickerState.classifierType = 205;
        pickerState.allText = AppPrefs.getStringRes(R.string.Right_AllTargets);
        if (!((FilterTemplate) pickerState.filter).targetData) {
            ArrayList<Integer> positions = new PositionUserDao().positionIdsForUser(AppPrefs.userId);
            if (positions.size() > 0) {
                pickerState.filter.title = " select distinct a.CodeId, a.Name    from ccl_TargetValue a    inner join trg_TargetValue trgv on trgv.ValueId = a.CodeId    inner join trg_Target trg on trg.TargetId = trgv.TargetId    inner join sl_Target sltrg on sltrg.TargetId = trg.TargetId    inner join trg_Register trgr on trgr.TargetValueId = trgv.TargetValueId";
                Date now = new Date();
                pickerState.filter.subtitle = String.format(" trgr.State not in (%s) and  trg.State not in (%s) and trg.TypeId = %s and trg.ValidFromNUM <= %s and trg.ValidToNUM >= %s and  sltrg.SaleLineId in (select SaleLineId from sl_Position where PositionId in (%s))",
                        1, 1, 1, TextUtil.toDateKeyInt(now),
                        TextUtil.toDateKeyInt(now), TextUtils.join(",", positions));
                showSearchSelectData(true, ((FilterTemplate) filter.owner).targetIds, registerTargetButton.getText());
            }
        }
    }

    /**
     * Redraws the register fields from filter.owner. With key 0 the type picker is free. A
     * fixed key shows that type's name from classifier type 11 and locks the picker.
     */
    public void resetRegisterFields() {
        searchAdvanceButton.setVisibility(View.VISIBLE);
        personSearchContent.setVisibility(View.GONE);
        registerSearchContent.setVisibility(View.VISIBLE);
        registerSearchAll.setTitle(isPharmacyMode() ? R.string.Right_AllPharmacies : R.string.Right_AllRegisters);
        registerSearchAll.setSelect(false);
        Item owner = filter.owner;
        if (((FilterTemplate) owner).key == 0) {
            registerTypeButton.setText(null);
            registerTypeButton.setEnable(true);
        } else {
            Classifier type = findClassifier(11, ((FilterTemplate) owner).key);
            if (type != null) {
                registerTypeButton.setText(type.name);
            }
            registerTypeButton.setEnable(false);
        }
        registerTargetButton.setText(null);
        registerSpecButton.setText(null);
        registerChainButton.setText(null);
        registerDistrictButton.setText(null);
        registerCityButton.setText(null);
        FilterTemplate f = (FilterTemplate) filter.owner;
        // On the home screen, the owner and labels are read from the pharmacy keys when the
        // owner's key is 6, and from the register keys otherwise.
        if (isHomeScreenSidebar()) {
            if (isPharmacyMode()) {
                registerSearchAll.setSelect(f.allData = AppPrefs.getBooleanPref("appData_rightPharmacy_AllData"));
                setRegisterTabState(registerPharmacyTab, (f.targetData = AppPrefs.getBooleanPref("appData_rightPharmacy_TargetData")) ? 1 : 0);
                if (!TextUtil.isEmpty(f.targetIds = AppPrefs.getStringPref("appData_rightPharmacy_TargetIds"))) {
                    registerTargetButton.setText(AppPrefs.getStringPref("appData_rightPharmacy_Target"));
                }
                registerTargetButton.setEnable(f.targetData);
                // A stored type is applied only when it is above 0, so a missing value never wipes
                // a fixed key.
                int typeId = AppPrefs.getIntPref("appData_rightPharmacy_TypeId");
                if (typeId > 0) {
                    f.key = typeId;
                    String typeName = AppPrefs.getStringPref("appData_rightPharmacy_Type");
                    if (!TextUtil.isEmpty(typeName)) {
                        registerTypeButton.setText(typeName);
                    }
                }
                if (!TextUtil.isEmpty(f.specIds = AppPrefs.getStringPref("appData_rightPharmacy_SpecIds"))) {
                    registerSpecButton.setText(AppPrefs.getStringPref("appData_rightPharmacy_Spec"));
                }
                if ((f.chainId = AppPrefs.getIntPref("appData_rightPharmacy_ChainId")) > 0) {
                    registerChainButton.setText(AppPrefs.getStringPref("appData_rightPharmacy_Chain"));
                }
                if (!TextUtil.isEmpty(f.districtIds = AppPrefs.getStringPref("appData_rightPharmacy_DistrictIds"))) {
                    registerDistrictButton.setText(AppPrefs.getStringPref("appData_rightPharmacy_District"));
                }
                if ((f.cityId = AppPrefs.getIntPref("appData_rightPharmacy_CityId")) > 0) {
                    registerCityButton.setText(AppPrefs.getStringPref("appData_rightPharmacy_City"));
                }
            } else {
                registerSearchAll.setSelect(f.allData = AppPrefs.getBooleanPref("appData_rightRegister_AllData"));
                setRegisterTabState(registerTab, (f.targetData = AppPrefs.getBooleanPref("appData_rightRegister_TargetData")) ? 1 : 0);
                if (!TextUtil.isEmpty(f.targetIds = AppPrefs.getStringPref("appData_rightRegister_TargetIds"))) {
                    registerTargetButton.setText(AppPrefs.getStringPref("appData_rightRegister_Target"));
                }
                registerTargetButton.setEnable(f.targetData);
                int typeId = AppPrefs.getIntPref("appData_rightRegister_TypeId");
                if (typeId > 0) {
                    f.key = typeId;
                    registerTypeButton.setText(AppPrefs.getStringPref("appData_rightRegister_Type"));
                }
                if (!TextUtil.isEmpty(f.specIds = AppPrefs.getStringPref("appData_rightRegister_SpecIds"))) {
                    registerSpecButton.setText(AppPrefs.getStringPref("appData_rightRegister_Spec"));
                }
                if ((f.chainId = AppPrefs.getIntPref("appData_rightRegister_ChainId")) > 0) {
                    registerChainButton.setText(AppPrefs.getStringPref("appData_rightRegister_Chain"));
                }
                if (!TextUtil.isEmpty(f.districtIds = AppPrefs.getStringPref("appData_rightRegister_DistrictIds"))) {
                    registerDistrictButton.setText(AppPrefs.getStringPref("appData_rightRegister_District"));
                }
                if ((f.cityId = AppPrefs.getIntPref("appData_rightRegister_CityId")) > 0) {
                    registerCityButton.setText(AppPrefs.getStringPref("appData_rightRegister_City"));
                }
            }
        } else {
            // Away from the home screen, only the target flag is set, from the tag of the pharmacy
            // or register tab; a tag of 1 means target mode.
            f.targetData = isPharmacyMode() ? ((Integer) registerPharmacyTab.getTag()) == 1
                    : ((Integer) registerTab.getTag()) == 1;
            registerTargetButton.setEnable(f.targetData);
        }
        hidePanel(false);
    }

    /**
     * Register type picker, classifier type 11, the same type resetRegisterFields uses to show the
     * key's name. applySelection makes the chosen id the owner's key.
     */
    public void loadRegisterTypes(boolean reload) {
        pickerState.titleRes = R.string.Right_TitleRegisterTypes;
        pickerState.classifierType = 11;
        pickerState.allText = AppPrefs.getStringRes(R.string.Right_AllTypes);
        loadSearchList(true);
    }

    /**
     * Returns the position of the row whose personId matches, or -1. Each non-null item is cast to
     * Person, so the list must hold person rows.
     */
    public int indexOfDistrictItem(int a) {
        for (int i = 0; i < dataItems.size(); i++) {
            BaseRecord item = dataItems.get(i).item;
            if (item != null && ((Person) item).personId == a) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the position of the register row whose stage equals the argument, or -1. The expand
     * action passes stage as the Registration's key, and each non-null item is cast to
     * Registration.
     */
    public int indexOfTargetItem(int a) {
        for (int i = 0; i < dataItems.size(); i++) {
            BaseRecord item = dataItems.get(i).item;
            if (item != null && ((Registration) item).stage == a) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lists taras for the owner, a Note, or for a new one. A partner id limits rows with an EXISTS
     * on the tara-register link table, and priority is forced to 0. Rows in filter.category are
     * marked selected and become type 5006 rows.
     */
    public void loadTaraList(boolean reload) {
        TaraDao dao = new TaraDao();
        Note f = filter.owner != null ? (Note) filter.owner : new Note();
        f.author = searchText;
        if (f.partnerId != 0) {
            f.subtitle = String.format("EXISTS (SELECT 1 FROM ccom_TaraRegister tr WHERE tr.RegisterId = %s AND tr.TaraId = a.TaraId)", f.partnerId);
        }
        f.priority = 0;
        EntryList data = dao.findAll(f);
        Collections.sort(data, new EntryNameComparator());
        data.markSelected((EntryList) filter.category);
        dataItems.clear();
        dataItems.addFrom(data, 5006);
    }

    /**
     * Returns the Person of the row found by indexOfDistrictItem, or null.
     */
    public Person findRegisterItem(int a) {
        int index = indexOfDistrictItem(a);
        if (index >= 0) {
            BaseRecord item = dataItems.get(index).item;
            if (item != null) {
                return (Person) item;
            }
        }
        return null;
    }

    /**
     * Expands or collapses a register row, using archived as the expanded flag. On expand,
     * addresses come from RegisterAddressDao only while slots is empty, so they are fetched once
     * and kept. The first tap loads and expands, the second collapses, and the third expands from
     * the kept list. Only that row is redrawn.
     */
    public void toggleExpandPharmacy(int parentId) {
        int index = indexOfTargetItem(parentId);
        if (index >= 0) {
            BaseRecord item = dataItems.get(index).item;
            if (item != null) {
                Registration register = (Registration) item;
                if (!register.archived) {
                    if (register.slots == null || register.slots.size() == 0) {
                        ArrayList<sk.alsato.tanzanit.records.Booking> links = new RegisterAddressDao().findByRegisterId(parentId);
                        register.slots = new DocumentList();
                        for (sk.alsato.tanzanit.records.Booking link : links) {
                            register.slots.add(link.contract);
                        }
                    }
                }
                register.archived = !register.archived;
                dataAdapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Returns the Registration of the row found by indexOfTargetItem, or null.
     */
    public Registration findPharmacyItem(int a) {
        int index = indexOfTargetItem(a);
        if (index >= 0) {
            BaseRecord item = dataItems.get(index).item;
            if (item != null) {
                return (Registration) item;
            }
        }
        return null;
    }

    /**
     * Picker counterpart of showNextSelectedItem: it drops a leading row whose classifier id is 0,
     * which is the "all" row.
     */
    public void showNextSelectedSearchItem() {
        if (searchSelectItems.size() > 0) {
            ListItem a = searchSelectItems.get(0);
            if (a != null && a.codeItem != null && a.codeItem.id == 0) {
                searchSelectItems.remove(0);
                searchSelectAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Pushes out the picker panel, then slides the main panel, and the advanced panel when
     * visible, right by their own widths. At the end getView() is set to GONE.
     */
    public void closeSidebarAnimated() {
        KeyboardUtil.hideKeyboardFragment(this);
        hideSearchSelectPanel(true);
        AnimatorSet set = new AnimatorSet();
        // Each animator targets a translationX equal to the panel's current width, which puts the
        // panel just past the right edge.
        ObjectAnimator anm1 = ObjectAnimator.ofFloat(sidebarPanel, "translationX", sidebarPanel.getWidth());
        anm1.setDuration(350L);
        anm1.setInterpolator(new LinearInterpolator());
        ObjectAnimator anm2 = ObjectAnimator.ofFloat(sidebarPanel2, "translationX", sidebarPanel2.getWidth());
        anm2.setDuration(350L);
        anm2.setInterpolator(new LinearInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs when the slide-out ends and hides the whole fragment view until showSidebar
                // shows it again.
                getView().setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // The advanced panel moves only when it is visible; otherwise only the main panel slides.
        if (sidebarPanel2.getVisibility() == View.VISIBLE) {
            set.playTogether(anm1, anm2);
        } else {
            set.play(anm1);
        }
        set.start();
    }

    /**
     * Slides the main panel back to 0 and the advanced panel out to the right. When that ends,
     * both advanced sections and the panel are GONE, so the next show starts from hidden sections.
     */
    public void slideOutPanel() {
        sidebarPanel.animate().translationX(0).setInterpolator(new LinearInterpolator()).setDuration(350L).start();
        sidebarPanel2.animate().translationX(sidebarPanel2.getWidth()).setDuration(350L).setInterpolator(new LinearInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        registerSearchContent.setVisibility(View.GONE);
                        personSearchContent.setVisibility(View.GONE);
                        sidebarPanel2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    /**
     * Stores and applies the person advanced search. On the home screen the stored person data is
     * cleared first and only filled fields are written back, so an emptied field does not return
     * on the next opening. Labels are taken from the button texts, and the search text is stored
     * unescaped because showPersonTab escapes it again. The target flag comes from the person
     * tab's tag in both cases, and then the list reloads in the background.
     */
    public void applyPersonFilters() {
        SearchFilter personFilter = (SearchFilter) this.filter.owner;

        if (isHomeScreenSidebar()) {
            AppPrefs.clearRightPersonData();
            if (sidebarPanel2.getVisibility() == View.VISIBLE) {
                AppPrefs.saveBoolean("appData_rightPerson_Advance", true);
            }
            if (!TextUtil.isEmpty(personSearchText)) {
                AppPrefs.saveString("appData_rightPerson_Text", personSearchBar.getText().trim());
            }
            if (personSearchAll.getSelect()) {
                AppPrefs.saveBoolean("appData_rightPerson_AllData", true);
            }
            personFilter.targetData = ((Integer) personPersonTab.getTag()) == 1;
            if (!TextUtil.isEmpty(personFilter.targetIds)) {
                AppPrefs.saveString("appData_rightPerson_TargetIds", personFilter.targetIds);
                AppPrefs.saveString("appData_rightPerson_Target", personTargetButton.getText());
            }
            if (personFilter.typeId > 0) {
                AppPrefs.saveInt("appData_rightPerson_TypeId", personFilter.typeId);
                AppPrefs.saveString("appData_rightPerson_Type", personTypeButton.getText());
            }
            if (!TextUtil.isEmpty(personFilter.specIds)) {
                AppPrefs.saveString("appData_rightPerson_SpecIds", personFilter.specIds);
                AppPrefs.saveString("appData_rightPerson_Spec", personSpecButton.getText());
            }
            if (!TextUtil.isEmpty(personFilter.districtIds)) {
                AppPrefs.saveString("appData_rightPerson_DistrictIds", personFilter.districtIds);
                AppPrefs.saveString("appData_rightPerson_District", personDistrictButton.getText());
            }
            if (personFilter.cityId > 0) {
                AppPrefs.saveInt("appData_rightPerson_CityId", personFilter.cityId);
                AppPrefs.saveString("appData_rightPerson_City", personCityButton.getText());
            }
        } else {
            personFilter.targetData = ((Integer) personPersonTab.getTag()) == 1;
        }
        startPersonLoad(true);
    }

    /**
     * Does nothing when the picker is not visible. Otherwise its rows and search are cleared, it
     * slides out by its width (at once when animate is false), and it becomes GONE at the end.
     */
    public void hideSearchSelectPanel(boolean animate) {
        if (sidebarPanel3.getVisibility() == View.VISIBLE) {
            resetSearchSelect();
            sidebarPanel3.animate().translationX(sidebarPanel3.getWidth()).setDuration(animate ? 350L : 0L).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    sidebarPanel3.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        }
    }

    /**
     * Register and pharmacy counterpart of applyPersonFilters. The owner's key decides which key
     * set is cleared and rewritten, and a key above 0 stores the type id with its label.
     */
    public void applyRegisterFilters() {
        FilterTemplate regFilter = (FilterTemplate) this.filter.owner;

        if (isHomeScreenSidebar()) {
            if (isPharmacyMode()) {
                AppPrefs.clearRightPharmacyData();
                if (sidebarPanel2.getVisibility() == View.VISIBLE) {
                    AppPrefs.saveBoolean("appData_rightPharmacy_Advance", true);
                }
                if (!TextUtil.isEmpty(registerSearchText)) {
                    AppPrefs.saveString("appData_rightPharmacy_Text", registerSearchBar.getText().trim());
                }
                if (registerSearchAll.getSelect()) {
                    AppPrefs.saveBoolean("appData_rightPharmacy_AllData", true);
                }
                regFilter.targetData = ((Integer) registerPharmacyTab.getTag()) == 1;
                if (!TextUtil.isEmpty(regFilter.targetIds)) {
                    AppPrefs.saveString("appData_rightPharmacy_TargetIds", regFilter.targetIds);
                    AppPrefs.saveString("appData_rightPharmacy_Target", registerTargetButton.getText());
                }
                if (regFilter.key > 0) {
                    AppPrefs.saveInt("appData_rightPharmacy_TypeId", regFilter.key);
                    AppPrefs.saveString("appData_rightPharmacy_Type", registerTypeButton.getText());
                }
                if (!TextUtil.isEmpty(regFilter.specIds)) {
                    AppPrefs.saveString("appData_rightPharmacy_SpecIds", regFilter.specIds);
                    AppPrefs.saveString("appData_rightPharmacy_Spec", registerSpecButton.getText());
                }
                if (regFilter.chainId > 0) {
                    AppPrefs.saveInt("appData_rightPharmacy_ChainId", regFilter.chainId);
                    AppPrefs.saveString("appData_rightPharmacy_Chain", registerChainButton.getText());
                }
                if (!TextUtil.isEmpty(regFilter.districtIds)) {
                    AppPrefs.saveString("appData_rightPharmacy_DistrictIds", regFilter.districtIds);
                    AppPrefs.saveString("appData_rightPharmacy_District", registerDistrictButton.getText());
                }
                if (regFilter.cityId > 0) {
                    AppPrefs.saveInt("appData_rightPharmacy_CityId", regFilter.cityId);
                    AppPrefs.saveString("appData_rightPharmacy_City", registerCityButton.getText());
                }
            } else {
                AppPrefs.clearRightRegisterData();
                if (sidebarPanel2.getVisibility() == View.VISIBLE) {
                    AppPrefs.saveBoolean("appData_rightRegister_Advance", true);
                }
                if (!TextUtil.isEmpty(registerSearchText)) {
                    AppPrefs.saveString("appData_rightRegister_Text", registerSearchBar.getText());
                }
                if (registerSearchAll.getSelect()) {
                    AppPrefs.saveBoolean("appData_rightRegister_AllData", true);
                }
                regFilter.targetData = ((Integer) registerTab.getTag()) == 1;
                if (!TextUtil.isEmpty(regFilter.targetIds)) {
                    AppPrefs.saveString("appData_rightRegister_TargetIds", regFilter.targetIds);
                    AppPrefs.saveString("appData_rightRegister_Target", registerTargetButton.getText());
                }
                if (regFilter.key > 0) {
                    AppPrefs.saveInt("appData_rightRegister_TypeId", regFilter.key);
                    AppPrefs.saveString("appData_rightRegister_Type", registerTypeButton.getText());
                }
                if (!TextUtil.isEmpty(regFilter.specIds)) {
                    AppPrefs.saveString("appData_rightRegister_SpecIds", regFilter.specIds);
                    AppPrefs.saveString("appData_rightRegister_Spec", registerSpecButton.getText());
                }
                if (regFilter.chainId > 0) {
                    AppPrefs.saveInt("appData_rightRegister_ChainId", regFilter.chainId);
                    AppPrefs.saveString("appData_rightRegister_Chain", registerChainButton.getText());
                }
                if (!TextUtil.isEmpty(regFilter.districtIds)) {
                    AppPrefs.saveString("appData_rightRegister_DistrictIds", regFilter.districtIds);
                    AppPrefs.saveString("appData_rightRegister_District", registerDistrictButton.getText());
                }
                if (regFilter.cityId > 0) {
                    AppPrefs.saveInt("appData_rightRegister_CityId", regFilter.cityId);
                    AppPrefs.saveString("appData_rightRegister_City", registerCityButton.getText());
                }
            }
        } else {
            if (isPharmacyMode()) {
                regFilter.targetData = ((Integer) registerPharmacyTab.getTag()) == 1;
            } else {
                regFilter.targetData = ((Integer) registerTab.getTag()) == 1;
            }
        }
        startRegisterLoad(true);
    }

    /**
     * Wires every control after bindViews, both at creation and after a configuration change. Tab
     * tags start at 0 because the tab code unboxes getTag as an Integer. The three panels take
     * AppPrefs.scaledSide as their width and are moved off by that width, and the root is hidden.
     * Both lists get new item lists and adapters, so rows shown before a rebind are dropped.
     */
    public void setupListeners() {
        activityIndicator.setVisibility(View.GONE);

        dataSearchBar.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchAdvanceButton.setOnClickListener(this);
        dataMultiselectAction.setOnClickListener(this);
        applyDateButton.setOnClickListener(this);
        clearDateButton.setOnClickListener(this);
        applyDateTimeButton.setOnClickListener(this);
        clearDateTimeButton.setOnClickListener(this);
        personSearchBar.setOnClickListener(this);
        personSearchContent2.setOnClickListener(this);
        personTargetButton.setOnClickListener(this);
        personTypeButton.setOnClickListener(this);
        personSpecButton.setOnClickListener(this);
        personDistrictButton.setOnClickListener(this);
        personCityButton.setOnClickListener(this);
        personSearchClear.setOnClickListener(this);
        personSearchRead.setOnClickListener(this);
        personMultiselectAction.setOnClickListener(this);
        personSearchAll.setOnClickListener(this);
        registerSearchBar.setOnClickListener(this);
        registerSearchContent2.setOnClickListener(this);
        registerTargetButton.setOnClickListener(this);
        registerTypeButton.setOnClickListener(this);
        registerSpecButton.setOnClickListener(this);
        registerDistrictButton.setOnClickListener(this);
        registerCityButton.setOnClickListener(this);
        registerSearchClear.setOnClickListener(this);
        registerChainButton.setOnClickListener(this);
        registerSearchRead.setOnClickListener(this);
        registerMultiselectAction.setOnClickListener(this);
        registerSearchAll.setOnClickListener(this);
        searchSelectMultiselectButton.setOnClickListener(this);
        searchSelectCloseButton.setOnClickListener(this);
        dataMultiselect.setOnCheckedChangeListener(onCheckedListener);
        registerMultiselect.setOnCheckedChangeListener(onCheckedListener);
        registerSortToggle.setOnClickListener(this);
        registerPersonTab.setOnClickListener(this);
        registerPharmacyTab.setOnClickListener(this);
        registerTab.setOnClickListener(this);
        personMultiselect.setOnCheckedChangeListener(onCheckedListener);
        personSortToggle.setOnClickListener(this);
        personPersonTab.setOnClickListener(this);
        personPharmacyTab.setOnClickListener(this);
        personRegisterTab.setOnClickListener(this);
        dataButton.setOnClickListener(this);

        registerTab.setTag(0);
        registerPharmacyTab.setTag(0);
        registerPersonTab.setTag(0);
        personRegisterTab.setTag(0);
        personPharmacyTab.setTag(0);
        personPersonTab.setTag(0);

        searchSelectBar.setOnClickListener(this);
        searchSelectMultiselectToggle.setOnCheckedChangeListener(onCheckedListener);

        sidebarPanel.getLayoutParams().width = AppPrefs.scaledSide;
        sidebarPanel2.getLayoutParams().width = AppPrefs.scaledSide;
        sidebarPanel3.getLayoutParams().width = AppPrefs.scaledSide;

        // panels start hidden beyond the right edge
        sidebarPanel.animate().translationX(sidebarPanel.getLayoutParams().width).setDuration(1L).start();
        sidebarPanel2.animate().translationX(sidebarPanel2.getLayoutParams().width).setDuration(1L).start();
        sidebarPanel3.animate().translationX(sidebarPanel3.getLayoutParams().width).setDuration(1L).start();

        getView().setVisibility(View.GONE);
        // A tap on the backdrop cancels like the back button: onPayloadRemoved with only the type
        // set, then the slide-out.
        sidebarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Payload p = new Payload();
                    p.type = filter.kind;
                    listener.onPayloadRemoved(RightFragment.this, p);
                }
                closeSidebarAnimated();
            }
        });

        dataItems = new ListItemList();
        dataAdapter = new ItemAdapter(dataItems, getActivity());
        dataAdapter.controller = this;
        dataList.setLayoutManager(new LinearLayoutManager(getContext()));
        dataList.setAdapter(dataAdapter);
        dataAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemAction(ListItem a, int position, int typeOrCause, Object data) {
                // Cause 95008 expands or collapses a register or person row. Any other tap with
                // multiselect on flips the check and numbers it. Picking A, then B, then unpicking
                // A leaves B at 2 and the count at 2, so the next pick gets 3. With multiselect
                // off, the classifier, or failing that the record, goes to the listener and the
                // sidebar closes.
                if (typeOrCause != 95008) {
                    if (multiselectEnabled) {
                        a.selected = !a.selected;
                        a.sortIndex = a.selected ? ++selectedCount : 0;
                        dataAdapter.notifyItemChanged(position);
                    } else if (listener != null) {
                        Payload p = new Payload();
                        p.type = filter.kind;
                        if (a.codeItem != null) {
                            p.value = a.codeItem;
                        } else {
                            p.value = a.item;
                        }
                        listener.onPayloadAdded(RightFragment.this, p);
                        closeSidebarAnimated();
                    }
                } else {
                    BaseRecord record = a.item;
                    if (record != null) {
                        if (record instanceof Registration) {
                            toggleExpandPharmacy(((Registration) record).stage);
                        } else if (record instanceof Person) {
                            toggleDistrictChildren(((Person) record).personId);
                        }
                    }
                }
            }
        });

        searchSelectItems = new ListItemList();
        searchSelectAdapter = new ItemAdapter(searchSelectItems, getActivity());
        searchSelectList.setLayoutManager(new LinearLayoutManager(getContext()));
        searchSelectList.setAdapter(searchSelectAdapter);
        searchSelectAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemAction(ListItem a, int position, int typeOrCause, Object data) {
                // Picker taps flip a check, numbered like the main list, while multiselect is on.
                // Otherwise the row's classifier, or failing that its record, goes straight to
                // applySelection.
                if (searchSelectMultiselect) {
                    a.selected = !a.selected;
                    a.sortIndex = a.selected ? ++searchSelectSelectedCount : 0;
                    searchSelectAdapter.notifyItemChanged(position);
                } else {
                    if (a.codeItem != null) {
                        applySelection(a.codeItem);
                    } else {
                        applySelection(a.item);
                    }
                }
            }
        });

        // From API 23 this calendar replaces the DatePicker and its apply button, so choosing a
        // day reports the date at once. CalendarView gives a zero-based month, which Calendar.set
        // also expects, and the time of day stays that of the current moment.
        dateCalendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
                if (listener != null) {
                    Calendar c = Calendar.getInstance();
                    c.set(year, month, dayOfMonth);
                    Payload p = new Payload();
                    p.type = filter.kind;
                    p.value = c.getTime();
                    listener.onPayloadAdded(RightFragment.this, p);
                    closeSidebarAnimated();
                }
            }
        });

        // Only remembers the chosen day; applyDateTime adds the time and reports the result.
        dateTimeCalendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                c.set(year, month, dayOfMonth);
                selectedDate = c.getTime();
            }
        });
    }

    /**
     * Sets paid on the first document of the given kind under an expanded person row. Nothing
     * changes when the row or its documents are missing, and no redraw is requested.
     */
    public void setRegisterChecked(int parentId, int id, boolean checked) {
        Person register = findRegisterItem(parentId);
        if (register != null) {
            if (register.documents != null && register.documents.size() > 0) {
                for (Document contact : register.documents) {
                    if (contact.kind == id) {
                        contact.paid = checked;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Looks up the views of R.layout.fragment_right. The casts must match the layout, and the
     * fields are replaced after every re-inflation.
     */
    public void bindViews(View v) {
        sidebarView = (RelativeLayout) v.findViewById(R.id.right_sidebar_view);
        sidebarPanel = (RelativeLayout) v.findViewById(R.id.right_sidebar_panel);
        activityIndicator = (RelativeLayout) v.findViewById(R.id.fragment_right_ActivityIndicator);
        sidebarPanel2 = (LinearLayout) v.findViewById(R.id.right_sidebar_panel2);
        backButton = (ImageButton) v.findViewById(R.id.btnBack);
        titleLabel = (TextView) v.findViewById(R.id.lbTitle);
        searchAdvanceButton = (ImageButton) v.findViewById(R.id.btnSearchAdvance);

        registerContent = (LinearLayout) v.findViewById(R.id.vContentRegister);
        RelativeLayout vRegActionBar = (RelativeLayout) v.findViewById(R.id.vRegActionBar);
        registerMultiselect = (ToggleButton) v.findViewById(R.id.btnRegMultiselect1);
        registerMultiselectAction = (Button) v.findViewById(R.id.btnRegMultiselect2);
        registerSortToggle = (ToggleButton) v.findViewById(R.id.btnRegSort);
        registerPharmacyTab = (Button) v.findViewById(R.id.btnRegTabPharmacy);
        registerTab = (Button) v.findViewById(R.id.btnRegTabRegister);
        registerPersonTab = (Button) v.findViewById(R.id.btnRegTabPerson);
        RelativeLayout vRegSearch = (RelativeLayout) v.findViewById(R.id.vRegSearch);
        registerSearchBar = (ViewSearch1) v.findViewById(R.id.vRegSearchBar);

        personContent = (LinearLayout) v.findViewById(R.id.vContentPerson);
        RelativeLayout vPersonActionBar = (RelativeLayout) v.findViewById(R.id.vPersonActionBar);
        personMultiselect = (ToggleButton) v.findViewById(R.id.btnPersonMultiselect1);
        personMultiselectAction = (Button) v.findViewById(R.id.btnPersonMultiselect2);
        personSortToggle = (ToggleButton) v.findViewById(R.id.btnPersonSort);
        personPharmacyTab = (Button) v.findViewById(R.id.btnPersonTabPharmacy);
        personRegisterTab = (Button) v.findViewById(R.id.btnPersonTabRegister);
        personPersonTab = (Button) v.findViewById(R.id.btnPersonTabPerson);
        RelativeLayout vPersonSearch = (RelativeLayout) v.findViewById(R.id.vPersonSearch);
        personSearchBar = (ViewSearch1) v.findViewById(R.id.vPersonSearchBar);

        dataContent = (LinearLayout) v.findViewById(R.id.vContentData);
        dataActionBar = (LinearLayout) v.findViewById(R.id.vDataActionBar);
        dataMultiselect = (ToggleButton) v.findViewById(R.id.btnDataMultiselect1);
        dataMultiselectAction = (Button) v.findViewById(R.id.btnDataMultiselect2);
        dataButton = (Button) v.findViewById(R.id.btnDataButton1);
        dataSearch = (RelativeLayout) v.findViewById(R.id.vDataSearch);
        dataSearchBar = (ViewSearch1) v.findViewById(R.id.vDataSearchBar);

        dateContent = (LinearLayout) v.findViewById(R.id.vContentDate);
        RelativeLayout vDateActionBar = (RelativeLayout) v.findViewById(R.id.vDateActionBar);
        applyDateButton = (Button) v.findViewById(R.id.btnApplyDate);
        clearDateButton = (Button) v.findViewById(R.id.btnClearDate);
        datePicker = (DatePicker) v.findViewById(R.id.dpDate);
        dateCalendar = (CalendarView) v.findViewById(R.id.dpDateCalendar);
        dateTimeCalendar = (CalendarView) v.findViewById(R.id.dpDateTimeCalendar);

        dateTimeContent = (LinearLayout) v.findViewById(R.id.vContentDateTime);
        RelativeLayout vDateTimeActionBar = (RelativeLayout) v.findViewById(R.id.vDateTimeActionBar);
        applyDateTimeButton = (Button) v.findViewById(R.id.btnApplyDateTime);
        clearDateTimeButton = (Button) v.findViewById(R.id.btnClearDateTime);
        dateTimePicker = (DatePicker) v.findViewById(R.id.dpDateTime);
        timePicker = (ViewTimePicker) v.findViewById(R.id.dpDateTimeTime);

        dataList = (RecyclerView) v.findViewById(R.id.tvData);
        v.findViewById(R.id.right_tx_focus);
        TextView lvTitle = (TextView) v.findViewById(R.id.lbTitle2);

        registerSearchContent = (LinearLayout) v.findViewById(R.id.vRegSearch2);
        registerSearchRead = (Button) v.findViewById(R.id.btnRegSearchRead);
        registerSearchClear = (Button) v.findViewById(R.id.btnRegSearchClear);
        registerSearchAll = (ViewButtonBox2) v.findViewById(R.id.btnRegSearch2All);
        registerSearchContent2 = (LinearLayout) v.findViewById(R.id.vRegSearch2Content2);
        registerTargetButton = (ViewButtonBox1) v.findViewById(R.id.btnRegSearch2Target);
        registerTypeButton = (ViewButtonBox1) v.findViewById(R.id.btnRegSearch2Type);
        registerSpecButton = (ViewButtonBox1) v.findViewById(R.id.btnRegSearch2Spec);
        registerChainButton = (ViewButtonBox1) v.findViewById(R.id.btnRegSearch2Chain);
        registerDistrictButton = (ViewButtonBox1) v.findViewById(R.id.btnRegSearch2District);
        registerCityButton = (ViewButtonBox1) v.findViewById(R.id.btnRegSearch2City);

        personSearchContent = (LinearLayout) v.findViewById(R.id.vPersonSearch2);
        personSearchRead = (Button) v.findViewById(R.id.btnPersonSearchRead);
        personSearchClear = (Button) v.findViewById(R.id.btnPersonSearchClear);
        personSearchAll = (ViewButtonBox2) v.findViewById(R.id.btnPersonSearch2All);
        personSearchContent2 = (LinearLayout) v.findViewById(R.id.vPersonSearch2Content2);
        personTargetButton = (ViewButtonBox1) v.findViewById(R.id.btnPersonSearch2Target);
        personTypeButton = (ViewButtonBox1) v.findViewById(R.id.btnPersonSearch2Type);
        personSpecButton = (ViewButtonBox1) v.findViewById(R.id.btnPersonSearch2Spec);
        personDistrictButton = (ViewButtonBox1) v.findViewById(R.id.btnPersonSearch2District);
        personCityButton = (ViewButtonBox1) v.findViewById(R.id.btnPersonSearch2City);

        sidebarPanel3 = (LinearLayout) v.findViewById(R.id.right_sidebar_panel3);
        titleLabel3 = (TextView) v.findViewById(R.id.lbTitle3);
        LinearLayout vSearchSelect = (LinearLayout) v.findViewById(R.id.vSearchSelect);
        RelativeLayout vSearchSelectActionBar = (RelativeLayout) v.findViewById(R.id.vSearchSelectActionBar);
        searchSelectMultiselectToggle = (ToggleButton) v.findViewById(R.id.btnSearchSelectMultiselect1);
        searchSelectMultiselectButton = (Button) v.findViewById(R.id.btnSearchSelectMultiselect2);
        searchSelectCloseButton = (Button) v.findViewById(R.id.btnSearchSelectClose);
        RelativeLayout vSearchSelectSearch = (RelativeLayout) v.findViewById(R.id.vSearchSelectSearch);
        searchSelectBar = (ViewSearch1) v.findViewById(R.id.vSearchSelectSearchBar);
        searchSelectList = (RecyclerView) v.findViewById(R.id.tvSearchSelect);
    }

    /**
     * Pharmacy counterpart of setRegisterChecked, working on a register row's slots.
     */
    public void setPharmacyChecked(int parentId, int id, boolean checked) {
        Registration register = findPharmacyItem(parentId);
        if (register != null) {
            if (register.slots != null && register.slots.size() > 0) {
                for (Document contact : register.slots) {
                    if (contact.kind == id) {
                        contact.paid = checked;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Writes a picker result into filter.owner. A single BaseRecord is taken as a Classifier. Anything
     * else must be a ListItemList, of which only rows with a classifier count.
     */
    public void applySelection(Object obj) {
        Classifier classObj;
        ClassifierList classList;

        if (obj instanceof BaseRecord) {
            classObj = (Classifier) obj;
            classList = null;
        } else {
            ListItemList items = (ListItemList) obj;
            classList = new ClassifierList();
            for (ListItem a : items) {
                if (a.codeItem != null) {
                    classList.add(a.codeItem);
                }
            }
            classObj = null;
        }

        // With no source, the result is dropped and only the panel closes. The source id chooses
        // the owner field: a register button casts the owner to FilterTemplate and a person button
        // to SearchFilter. The type, chain and city pickers are opened without multiselect, so
        // those branches read a single classifier's id.
        if (pickerState.source != null) {
            if (pickerState.source.getId() == registerTargetButton.getId()) {
                ((FilterTemplate) filter.owner).targetIds = classObj != null ? classObj.idText() : ClassifierList.joinIds(classList);
            } else if (pickerState.source.getId() == registerTypeButton.getId()) {
                ((FilterTemplate) filter.owner).key = classObj.id;
            } else if (pickerState.source.getId() == registerSpecButton.getId()) {
                ((FilterTemplate) filter.owner).specIds = classObj != null ? classObj.idText() : ClassifierList.joinIds(classList);
            } else if (pickerState.source.getId() == registerChainButton.getId()) {
                ((FilterTemplate) filter.owner).chainId = classObj.id;
            } else if (pickerState.source.getId() == registerDistrictButton.getId()) {
                ((FilterTemplate) filter.owner).districtIds = classObj != null ? classObj.idText() : ClassifierList.joinIds(classList);
                ((FilterTemplate) filter.owner).cityId = 0;
                // A new district choice clears the city, because the city picker is limited by the
                // chosen districts.
                registerCityButton.setText(null);
            } else if (pickerState.source.getId() == registerCityButton.getId()) {
                ((FilterTemplate) filter.owner).cityId = classObj.id;
            }

            if (pickerState.source.getId() == personTargetButton.getId()) {
                ((SearchFilter) filter.owner).targetIds = classObj != null ? classObj.idText() : ClassifierList.joinIds(classList);
            } else if (pickerState.source.getId() == personTypeButton.getId()) {
                ((SearchFilter) filter.owner).typeId = classObj.id;
            } else if (pickerState.source.getId() == personSpecButton.getId()) {
                ((SearchFilter) filter.owner).specIds = classObj != null ? classObj.idText() : ClassifierList.joinIds(classList);
            } else if (pickerState.source.getId() == personDistrictButton.getId()) {
                ((SearchFilter) filter.owner).districtIds = classObj != null ? classObj.idText() : ClassifierList.joinIds(classList);
                ((SearchFilter) filter.owner).cityId = 0;
                personCityButton.setText(null);
            } else if (pickerState.source.getId() == personCityButton.getId()) {
                ((SearchFilter) filter.owner).cityId = classObj.id;
            }

            // The button shows the picked name, nothing for the id-0 "all" row, or the multiselect
            // label for a list. That label is what later makes the picker restore checks, and an
            // empty list leaves the text cleared.
            if (pickerState.source instanceof ViewButtonBox1) {
                String title = null;
                if (classObj != null) {
                    title = classObj.id != 0 ? classObj.name : null;
                } else if (classList != null && classList.size() != 0) {
                    title = AppPrefs.getStringRes(R.string.Search_Multiselect);
                }
                ((ViewButtonBox1) pickerState.source).setText(title);
            }
        }
        // Cleared, so a second call without a new opening writes nothing.
        pickerState.source = null;
        hidePanel(true);
    }

    /**
     * True only for booking kind 1 while HomeFragment is current and no dialog is showing.
     */
    public boolean isHomeScreenSidebar() {
        // settings are persisted only for the main screen's own sidebar
        if (filter.kind == 1) {
            BaseFragment current = FragmentNavigator.getCurrentFragment(requireActivity());
            if (current != null && current instanceof HomeFragment && !FragmentNavigator.isDialogShown(requireActivity())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only on a selected tab, so tapping an unselected person tab does not change target
     * mode. Tag 0 becomes 1 unless the list is bound to a register; that also turns All off and
     * the target picker on. Tag 1 becomes 0. On the home screen the flag is stored and later
     * applied by applyPersonFilters; elsewhere the owner gets targetData and allData at once.
     */
    public void togglePersonTab(Button button) {
        if (button.isSelected()) {
            if (((Integer) button.getTag()) == 0) {
                if (((SearchFilter) filter.owner).registerId == 0) {
                    setPersonTabState(button, 1);
                    personSearchAll.setSelect(false);
                    personTargetButton.setEnable(true);
                    if (isHomeScreenSidebar()) {
                        AppPrefs.saveBoolean("appData_rightPerson_TargetData", true);
                        AppPrefs.removeKey("appData_rightPerson_AllData");
                    }
                }
            } else {
                setPersonTabState(button, 0);
                personTargetButton.setEnable(false);
                AppPrefs.removeKey("appData_rightPerson_TargetData");
            }
        }
        if (!isHomeScreenSidebar()) {
            SearchFilter f = (SearchFilter) filter.owner;
            f.targetData = ((Integer) button.getTag()) == 1;
            f.allData = personSearchAll.getSelect();
        }
    }

    /**
     * Re-inflates the layout into the existing root and rebinds. setupListeners hides the root and
     * starts empty lists, so after a configuration change the sidebar must be shown again.
     */
    public void onConfigChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        ViewGroup contentParent = (ViewGroup) getView();
        contentParent.removeAllViewsInLayout();

        inflater.inflate(R.layout.fragment_right, contentParent, true);

        bindViews(getView());
        setupListeners();
    }

    /**
     * Sets a person tab and registerPersonTab together, giving both the same tag and colours: 0 is
     * primary with the plain icon, and 1 is accent with the highlighted icon.
     */
    public void setPersonTabState(Button bTab, int enabled) {
        Button bTab2 = registerPersonTab;
        int icon = R.drawable.btn_persons1_selector;
        if (enabled == 0) {
            bTab.setTag(0);
            SettingsHelper.applyPrimaryColors(getContext(), bTab);
            SettingsHelper.setDrawable(bTab, R.drawable.btn_persons1_selector);
            bTab2.setTag(0);
            SettingsHelper.applyPrimaryColors(getContext(), bTab2);
        } else {
            bTab.setTag(1);
            SettingsHelper.applyAccentColors(getContext(), bTab);
            SettingsHelper.setDrawable(bTab2, R.drawable.btn_persons1_selector);
            icon = R.drawable.btn_persons12_selector;
            SettingsHelper.setDrawable(bTab, R.drawable.btn_persons12_selector);
            bTab2.setTag(1);
            SettingsHelper.applyAccentColors(getContext(), bTab2);
        }
        SettingsHelper.setDrawable(bTab2, icon);
    }

    /**
     * Person counterpart of toggleExpandPharmacy. active is the expanded flag, and contacts from
     * PersonContactDao are loaded once into documents.
     */
    public void toggleDistrictChildren(int parentId) {
        int index = indexOfDistrictItem(parentId);
        if (index >= 0) {
            BaseRecord item = dataItems.get(index).item;
            if (item != null) {
                Person register = (Person) item;
                if (!register.active) {
                    if (register.documents == null || register.documents.size() == 0) {
                        ArrayList<Booking2> contacts = new PersonContactDao().loadByPersonId(parentId);
                        register.documents = new DocumentList();
                        for (Booking2 link : contacts) {
                            register.documents.add(link.owner);
                        }
                    }
                }
                register.active = !register.active;
                dataAdapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * On the home screen, drops the stored person target flag when the tab being left is a person
     * tab not in target mode. activeTab must be set, because its tag is read first.
     */
    public void clearPersonTargetData() {
        if (((Integer) activeTab.getTag()) == 0 && isHomeScreenSidebar()) {
            if (activeTab == personPersonTab || activeTab == registerPersonTab) {
                AppPrefs.removeKey("appData_rightPerson_TargetData");
            }
        }
    }

    /**
     * When the note has a campaign filter (rank), the query runs twice: once without it to get
     * every activity, then with it to see which ones match. Activities missing from the filtered
     * result are flagged excluded rather than dropped. Example: ids 1, 2, 3 with a filtered result of 2 leave
     * 1 and 3 excluded. rank is put back on the note afterwards.
     */
    public void loadCampaigns(boolean reload) {
        CampaignDao dao = new CampaignDao();

        ActivityNote note = (ActivityNote) this.filter.owner;
        note.text = searchText;
        // tier carries the user id for listForUser.
        note.tier = AppPrefs.userId;

        int filterId = note.rank;
        note.rank = 0;
        ActivityList data = dao.listForUser(note);

        if (filterId != 0) {
            note.rank = filterId;
            ActivityList filtered = dao.listForUser(note);
            for (Activity2 a : data) {
                a.excluded = filtered.indexOfId(a.id) == -1;
            }
        }

        Collections.sort(data, new ActivityDateComparator());
        data.markSelected((ActivityList) this.filter.category);

        dataItems.clear();
        dataItems.addFrom(data, 5010);
    }

    /**
     * Register and pharmacy counterpart of togglePersonTab. It has no register-binding check and
     * keeps a separate stored key for each tab.
     */
    public void toggleRegisterTab(Button button) {
        if (button.isSelected()) {
            if (((Integer) button.getTag()) == 0) {
                setRegisterTabState(button, 1);
                registerSearchAll.setSelect(false);
                registerTargetButton.setEnable(true);
                if (isHomeScreenSidebar()) {
                    String key;
                    if (button == registerTab) {
                        AppPrefs.saveBoolean("appData_rightRegister_TargetData", true);
                        key = "appData_rightRegister_AllData";
                    } else {
                        AppPrefs.saveBoolean("appData_rightPharmacy_TargetData", true);
                        key = "appData_rightPharmacy_AllData";
                    }
                    AppPrefs.removeKey(key);
                }
            } else {
                setRegisterTabState(button, 0);
                registerTargetButton.setEnable(false);
                if (isHomeScreenSidebar()) {
                    if (button == registerTab) {
                        AppPrefs.removeKey("appData_rightRegister_TargetData");
                    } else {
                        AppPrefs.removeKey("appData_rightPharmacy_TargetData");
                    }
                }
            }
        }
        if (!isHomeScreenSidebar()) {
            FilterTemplate f = (FilterTemplate) filter.owner;
            f.targetData = ((Integer) button.getTag()) == 1;
            f.allData = registerSearchAll.getSelect();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views exist from this point on, so binding and wiring start here.
        super.onActivityCreated(savedInstanceState);
        bindViews(getView());
        setupListeners();
    }

    /**
     * Unchecks the toggle of whichever list opened the sort popup. Any other sortMode does
     * nothing.
     */
    public void uncheckSortToggle() {
        ToggleButton toggle;
        if (sortMode == 8) {
            toggle = registerSortToggle;
        } else {
            if (sortMode != 9) {
                return;
            }
            toggle = personSortToggle;
        }
        toggle.setChecked(false);
    }

    /**
     * Pairs the register tab with personRegisterTab and the pharmacy tab with personPharmacyTab,
     * giving each pair the same tag, colours and icon. img1 is the highlighted icon for state 1
     * and img2 the plain icon for 0.
     */
    public void setRegisterTabState(Button bTab, int enabled) {
        Button bTab2;
        int img1 = 0;
        int img2;

        if (bTab == registerTab) {
            bTab2 = personRegisterTab;
            img1 = R.drawable.btn_registers12_selector;
            img2 = R.drawable.btn_registers1_selector;
        } else if (bTab == registerPharmacyTab) {
            bTab2 = personPharmacyTab;
            img1 = R.drawable.btn_pharmacies12_selector;
            img2 = R.drawable.btn_pharmacies1_selector;
        } else {
            bTab2 = null;
            img2 = 0;
        }
        if (enabled == 0) {
            bTab.setTag(0);
            SettingsHelper.applyPrimaryColors(getContext(), bTab);
            SettingsHelper.setDrawable(bTab, img2);

            bTab2.setTag(0);
            SettingsHelper.applyPrimaryColors(getContext(), bTab2);
            SettingsHelper.setDrawable(bTab2, img2);
        } else {
            bTab.setTag(1);
            SettingsHelper.applyAccentColors(getContext(), bTab);
            SettingsHelper.setDrawable(bTab, img1);

            bTab2.setTag(1);
            SettingsHelper.applyAccentColors(getContext(), bTab2);
            SettingsHelper.setDrawable(bTab2, img1);
        }
    }

    /**
     * Mode 27: a list from ccl_FieldText with noneText set, so loadDataList puts a none row on
     * top. An owner is created when missing.
     */
    public void loadNoneFieldData(boolean reload) {
        filter.noneText = AppPrefs.getStringRes(R.string.Right_NoneFieldText);
        if (filter.owner == null) filter.owner = new ClassifierExtra();
        Item owner = filter.owner;
        ((ClassifierExtra) owner).status = 0;
        owner.title = "SELECT a.* FROM ccl_FieldText a";
        loadDataList(reload);
    }

    /**
     * On the home screen, when the tab being left is a register or pharmacy tab not in target
     * mode, drops that tab's stored target flag. Any other tab returns early.
     */
    public void clearRegisterTargetData() {
        if (((Integer) activeTab.getTag()) == 0 && isHomeScreenSidebar()) {
            String key;
            if (activeTab != registerTab && activeTab != personRegisterTab) {
                if (activeTab != registerPharmacyTab && activeTab != personPharmacyTab) {
                    return;
                }
                key = "appData_rightPharmacy_TargetData";
            } else {
                key = "appData_rightRegister_TargetData";
            }
            AppPrefs.removeKey(key);
        }
    }

    public void setListener(RightFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Mode 23: user rows with UserId as CodeId and last name then first name as Name. The owner's
     * sorter makes loadDataList sort by ClassifierCodeComparator, and the search text goes to
     * subtitle2.
     */
    public void loadUserData(boolean reload) {
        if (filter.owner == null) filter.owner = new ClassifierExtra();
        Item owner = filter.owner;
        owner.title = "SELECT a.UserId AS CodeId, a.LastName || ' ' || a.FirstName AS Name,        a.LastName AS OrderBy1, a.FirstName AS OrderBy2   FROM usr_User a";
        ((ClassifierExtra) owner).status = 0;
        ((ClassifierExtra) owner).name = "a.LastName, a.FirstName";
        owner.sorter = new ClassifierCodeComparator();
        loadDataList(reload);
    }

    /**
     * Picker counterpart of addEmptyFilterItem. It adds an "all" row labelled pickerState.allText
     * only when the first row has a non-zero id, so the row is never added twice or to an empty
     * list.
     */
    public void addEmptyPersonItem() {
        if (!TextUtil.isEmpty(pickerState.allText) && searchSelectItems.size() > 0) {
            ListItem a = searchSelectItems.get(0);
            if (a != null && a.codeItem != null && a.codeItem.id != 0) {
                Classifier tmp = new Classifier();
                tmp.id = 0;
                tmp.parentId = 0;
                tmp.name = pickerState.allText;
                tmp.code = "";
                tmp.description = "";
                searchSelectItems.add(0, new ListItem(tmp));
            }
        }
    }

    /**
     * Entry point for each opening. The booking given here is stored first, so the home screen
     * check reads this opening's kind. On the home screen tab target states come from stored
     * settings; elsewhere they start off. activeTab is cleared so showWithMode picks the default
     * tab.
     */
    public void showWithFilter(int mode, Booking filter) {
        registerSearchContent.setVisibility(View.GONE);
        personSearchContent.setVisibility(View.GONE);

        this.filter = filter;
        boolean forcePanel2 = false;

        // Only the pharmacy advanced flag is read here, whichever list is opening.
        if (isHomeScreenSidebar()) {
            if (AppPrefs.getBooleanPref("appData_rightPharmacy_Advance")) {
                registerSearchContent.setVisibility(registerContent.getVisibility());
                personSearchContent.setVisibility(personContent.getVisibility());
                forcePanel2 = true;
            }
            setRegisterTabState(registerTab, AppPrefs.getBooleanPref("appData_rightRegister_TargetData") ? 1 : 0);
            setRegisterTabState(registerPharmacyTab, AppPrefs.getBooleanPref("appData_rightPharmacy_TargetData") ? 1 : 0);
            setPersonTabState(personPersonTab, AppPrefs.getBooleanPref("appData_rightPerson_TargetData") ? 1 : 0);
        } else {
            setRegisterTabState(registerTab, 0);
            setRegisterTabState(registerPharmacyTab, 0);
            setPersonTabState(personPersonTab, 0);
        }

        // Slides the panels in before the section is chosen; showWithMode then runs showSidebar
        // again.
        showSidebar(forcePanel2);
        activeTab = null;
        // Sort options are read again the first time this opening needs them.
        needsSortLoad = true;

        showWithMode(mode, filter);
    }

    /**
     * Chooses the section by mode: 1 and 2 show the register list (2 adds the person tab), and 3
     * and 4 show the person list (4 adds the register and pharmacy tabs). Mode 18 is the date, 19
     * the date and time, and any other mode the data list through reloadList. Tab clicks also call
     * this with a new booking, so list, multiselect and search state is reset first.
     */
    public void showWithMode(int mode, Booking filter) {
        this.mode = mode;
        this.filter = filter;

        boolean forcePanel2;
        if (isHomeScreenSidebar()) {
            if (AppPrefs.getBooleanPref("appData_rightPharmacy_Advance")) {
                registerSearchContent.setVisibility(registerContent.getVisibility());
                personSearchContent.setVisibility(personContent.getVisibility());
                forcePanel2 = true;
            } else {
                forcePanel2 = false;
            }
        } else {
            registerSearchContent.setVisibility(View.GONE);
            personSearchContent.setVisibility(View.GONE);
            forcePanel2 = false;
        }
        showSidebar(forcePanel2);

        dataContent.setVisibility(View.GONE);
        dateContent.setVisibility(View.GONE);
        dateTimeContent.setVisibility(View.GONE);
        personContent.setVisibility(View.GONE);
        registerContent.setVisibility(View.GONE);
        dataList.setVisibility(View.GONE);

        // Reset before the section is set up, so no checks carry over between modes or tabs.
        multiselectEnabled = false;
        dataAdapter.multiselect = false;
        selectedCount = 0;
        // A ToggleButton fires its OnCheckedChangeListener on setChecked, and that would reach
        // onDataMultiselectToggle through onItemClick and rework the list mid-reset. The listener is
        // detached for the reset and reattached right after.
        dataMultiselect.setOnCheckedChangeListener(null);
        dataMultiselect.setChecked(multiselectEnabled);
        dataMultiselect.setOnCheckedChangeListener(onCheckedListener);
        dataMultiselectAction.setVisibility(!dataMultiselect.isChecked() ? View.GONE : View.VISIBLE);

        registerSearchBar.clearSearch();
        registerSearchText = null;
        personSearchBar.clearSearch();
        personSearchText = null;
        dataSearchBar.clearSearch();
        searchText = null;

        if (this.filter != null && this.filter.titleRes != 0) {
            titleLabel.setText(this.filter.titleRes);
        } else {
            titleLabel.setText(null);
        }

        searchAdvanceButton.setVisibility(View.GONE);
        // Cleared here, then copied again from the owner for modes 1 to 4. These copies are what
        // clearRegSearch and clearPersonSearch restore.
        registerFilter = null;
        personFilter = null;

        if (this.mode == 1 || this.mode == 2) {
            if (activeTab == null) {
                // Defaults to the pharmacy tab when the owner's key is 6, and to the register tab
                // otherwise.
                activeTab = isPharmacyMode() ? registerPharmacyTab : registerTab;
            }
            if (this.filter.owner == null) {
                this.filter.owner = new FilterTemplate();
            }
            // The owner is created when missing, because the advanced fields and loaders cast it
            // to FilterTemplate.
            registerFilter = ((FilterTemplate) this.filter.owner).copy();
            initSortState();
            showRegisterTab();
        } else if (this.mode == 3 || this.mode == 4) {
            if (activeTab == null) {
                activeTab = personPersonTab;
            }
            if (this.filter.owner == null) {
                this.filter.owner = new SearchFilter();
            }
            // The owner is created when missing, because the person code casts it to SearchFilter.
            personFilter = ((SearchFilter) this.filter.owner).copy();
            initSortState();
            showPersonTab();
        } else if (this.mode == 18) {
            showDateTab();
        } else if (this.mode == 19) {
            showDateTimeTab();
        } else {
            showDataTab();
        }
    }

    /**
     * Multiselect is offered only when the booking is selectable. The action bar also shows in
     * mode 26 for the products button, which starts in state 1.
     */
    public void showDataTab() {
        dataMultiselect.setVisibility(filter.selectable ? View.VISIBLE : View.GONE);
        dataContent.setVisibility(View.VISIBLE);

        dataActionBar.setVisibility(!filter.selectable && mode != 26 ? View.GONE : View.VISIBLE);
        if (mode == 26) {
            dataButton.setVisibility(View.VISIBLE);
            dataButton.setSelected(true);
            updateProductsButton(dataButton, 1);
        } else {
            dataButton.setVisibility(View.GONE);
        }

        dataList.setVisibility(View.VISIBLE);
        // A fixed detail list is not queried, so its search bar is hidden.
        dataSearch.setVisibility(filter.detail == null ? View.VISIBLE : View.GONE);
        dataSearchBar.setText(null);
        dataSearchBar.clearSearch();

        reloadList(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * Runs the loader for the current mode, then redraws and scrolls to the top. Modes 24 and 25
     * load the register and person lists here, in the foreground. Modes 15 to 17 restore
     * multiselect from a ClassifierExtra owner's comment (the ids) and reference (the label). A
     * mode with no loader leaves the rows as they were.
     */
    public void reloadList(boolean reload) {
        if (mode == 24) {
            loadRegisterList(reload);
        } else if (mode == 25) {
            loadPersonList(reload);
        } else if (mode == 5) {
            loadContactValues(reload);
        } else if (mode == 6) {
            loadAllProducts(reload);
        } else if (mode == 7) {
            loadBatches(reload);
        } else if (mode == 8) {
            loadBrands(reload);
        } else if (mode == 22) {
            loadProductItems(reload);
        } else if (mode == 26) {
            loadOwnProducts(reload);
        } else if (mode == 9) {
            loadTaraList(reload);
        } else if (mode == 10) {
            loadPackList(reload);
        } else if (mode == 11) {
            loadDistributorCodes(reload);
        } else if (mode == 12) {
            loadAvailableDistributorCodes(reload);
        } else if (mode == 13) {
            loadCampaigns(reload);
        } else if (mode == 14) {
            loadOptions(reload);
        } else if (mode == 20) {
            loadRoutes(reload);
        } else if (mode == 21) {
            loadEnquiries(reload);
        } else if (mode == 23) {
            loadUserData(reload);
        } else if (mode == 27) {
            loadNoneFieldData(reload);
        } else if (mode == 15 || mode == 16 || mode == 17) {
            Item owner = filter.owner;
            if (owner != null && owner instanceof ClassifierExtra) {
                loadMultiselectData(reload, ((ClassifierExtra) owner).comment, ((ClassifierExtra) owner).reference);
            } else {
                loadMultiselectData(reload, null, null);
            }
        }
        dataAdapter.notifyDataSetChanged();
        if (dataItems.size() > 0) {
            dataList.scrollToPosition(0);
        }
        dataList.setVisibility(View.VISIBLE);
    }

    /**
     * Starts on the booking's date, or on now. Below API 23 the DatePicker and apply button are
     * used. From API 23 on the calendar is shown with the apply button INVISIBLE, so it keeps its
     * space. The booking's startDate and endDate replace the default bounds when set.
     */
    public void showDateTab() {
        dateContent.setVisibility(View.VISIBLE);

        Calendar c = Calendar.getInstance();

        if (this.filter != null) {
            if (this.filter.createdDate != null) {
                c.setTime(this.filter.createdDate);
            }
            clearDateButton.setVisibility(this.filter.clearable ? View.VISIBLE : View.GONE);
        }

        // The calendar's bounds are reset to the fixed defaults before setDate, so limits from an
        // earlier opening do not act on the new start date.
        dateCalendar.setMaxDate(4102531200000L);
        dateCalendar.setMinDate(-2208902400000L);

        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dateCalendar.setDate(c.getTimeInMillis(), false, true);

        if (Build.VERSION.SDK_INT < 23) {
            applyDateButton.setVisibility(View.VISIBLE);
            datePicker.setVisibility(View.VISIBLE);
            dateCalendar.setVisibility(View.GONE);

            if (this.filter != null && this.filter.startDate != null) {
                datePicker.setMinDate(this.filter.startDate.getTime());
            } else {
                datePicker.setMinDate(-2208902400000L);
            }
            if (this.filter != null && this.filter.endDate != null) {
                datePicker.setMaxDate(this.filter.endDate.getTime());
            } else {
                datePicker.setMaxDate(4102531200000L);
            }
        } else {
            applyDateButton.setVisibility(View.INVISIBLE);
            datePicker.setVisibility(View.GONE);
            dateCalendar.setVisibility(View.VISIBLE);

            if (this.filter != null && this.filter.endDate != null) {
                dateCalendar.setMaxDate(this.filter.endDate.getTime());
            } else {
                dateCalendar.setMaxDate(4102531200000L);
            }
            if (this.filter != null && this.filter.startDate != null) {
                dateCalendar.setMinDate(this.filter.startDate.getTime());
            } else {
                dateCalendar.setMinDate(-2208902400000L);
            }
        }
    }

    /**
     * Mode 12: free distributor codes for the owner, a Reminder2. A none row is inserted as a
     * DistributorCode with id 0 before the rows are built, and no rows are marked selected.
     */
    public void loadAvailableDistributorCodes(boolean reload) {
        DistributorCodeDao dao = new DistributorCodeDao();
        Reminder2 f = (Reminder2) filter.owner;
        f.message = searchText;
        ContractList2 data = dao.findAvailable(f);
        Collections.sort(data, new ContractComparator());
        if (!TextUtil.isEmpty(filter.noneText)) {
            DistributorCode tmp = new DistributorCode();
            tmp.id = 0;
            tmp.name = filter.noneText;
            data.add(0, tmp);
        }
        dataItems.clear();
        dataItems.addFrom(data, 5009);
    }

    /**
     * Date and time section. The calendar, selectedDate and the time picker all start at the
     * booking's date or at now, so applyDateTime works even when no day is tapped. Bounds follow
     * the same rules as in showDateTab.
     */
    public void showDateTimeTab() {
        dateTimeContent.setVisibility(View.VISIBLE);

        Calendar c = Calendar.getInstance();

        if (this.filter != null) {
            if (this.filter.createdDate != null) {
                c.setTime(this.filter.createdDate);
            }
            clearDateButton.setVisibility(this.filter.clearable ? View.VISIBLE : View.GONE);
        }

        dateTimePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dateTimeCalendar.setDate(c.getTime().getTime());

        selectedDate = c.getTime();

        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));

        if (Build.VERSION.SDK_INT < 23) {
            dateTimePicker.setVisibility(View.VISIBLE);
            dateTimeCalendar.setVisibility(View.GONE);

            if (this.filter != null && this.filter.startDate != null) {
                dateTimePicker.setMinDate(this.filter.startDate.getTime());
            } else {
                dateTimePicker.setMinDate(-2208902400000L);
            }
            if (this.filter != null && this.filter.endDate != null) {
                dateTimePicker.setMaxDate(this.filter.endDate.getTime());
            } else {
                dateTimePicker.setMaxDate(4102531200000L);
            }
        } else {
            dateTimePicker.setVisibility(View.GONE);
            dateTimeCalendar.setVisibility(View.VISIBLE);

            if (this.filter != null && this.filter.startDate != null) {
                dateTimeCalendar.setMinDate(this.filter.startDate.getTime());
            } else {
                dateTimeCalendar.setMinDate(-2208902400000L);
            }
            if (this.filter != null && this.filter.endDate != null) {
                dateTimeCalendar.setMaxDate(this.filter.endDate.getTime());
            } else {
                dateTimeCalendar.setMaxDate(4102531200000L);
            }
        }
        clearDateTimeButton.setVisibility(filter.clearable ? View.VISIBLE : View.GONE);
    }

    /**
     * Mode 11: distributor codes for the user, filtered by the owner, a Rating. Rows in
     * filter.category are marked selected.
     */
    public void loadDistributorCodes(boolean reload) {
        Rating f = (Rating) filter.owner;
        f.searchText = searchText;
        f.userId = AppPrefs.userId;
        ContractList2 data = new DistributorCodeDao().queryByFilter(f);
        Collections.sort(data, new ContractComparator());
        data.markSelected((ContractList2) filter.category);
        dataItems.clear();
        dataItems.addFrom(data, 5008);
    }

    /**
     * The register and pharmacy tabs appear only in mode 4, and the person tab only when the list
     * is not bound to a register. On the home screen the stored search text is restored and
     * escaped, and then the list loads in the background.
     */
    public void showPersonTab() {
        dataAdapter.multiselect = false;
        personMultiselect.setChecked(false);
        personMultiselect.setVisibility(filter.selectable ? View.VISIBLE : View.GONE);
        personMultiselectAction.setVisibility(personMultiselect.isChecked() ? View.VISIBLE : View.GONE);
        personSortToggle.setVisibility(personMultiselectAction.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        personRegisterTab.setVisibility(mode != 4 ? View.GONE : View.VISIBLE);
        personPharmacyTab.setVisibility(personRegisterTab.getVisibility());
        int personTabVisibility = View.GONE;
        if (((SearchFilter) filter.owner).registerId == 0 && (mode == 3 || mode == 4)) {
            personTabVisibility = View.VISIBLE;
        }
        personPersonTab.setVisibility(personTabVisibility);
        dataList.scrollToPosition(0);
        personRegisterTab.setSelected(false);
        personPharmacyTab.setSelected(false);
        personPersonTab.setSelected(true);
        resetPersonFields();
        personSearchBar.clearSearch();
        if (isHomeScreenSidebar()) {
            String text = AppPrefs.getStringPref("appData_rightPerson_Text");
            personSearchText = escapeQuotes(text);
            personSearchBar.setText(text);
        }
        personContent.setVisibility(View.VISIBLE);
        dataItems.clear();
        dataAdapter.notifyDataSetChanged();
        startPersonLoad(true);
    }

    /**
     * Mode 10: joins two sources for the user, multimedia packs and promos, both as type 5007
     * rows. Both are marked against the same category and sorted together by name.
     */
    public void loadPackList(boolean reload) {
        MultimediaDao packDao = new MultimediaDao();
        Tag packFilter = new Tag();
        packFilter.text = searchText;
        packFilter.weight = AppPrefs.userId;
        InvoiceList packs = packDao.findForUser(packFilter);
        packs.markSelected(filter.category);
        dataItems.clear();
        dataItems.addFrom(packs, 5007);

        PromoDao promoDao = new PromoDao();
        LabelRecord promoFilter = new LabelRecord();
        promoFilter.text = searchText;
        promoFilter.color = AppPrefs.userId;
        TagRecordList promos = promoDao.findForUser(promoFilter);
        promos.markSelected(filter.category);
        dataItems.addFrom(promos, 5007);
        Collections.sort(dataItems, new NameComparator());
    }

    /**
     * In mode 2 the person tab is shown and in mode 1 it is hidden. The pharmacy tab is selected
     * when the owner has key 6, and the register tab otherwise. On the home screen the stored
     * text of that tab is restored.
     */
    public void showRegisterTab() {
        dataAdapter.multiselect = false;
        registerMultiselect.setChecked(false);
        registerMultiselect.setVisibility(filter.selectable ? View.VISIBLE : View.GONE);
        registerMultiselectAction.setVisibility(registerMultiselect.isChecked() ? View.VISIBLE : View.GONE);
        registerSortToggle.setVisibility(registerMultiselectAction.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (mode == 1) {
            registerPersonTab.setVisibility(View.GONE);
        } else if (mode == 2) {
            registerPersonTab.setVisibility(View.VISIBLE);
        }
        dataList.scrollToPosition(0);
        registerPharmacyTab.setSelected(isPharmacyMode());
        registerTab.setSelected(!registerPharmacyTab.isSelected());
        registerPersonTab.setSelected(false);
        resetRegisterFields();
        registerSearchBar.clearSearch();
        if (isHomeScreenSidebar()) {
            String text = AppPrefs.getStringPref(isPharmacyMode() ? "appData_rightPharmacy_Text" : "appData_rightRegister_Text");
            registerSearchText = escapeQuotes(text);
            registerSearchBar.setText(text);
        }
        registerContent.setVisibility(View.VISIBLE);
        dataItems.clear();
        dataAdapter.notifyDataSetChanged();
        startRegisterLoad(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_right, container, false);
    }

    /**
     * Mode 25: a foreground person list by distance, sorted by TripComparator, with no none row
     * and no selection marks.
     */
    public void loadPersonList(boolean reload) {
        PersonRepository dao = new PersonRepository();
        SearchFilter f = (SearchFilter) filter.owner;
        f.title5 = searchText;
        f.userId = AppPrefs.userId;
        PersonList data = dao.findWithDistance(f);
        Collections.sort(data, new TripComparator());
        dataItems.clear();
        dataItems.addFrom(data, 5014);
    }

    /**
     * Opens the picker for pickerState. The search, checks and count are reset, and multiselect
     * starts off. The multiselect toggle is shown only for pickers that allow it. Rows are loaded
     * before the panel slides in.
     */
    public void showSearchSelect() {
        searchSelectBar.clearSearch();
        searchSelectText = null;
        searchSelectMultiselect = false;
        searchSelectSelectedCount = 0;
        searchSelectAdapter.multiselect = false;
        searchSelectMultiselectToggle.setChecked(false);
        searchSelectMultiselectToggle.setVisibility(pickerState.multiselect ? View.VISIBLE : View.GONE);
        searchSelectMultiselectButton.setVisibility(!searchSelectMultiselectToggle.isChecked() ? View.GONE : View.VISIBLE);
        searchSelectItems.clear();
        searchSelectAdapter.notifyDataSetChanged();
        refreshSearchSelect(true);
        showSearchSelectPanel();
    }

    /**
     * When started from startPersonLoad this runs on a pool thread with inBackground true, and
     * LoadTask.onPostExecute puts the returned rows into dataItems and does the view updates. A
     * list bound to one register ignores All and target mode and is sorted by name in sortOrder's
     * direction.
     */
    public ListItemList loadPersonItems(boolean reload, boolean inBackground) {
        PersonRepository dao = new PersonRepository();
        SearchFilter f = (SearchFilter) this.filter.owner;
        f.title5 = personSearchText;
        f.fromSidebar = isHomeScreenSidebar();

        PersonList data;
        Comparator c;
        if (f.registerId == 0) {
            if (f.allData) {
                data = dao.findWithDistance(f);
                // With All on, only sort orders with absolute value 0 or 1 choose the direction by
                // sign. Any other order sorts by DateRankComparator ascending.
                c = Math.abs(sortOrder) != 0 && Math.abs(sortOrder) != 1
                        ? new DateRankComparator(true) : new DateRankComparator(sortOrder > 0);
                Collections.sort(data, c);
            } else {
                // Without All, the search gets the user id, and onlyTarget follows the target
                // flag.
                f.userId = AppPrefs.userId;
                f.onlyTarget = f.targetData;
                data = dao.searchPersons(f);
                // By absolute sort order: 2 uses ValueComparator and 3 uses WeightComparator in
                // target mode, and otherwise both use ascending DateRankComparator. 4 uses
                // MeasureComparator, given true for a negative order. 0 and 1 use
                // DateRankComparator by sign. Above 4 the DAO's order stays.
                if (Math.abs(sortOrder) != 0 && Math.abs(sortOrder) != 1) {
                    if (Math.abs(sortOrder) == 2) {
                        c = f.targetData ? new ValueComparator(sortOrder > 0) : new DateRankComparator(true);
                        Collections.sort(data, c);
                    } else if (Math.abs(sortOrder) == 3) {
                        c = f.targetData ? new WeightComparator(sortOrder > 0) : new DateRankComparator(true);
                        Collections.sort(data, c);
                    } else if (Math.abs(sortOrder) == 4) {
                        c = new MeasureComparator(sortOrder < 0);
                        Collections.sort(data, c);
                    }
                } else {
                    c = new DateRankComparator(sortOrder > 0);
                    Collections.sort(data, c);
                }
            }
        } else {
            data = dao.findByRegister(f);
            c = new DateRankComparator(sortOrder > 0);
            Collections.sort(data, c);
        }

        data.markSelected((PersonList) this.filter.category);

        // The none row is a Person with id 0 whose first name holds noneText.
        if (!TextUtil.isEmpty(this.filter.noneText)) {
            Person tmp = new Person();
            tmp.personId = 0;
            tmp.firstName = this.filter.noneText;
            data.add(0, tmp);
        }

        ListItemList loaded = new ListItemList();
        loaded.addFrom(data, 5014);

        // In the background the rows are only returned; LoadTask.onPostExecute handles the views.
        if (!inBackground) {
            dataItems.clear();
            dataItems.addAll(loaded);
            activityIndicator.setVisibility(View.GONE);
            dataAdapter.notifyDataSetChanged();
            dataList.setVisibility(View.VISIBLE);
        }
        return loaded;
    }

    /**
     * Makes the fragment visible and slides the main panel in. After a tab click (animatePending),
     * the advanced panel keeps its current visibility; otherwise forcePanel2 decides. With it, the
     * main panel moves left by its width and the advanced panel slides to 0. Before the first
     * layout the width is 0, so the layout width is used instead.
     */
    public void showSidebar(boolean forcePanel2) {
        if (animatePending) {
            animatePending = false;
            forcePanel2 = sidebarPanel2.getVisibility() == View.VISIBLE;
        }
        getView().setVisibility(View.VISIBLE);
        sidebarPanel2.setVisibility(View.GONE);
        if (forcePanel2) {
            int width = sidebarPanel.getWidth();
            int startValue = width == 0 ? sidebarPanel.getLayoutParams().width : width;
            AnimatorSet set = new AnimatorSet();
            sidebarPanel2.setVisibility(View.VISIBLE);
            ObjectAnimator anm1 = ObjectAnimator.ofFloat(sidebarPanel, "translationX", -startValue);
            anm1.setDuration(350L);
            anm1.setInterpolator(new LinearInterpolator());
            ObjectAnimator anm2 = ObjectAnimator.ofFloat(sidebarPanel2, "translationX", 0.0F);
            anm2.setDuration(350L);
            anm2.setInterpolator(new LinearInterpolator());
            set.playTogether(anm1, anm2);
            set.start();
        } else {
            int width = sidebarPanel.getWidth();
            int startValue = width == 0 ? sidebarPanel.getLayoutParams().width : width;
            // Parks the advanced panel past the right edge, so slideInPanel later slides it in
            // from there.
            sidebarPanel2.setTranslationX(startValue);
            sidebarPanel.animate().translationX(0.0F).setDuration(350L).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        }
    }

    /**
     * Shows the spinner and loads the person list on the pool. Each call starts its own LoadTask.
     */
    public void startPersonLoad(boolean reload) {
        activityIndicator.setVisibility(View.VISIBLE);
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "PERSON", reload ? "1" : "0");
    }

    /**
     * Shows the advanced panel: the main panel slides left by its width while the advanced panel
     * slides to 0.
     */
    public void slideInPanel() {
        getView().setVisibility(View.VISIBLE);
        sidebarPanel2.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator anm1 = ObjectAnimator.ofFloat(sidebarPanel, "translationX", -sidebarPanel.getWidth());
        anm1.setDuration(350L);
        anm1.setInterpolator(new LinearInterpolator());
        ObjectAnimator anm2 = ObjectAnimator.ofFloat(sidebarPanel2, "translationX", 0.0F);
        anm2.setDuration(350L);
        anm2.setInterpolator(new LinearInterpolator());
        set.playTogether(anm1, anm2);
        set.start();
    }

    /**
     * Mode 8: brands for the user, with the owner as a Remark or a new one. Rows in
     * filter.category are marked selected.
     */
    public void loadBrands(boolean reload) {
        BrandDao dao = new BrandDao();
        Remark f = (Remark) filter.owner;
        if (f == null) {
            f = new Remark();
        }
        f.searchText = searchText;
        f.userId = AppPrefs.userId;
        VisitList data = dao.searchBrands(f);
        Collections.sort(data, new VisitComparator());
        data.markSelected((VisitList) filter.category);
        dataItems.clear();
        dataItems.addFrom(data, 5016);
    }

    public void showSearchSelectPanel() {
        sidebarPanel3.setVisibility(View.VISIBLE);
        // setListener(null) drops the listener left by hideSearchSelectPanel. A view's animator
        // keeps its listener, which would otherwise set the panel GONE when this slide-in ends.
        sidebarPanel3.animate().translationX(0.0F).setDuration(350L).setListener(null).start();
    }

    /**
     * Mode 7: batches for the user. The owner is not used.
     */
    public void loadBatches(boolean reload) {
        BatchDao dao = new BatchDao();
        Diagnosis f = new Diagnosis();
        f.searchText = searchText;
        f.userId = AppPrefs.userId;
        ExaminationList data = dao.searchBatches(f);
        Collections.sort(data, new ExaminationComparator());
        data.markSelected((ExaminationList) filter.category);
        dataItems.clear();
        dataItems.addFrom(data, 5005);
    }

    /**
     * Mode 22: products filtered by the owner, which must be a Medication. Rows in filter.category
     * are marked selected.
     */
    public void loadProductItems(boolean reload) {
        ProductDao dao = new ProductDao();
        Medication f = (Medication) filter.owner;
        f.name = searchText;
        sk.alsato.tanzanit.f.records.PersonList data = dao.findProducts(f);
        Collections.sort(data, new PersonComparator());
        data.markSelected((sk.alsato.tanzanit.f.records.PersonList) filter.category);
        dataItems.clear();
        dataItems.addFrom(data, 5004);
    }

    /**
     * Mode 26: products for the user with filter mode 1. The products button switches from here to
     * mode 6.
     */
    public void loadOwnProducts(boolean reload) {
        ProductDao dao = new ProductDao();
        Medication f = new Medication();
        f.name = searchText;
        f.userId = AppPrefs.userId;
        f.mode = 1;
        sk.alsato.tanzanit.f.records.PersonList data = dao.findProductsForUser(f);
        data.markSelected((sk.alsato.tanzanit.f.records.PersonList) filter.category);
        Collections.sort(data, new PersonComparator());
        dataItems.clear();
        dataItems.addFrom(data, 5004);
    }

    /**
     * Mode 6: like loadOwnProducts but with filter mode 2, and it uses the owner when one is set.
     */
    public void loadAllProducts(boolean reload) {
        ProductDao dao = new ProductDao();
        Medication f = (Medication) filter.owner;
        if (f == null) {
            f = new Medication();
        }
        f.name = searchText;
        f.userId = AppPrefs.userId;
        f.mode = 2;
        sk.alsato.tanzanit.f.records.PersonList data = dao.findProductsForUser(f);
        data.markSelected((sk.alsato.tanzanit.f.records.PersonList) filter.category);
        Collections.sort(data, new PersonComparator());
        dataItems.clear();
        dataItems.addFrom(data, 5004);
    }

    /**
     * Mode 21: a ProfileDialogInfo owner lists available profiles. Any other owner must be an
     * EnquiryPanel, and lists enquiries sorted by BookingDateComparator. Both give type 5045 rows.
     */
    public void loadEnquiries(boolean reload) {
        if (filter.owner instanceof ProfileDialogInfo) {
            ProfileDialogInfo d = (ProfileDialogInfo) filter.owner;
            d.text = searchText;
            d.userId = AppPrefs.userId;
            dataItems.clear();
            dataItems.addFrom(new ProfileDao().findAvailableProfiles(d), 5045);
            return;
        }
        EnquiryPanel f = (EnquiryPanel) filter.owner;
        f.searchText = searchText;
        f.userId = AppPrefs.userId;
        BookingList data = new EnquiryDao().findForUser(f);
        Collections.sort(data, new BookingDateComparator());
        dataItems.clear();
        dataItems.addFrom(data, 5045);
    }

    /**
     * Register counterpart of onPersonMultiselectToggle.
     */
    public void onRegisterMultiselectToggle() {
        KeyboardUtil.hideKeyboardFragment(this);
        registerMultiselectAction.setVisibility(registerMultiselect.isChecked() ? View.VISIBLE : View.GONE);
        registerSortToggle.setVisibility(registerMultiselectAction.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        multiselectEnabled = registerMultiselect.isChecked();
        dataAdapter.multiselect = multiselectEnabled;
        if (!multiselectEnabled) {
            for (ListItem a : dataItems) {
                a.selected = false;
                a.sortIndex = 0;
            }
            selectedCount = 0;
            dataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mode 24: a foreground register list by distance, sorted by ScoreComparator.
     */
    public void loadRegisterList(boolean reload) {
        RegisterDao dao = new RegisterDao();
        FilterTemplate f = (FilterTemplate) filter.owner;
        f.label = searchText;
        f.userId = AppPrefs.userId;
        ItemList data = dao.findWithDistance(f);
        Collections.sort(data, new ScoreComparator());
        dataItems.clear();
        dataItems.addFrom(data, 5013);
    }

    /**
     * Register-list counterpart of applyDataMultiselect.
     */
    public void applyRegisterMultiselect() {
        KeyboardUtil.hideKeyboardFragment(this);
        if (selectedCount > 0) {
            KeyboardUtil.hideKeyboardFragment(this);

            ListItemList l = new ListItemList();
            for (ListItem a : dataItems) {
                if (a.selected) l.add(a);
            }
            if (l.size() > 0 && listener != null) {
                Collections.sort(l, new SortIndexComparator());
                Payload p = new Payload();
                p.type = filter.kind;
                p.value = l;
                listener.onPayloadAdded(this, p);
                closeSidebarAnimated();
            }
        }
    }

    /**
     * Same shape as loadPersonItems. With All, every register is listed by distance; otherwise the
     * search gets the user id, and onlyTarget follows the target flag. By absolute sort order: 2
     * uses WeightComparator2 and 3 uses PriceComparator in target mode, and otherwise ascending
     * NameComparator2. 4 uses IndexComparator, given true for a negative order, and 0 and 1 use
     * NameComparator2 by sign. The none row is a Registration with stage 0 labelled noneText.
     */
    public ListItemList loadRegisterItems(boolean reload, boolean inBackground) {
        RegisterDao dao = new RegisterDao();
        FilterTemplate fltr = (FilterTemplate) this.filter.owner;
        fltr.label = registerSearchText;
        fltr.fromSidebar = isHomeScreenSidebar();

        ItemList data;
        Comparator c;
        if (fltr.allData) {
            data = dao.findWithDistance(fltr);
            c = Math.abs(sortOrder) != 0 && Math.abs(sortOrder) != 1
                    ? new NameComparator2(true) : new NameComparator2(sortOrder > 0);
            Collections.sort(data, c);
        } else {
            fltr.userId = AppPrefs.userId;
            fltr.onlyTarget = fltr.targetData;
            data = dao.findBySearch(fltr);
            if (Math.abs(sortOrder) != 0 && Math.abs(sortOrder) != 1) {
                if (Math.abs(sortOrder) == 2) {
                    c = fltr.targetData ? new WeightComparator2(sortOrder > 0) : new NameComparator2(true);
                    Collections.sort(data, c);
                } else if (Math.abs(sortOrder) == 3) {
                    c = fltr.targetData ? new PriceComparator(sortOrder > 0) : new NameComparator2(true);
                    Collections.sort(data, c);
                } else if (Math.abs(sortOrder) == 4) {
                    c = new IndexComparator(sortOrder < 0);
                    Collections.sort(data, c);
                }
            } else {
                c = new NameComparator2(sortOrder > 0);
                Collections.sort(data, c);
            }
        }

        data.markSelected((ItemList) this.filter.category);

        if (!TextUtil.isEmpty(this.filter.noneText)) {
            Registration tmp = new Registration();
            tmp.stage = 0;
            tmp.label = this.filter.noneText;
            data.add(0, tmp);
        }

        ListItemList loaded = new ListItemList();
        loaded.addFrom(data, 5013);

        if (!inBackground) {
            dataItems.clear();
            dataItems.addAll(loaded);
            activityIndicator.setVisibility(View.GONE);
            dataAdapter.notifyDataSetChanged();
            dataList.setVisibility(View.VISIBLE);
        }
        return loaded;
    }

    /**
     * All and target mode exclude each other for the selected tab. Turning All on while that tab
     * is in target mode resets the tab, removes its stored flag, clears targetData and disables
     * the target picker. Turning All off only updates allData.
     */
    public void onRegisterAllDataToggle() {
        Booking booking = this.filter;
        if (booking != null) {
            Item owner = booking.owner;
            if (owner != null && owner instanceof FilterTemplate) {
                FilterTemplate f = (FilterTemplate) owner;
                f.allData = registerSearchAll.getSelect();
                String key;
                if (registerTab.isSelected()) {
                    if (!f.allData || ((Integer) registerTab.getTag()) != 1) {
                        return;
                    }
                    setRegisterTabState(registerTab, 0);
                    key = "appData_rightRegister_TargetData";
                } else {
                    if (!f.allData || ((Integer) registerPharmacyTab.getTag()) != 1) {
                        return;
                    }
                    setRegisterTabState(registerPharmacyTab, 0);
                    key = "appData_rightPharmacy_TargetData";
                }
                AppPrefs.removeKey(key);
                f.targetData = false;
                registerTargetButton.setEnable(false);
            }
        }
    }

    /**
     * Shows the spinner and loads the register list on the pool. Each call starts its own
     * LoadTask.
     */
    public void startRegisterLoad(boolean reload) {
        activityIndicator.setVisibility(View.VISIBLE);
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "REGISTER", reload ? "1" : "0");
    }

    /**
     * Register counterpart of openPersonSearchSelect.
     */
    public void openRegSearchSelect(View v) {
        pickerState = new Slot();
        pickerState.source = v;
        pickerState.multiselect = v.getId() == registerTargetButton.getId()
                || v.getId() == registerSpecButton.getId()
                || v.getId() == registerDistrictButton.getId();
        FilterTemplate tmp = new FilterTemplate();
        if (v.getId() == registerCityButton.getId()) {
            tmp.districtIds = ((FilterTemplate) filter.owner).districtIds;
        }
        tmp.allData = registerSearchAll.getSelect();
        pickerState.filter = tmp;
        showSearchSelect();
    }

    /**
     * Mode 20: the user's routes not in state 1, sorted by RouteComparator.
     */
    public void loadRoutes(boolean reload) {
        RouteDao dao = new RouteDao();
        RouteFilter f = new RouteFilter();
        f.subtitle = String.format("a.State != %s", 1);
        f.name = searchText;
        f.userId = AppPrefs.userId;
        CalendarRouteList data = dao.findRoutes(f);
        Collections.sort(data, new RouteComparator());
        dataItems.clear();
        dataItems.addFrom(data, 5045);
    }

    /**
     * Rebuilds filter.owner from the copy and sets key 6 again on the pharmacy tab. On the home
     * screen the stored settings of the active tab are wiped.
     */
    public void clearRegSearch() {
        KeyboardUtil.hideKeyboardFragment(this);
        filter.owner = registerFilter.copy();
        if (registerPharmacyTab.isSelected()) {
            ((FilterTemplate) filter.owner).key = 6;
            if (isHomeScreenSidebar()) {
                AppPrefs.clearRightPharmacyData();
            }
        } else if (isHomeScreenSidebar()) {
            AppPrefs.clearRightRegisterData();
        }
        resetRegisterFields();
    }

    /**
     * Mode 14: a fixed list of sale types. The search text is not used.
     */
    public void loadOptions(boolean reload) {
        ClassifierList data = Sale.getTypes();
        dataItems.clear();
        dataItems.addCodeItems(data);
    }

    /**
     * Applies the register advanced fields and reloads the register list.
     */
    public void readRegSearch() {
        KeyboardUtil.hideKeyboardFragment(this);
        applyRegisterFilters();
    }

    /**
     * Loads the picker rows for the button that opened it; the district and city loaders serve
     * both lists. pickerState.source must be set.
     */
    public void refreshSearchSelect(boolean reload) {
        if (pickerState.source.getId() == registerTargetButton.getId()) {
            loadRegisterTargets(reload);
        } else if (pickerState.source.getId() == registerTypeButton.getId()) {
            loadRegisterTypes(reload);
        } else if (pickerState.source.getId() == registerSpecButton.getId()) {
            loadRegisterSpecs(reload);
        } else if (pickerState.source.getId() == registerChainButton.getId()) {
            loadRegisterChains(reload);
        } else if (pickerState.source.getId() == personTargetButton.getId()) {
            loadPersonTargets(reload);
        } else if (pickerState.source.getId() == personTypeButton.getId()) {
            loadPersonTypes(reload);
        } else if (pickerState.source.getId() == personSpecButton.getId()) {
            loadPersonSpecs(reload);
        } else if (pickerState.source.getId() == registerDistrictButton.getId() || pickerState.source.getId() == personDistrictButton.getId()) {
            loadDistrictData(reload);
        } else if (pickerState.source.getId() == registerCityButton.getId() || pickerState.source.getId() == personCityButton.getId()) {
            loadCities(reload);
        }
        searchSelectAdapter.notifyDataSetChanged();
        if (searchSelectItems.size() > 0) {
            searchSelectList.scrollToPosition(0);
        }
        searchSelectList.setVisibility(View.VISIBLE);
    }

    public void onRegisterSortClick() {
        KeyboardUtil.hideKeyboardFragment(this);
        registerSortToggle.setChecked(true);
        showSortPopup(8);
    }

    /**
     * City picker, classifier type 4. With no districts chosen and All off, cities are limited to
     * the user's districts. With districts chosen, they are limited to those, so "4,9" gives
     * a.RefId IN (4,9). With no districts and All on, there is no limit.
     */
    public void loadCities(boolean reload) {
        pickerState.titleRes = R.string.Right_TitleCities;
        pickerState.classifierType = 4;
        pickerState.allText = AppPrefs.getStringRes(R.string.Right_AllCities);
        String districtIds;
        if (pickerState.source.getId() == registerCityButton.getId()) {
            districtIds = ((FilterTemplate) pickerState.filter).districtIds;
        } else {
            districtIds = ((SearchFilter) pickerState.filter).districtIds;
        }
        if (TextUtil.isEmpty(districtIds)
                && (pickerState.source.getId() == registerCityButton.getId() && !((FilterTemplate) pickerState.filter).allData
                || pickerState.source.getId() == personCityButton.getId() && !((SearchFilter) pickerState.filter).allData)) {
            PositionDistrictDao dao2 = new PositionDistrictDao();
            pickerState.filter.subtitle = String.format("a.RefId IN (%s)", dao2.districtIdCsvForUser(AppPrefs.userId));
        } else if (!TextUtil.isEmpty(districtIds)) {
            pickerState.filter.subtitle = String.format("a.RefId IN (%s)", districtIds);
        }
        loadSearchList(true);
    }

    /**
     * Tabs of the register list. Outside the home screen, a repeat tap on the register or pharmacy
     * tab toggles target mode and then only reloads. Otherwise a new booking with key 0 or 6
     * rebuilds the view in the current mode. The person tab switches to mode 4 with a copy of
     * personFilter.
     */
    public void onRegisterTabClick(Button b) {
        animatePending = true;
        KeyboardUtil.hideKeyboardFragment(this);

        if (b == registerTab) {
            toggleRegisterTab(registerTab);
            if ((activeTab == registerTab || activeTab == personRegisterTab) && !isHomeScreenSidebar()) {
                startRegisterLoad(true);
            } else {
                clearRegisterTargetData();
                Booking tmp = new Booking();
                tmp.kind = this.filter.kind;
                tmp.titleRes = R.string.Right_TitleRegisters;
                tmp.noneText = !TextUtil.isEmpty(this.filter.noneText) ? AppPrefs.getStringRes(R.string.Search_RegisterAll) : null;
                tmp.selectable = registerMultiselect.getVisibility() == View.VISIBLE;
                tmp.category = this.filter.category;
                if (registerFilter == null) registerFilter = new FilterTemplate();
                // The copy gets key 0 for registers and 6 for pharmacies before being copied
                // into the new booking.
                registerFilter.key = 0;
                tmp.owner = registerFilter.copy();
                showWithMode(mode, tmp);
            }
        } else if (b == registerPharmacyTab) {
            toggleRegisterTab(registerPharmacyTab);
            if ((activeTab == registerPharmacyTab || activeTab == personPharmacyTab) && !isHomeScreenSidebar()) {
                startRegisterLoad(true);
            } else {
                clearRegisterTargetData();
                Booking tmp = new Booking();
                tmp.kind = this.filter.kind;
                tmp.titleRes = R.string.Right_TitlePharmacies;
                tmp.noneText = !TextUtil.isEmpty(this.filter.noneText) ? AppPrefs.getStringRes(R.string.Search_PharmacyAll) : null;
                tmp.selectable = registerMultiselect.getVisibility() == View.VISIBLE;
                tmp.category = this.filter.category;
                if (registerFilter == null) registerFilter = new FilterTemplate();
                registerFilter.key = 6;
                tmp.owner = registerFilter.copy();
                showWithMode(mode, tmp);
            }
        } else if (b == registerPersonTab) {
            if (isHomeScreenSidebar()) {
                clearRegisterTargetData();
            }
            Booking tmp = new Booking();
            tmp.kind = this.filter.kind;
            tmp.titleRes = R.string.Right_TitlePersons;
            tmp.noneText = !TextUtil.isEmpty(this.filter.noneText) ? AppPrefs.getStringRes(R.string.Search_PersonAll) : null;
            tmp.selectable = registerMultiselect.getVisibility() == View.VISIBLE;
            tmp.category = this.filter.category;
            if (personFilter == null) personFilter = new SearchFilter();
            tmp.owner = personFilter.copy();
            showWithMode(4, tmp);
        }
        activeTab = b;
    }

    /**
     * Uses pickerState.items as a fixed list when given. Otherwise it queries classifierType with
     * the picker filter's SQL parts, the hint as name and the picker search as summary. Rows go in
     * by priority; with multiselect off the "all" row is put on top, and with it on that row is
     * removed.
     */
    public void loadSearchList(boolean reload) {
        titleLabel3.setText(pickerState.titleRes);
        RecordList items = pickerState.items;
        ClassifierList data;
        if (items != null) {
            data = (ClassifierList) items;
        } else {
            ClassifierExtra f = new ClassifierExtra();
            Item source = pickerState.filter;
            f.title = source.title;
            f.subtitle = source.subtitle;
            f.values = source.values;
            f.name = source.hint;
            f.summary = searchSelectText;
            // status -1 becomes 0 only when no custom SQL is given.
            if (TextUtil.isEmpty(source.title) && f.status == -1) f.status = 0;
            data = new ZipCodeDao(pickerState.classifierType).find(f);
        }

        Collections.sort(data, new ClassifierPriorityComparator());
        searchSelectItems.clear();
        searchSelectItems.addCodeItems(data);

        if (!searchSelectMultiselect) {
            addEmptyPersonItem();
        } else {
            showNextSelectedSearchItem();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dispatches by view id, or by request code for the sort popup (2000) and for 60010, which
     * unchecks the sort toggle. Every case returns false.
     */
    @Override
    public boolean onItemClick(int id, Object data) {
        switch (id) {
            case 2000:
                onSortSelected((Integer) data);
                return false;
            case 60010:
                uncheckSortToggle();
                return false;
            case R.id.vDataSearchBar:
                onSearchChanged(dataSearchBar, null);
                return false;
            case R.id.vPersonSearchBar:
                // A View passed with the bar carries the tag that onSearchChanged checks for
                // "DEL".
                if (data instanceof View) {
                    onSearchChanged(personSearchBar, ((View) data).getTag());
                    return false;
                }
                onSearchChanged(personSearchBar, null);
                return false;
            case R.id.vRegSearchBar:
                if (data instanceof View) {
                    onSearchChanged(registerSearchBar, ((View) data).getTag());
                    return false;
                }
                onSearchChanged(registerSearchBar, null);
                return false;
            case R.id.vSearchSelectSearchBar:
                onSearchChanged(searchSelectBar, null);
                return false;
            case R.id.btnApplyDate:
                applyDate();
                return false;
            case R.id.btnApplyDateTime:
                applyDateTime();
                return false;
            case R.id.btnBack:
                onBackClick();
                return false;
            case R.id.btnClearDate:
                clearDate();
                return false;
            case R.id.btnClearDateTime:
                clearDateTime();
                return false;
            case R.id.btnDataButton1:
                onDataButtonClick((Button) data);
                return false;
            case R.id.btnDataMultiselect1:
                onDataMultiselectToggle();
                return false;
            case R.id.btnDataMultiselect2:
                applyDataMultiselect();
                return false;
            case R.id.btnPersonMultiselect1:
                onPersonMultiselectToggle();
                return false;
            case R.id.btnPersonMultiselect2:
                applyPersonMultiselect();
                return false;
            case R.id.btnPersonSearch2All:
                onPersonAllDataToggle();
                return false;
            case R.id.btnPersonSearch2City:
            case R.id.btnPersonSearch2District:
            case R.id.btnPersonSearch2Spec:
            case R.id.btnPersonSearch2Target:
            case R.id.btnPersonSearch2Type:
                // The view is looked up again by id, so the picker keeps the exact button as its
                // source.
                openPersonSearchSelect(getView().findViewById(id));
                return false;
            case R.id.btnPersonSearchClear:
                clearPersonSearch();
                return false;
            case R.id.btnPersonSearchRead:
                readPersonSearch();
                return false;
            case R.id.btnPersonSort:
                onPersonSortClick();
                return false;
            case R.id.btnPersonTabPerson:
            case R.id.btnPersonTabPharmacy:
            case R.id.btnPersonTabRegister:
                onPersonTabClick((Button) data);
                return false;
            case R.id.btnRegMultiselect1:
                onRegisterMultiselectToggle();
                return false;
            case R.id.btnRegMultiselect2:
                applyRegisterMultiselect();
                return false;
            case R.id.btnRegSearch2All:
                onRegisterAllDataToggle();
                return false;
            case R.id.btnRegSearch2Chain:
            case R.id.btnRegSearch2City:
            case R.id.btnRegSearch2District:
            case R.id.btnRegSearch2Spec:
            case R.id.btnRegSearch2Target:
            case R.id.btnRegSearch2Type:
                openRegSearchSelect(getView().findViewById(id));
                return false;
            case R.id.btnRegSearchClear:
                clearRegSearch();
                return false;
            case R.id.btnRegSearchRead:
                readRegSearch();
                return false;
            case R.id.btnRegSort:
                onRegisterSortClick();
                return false;
            case R.id.btnRegTabPerson:
            case R.id.btnRegTabPharmacy:
            case R.id.btnRegTabRegister:
                onRegisterTabClick((Button) data);
                return false;
            case R.id.btnSearchAdvance:
                toggleAdvancePanel();
                return false;
            case R.id.btnSearchSelectClose:
                hidePanel(true);
                onSearchChanged(searchSelectBar, null);
                return false;
            case R.id.btnSearchSelectMultiselect1:
                onSearchSelectMultiselectToggle();
                return false;
            case R.id.btnSearchSelectMultiselect2:
                applySearchSelectMultiselect();
                return false;
            default:
                return false;
        }
    }

    /**
     * Picker counterpart of loadMultiselectData. When the button shows the multiselect label
     * (compared ignoring case), the stored ids are checked in order and numbered 1, 2, 3;
     * otherwise the list just loads.
     */
    public void showSearchSelectData(boolean reload, String selectedIds, String selectedValues) {
        if (!TextUtil.isEmpty(selectedIds) && !TextUtil.isEmpty(selectedValues)
                && selectedValues.equalsIgnoreCase(AppPrefs.getStringRes(R.string.Search_Multiselect))) {
            searchSelectMultiselect = true;
            searchSelectSelectedCount = 0;
            searchSelectMultiselectToggle.setChecked(true);
            searchSelectMultiselectButton.setVisibility(searchSelectMultiselectToggle.isChecked() ? View.VISIBLE : View.GONE);

            loadSearchList(reload);

            String[] a = selectedIds.split(",");
            if (a.length > 0) {
                for (String s : a) {
                    for (ListItem i : searchSelectItems) {
                        Classifier classifier = i.codeItem;
                        if (classifier != null && classifier.id == Integer.parseInt(s)) {
                            i.selected = true;
                            i.sortIndex = ++searchSelectSelectedCount;
                            break;
                        }
                    }
                }
                searchSelectAdapter.notifyDataSetChanged();
            }
        } else {
            loadSearchList(reload);
        }
    }

    /**
     * Turning picker multiselect off drops the selected ids (comment) and label (reference) from a ClassifierExtra
     * owner, clears all checks and brings back the "all" row. Turning it on removes that row.
     */
    public void onSearchSelectMultiselectToggle() {
        KeyboardUtil.hideKeyboardFragment(this);
        searchSelectMultiselectButton.setVisibility(searchSelectMultiselectToggle.isChecked() ? View.VISIBLE : View.GONE);
        searchSelectMultiselect = searchSelectMultiselectToggle.isChecked();
        searchSelectAdapter.multiselect = searchSelectMultiselect;
        if (!searchSelectMultiselect) {
            if (filter.owner != null && filter.owner instanceof ClassifierExtra) {
                ((ClassifierExtra) filter.owner).comment = null;
                ((ClassifierExtra) filter.owner).reference = null;
            }
            for (ListItem a : searchSelectItems) {
                a.selected = false;
                a.sortIndex = 0;
            }
            searchSelectSelectedCount = 0;
            searchSelectAdapter.notifyDataSetChanged();
            addEmptyPersonItem();
        } else {
            showNextSelectedSearchItem();
        }
    }

    /**
     * District picker, classifier type 3, for either list. Unless All is on, districts are limited
     * to the user's own. The stored ids and label of the matching list's button let
     * showSearchSelectData restore checks.
     */
    public void loadDistrictData(boolean reload) {
        pickerState.titleRes = R.string.Right_TitleDistricts;
        pickerState.classifierType = 3;
        pickerState.allText = AppPrefs.getStringRes(R.string.Right_AllDistricts);
        if (pickerState.source.getId() == registerDistrictButton.getId() && !((FilterTemplate) pickerState.filter).allData
                || pickerState.source.getId() == personDistrictButton.getId() && !((SearchFilter) pickerState.filter).allData) {
            PositionDistrictDao dao2 = new PositionDistrictDao();
            pickerState.filter.subtitle = String.format("a.CodeId IN (%s)", dao2.districtIdCsvForUser(AppPrefs.userId));
        }

        showSearchSelectData(true,
                pickerState.source.getId() == registerDistrictButton.getId()
                        ? ((FilterTemplate) filter.owner).districtIds : ((SearchFilter) filter.owner).districtIds,
                (pickerState.source.getId() == registerDistrictButton.getId()
                        ? registerDistrictButton : personDistrictButton).getText());
    }

    /**
     * Runs one register or person load on a pool thread. params[0] is "REGISTER" or "PERSON", and
     * params[1] is the reload flag as "1" or "0". The type comes back as the result, so
     * onPostExecute knows which list it received.
     */
    private class LoadTask extends AsyncTask<String, Void, String> {
        // The rows loaded in the background; only onPostExecute, on the UI thread, puts them into
        // dataItems.
        private ListItemList loaded;

        @Override
        protected String doInBackground(String... params) {
            // The loaders run with inBackground true, so they query and sort but leave the views
            // alone.
            if (params[0].equalsIgnoreCase("REGISTER")) {
                loaded = loadRegisterItems(params[1] == "1", true);
            }
            if (params[0].equalsIgnoreCase("PERSON")) {
                loaded = loadPersonItems(params[1] == "1", true);
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(String type) {
            // On the UI thread the spinner hides, and the list is replaced, redrawn and scrolled
            // to the top.
            if (type.equalsIgnoreCase("REGISTER")) {
                activityIndicator.setVisibility(View.GONE);
                dataItems.clear();
                dataItems.addAll(loaded);
                dataAdapter.notifyDataSetChanged();
                dataList.scrollToPosition(0);
                dataList.setVisibility(View.VISIBLE);
            }
            if (type.equalsIgnoreCase("PERSON")) {
                activityIndicator.setVisibility(View.GONE);
                dataItems.clear();
                dataItems.addAll(loaded);
                dataAdapter.notifyDataSetChanged();
                dataList.scrollToPosition(0);
                dataList.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
        }
    }
}
