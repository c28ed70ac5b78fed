/*
 * Shows and edits one tara entry of the current call: its image, code, note and a list of product
 * rows with locations. Arguments or saved state give a mode and a tara id. In mode 1 a catalogue
 * entry is copied into a new call entry and appended to the call; otherwise the existing entry
 * with that id is looked up in the call. The form is set up hidden after the view is created, then
 * filled and shown on resume once the call controller supplies a call. Product and location picks
 * arrive from the right sidebar, deletion is confirmed through a dialog answering with 1011, and
 * edits are flagged on the call bar.
 */
package sk.alsato.tanzanit.controller.call;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import d.a.a.bitmap.BitmapUtil;
import d.a.a.util.KeyboardUtil;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.dao.TaraDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model2.AddressEntry;
import sk.alsato.tanzanit.model2.AddressList;
import sk.alsato.tanzanit.model2.Call;
import sk.alsato.tanzanit.model2.CallEntry;
import sk.alsato.tanzanit.model3.Entry;
import sk.alsato.tanzanit.model3.Event;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.f.records.Visit;
import sk.alsato.tanzanit.f.records.VisitList;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.util.FileUtils;
import sk.alsato.tanzanit.util.ViewUtils;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import sk.alsato.tanzanit.view.common.ViewListBox1;

