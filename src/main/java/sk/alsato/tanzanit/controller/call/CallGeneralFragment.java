/*
 * Runs the general tab of an open call: it shows the event's name and address, call type, note,
 * event time range, linked products, registers, and lists of earlier calls and events, and it
 * offers a form to schedule a next call. The views stay invisible until loadData copies the call
 * record, event and lists from the activity reached through callBar, and fillFields fills them in.
 * Taps reach onItemClick, which opens a right-side picker through openRightPanel with a Booking
 * whose kind names the picker. The picked value returns in onPayloadAdded under that same number
 * and is written into callRecord, eventData or the next-call dates. onResume starts the call clock
 * once, onPause stores the elapsed seconds, and saveNextCall inserts a separate CalendarEvent
 * without touching the call record.
 */
package sk.alsato.tanzanit.controller.call;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Date;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.calendar.CalEventCell;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.codelist.ZipCodeDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model.calendar.CalendarEvent;
import sk.alsato.tanzanit.model.calendar.CalendarEventList;
import sk.alsato.tanzanit.model.calendar.EventLink;
import sk.alsato.tanzanit.model.calendar.EventLinkCollection;
import sk.alsato.tanzanit.model.calendar.EventPerson;
import sk.alsato.tanzanit.model.calendar.EventPersonList;
import sk.alsato.tanzanit.model2.Call;
import sk.alsato.tanzanit.model2.CallFile;
import sk.alsato.tanzanit.model2.CallList;
import sk.alsato.tanzanit.model2.DocumentEntry;
import sk.alsato.tanzanit.model2.ShipmentEntry;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.model.invoice.InvoiceDraft;
import sk.alsato.tanzanit.f.records.Visit;
import sk.alsato.tanzanit.f.records.VisitList;
import sk.alsato.tanzanit.records.Customer;
import sk.alsato.tanzanit.records.FilterTemplate;
import sk.alsato.tanzanit.records.ItemList;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.util.IdGenerator;
import sk.alsato.tanzanit.util.ViewUtils;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.OnValueChangeListener;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox2;
import sk.alsato.tanzanit.view.common.ViewListBox1;
import sk.alsato.tanzanit.view.register.ViewPersonRegisters;

/**
 * General tab of a call. Data comes from the CallGeneralActivity reached through callBar, and
 * picker results come back through onPayloadAdded, keyed by the same type that was put in
 * Booking.type.
 */
public class CallGeneralFragment extends BaseFragment implements RightFragmentListener {
	// internal views, buttons
	private ViewMenuBar menuBar;
	/**
	 * Public and also used as the route to the CallGeneralActivity: almost every method reads its
	 * controller through callBar.getCallGeneralController().
	 */
	public ViewCallBar callBar;
	private ScrollView contentView;
	private ViewFieldBox1 nameField;
	private ViewFieldBox1 streetField;
	private ViewFieldBox2 zipField;
	private ViewButtonBox1 callTypeButton;
	private ViewFieldBox1 streetNumberField;
	private ViewFieldBox1 cityField;
	private ViewFieldBox2 noteField;
	private ViewBox1 targetTitleBox;
	private LinearLayout targetBox;
	private ViewFieldBox1 targetField;
	private ViewButtonBox1 doubleCallButton;
	private ViewButtonBox1 eventTimeFromButton;
	private ViewButtonBox1 eventTimeToButton;
	private ViewListBox1 productsBox;
	private Button productsButton;
	private ViewListBox1 lastCallsBox;
	private ViewListBox1 lastEventsBox;
	private ViewPersonRegisters registersView;
	private ViewBox1 nextCallBox;
	private Button nextCallSaveButton;
	private ViewButtonBox1 nextCallTimeFromButton;
	private ViewButtonBox1 nextCallTimeToButton;
	private ViewFieldBox2 nextCallNoteField;

	// local data 
	private Call callRecord;
	/**
	 * Event being called; loadData copies its reference from the activity, so the changes made in
	 * onPayloadAdded land on the activity's own object.
	 */
	private CalendarEvent eventData;
	/**
	 * Earlier calls and events for the rows in lastCallsBox and lastEventsBox, copied from the
	 * activity in loadData and read by refreshCalls and refreshEvents.
	 */
	CallList callsList;
	CalendarEventList eventsList;

	/**
	 * Holds the lineId of the product whose note picker is open, not a list position; 0 means none
	 * pending, which is why onProductUpdated checks for a value above 0.
	 */
	private int pendingProductIndex;
	/**
	 * Next-call range, kept only in this fragment and never on callRecord; saveNextCall reads it
	 * and sets both back to null after a successful insert.
	 */
	private Date nextCallFromDate, nextCallToDate;
	/**
	 * Set once per fragment in onResume from the field lock with number 2.
	 */
	boolean editable;
	
	/**
	 * Registered on noteField in setupViews; it ignores nextCallNoteField, copies the note text
	 * into callRecord.title, and otherwise marks the call edited.
	 */
	public OnValueChangeListener textChangeListener = new OnValueChangeListener() {
		@Override
		public void onValueChanged(int viewId, String value) {
			if (viewId != nextCallNoteField.getId()) {
				if (viewId == noteField.getId()) {
					// No record yet means loadData has not run; the text is then only marked as an
					// edit and picked up when fillFields runs.
					if (callRecord != null) {
						callRecord.title = noteField.getText();
					} 
				}
				if (callBar != null) {
					callBar.markEditCall();
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_call_general, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be bound before setupViews, which calls methods on every bound field.
		bindViews(getView());
		setupViews();
	}
	
	public void bindViews(View controller) {
		menuBar = controller.findViewById(R.id.call_general_vMenuBar);
		callBar = controller.findViewById(R.id.call_general_vCallBar);
		contentView = controller.findViewById(R.id.call_general_vContentView);
		ViewBox1 callBox = controller.findViewById(R.id.call_general_boxCall);
		nameField = controller.findViewById(R.id.call_general_txName);
		streetField = controller.findViewById(R.id.call_general_txStreet);
		zipField = controller.findViewById(R.id.call_general_txZip);
		callTypeButton = controller.findViewById(R.id.call_general_btnType);
		streetNumberField = controller.findViewById(R.id.call_general_txStreetNumber);
		cityField = controller.findViewById(R.id.call_general_txCity);
		noteField = controller.findViewById(R.id.call_general_txNote);
		targetTitleBox = controller.findViewById(R.id.call_general_boxTargetTitle);
		targetBox = controller.findViewById(R.id.call_general_boxTarget);
		targetField = controller.findViewById(R.id.call_general_txTarget);
		ViewBox1 doubleCallTitleBox = controller.findViewById(R.id.call_general_boxDoubleCallTitle);
		LinearLayout doubleCallBox = controller.findViewById(R.id.call_general_boxDoubleCall);
		doubleCallButton = controller.findViewById(R.id.call_general_btnDoubleCall);
		ViewBox1 eventTimeTitleBox = controller.findViewById(R.id.call_general_boxEventTimeTitle);
		LinearLayout eventTimeBox = controller.findViewById(R.id.call_general_boxEventTime);
		eventTimeFromButton = controller.findViewById(R.id.call_general_btnEventTimeFrom);
		eventTimeToButton = controller.findViewById(R.id.call_general_btnEventTimeTo);
		productsBox = controller.findViewById(R.id.call_general_boxProducts);
		lastCallsBox = controller.findViewById(R.id.call_general_boxLastCalls);
		lastEventsBox = controller.findViewById(R.id.call_general_boxLastEvents);
		nextCallBox = controller.findViewById(R.id.call_general_boxNextCall);
		registersView = controller.findViewById(R.id.call_general_vPersonRegisters);
		nextCallTimeFromButton = controller.findViewById(R.id.call_general_btnNextCallTimeFrom);
		nextCallTimeToButton = controller.findViewById(R.id.call_general_btnNextCallTimeTo);
		nextCallNoteField = controller.findViewById(R.id.call_general_txNextCallNote);
	}

	public void setupViews () {
		menuBar.setActivity(getAppCompatActivity());
		callBar.setup(this, R.id.btnGeneral);
		
		// Only with module 4 does the products box get its permanent button and columns; otherwise
		// productsButton stays null, which updateSaveButton and onItemClick rely on.
		if ( AppPrefs.hasModule(4) ) {
			productsBox.toolbar.setPermanentButtonImage(productsBox.button, 2);
			productsButton = productsBox.button;
			productsBox.titleHeader.addColumn(R.string.Name, false, 0, 0, 0);
			productsBox.titleHeader.addColumn(R.string.Note, false, 0, 300, 1);
		}
		else {
			productsBox.setVisibility(View.GONE);
		}
		productsBox.setOnClickListener(this);

		callTypeButton.setOnClickListener(this);
		noteField.setOnClickListener(this);
		eventTimeFromButton.setOnClickListener(this);
		eventTimeToButton.setOnClickListener(this);
		doubleCallButton.setOnClickListener(this);
		// Hidden until fillFields has data, so empty fields are never shown.
		contentView.setVisibility(View.INVISIBLE);

		// Both note fields get a length limit from SettingsHelper; the numbers are passed through
		// unchanged.
		SettingsHelper.limitLength(noteField.editText, 2170, "Description");
		SettingsHelper.limitLength(nextCallNoteField.editText, 2205, "Note");
		// Whether the next-call note can be typed into depends on the field rule numbered 3.
		AppPrefs.disableFieldIfRequired(nextCallNoteField, 3);
		
		noteField.setOnTextChangeListener(textChangeListener);
		// The box's own button becomes the save button; onItemClick compares a view tag with its
		// id to tell it apart from other clicks in the box.
		nextCallSaveButton = nextCallBox.button;
		nextCallBox.setButtonText(nextCallSaveButton, R.string.CallGeneral_NextCallSave);
		nextCallBox.setOnClickListener(this);
		nextCallTimeFromButton.setOnClickListener(this);
		nextCallTimeToButton.setOnClickListener(this);
		nextCallNoteField.setOnClickListener(this);

		// Header columns for the earlier calls and events lists; the last argument counts up from
		// 0 for each column of a box.
		lastCallsBox.titleHeader.addColumn(R.string.Date, false, 0, 0, 0);
		lastCallsBox.titleHeader.addColumn(R.string.User, false, 0, 85, 1);
		lastCallsBox.titleHeader.addColumn(R.string.Note, false, 0, 245, 2);
		lastEventsBox.titleHeader.addColumn(R.string.Date, false, 0, 0, 0);
		lastEventsBox.titleHeader.addColumn(R.string.Name, false, 0, 85, 1);
		lastEventsBox.titleHeader.addColumn(R.string.User, false, 0, 155, 2);
		lastEventsBox.titleHeader.addColumn(R.string.Note, false, 0, 315, 3);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		getArguments();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The inherited initialized flag keeps this block to the first resume, so later resumes
		// neither restart the clock nor reload data.
		if ( !initialized ) {
			CallGeneralActivity callGeneralController = callBar.getCallGeneralController();
			// First show starts the call now; a call with a start already set is only switched
			// back to state 1 through setCallState, so its start time is kept.
			if ( callGeneralController.callStart == null ) {
				callGeneralController.callState = 1;
				callGeneralController.callStart = new Date();
			} else if ( callGeneralController.callState != 1) {
				callGeneralController.setCallState(1);
			}

			// Stored here and not recomputed while the fragment lives.
			editable = !AppPrefs.isFieldLocked(2);

			// On first resume callRecord is usually still null; data then arrives through the
			// 50010 item in onItemClick.
			if ( callRecord != null ) {
				loadData();
			}
			
			initialized = true;
		}
	}
	
	@Override
	public void onPause() {
		CallGeneralActivity callGeneralController = callBar.getCallGeneralController();
		// Only a loaded record in state 1 gets its duration written.
		if ( callRecord != null && callGeneralController.callState == 1) {
			// Seconds from callStart to now, cast to int: a start at 10:00:00 and a pause at
			// 10:02:30 give 150.
			int secondsDuration = (int) DateUtils.secondsBetween(callGeneralController.callStart, new Date());
			callRecord.persons.updateDuration(callRecord.id, 1, secondsDuration);
		}
		super.onPause();
	}
	
	@Override
	public boolean onItemClick(int id, Object customObject) {
		// Returns true when the id is handled here, false for any other id so the caller can try
		// elsewhere.
		switch ( id ) {
		// The numeric ids are messages rather than view ids: reload, mark invalid fields, and
		// rebuild the call bar.
		case 50010: {
			loadData();
			break;
		}
		case 50012:
			highlightInvalidFields();
			break;
		case 50013: {
			callBar.setup(this, R.id.btnGeneral);
			break;
		}
		case R.id.item_call_product_txNote: {
			openProductNote( (Integer)((View)customObject).getTag() );
		}
		// falls through
		case R.id.call_general_boxNextCall: {
			// The tag holds the id of the clicked view inside the box; only the save button's id
			// saves.
			if ( ((Integer)((View)customObject).getTag()) == nextCallSaveButton.getId()) {
				saveNextCall();
			}
			break;
		}
		case R.id.call_general_boxProducts: {
			// Only the box's own button opens the product list; other clicks in the box are
			// consumed with no action.
			if ( ((Integer)((View)customObject).getTag()) == productsButton.getId() ) {
				openProductList();
			}
			break;
		}
		case R.id.call_general_btnDoubleCall: {
			openDoubleCallPicker();
			break;
		}
		case R.id.call_general_btnEventTimeFrom: {
			openEventTimeFromPicker();
			break;
		}
		case R.id.call_general_btnEventTimeTo: {
			openEventTimeToPicker();
			break;
		}
		case R.id.call_general_btnNextCallTimeFrom: {
			openNextCallFromPicker();
			break;
		}
		case R.id.call_general_btnNextCallTimeTo: {
			openNextCallToPicker();
			break;
		}
		case R.id.call_general_btnType: {
			openCallTypePicker();
			break;
		}
		case R.id.call_general_txNextCallNote: {
			openNextCallNotePicker();
			break;
		}
		case R.id.call_general_txNote: {
			openNotePicker();
			break;
		}
		case R.id.item_call_product_btnDelete: {
			// For product rows the tag is the row's lineId, as set by addProductRow.
			deleteProduct( (Integer)((View)customObject).getTag() );
			break;
		}
		// Unknown ids are passed back as not handled.
		default:
			return false;
		}
		return true;
	}
	
	public void loadData() {
		// The note field follows the field rule numbered 1 only when the call bar allows exiting;
		// otherwise it is always read-only.
		if ( callBar.canExit() ) {
			AppPrefs.disableFieldIfRequired(noteField, 1);
		} else {
			noteField.setEnable(false);
		}
		callBar.updateButtonStates();
		CallGeneralActivity callGeneralController = callBar.getCallGeneralController();
		// With no activity reachable, nothing is loaded and the content stays invisible.
		if ( callGeneralController != null ) {
			callRecord = callGeneralController.callRecord;
			eventData = callGeneralController.eventData;
			callsList = callGeneralController.callsList;
			eventsList = callGeneralController.eventsList;
			// Fields are filled only when both the call and its event are present.
			if ( callRecord != null && eventData != null) {
				fillFields();
			}
		}
	}

	public void fillFields() {
		updateSaveButton();
		nameField.setText(eventData.name);
		// ownerId holds the id of the picked call type (set in case 1 of onPayloadAdded) and is
		// looked up in classifier type 22, the same type the call type picker uses; 0 leaves the
		// button empty.
		if ( callRecord.ownerId > 0 ) {
			ZipCodeDao callTypeDao = new ZipCodeDao(22);
			Classifier classifier = callTypeDao.findById(callRecord.ownerId);
			if ( classifier != null ) {
				callTypeButton.setText(classifier.name);
			}
		}
		streetField.setText(eventData.street);
		streetNumberField.setText(eventData.streetNumber);
		zipField.setText(eventData.zip);
		cityField.setText(eventData.city);
		noteField.setText(callRecord.title);
		updateTargetText();
		// duration and description hold the id and name picked in the double call picker (case 5);
		// only a positive id shows a name.
		if ( callRecord.duration > 0 ) {
			doubleCallButton.setText(callRecord.description);
		}
		updateEventTimeTexts();
		refreshProducts();
		refreshCalls();
		refreshEvents();
		updateRegisters();
		// Last step, so the view becomes visible only after every part is filled.
		contentView.setVisibility(View.VISIBLE);
	}

	public void updateTargetText() {
		// A contact file takes precedence over the owner document; the owner is used only when
		// contact is null.
		CallFile callFile = callRecord.contact;
		if ( callFile != null ) {
			InvoiceDraft invoiceDraft = callFile.invoice;
			if ( invoiceDraft != null ) {
				targetField.setText( String.format("%s, - %s", invoiceDraft.customerName, invoiceDraft.currency) );
			}
		} else {
			DocumentEntry invoice = callRecord.owner;
			if ( invoice != null && invoice.document != null ) {
				targetField.setText( String.format("%s - %s", invoice.document.customerName, invoice.document.currency) );
			}
		}
		// With no customer text the whole target section is hidden; for a customer ABC with
		// currency EUR the contact path shows "ABC, - EUR" and the owner path "ABC - EUR".
		if ( TextUtil.isEmpty( targetField.getText() )) {
			targetBox.setVisibility(View.GONE);
			targetTitleBox.setVisibility(View.GONE);
		}
	}

	public void updateEventTimeTexts() {
		// eventData.date is the start and eventData.timeTo is the end of the event.
		if ( eventData != null ) {
			eventTimeFromButton.setText( TextUtil.formatDate(eventData.date, "dd.MM.yyyy HH:mm", null) );
			eventTimeToButton.setText( TextUtil.formatDate(eventData.timeTo, "dd.MM.yyyy HH:mm", null) );
		}
	}
	
	public void updateNextCallTexts() {
		nextCallTimeFromButton.setText(TextUtil.formatDate(nextCallFromDate, "dd.MM.yyyy HH:mm", null));
		nextCallTimeToButton.setText(TextUtil.formatDate(nextCallToDate, "dd.MM.yyyy HH:mm", null));
	}
	
	/**
	 * Case 4 of onPayloadAdded lands here with the picked line.
	 */
	public void addProductFromPicker(Visit visit) {
		ShipmentEntry shipmentEntry = new ShipmentEntry();
		shipmentEntry.callId = callRecord.id;
		shipmentEntry.lineId = visit.brandId;
		// Position comes after the last existing link, so new products append in order.
		shipmentEntry.position = callRecord.links.getPositionAfterLast();
		shipmentEntry.address = visit.name;
		String productName = visit.label;
		int productCount = visit.count;
		
		callRecord.links.add(shipmentEntry);
		addProductRow(shipmentEntry);
	}
	
	private void openProductList () {
		// Each already linked entry becomes a Visit carrying only its lineId, passed to the
		// product picker as booking.category.
		VisitList picked = new VisitList();
		for ( ShipmentEntry sh : callRecord.links ) {
			Visit visit = new Visit();
			visit.lineId = sh.lineId;
			picked.add(visit);
		}

		// kind 4 makes the picked product return through case 4 of onPayloadAdded.
		Booking booking = new Booking();
		booking.titleRes = R.string.Right_TitleProducts;
		booking.kind = 4;
		booking.category = picked;
		openRightPanel(8, booking);
	}
	
	public void openProductNote(int lineId) {
		// Without edit rights the click is ignored and nothing is remembered.
		if ( ! canEdit() ) {
			return;
		}
		// Remembered until the note picker answers (type 6) or changes (see onPayloadRemoved).
		pendingProductIndex = lineId;

		Booking booking = new Booking();
		booking.kind = 6;
		booking.titleRes = R.string.Right_TitleProductNotes;
		booking.classifierType = 200;
		openRightPanel(17, booking);
	}
	
	public void deleteProduct(int lineId) {
		if ( ! canEdit() ) {
			return;
		}
		KeyboardUtil.hideKeyboardFragment(this);
		// Entries are found by call id plus lineId; a negative index means no such entry and
		// nothing changes.
		int index =  callRecord.links.findIndex(callRecord.id, lineId);
		if ( index >= 0) {
			callRecord.links.remove(index);
			// The list is rebuilt only when a row with that tag was really removed from the box.
			if ( productsBox.removeRowByTag(lineId) ) {
				refreshProducts();
			}
			// Marks the activity's data as changed so the removal is not lost.
			callBar.getCallGeneralController().dataChanged = true;
		}
	}
	
	public void onProductUpdated(Classifier product) {
		// A result arriving with nothing pending is dropped.
		if ( pendingProductIndex > 0 ) {
			int index = callRecord.links.findIndex(callRecord.id, pendingProductIndex);
			if ( index >= 0  ) {
				ShipmentEntry shipment = callRecord.links.get(index);
				// The picked classifier's id is stored in count and its name in name, and any
				// earlier note text is cleared.
				shipment.count = product.id;
				shipment.name = product.name;
				shipment.note = null;
				View productView = productsBox.findRowByTag(pendingProductIndex);
				if ( productView == null ) {
					refreshProducts();
				} else {
					((CallProductCellView)productView).bind(shipment, this);
				}
			}
			// Reset even when the entry is gone, so a stale lineId never matches a later answer.
			pendingProductIndex = 0;
		}
	}
	
	public void addProductRow(ShipmentEntry shipmentEntry) {
		CallProductCellView productRow = new CallProductCellView(getContext());
		productRow.setOnClickListener(this);
		productRow.bind(shipmentEntry, this);
		// Each row is tagged with its lineId, which findRowByTag and removeRowByTag use.
		productsBox.addRow(productRow, shipmentEntry.lineId);
	}

	public void updateRegisters() {
		// Without an owner the registers section is hidden; otherwise it lists the registers for
		// the owner's siteId, with this fragment handling its clicks.
		if ( registersView == null || callRecord.owner == null ) {
			registersView.setVisibility(View.GONE);
		} else {
			registersView.setOnClickListener(this);
			registersView.controller = this;
			registersView.setupList(callRecord.owner.siteId);
		}
	}
	
	public void updateSaveButton() {
		// productsButton exists only with module 4, so without it there is nothing to enable.
		if ( productsButton != null ) {
			productsButton.setEnabled(canEdit());
		}
	}
	
	public boolean canEdit() {
		CallGeneralActivity controller = callBar.getCallGeneralController();
		// Editing needs all three: a reachable activity, its edit mode, and module 4 not
		// read-only.
		if ( controller != null && controller.isEditMode() && ! AppPrefs.isModuleReadOnly(4) ) {
			return true;
		}
		return false;
	}
	
	private void highlightInvalidFields() {
		// Both time buttons are reset first, so errors from an earlier check do not linger.
		ViewStyler.applyColors(eventTimeFromButton.button, false, 0, R.color.TRANSPARENT_COLOR);
		ViewStyler.applyColors(eventTimeToButton.button, false, 0, R.color.TRANSPARENT_COLOR);
		View firstInvalid = null;
		// Each failing rule paints its buttons red and replaces firstInvalid, so the last failing
		// rule decides where to scroll.
		if ( eventData.timeTo == null ) {
			ViewStyler.applyColors(eventTimeToButton.button, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			firstInvalid = eventTimeToButton;
		}
		if ( eventData.date == null ) {
			ViewStyler.applyColors(eventTimeFromButton.button, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			firstInvalid = eventTimeFromButton;
		} 
		// A start not before the end marks both; with start 10:00 and end 09:30 on the same day
		// compareTimes gives a positive result.
		if ( eventData.date != null && eventData.timeTo != null && DateUtils.compareTimes(eventData.date, eventData.timeTo)>=0 ) {
			ViewStyler.applyColors(eventTimeFromButton.button, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			ViewStyler.applyColors(eventTimeToButton.button, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			firstInvalid = eventTimeToButton;
		}
		// Start and end must fall on the same day; 23:30 to 00:30 of the next day marks both
		// buttons.
		if ( eventData.date != null && eventData.timeTo != null && DateUtils.compareDays(eventData.date, eventData.timeTo) != 0 ) {
			ViewStyler.applyColors(eventTimeFromButton.button, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			ViewStyler.applyColors(eventTimeToButton.button, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			firstInvalid = eventTimeToButton.button;
		}
		// Neither time may lie on a day after today.
		if ( eventData.date != null && DateUtils.compareDays(eventData.date, new Date()) > 0 ) {
			ViewStyler.applyColors(eventTimeFromButton.button, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			firstInvalid = eventTimeFromButton;
		}
		if ( eventData.timeTo != null && DateUtils.compareDays(eventData.timeTo, new Date() )> 0) {
			ViewStyler.applyColors(eventTimeToButton.button, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			firstInvalid = eventTimeToButton;
		}
		// A missing call type wins the scroll target because it is checked last; with a missing
		// start and no type the view scrolls to callTypeButton.
		if (callRecord.ownerId == 0) {
			ViewStyler.applyColors(callTypeButton.button, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			firstInvalid = callTypeButton;
		}
		// Scrolls only when something failed; valid data leaves the view where it is.
		if ( firstInvalid != null) {
			ViewUtils.scrollToBottom(contentView, firstInvalid);
		}
	}

	@Override
	public void onPayloadAdded( RightFragment source, Payload payload ) {
		if ( payload != null ) {
			// Each case number matches the Booking.kind set by the picker that produced the value.
			switch ( payload.type ) {
			case 5: {
				Classifier selected = (Classifier)payload.value;
				// An id of 0 or below is the none entry offered through noneText and clears the
				// double call.
				if ( selected.id <= 0) {
					callRecord.duration = 0;
					callRecord.description = "";
					doubleCallButton.setText(null);
				} else {
					callRecord.duration = selected.id;
					callRecord.description = selected.name;
					doubleCallButton.setText(callRecord.description);
				}
				break;
			}
			case 8: {
				eventData.timeTo = (Date)payload.value;
				updateEventTimeTexts();
				break;
			}
			case 7: {
				// keep the previous length of the event when its start moves
				int duration = Integer.MIN_VALUE;
				if ( eventData.date != null && eventData.timeTo != null) {
					duration = (int)DateUtils.secondsBetween(DateUtils.truncateToMinute(eventData.date), 
							DateUtils.truncateToMinute(eventData.timeTo));
				}
				eventData.date = (Date)payload.value;
				if ( duration != Integer.MIN_VALUE ) {
					// Example: an event from 10:00 to 11:30 keeps 5400 seconds; moving the start
					// to 14:00 sets the end to 15:30. With either time missing only the start
					// changes.
					eventData.timeTo = DateUtils.addSeconds(DateUtils.truncateToMinute(eventData.date), duration);
				}
				updateEventTimeTexts();
				break;
			}
			case 10: {
				nextCallToDate = (Date)payload.value;
				nextCallTimeToButton.setText(TextUtil.formatDate(nextCallToDate, "dd.MM.yyyy HH:mm", ""));
				if (nextCallFromDate == null) {
					// With no start yet, the start is set 30 minutes before the picked end: an end
					// of 15:00 gives a start of 14:30.
					nextCallFromDate = DateUtils.addMinutes(nextCallToDate, -30);
					nextCallTimeFromButton.setText(TextUtil.formatDate(nextCallFromDate, "dd.MM.yyyy HH:mm", ""));
				}
				updateNextCallTexts();
				break;
			}
			case 9: {
				// keep the previous length of the next call when its start moves
				int duration = Integer.MIN_VALUE;
				if (nextCallFromDate != null && nextCallToDate != null) {
					duration = (int)DateUtils.secondsBetween(DateUtils.truncateToMinute(nextCallFromDate), 
							DateUtils.truncateToMinute(nextCallToDate));
				}
				nextCallFromDate = (Date)payload.value;
				nextCallTimeFromButton.setText(TextUtil.formatDate(nextCallFromDate, "dd.MM.yyyy HH:mm", ""));
				// With no end yet, the end is set 30 minutes after the start: 14:00 gives 14:30.
				if (nextCallToDate == null) {
					nextCallToDate = DateUtils.addMinutes(nextCallFromDate, 30);
					nextCallTimeToButton.setText(TextUtil.formatDate(nextCallToDate, "dd.MM.yyyy HH:mm", ""));
				} else if ( duration != Integer.MIN_VALUE ) {
					nextCallToDate = DateUtils.addSeconds(DateUtils.truncateToMinute(nextCallFromDate), duration);
					nextCallTimeToButton.setText(TextUtil.formatDate(nextCallToDate, "dd.MM.yyyy HH:mm", ""));
				}
				updateNextCallTexts();
				break;
			}
			case 4: {
				addProductFromPicker((Visit)payload.value);
				break;
			}
			// The picked type's id becomes ownerId, which highlightInvalidFields checks for 0.
			case 1: {
				Classifier selected = (Classifier)payload.value;
				callRecord.ownerId = selected.id;
				callTypeButton.setText(selected.name);
				break;
			}
			case 13: {
				registersView.addRegisters(payload.value);
				break;
			}
			case 6: {
				onProductUpdated((Classifier)payload.value);
				break;
			}
			case 11: {
				Classifier selected = (Classifier)payload.value;
				// A non-positive id clears the note; callRecord.title is then read back from the
				// field so both stay equal.
				noteField.setText(selected.id > 0 ? selected.name : null);
				callRecord.title = noteField.getText();
				break;
			}
			case 12: {
				Classifier selected = (Classifier)payload.value;
				// The next-call note stays only in the field until saveNextCall reads it.
				nextCallNoteField.setText(selected.id > 0 ? selected.name : null);
				break;
			}
			}
			// Next-call dates and registers do not mark the call edited; the next call is saved
			// separately by saveNextCall.
			if ( payload.type != 9 && payload.type != 10 && payload.type != 13) {
				callBar.markEditCall();
			}
		}
	}
	
	public void addCallRow(Call record) {
		CallCellView callRow = new CallCellView(getContext());
		callRow.bind(record, this);
		lastCallsBox.addRow(callRow, record.id);
	}

	public void addEventRow(CalendarEvent record) {
		CalEventCell eventRow = new CalEventCell(getContext());
		eventRow.bind(record, this);
		lastEventsBox.addRow(eventRow, record.id);
	}

	public void refreshCalls() {
		if ( lastCallsBox != null ) {
			// Every refresh clears the container and adds one row per list element, so calling it
			// twice never duplicates rows.
			lastCallsBox.dataContainer.removeAllViews();
			for ( Call c : callsList ) {
				addCallRow(c);
			}
		}
	}
	
	public void refreshEvents() {
		if ( lastEventsBox != null ) {
			lastEventsBox.dataContainer.removeAllViews();
			for ( CalendarEvent r : eventsList ) {
				addEventRow(r);
			}
		}
	}

	public void refreshProducts() {
		if ( productsBox != null ) {
			productsBox.dataContainer.removeAllViews();
			for ( ShipmentEntry s : callRecord.links ) {
				addProductRow(s);
			}
		}
	}
	
	@Override
	public void onPayloadRemoved(RightFragment fragment, Payload payload) {
		// When the product note picker goes away without an answer, the pending lineId is dropped
		// so a later note cannot reach the wrong product.
		if ( payload.type == 6 ) {
			pendingProductIndex = 0;
		}
	}

	public void openCallTypePicker() {
		// Each picker first removes the red marking that highlightInvalidFields may have set on
		// its button.
		ViewStyler.applyColors(callTypeButton.button, false, 0, R.color.TRANSPARENT_COLOR);
		Booking booking = new Booking();
		booking.kind = 1;
		booking.titleRes = R.string.Right_TitleCallTypes;
		booking.classifierType = 22;
		openRightPanel(17, booking);
	}

	public void openDoubleCallPicker() {
		ViewStyler.applyColors(doubleCallButton.button, false, 0, R.color.TRANSPARENT_COLOR);
		Booking booking = new Booking();
		booking.kind = 5;
		booking.titleRes = R.string.Right_TitleUsers;
		// noneText adds a none entry to the user list; picking it returns an id of 0 or below to
		// case 5.
		booking.noneText = AppPrefs.getStringRes(R.string.Right_NoneUser);
		openRightPanel(23, booking);
	}

	public void openEventTimeFromPicker() {
		ViewStyler.applyColors(eventTimeFromButton.button, false, 0, R.color.TRANSPARENT_COLOR);
		Booking booking = new Booking();
		booking.kind = 7;
		booking.titleRes = R.string.Right_TitleDateTime;
		// The date pickers open on the current value, which may be null.
		booking.createdDate = eventData.date;
		openRightPanel(19, booking);
	}
	
	public void openEventTimeToPicker() {
		ViewStyler.applyColors(eventTimeToButton.button, false, 0, R.color.TRANSPARENT_COLOR);
		Booking booking = new Booking();
		booking.kind = 8;
		booking.titleRes = R.string.Right_TitleDateTime;
		booking.createdDate = eventData.timeTo;
		openRightPanel(19, booking);
	}

	public void openNextCallFromPicker() {
		ViewStyler.applyColors(nextCallTimeFromButton.button, false, 0, R.color.TRANSPARENT_COLOR);
		Booking booking = new Booking();
		booking.kind = 9;
		booking.titleRes = R.string.Right_TitleDateTime;
		// With no next-call date yet the picker opens at the current time.
		booking.createdDate = (nextCallFromDate == null) ? new Date() : nextCallFromDate;
		openRightPanel(19, booking);
	}

	public void openNextCallToPicker() {
		ViewStyler.applyColors(nextCallTimeToButton.button, false, 0, R.color.TRANSPARENT_COLOR);
		Booking booking = new Booking();
		booking.kind = 10;
		booking.titleRes = R.string.Right_TitleDateTime;
		booking.createdDate = (nextCallToDate == null) ? new Date() : nextCallToDate;
		openRightPanel(19, booking);
	}
	
	public void openNextCallNotePicker() {
		Booking booking = new Booking();
		booking.kind = 12;
		booking.titleRes = R.string.Right_TitleFieldTexts;
		// Both text pickers share sidebar 27 and differ only in filter level: 3 for the next-call
		// note, 1 for the call note.
		ClassifierExtra filter = new ClassifierExtra();
		filter.level = 3;
		booking.owner = filter;
		openRightPanel(27, booking);
	}
	
	public void openRegistersPicker() {
		KeyboardUtil.hideKeyboardFragment(this);
		ItemList items = new ItemList();
		// Current registers are handed over as preselected items, each carrying the person's count
		// as its stage.
		for ( Customer person : registersView.registers ) {
			Registration registration = new Registration();
			registration.stage = person.count;
			items.add(registration);
		}
		Booking booking = new Booking();
		booking.titleRes = R.string.Right_TitleRegisters;
		booking.kind = 13;
		// selectable lets several registers be picked; the result returns through case 13.
		booking.selectable = true;
		booking.category = items;
		FilterTemplate filter = new FilterTemplate();
		filter.key = 6;
		booking.owner = filter;
		openRightPanel(1, booking);
	}
	
	public void openNotePicker() {
		Booking booking = new Booking();
		booking.kind = 11;
		booking.titleRes = R.string.Right_TitleFieldTexts;
		ClassifierExtra filter = new ClassifierExtra();
		filter.level = 1;
		booking.owner = filter;
		openRightPanel(27, booking);
	}

	public void saveNextCall() {
		KeyboardUtil.hideKeyboardFragment(this);
		ViewStyler.applyColors(nextCallTimeFromButton.button, false, 0, R.color.TRANSPARENT_COLOR);
		ViewStyler.applyColors(nextCallTimeToButton.button, false, 0, R.color.TRANSPARENT_COLOR);
		View firstInvalid = null;
		// Same pattern as highlightInvalidFields: every failing rule replaces firstInvalid, so the
		// last one picks the scroll target.
		if ( nextCallToDate == null ) {
			ViewStyler.applyColors(nextCallTimeToButton.button, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			firstInvalid = nextCallTimeToButton;
		}
		if ( nextCallFromDate == null ) {
			ViewStyler.applyColors(nextCallTimeFromButton.button, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			firstInvalid = nextCallTimeFromButton;
		} 
		if ( nextCallFromDate != null && nextCallToDate != null && 
				DateUtils.compareDays(nextCallFromDate, nextCallToDate) != 0 ) {
			ViewStyler.applyColors(nextCallTimeFromButton.button, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			ViewStyler.applyColors(nextCallTimeToButton.button, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			firstInvalid = nextCallTimeToButton.button;
		}
		if ( nextCallFromDate != null && nextCallToDate != null && 
				DateUtils.compareDays(nextCallFromDate, nextCallToDate) != 0 ) {
			ViewStyler.applyColors(nextCallTimeFromButton.button, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			ViewStyler.applyColors(nextCallTimeToButton.button, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			firstInvalid = nextCallTimeToButton.button;
		}
		// Dates on a day before today fail; today itself is accepted.
		if ( nextCallFromDate != null && DateUtils.compareDays(nextCallFromDate, new Date()) < 0 ) {
			ViewStyler.applyColors(nextCallTimeFromButton.button, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			firstInvalid = nextCallTimeFromButton;
		}
		if ( nextCallToDate != null && DateUtils.compareDays(nextCallToDate, new Date() )< 0) {
			ViewStyler.applyColors(nextCallTimeToButton.button, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			firstInvalid = nextCallTimeToButton;
		}
		if ( firstInvalid != null) {
			ViewUtils.scrollToBottom(contentView, firstInvalid);
		} else {
			// Reached only when every check passed; the new event copies the current event's name,
			// address and coordinates.
			CalendarEvent newCallEvent = new CalendarEvent();
			// Ids come from IdGenerator per table name, for the event and for its person entry
			// alike.
			newCallEvent.id = IdGenerator.nextId(eventData.getTableName());
			newCallEvent.type = 1;
			newCallEvent.registerId = eventData.getRegisterId();
			newCallEvent.personId = eventData.getPersonId();
			newCallEvent.name = eventData.name;
			newCallEvent.date = nextCallFromDate;
			newCallEvent.timeTo = nextCallToDate;
			newCallEvent.street = eventData.street;
			newCallEvent.streetNumber = eventData.streetNumber;
			newCallEvent.city = eventData.city;
			newCallEvent.zip = eventData.zip;
			newCallEvent.country = eventData.country;
			newCallEvent.latitude = eventData.latitude;
			newCallEvent.longitude = eventData.longitude;
			newCallEvent.addressId = eventData.addressId;
			newCallEvent.note = nextCallNoteField.getText();
			newCallEvent.userId = AppPrefs.userId;
			// The type, state and user are fixed here for every next call saved.
			newCallEvent.state = 2;
			// A person id takes precedence. The new event links to the same person, with the
			// type of the first entry in persons, or 0 when there is none, or else to the
			// same register (register id).
			if (eventData.getPersonId() != 0) {
				newCallEvent.persons = new EventPersonList();
				EventPerson person = new EventPerson();
				person.id = IdGenerator.nextId(person.getTableName());
				person.personId = eventData.getPersonId();
				person.typeId = eventData.persons.size() > 0 ? eventData.persons.get(0).typeId : 0;
				newCallEvent.persons.add(person);
			} else if (eventData.getRegisterId() != 0) {
				newCallEvent.registers = new EventLinkCollection();
				EventLink linkcol = new EventLink(); 
				linkcol.registerId = eventData.getRegisterId();
				newCallEvent.registers.add(linkcol);
			}
			int msg = R.string.CallGeneral_NextCallSaveFailed;
			// A non-zero result from insertInTransaction counts as success; the next call inputs
			// are cleared only then, so a failed save keeps them for another try.
			if (newCallEvent.insertInTransaction() != 0) {
				nextCallFromDate = null;
				nextCallToDate = null;
				nextCallNoteField.setText("");
				updateNextCallTexts();
				msg = R.string.CallGeneral_NextCallSaveSuccessful;
			}
			// A message is shown in both cases: success after a non-zero insert, failure
			// otherwise.
			Dialogs.showInfoDialog(getContext(), 0, msg);
		}
	}

	private void openRightPanel(int sidebar, Booking booking) {
		// the next call pickers stay available outside of edit mode
		if (booking.kind != 9 && booking.kind != 10) {
			CallGeneralActivity callGeneralController = callBar.getCallGeneralController();
			if (callGeneralController == null || !callGeneralController.isEditMode()) {
				return;
			}
		}
		// Pickers other than the next-call ones have already returned without edit mode; the
		// keyboard is hidden before the sidebar opens.
		KeyboardUtil.hideKeyboardFragment(this);
		setupRightSidebar(sidebar, booking, this);
	}
}