public class CallTaraFragment2 extends BaseFragment implements RightFragmentListener {
    // call bar
    private ViewMenuBar menuBar;
    public ViewCallBar callBar;
    private Button deleteButton;
    private ScrollView content;
    // tara
    private ImageView imageView;
    private ViewFieldBox1 nameField;
    private ViewFieldBox1 noteField;
    private ViewListBox1 productList;
    private Button locationButton;
    // parameters
    public static final String PRM_MODE_ID = "PRM_MODE_ID";
    private int mode;
    private static final int MODE_SELECTED = 1;
    public static final String PRM_TARA_ID = "PRM_TARA_ID";
    private int taraId;
    // cached values
    private CallEntry newTara;
    /**
     * Recomputed on every resume from field lock 7.
     */
    boolean editable;
    // vars
    private CallEntry tara;
    private Call enquiry;
    /**
     * Product whose location is being picked, with 0 meaning none. pickLocation sets it, and it is
     * cleared after a pick or when a location payload is removed.
     */
    private int pendingProductId;
    private TextWatcher noteWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Copies the trimmed note text into tara.name and flags the call as edited on every
        // keystroke.
        @Override
        public void afterTextChanged(Editable s) {
            tara.name = noteField.getText().trim();
            callBar.markEditCall();
        }
    };

    /**
     * Reads only the image bounds, since inJustDecodeBounds decodes no pixels, and sets the view
     * height so the image keeps its proportions at the width ViewUtils.getOrientationValue
     * returns. For example, 800 with a 1600x1200 image gives a scale of 0.5 and a height of 600.
     */
    private void resizeImage(String path) {
        BitmapFactory.Options bmOpt = new BitmapFactory.Options();
        bmOpt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmOpt);
        int width = bmOpt.outWidth;
        int height = bmOpt.outHeight;
        float scale = (float) ViewUtils.getOrientationValue() / width;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = (int) (scale * height);
    }

    /**
     * Maps a picked Visit to a product of this tara: call id, the tara's orderId, the visit's
     * brandId as kind and its name as city. The product joins the tara's addresses before its row
     * is added.
     */
    public void addProduct(Visit visit) {
        AddressEntry product = new AddressEntry();
        product.addressId = enquiry.id;
        product.orderId = tara.orderId;
        product.kind = visit.brandId;
        product.city = visit.name;
        tara.addresses.add(product);
        // add to groups
        addProductView(product);
    }

    /**
     * The row is tagged with product.kind, the tag that findRowByTag and removeRowByTag later look
     * up.
     */
    public void addProductView(AddressEntry product) {
        CallTaraProductView view = new CallTaraProductView(getContext());
        view.setOnClickListener(this);
        view.bind(product, this);

        this.productList.addRow(view, product.kind);
    }
    //
    // confirmation dialog
    //
    void confirmDelete() {
        KeyboardUtil.hideKeyboardFragment(this);
        Dialogs.showYesNoSimpleDialog(getContext(),0, R.string.CallTara_DeleteConfirm,
                1011, this);
    }
    //
    // call status
    //
    public boolean isCallActive() {
        return callBar.canExit();
    }

    public boolean canEditTara() {
        return isCallActive() && !AppPrefs.isModuleReadOnly(7);
    }

    //
    // sidebar related
    //
    @Override
    public void onPayloadRemoved(RightFragment panel, Payload payload) {
        // Clearing on removal of a location payload keeps a later pick from being applied to the
        // product chosen earlier.
        switch (payload.type) {
            case 2:
                this.pendingProductId = 0;
                break;
        }
    }

    @Override
    public void onPayloadAdded(RightFragment panel, Payload payload) {
        if (payload != null) {
            // Type 1 is a product from the products panel and type 2 a location from the location
            // panel. Any non-null payload marks the call edited.
            switch (payload.type) {
                case 1:
                    addProduct((Visit) payload.value);
                    break;
                case 2:
                    onLocationPicked((Classifier) payload.value);
                    break;
            }
            callBar.markEditCall();
        }
    }

    public void onLocationPicked(Classifier item) {
        // Applies the picked classifier to the product stored by pickLocation, found by call id,
        // orderId and that id. A classifier 12 named "A1" gives priority 12 and zip "A1", and the
        // row is rebound to show it. The pending id is cleared even when no product matches.
        if (this.pendingProductId > 0) {
            int index = tara.addresses.findIndex(enquiry.id, tara.orderId, pendingProductId);
            if (index >= 0) {
                AddressEntry product = tara.addresses.get(index);
                product.priority = item.id;
                product.zip = item.name;
                // update item view
                CallTaraProductView view = (CallTaraProductView) this.productList.findRowByTag(pendingProductId);
                view.bind(product, this);
            }
            this.pendingProductId = 0;
        }
    }

    /**
     * Matches by call id, tara orderId and the given id; with no match nothing is removed and the
     * call is not marked edited.
     */
    public void removeProduct(int id) {
        KeyboardUtil.hideKeyboardFragment(this);
        // delete item
        int index = tara.addresses.findIndex(enquiry.id, tara.orderId, id);
        if (index >= 0) {
            tara.addresses.remove(index);
            this.productList.removeRowByTag(id);
            // update run data
            callBar.markEditCall();
        }
    }
    //
    // dialog response
    //
    public boolean deleteTara() {
        // Removes this tara from the call's tags by call id and orderId; with no tags nothing
        // changes. tara is then cleared, which the null checks in bindTara and
        // onConfigurationChanged rely on.
        if (enquiry != null && enquiry.tags.size() > 0) {
            // remove tara from call
            enquiry.tags.removeByKey(enquiry.id, tara.orderId);
            // update list UI from ref
            if (this.mode != MODE_SELECTED) {
                // Only entries opened from the list ask the TARAS fragment to rebuild with 50013.
                Fragment found = FragmentNavigator.findFragment(getAppCompatActivity(), "TARAS");
                if (found != null) {
                    BaseFragment fragment = (BaseFragment) found;
                    fragment.onItemClick(50013, null);
                }
            }
            tara = null;
        }
        return true;
    }

    /**
     * Runs from setupForm. The code field is made read-only, three header columns are added, and
     * the list's first footer button is kept as locationButton before the buttons' enabled state
     * is set. The content stays hidden until bindTara fills it.
     */
    public void setupProductList() {
        nameField.setEnable(false);
        // header
        this.productList.titleHeader.addColumn(R.string.Name, false,0, 0, 0);
        this.productList.titleHeader.addColumn(R.string.Location, false, 0, 200, 1);
        this.productList.titleHeader.addColumn(R.string.Note, false, 0, 350, 2);
        // footer
        locationButton = productList.firstButton;
        productList.box.attachButton(locationButton, 2);
        updateButtons();
        // hide temporary
        content.setVisibility(View.GONE);
    }

    /**
     * An empty event list gets a placeholder event with source -1, so the loop runs at least once.
     */
    public void refreshImages() {
        // show last image
        if (tara.events.size() == 0) {
            Event ev = new Event();
            ev.source = -1;
            tara.events.add(ev);
        }
        // Each event's file is loaded into the same view in turn, so the last event decides what
        // is shown; a missing file shows the default drawable.
        int count = tara.events.size();
        for (int i = 0; i < count; i++) {
            Event ev = tara.events.get(i);
            String path = FileUtils.getFilePath(2301, ev.message, ev.level);
            if (FileUtils.fileExists(path)) {
                imageView.setImageBitmap(BitmapUtil.decodeFileSafely(path));
                // resize
                resizeImage(path);
            } else {
                imageView.setImageResource(R.drawable.default_tara3);
            }
        }

    }

    public void bindTara() {
        // update binding here
        if (tara != null) {
            refreshImages();
            nameField.setText(tara.code);
            // Detaching the watcher around setText keeps the programmatic fill from writing back
            // into tara.name and marking the call edited.
            noteField.editText.removeTextChangedListener(noteWatcher);
            noteField.setText(tara.name);
            noteField.editText.addTextChangedListener(noteWatcher);
            // products
            refreshProducts();
        }
        // show content
        content.setVisibility(View.VISIBLE);
    }

    /**
     * Requires bindViews first, because every view used here comes from it.
     */
    public void setupForm() {
        menuBar.setActivity(getAppCompatActivity());
        callBar.setup(this, R.id.btnTara);
        deleteButton.setOnClickListener(this);
        productList.setOnClickListener(this);

        // field property
        SettingsHelper.limitLength(noteField.editText, 2177, "Note");
        // The note field is editable only while the call bar allows exit and field 6 is not
        // locked.
        noteField.setEnable(callBar.canExit() && !AppPrefs.isFieldLocked(6));
        // matrix header
        setupProductList();
    }

    public void bindViews(View v) {
        menuBar = v.findViewById(R.id.call_tara_vMenuBar);
        callBar = v.findViewById(R.id.call_tara_vCallBar);
        deleteButton = v.findViewById(R.id.call_tara_btnDelete);
        content = v.findViewById(R.id.call_tara_vContent);
        // form
        ViewBox1 boxMain = v.findViewById(R.id.call_tara_boxTara);
        imageView = v.findViewById(R.id.call_tara_vImages);
        nameField = v.findViewById(R.id.call_tara_txName);
        noteField = v.findViewById(R.id.call_tara_txNote);
        productList = v.findViewById(R.id.call_tara_boxProducts);
    }

    /**
     * In lookup mode the entry is found by call id and taraId among the call's tags. In
     * MODE_SELECTED the catalogue entry is read by taraId and copied; when it is missing, tara
     * stays null and the form stays hidden.
     */
    public void loadTara() {
        if (this.mode != MODE_SELECTED) {
            if (enquiry != null && enquiry.tags.size() > 0) {
                // match form to tara id
                tara = enquiry.tags.find(enquiry.id, taraId);
            }
        } else {
            // load tara from catalogue
            TaraDao taraDao = new TaraDao();
            taraDao.rowCount = 1;

            Entry selected = taraDao.findById(taraId);
            if (selected != null) {
                // map catalogue entry to call tara
                newTara = new CallEntry();
                newTara.callId = enquiry.id;
                newTara.orderId = taraId; // new tara id here
                newTara.code = selected.name;
                // State and note come from the first catalogue event; with no events they keep
                // their defaults.
                if (selected.parent.size() > 0) {
                    Event event = selected.parent.get(0);
                    newTara.state = event.level;
                    newTara.note = event.message;
                }
                // The event list is the catalogue entry's own list object, assigned by reference.
                newTara.events = selected.parent;
                // locations
                newTara.addresses = new AddressList();
                // append to enquiry
                enquiry.tags.add(newTara);
                // The new entry is already in the call's tags, so the TARAS list is told to
                // rebuild before this form binds it.
                tara = newTara;
                // update list UI from ref
                Fragment found = FragmentNavigator.findFragment(getAppCompatActivity(), "TARAS");
                if (found != null) {
                    BaseFragment fragment = (BaseFragment) found;
                    fragment.onItemClick(50013, null);
                }
            }
        }
        // fill fields if found
        if (tara != null) {
            bindTara();
        }
    }

    /**
     * Clears the container before re-adding one row per product, so repeated binds never duplicate
     * rows.
     */
    public void refreshProducts() {
        // delete former mapped ui
        if (productList != null) {
            productList.dataContainer.removeAllViews();
            for (AddressEntry item : tara.addresses) {
                addProductView(item);
            }
        }
    }
    // create fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_tara, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the same keys that onSaveInstanceState writes, so mode and taraId survive recreation.
        if (savedInstanceState != null) {
            // restore saved state
            mode = savedInstanceState.getInt(PRM_MODE_ID, 0);
            taraId = savedInstanceState.getInt(PRM_TARA_ID, 0);
        }
        // bind views
        bindViews(this.getView());
        // setup form
        setupForm();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Redraws images after a configuration change, so resizeImage recomputes the height for
        // the new width.
        if (tara != null) {
            refreshImages();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle param = getArguments();
        // Arguments give the initial id and mode; saved state read in onActivityCreated overrides
        // them after recreation.
        if (param != null) {
            taraId = param.getInt(PRM_TARA_ID, 0);
            mode = param.getInt(PRM_MODE_ID, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save persistence data
        outState.putInt(PRM_MODE_ID, mode);
        outState.putInt(PRM_TARA_ID, taraId);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //
    // attach/detach
    //
    @Override
    public void onResume() {
        super.onResume();

        if (!initialized) {
            initialized = true;
        }
        // The call and tara are loaded only while no call is held, so later resumes keep the bound
        // form and the user's edits.
        editable = !AppPrefs.isFieldLocked(7);
        if (enquiry == null) {
            CallGeneralActivity general = callBar.getCallGeneralController();
            if (general != null) {
                enquiry = general.call;
            }
            if (enquiry != null) {
                loadTara();
            }
        }
    }

    /**
     * Both buttons follow canEditTara, so they are disabled when the call cannot be exited or
     * module 7 is read-only.
     */
    public void updateButtons() {
        if (deleteButton != null) {
            deleteButton.setEnabled(canEditTara());
        }
        if (locationButton != null) {
            locationButton.setEnabled(canEditTara());
        }
    }

    /**
     * Remembers the product and opens the location panel (sidebar 17, kind 2, classifier type
     * 201). The pick returns through onPayloadAdded as type 2 and is applied in onLocationPicked.
     */
    public void pickLocation(int productId) {
        this.pendingProductId = productId;
        // open sidebar
        Booking data = new Booking();
        data.kind = 2;
        data.titleRes = R.string.Right_TitleProductLocations;
        data.classifierType = 201;
        setupRightSidebar(17, data, this);
    }
    //
    // UI actions
    //
    @Override
    public boolean onItemClick(int itemId, Object tag) {
        switch (itemId) {
            case R.id.call_tara_boxProducts:
                // check child action
                int btnId = (Integer) ((View) tag).getTag();
                if (btnId == locationButton.getId()) {
                    // open sidebar
                    VisitList category = new VisitList();
                    for (AddressEntry item : tara.addresses) {
                        Visit order = new Visit();
                        order.brandId = item.kind;
                        category.add(order);
                    }
                    Booking data = new Booking();
                    data.titleRes = R.string.Right_TitleProducts;
                    data.kind = 1;
                    data.category = category;
                    setupRightSidebar(8, data, this);
                }
                break;
            case R.id.call_tara_btnDelete:
                confirmDelete();
                break;
            case R.id.item_call_tara_product_btnLocation:
                // Row buttons carry the product id in their tag, which pickLocation and
                // removeProduct match against the product list.
                int popId = (Integer) ((View) tag).getTag();
                pickLocation(popId);
                break;
            case R.id.item_call_tara_product_btnDelete:
                removeProduct((Integer) ((View) tag).getTag());
                break;
            case 1011:
                // 1011 is the confirmed delete; the call is marked edited and this screen is
                // popped off the back stack.
                if (deleteTara()) {
                    // mark call data changed
                    callBar.markEditCall();
                    FragmentNavigator.popBackStack(getAppCompatActivity());
                } else {
                    Dialogs.showInfoDialog(getContext(),0, R.string.CallTara_DeleteFailed);
                }
                break;
        }
        return true;
    }
}
