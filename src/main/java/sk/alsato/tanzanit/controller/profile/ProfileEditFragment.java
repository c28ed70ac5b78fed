/*
 * Edits one user's answers to a questionnaire profile that belongs either to a registration
 * (registerId) or to a person (personId). reloadProfile loads the profile's forms and the stored
 * answers, marks the matching Answer objects as checked or fills in their text, and flattens
 * everything into rowList: one header row (code 5051) per entry, followed by option rows (5052) or
 * text rows (5053). Edits arrive through onEntryClicked, onItemValueChanged and onInputChanged;
 * they set dirty and redraw the affected rows. saveChanges merges the Answer states back into the
 * stored record inside a transaction. Dialogs, buttons, menu items and the action popup all report
 * back through onItemClick, which uses the flags dirty, exitPending, openPickerPending and changed
 * to continue a save, a delete, an exit or opening the profile picker.
 */
package sk.alsato.tanzanit.controller.profile;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.LocaleUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.controller.ActionsFragment;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.call.CallGeneralActivity;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.answer.PersonUserDao;
import sk.alsato.tanzanit.answer.ProfileDao;
import sk.alsato.tanzanit.answer.RegisterUserDao;
import sk.alsato.tanzanit.dao2.PersonRepository;
import sk.alsato.tanzanit.dao2.RegisterDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.f.questionnaires.Answer;
import sk.alsato.tanzanit.f.questionnaires.Form;
import sk.alsato.tanzanit.f.questionnaires.FormList;
import sk.alsato.tanzanit.f.questionnaires.NamedRecord;
import sk.alsato.tanzanit.f.questionnaires.NamedRecordList;
import sk.alsato.tanzanit.f.questionnaires.PagedQuery;
import sk.alsato.tanzanit.f.questionnaires.PagedQueryCopy;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswer;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswerList;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswerText;
import sk.alsato.tanzanit.f.questionnaires.PersonUserRecord;
import sk.alsato.tanzanit.f.questionnaires.ProfileDialogInfo;
import sk.alsato.tanzanit.f.questionnaires.RegisterAnswer;
import sk.alsato.tanzanit.f.questionnaires.RegisterAnswerList;
import sk.alsato.tanzanit.f.questionnaires.RegisterAnswerText;
import sk.alsato.tanzanit.f.questionnaires.RegisterUserRecord;
import sk.alsato.tanzanit.f.questionnaires.SearchQuery;
import sk.alsato.tanzanit.f.questionnaires.TaggedRecord;
import sk.alsato.tanzanit.records.Person;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.util.IdGenerator;
import sk.alsato.tanzanit.util.ViewUtils;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;

/**
 * Serves as the listener for the profile picker sidebar and as the callback target of its own
 * dialogs, buttons, menu items and action popup, all of which reach onItemClick.
 */
public class ProfileEditFragment extends BaseFragment implements RightFragmentListener {

	// View model

	private ListItemList rowList;

	/**
	 * Draws rowList; item clicks on option rows are forwarded to onEntryClicked in setupViews.
	 */
	private ItemAdapter rowAdapter;

	// Controls

	private ViewMenuBar menuBar;

	private ViewCallBar callBar;

	private View separatorView;

	private Button profileButton;

	private Button actionButton;

	private RecyclerView recyclerView;

	/**
	 * Both menu items stay null until prepareMenu runs, which is why updateMenuItemState checks
	 * each of them before use.
	 */
	private MenuItem saveMenuItem;

	private MenuItem deleteMenuItem;

	// Navigation data

	public ProfileFragment parentCallback;

	// Controller type: 3 - call
	private int controllerType;

	private String title;

	/**
	 * A nonzero registerId selects the registration path for loading, saving and deleting; it is
	 * tested before personId, so the person path only runs while registerId is 0.
	 */
	private int registerId;

	private int personId;

	/**
	 * Identifies the profile whose forms are edited; saving and deleting do nothing while it is
	 * not positive. It is set by onResume when exactly one profile exists, or by the picker in
	 * onPayloadAdded.
	 */
	private int profileId;

	// Data

	private RegisterUserRecord registerRecords;

	/**
	 * reloadProfile replaces this with the stored record on the person path; a null result makes
	 * savePersonRecords insert a new record instead of updating.
	 */
	private PersonUserRecord personRecords;

	/**
	 * Holds the loaded form definitions, and its Answer objects carry the edited state; it is
	 * reassigned only while profileId is positive, and the menu items are enabled only when it is
	 * non-null.
	 */
	private NamedRecord profileData;

	/**
	 * Lists the current profile's entries in display order and is rebuilt on every reload; each
	 * lookup by entry id goes through it.
	 */
	FormList profileEntries;

	/**
	 * Set by any edit and cleared by a reload or a successful save; while it is set, back asks to
	 * save first and onResume skips reloading, so the edits survive.
	 */
	private boolean dirty;

	/**
	 * Set when back is refused for unsaved changes, so that the save-success callback (1002) then
	 * leaves the screen.
	 */
	private boolean exitPending;

	/**
	 * Set when the profile button must save first, so that the save-success callback (1002) opens
	 * the picker afterwards.
	 */
	private boolean openPickerPending;

	/**
	 * Set after a successful save or delete; in call mode it tells the exit paths to refresh
	 * parentCallback.
	 */
	private boolean changed;

	/**
	 * Loaded only once, together with personProfile; it supplies the type and spec id filters to
	 * the profile picker.
	 */
	private Registration registerProfile;

	private Person personProfile;

	/**
	 * Invoked from onItemClick for the action button; the keyboard is hidden before the popup
	 * appears.
	 */
	private void onActionButtonClick() {
		KeyboardUtil.hideKeyboardFragment(this);
		showActionPopup();
	}

	/**
	 * A header row and all of its answer rows carry the entry's serverId as their type, so every
	 * row of that entry is redrawn.
	 */
	private void notifyRowsChanged(int entryId) {
		for (int i = 0; i < rowList.size(); i++) {
			ListItem row = rowList.get(i);
			if (row.type == entryId) {
				rowAdapter.notifyItemChanged(i);
			}
		}
	}

	// Lifecycle

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// A missing bundle or missing keys leave every field at 0, and title at null.
			controllerType = args.getInt("PRM_CONTROLLER_TYPE", 0);
			registerId = args.getInt("PRM_REGISTER_ID", 0);
			personId = args.getInt("PRM_PERSON_ID", 0);
			title = args.getString("PRM_TITLE");
		}

		// A missing controller type (0) is treated as 1, so call mode is enabled only by an
		// explicit 3.
		if (controllerType == 0) controllerType = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_profile_edit, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views must be bound before setupViews, which dereferences all of them.
		bindViews(getView());
		setupViews();
	}

	@Override
	public boolean isBackAllowed() {
		KeyboardUtil.hideKeyboardFragment(this);
		// Unsaved edits veto going back. The dialog answers 1001, which saves and then exits on
		// 1002 because exitPending is set, or 1006, which leaves without saving.
		if (dirty) {
			exitPending = true;
			Dialogs.showYesNoDialog(getContext(), 0,
					R.string.ProfileEdit_SaveConfirm, 1001,
					1006, this);
			return false;
		}
		// In call mode the fragment is popped rather than finishing an activity, so the parent
		// list is refreshed here when a save or delete took place.
		if (controllerType == 3 && changed) {
			if (parentCallback != null) parentCallback.refresh();
		}
		return true;
	}

	public void setupViews() {
		menuBar.setActivity(getAppCompatActivity());

		profileButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);

		// The list is created once; reloadProfile clears and refills this same instance, so the
		// adapter keeps a valid reference.
		rowList = new ListItemList();
		rowAdapter = new ItemAdapter(rowList, getActivity());
		rowAdapter.controller = this;
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(rowAdapter);
		rowAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
			@Override
			public void onItemAction(ListItem sender, int action, int row, Object param) {
				// Only option rows (code 5052) hold an Answer; sender.type is the entry's
				// serverId, and the answer's answerTextId selects the option to toggle.
				if (sender.code == 5052) {
					Answer a = (Answer)sender.item;
					onEntryClicked(sender.type, a.answerTextId);
				}
			}
		});
		refreshView();
	}

	public void bindViews(View v) {
		menuBar = v.findViewById(R.id.profile_edit_vMenuBar);
		callBar = v.findViewById(R.id.profile_edit_vCallBar);
		separatorView = v.findViewById(R.id.profile_edit_viewSeparator);
		profileButton = v.findViewById(R.id.profile_edit_btnProfile);
		actionButton = v.findViewById(R.id.profile_edit_btnAction);
		recyclerView = v.findViewById(R.id.profile_edit_tvData);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!initialized) initialized = true;

		// Load profile records
		NamedRecordList items = new ProfileDao().findAll(new SearchQuery());
		// When exactly one profile exists, it is picked automatically and the picker button is
		// hidden; with zero or several profiles, profileId stays as it was.
		if (items.size() == 1) {
			profileId = items.getAt(0).serverId;
			profileButton.setVisibility(View.GONE);
		}
		// Reloading would overwrite the edited Answer states, so it is skipped on return while
		// changes are unsaved.
		if (!dirty) reloadData();
	}

	public void refreshView() {
		updateLayout();
	}

	public void updateLayout() {
		updateCallPanel();
	}

	public void confirmDelete() {
		KeyboardUtil.hideKeyboardFragment(this);
		// Answering yes reports 1004, which calls deleteProfile.
		Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.ProfileEdit_DeleteConfirm, 1004, this);
	}

	public void onSaveClick() {
		// Unsaved changes are offered for saving first; on success, the 1002 callback sees
		// openPickerPending and opens the picker.
		if (dirty) {
			openPickerPending = true;
			Dialogs.showYesNoSimpleDialog(getContext(), 0,
					R.string.ProfileEdit_SaveConfirm, 1001,
					this);
		} else openProfilesPicker();
	}

	public void onEntryClicked(int entryId, int formId) {
		// Only single-choice (1) and multiple-choice (2) entries react to clicks. An option id
		// that is not found gives a null value, which onItemValueChanged ignores.
		TaggedRecord tag = profileEntries.findById(entryId);
		if (tag != null && tag.tag != null) {
			Form form = tag.tag;
			if (form != null && form.answers != null && form.answers.size() > 0) {
				Answer value = form.answers.findByOptionId(formId);
				switch (form.typeId) {
					case 1:
					case 2:
						onItemValueChanged(tag, value);
						break;
				}
			}
		}
	}

	/**
	 * A text entry keeps its value in a single Answer, so the first Answer is the value; the
	 * result is null when the entry is unknown or has no answers.
	 */
	public Answer findFirstValue(int entryId) {
		TaggedRecord tag = profileEntries.findById(entryId);
		if (tag != null) {
			if (tag.tag.answers != null && tag.tag.answers.size() > 0) {
				return tag.tag.answers.getAt(0);
			}
		}
		return null;
	}

	public void deleteProfile() {
		// Nothing is deleted until a profile is chosen, and the registration path takes precedence
		// over the person path.
		if (profileId > 0) {
			if (registerId != 0) deleteRegisterRecord();
			else if (personId != 0) deletePersonRecord();
		}
	}

	public void onSaveMenuClick() {
		// Save all changes to db
		saveChanges();
	}

	/**
	 * Removes the whole record, marks changed so the parent refreshes, reloads the now empty
	 * answers and confirms with 1005, which onItemClick only acknowledges.
	 */
	public void deletePersonRecord() {
		if (personRecords != null) {
			personRecords.removeInTransaction();
			changed = true;
			reloadAfterChange();
			Dialogs.showCallbackDialog(getContext(), 0,
					R.string.ProfileEdit_DeleteSuccessful,
					1005, this);
		}
	}

	/**
	 * The registration counterpart of deletePersonRecord, with the same steps and callback code.
	 */
	public void deleteRegisterRecord() {
		if (registerRecords != null) {
			registerRecords.removeInTransaction();
			changed = true;
			reloadAfterChange();
			Dialogs.showCallbackDialog(getContext(), 0,
					R.string.ProfileEdit_DeleteSuccessful,
					1005, this);
		}
	}

	/**
	 * Stores typed text on the side chosen by the form's collapsed flag; for numeric entries (type
	 * 4), text that does not parse is undone.
	 */
	public void onInputChanged(int entryId, String string, Editable s) {
		Answer a = findFirstValue(entryId);
		if (a != null) {
			switch (a.form.typeId) {
				case 4:
					try {
						if (!TextUtil.isEmpty(string)) {
							Integer.parseInt(string);
						}
					} catch (NumberFormatException e) {
						// A keystroke that makes the text non-numeric, including a value past the
						// int range such as "99999999999", is undone by restoring the last stored
						// value in both the string and the editable.
						string = a.getText(a.form.collapsed);
						s.replace(0, s.length(), string != null ? string : "");
					}
					// Only a value that parses as an int reaches this point and is stored in
					// reformatted form: for example "007" is stored as "7". Empty input stores
					// null.
					a.setText( !TextUtil.isEmpty(string) ? String.format("%s", Integer.parseInt(string)) :
							null, a.form.collapsed);
					break;
				default:
					a.setText(TextUtil.isEmpty(string) ? null : string,
							a.form.collapsed);
					break;
			}
			dirty = true;
			for (int i = 0; i < rowList.size(); i++) {
				ListItem row = rowList.get(i);
				// Only the entry's header row (code 5051) is redrawn; the text row being edited is
				// not notified.
				if (row.type == entryId && row.code == 5051) {
					rowAdapter.notifyItemChanged(i);
				}
			}
		}
	}

	/**
	 * Redraws only when the entry belongs to the current profile.
	 */
	public void refreshItemRows(int entryId) {
		int i = profileEntries.indexOfId(entryId);
		if (i >= 0) {
			notifyRowsChanged(entryId);
		}

	}

	public void saveChanges() {
		KeyboardUtil.hideKeyboardFragment(this);
		// Saving requires a chosen profile; the registration path takes precedence over the person
		// path.
		if (profileId > 0) {
			if (registerId != 0) saveRegisterRecords();
			else if (personId != 0) savePersonRecords();
		}
	}

	/**
	 * Merges the edited Answers into personRecords. Stored answers are pruned first, then every
	 * checked option and non-empty text is added, answers left without texts are dropped, and the
	 * record is inserted or updated in one transaction. Share 1 files the checked/text side and
	 * share 0 the personChecked/personText side; reloadProfile reads them back the same way.
	 */
	public void savePersonRecords() {
		boolean bNew;

		if (personRecords != null) {
			bNew = false;

			// Remove non-existing entries
			for (int i = 0; i < personRecords.answers.size(); i++) {
				PersonAnswer a = personRecords.answers.getAt(i);
				// An answer whose question is no longer in the profile is removed; i-- keeps the
				// index on the element that shifted into its place.
				TaggedRecord q = profileData.items.findById(a.questionId);
				if (q == null || q.tag == null) {
					personRecords.answers.remove(i);
					i--;
					continue;
				}

				// Validate answers
				for (int j = 0; j < a.answerTexts.size(); j++) {
					// An option text stays only while its option exists and isChecked(a.share !=
					// 1) holds for it. A free text (answerTextId 0) stays only on types 3 and 4,
					// and only when the current text of that side is non-empty, which also
					// refreshes the stored text.
					boolean isValid = false;
					PersonAnswerText answer = a.answerTexts.getAt(j);
					if (answer.answerTextId > 0) {
						switch (q.tag.typeId) {
							case 1:
							case 2:
								Answer aa = q.tag.answers.findByOptionId(answer.answerTextId);
								if (aa != null) isValid = aa.isChecked(a.share != 1);
								break;
						}
					} else {
						switch (q.tag.typeId) {
							case 3:
							case 4:
								if (q.tag.answers != null && q.tag.answers.size() > 0) {
									String string = q.tag.answers.getAt(0).getText(a.share != 1);
									if (!TextUtil.isEmpty(string)) {
										isValid = true;
										answer.answerText = string;
									}
								}
								break;
						}
					}
					if (!isValid) {
						a.answerTexts.remove(j);
						j--;
					}
				}
			}
		} else {
			// A new record takes its id from IdGenerator for its table and starts with state 0 and
			// an empty answer list.
			bNew = true;
			personRecords = new PersonUserRecord();
			personRecords.personUserId = IdGenerator.nextId(personRecords.getTableName());
			personRecords.profileId = profileId;
			personRecords.personId = personId;
			personRecords.userId = AppPrefs.userId;
			personRecords.state = 0;
			personRecords.answers = new PersonAnswerList();
		}

		for (TaggedRecord q : profileData.items) {
			if (q.tag != null && q.tag.answers != null && q.tag.answers.size() > 0) {
				for (Answer a : q.tag.answers) {
					switch (q.tag.typeId) {
						case 1:
						case 2:
							if (a.checked) {
								// Options are recorded by their answerTextId alone, with no text,
								// under the answer for this question and share; checked goes under
								// share 1 and personChecked under share 0.
								PersonAnswer pa = personRecords.answers.getOrCreate(
										personRecords.personUserId, q.serverId, 1);
								PersonAnswerText aa = pa.answerTexts.getOrCreate(
										pa.answerId, a.answerTextId);
							}
							if (a.personChecked) {
								PersonAnswer pa = personRecords.answers.getOrCreate(
										personRecords.personUserId, q.serverId, 0);
								PersonAnswerText aa = pa.answerTexts.getOrCreate(
										pa.answerId, a.answerTextId);
							}
							break;
						case 3:
						case 4:
							if (!TextUtil.isEmpty(a.text)) {
								PersonAnswer pa = personRecords.answers.getOrCreate(
										personRecords.personUserId, q.serverId, 1);
								PersonAnswerText aa = pa.answerTexts.getOrCreate(
										pa.answerId, 0);
								// Free text is stored under answerTextId 0 and carries the text
								// itself.
								aa.answerText = a.text;
							}
							if (!TextUtil.isEmpty(a.personText)) {
								PersonAnswer pa = personRecords.answers.getOrCreate(
										personRecords.personUserId, q.serverId, 0);
								PersonAnswerText aa = pa.answerTexts.getOrCreate(
										pa.answerId, 0);
								aa.answerText = a.personText;
							}
							break;
					}
				}
			}
		}

		// Remove empty PersonAnswer records
		for (int i = 0; i < personRecords.answers.size(); i++) {
			// Drops answers whose texts all failed validation, so that no empty answer is written.
			PersonAnswer pa = personRecords.answers.getAt(i);
			if (pa.answerTexts.size() == 0) {
				personRecords.answers.remove(i);
				i--;
			}
		}

		TanzanitDatabase db = TanzanitDatabase.instance;
		db.getDatabase().beginTransaction();
		try {
			// An insert counts as success when it returns nonzero, an update only when exactly one
			// row changed. The transaction is marked successful only then; otherwise
			// endTransaction rolls it back.
			boolean b =
					bNew
							? personRecords.insert(db) != 0
							: personRecords.update(db) == 1;
			if (b) {
				db.getDatabase().setTransactionSuccessful();
				// A successful save clears dirty and reports 1002, which can then exit or open the
				// picker.
				dirty = false;
				changed = true;
				Dialogs.showCallbackDialog(getContext(), 0,
						R.string.ProfileEdit_SaveSuccessful,
						1002, this);
			} else {
				Dialogs.showCallbackDialog(getContext(), 0,
						R.string.ProfileEdit_SaveFailed,
						1003, this);
			}
		} finally {
			db.getDatabase().endTransaction();
		}
	}

	/**
	 * Follows the same merge as savePersonRecords, applied to registerRecords: the record id is
	 * serverId, the answers are owner, and each answer's id is registerAnswerId.
	 */
	public void saveRegisterRecords() {
		boolean bNew;

		if (registerRecords != null) {
			bNew = false;

			// Remove non-existing entries
			for (int i = 0; i < registerRecords.owner.size(); i++) {
				RegisterAnswer a = registerRecords.owner.getAt(i);
				TaggedRecord q = profileData.items.findById(a.questionId);
				if (q == null || q.tag == null) {
					registerRecords.owner.remove(i);
					i--;
					continue;
				}

				// Validate answers
				for (int j = 0; j < a.answerTexts.size(); j++) {
					boolean isValid = false;
					RegisterAnswerText answer = a.answerTexts.getAt(j);
					if (answer.answerTextId > 0) {
						switch (q.tag.typeId) {
							case 1:
							case 2:
								Answer aa = q.tag.answers.findByOptionId(answer.answerTextId);
								if (aa != null) isValid = aa.isChecked(a.share != 1);
								break;
						}
					} else {
						switch (q.tag.typeId) {
							case 3:
							case 4:
								if (q.tag.answers != null && q.tag.answers.size() > 0) {
									String string = q.tag.answers.getAt(0).getText(a.share != 1);
									if (!TextUtil.isEmpty(string)) {
										isValid = true;
										answer.answerText = string;
									}
								}
								break;
						}
					}
					if (!isValid) {
						a.answerTexts.remove(j);
						j--;
					}
				}
			}
		} else {
			bNew = true;
			registerRecords = new RegisterUserRecord();
			registerRecords.serverId = IdGenerator.nextId(registerRecords.getTableName());
			// A new registration record keeps profile, registration and user in status, flags and
			// count, where a person record uses profileId, personId and userId.
			registerRecords.status = profileId;
			registerRecords.flags = registerId;
			registerRecords.count = AppPrefs.userId;
			registerRecords.priority = 0;
			registerRecords.owner = new RegisterAnswerList();
		}

		for (TaggedRecord q : profileData.items) {
			if (q.tag != null && q.tag.answers != null && q.tag.answers.size() > 0) {
				for (Answer a : q.tag.answers) {
					switch (q.tag.typeId) {
						case 1:
						case 2:
							if (a.checked) {
								RegisterAnswer pa = registerRecords.owner.getOrCreate(
										registerRecords.serverId, q.serverId, 1);
								RegisterAnswerText aa = pa.answerTexts.getOrCreate(
										pa.registerAnswerId, a.answerTextId);
							}
							if (a.personChecked) {
								RegisterAnswer pa = registerRecords.owner.getOrCreate(
										registerRecords.serverId, q.serverId, 0);
								RegisterAnswerText aa = pa.answerTexts.getOrCreate(
										pa.registerAnswerId, a.answerTextId);
							}
							break;
						case 3:
						case 4:
							if (!TextUtil.isEmpty(a.text)) {
								RegisterAnswer pa = registerRecords.owner.getOrCreate(
										registerRecords.serverId, q.serverId, 1);
								RegisterAnswerText aa = pa.answerTexts.getOrCreate(
										pa.registerAnswerId, 0);
								aa.answerText = a.text;
							}
							if (!TextUtil.isEmpty(a.personText)) {
								RegisterAnswer pa = registerRecords.owner.getOrCreate(
										registerRecords.serverId, q.serverId, 0);
								RegisterAnswerText aa = pa.answerTexts.getOrCreate(
										pa.registerAnswerId, 0);
								aa.answerText = a.personText;
							}
							break;
					}
				}
			}
		}

		// Remove empty RegisterAnswer records
		for (int i = 0; i < registerRecords.owner.size(); i++) {
			RegisterAnswer pa = registerRecords.owner.getAt(i);
			if (pa.answerTexts.size() == 0) {
				registerRecords.owner.remove(i);
				i--;
			}
		}

		TanzanitDatabase db = TanzanitDatabase.instance;
		db.getDatabase().beginTransaction();
		try {
			// Uses the same commit rule as the person save: nonzero from insert, or exactly one
			// row from update.
			boolean b =
					bNew
							? registerRecords.insert(db) != 0
							: registerRecords.update(db) == 1;
			if (b) {
				db.getDatabase().setTransactionSuccessful();
				dirty = false;
				changed = true;
				Dialogs.showCallbackDialog(getContext(), 0,
						R.string.ProfileEdit_SaveSuccessful,
						1002, this);
			} else {
				Dialogs.showCallbackDialog(getContext(), 0,
						R.string.ProfileEdit_SaveFailed,
						1003, this);
			}
		} finally {
			db.getDatabase().endTransaction();
		}
	}

	public void reloadAfterChange() {
		KeyboardUtil.hideKeyboardFragment(this);
		reloadData();
	}

	public void reloadData() {
		reloadProfile();
	}

	/**
	 * Both items are enabled only once a profile is loaded; this is called after each reload and
	 * from prepareMenu, since either may happen first.
	 */
	private void updateMenuItemState() {
		if (deleteMenuItem != null) {
			deleteMenuItem.setEnabled(profileData != null);
		}
		if (saveMenuItem != null) {
			saveMenuItem.setEnabled(profileData != null);
		}
	}

	public void reloadProfile() {
		// Load the registration or person, the selected profile and the user's answers

		if (registerId != 0) {
			// The owning registration or person is loaded once and kept across reloads, to feed
			// the picker's filters.
			if (registerProfile == null) {
				RegisterDao dao = new RegisterDao();
				dao.rowCount = 1;
				registerProfile = dao.findById(registerId);
			}
		} else if (personId != 0) {
			if (personProfile == null) {
				PersonRepository dao = new PersonRepository();
				dao.rowCount = 1;
				personProfile = dao.findById(personId);
			}
		}

		// These are reset so that a failed lookup leaves empty data instead of the previous
		// profile's answers.
		profileEntries = new FormList();
		registerRecords = new RegisterUserRecord();
		personRecords = new PersonUserRecord();

		if (profileId > 0) {
			ProfileDao dao = new ProfileDao();
			dao.rowCount = 1;
			// When profileId is 0, profileData keeps whatever it held before.
			profileData = dao.findById(profileId);
		}

		updateMenuItemState();

		if (profileData != null) {
			if (registerId != 0) {
				// Reload detail
				RegisterUserDao r = new RegisterUserDao();
				r.rowCount = 1;
				// The lookup key is carried in pageIndex (profile), total (registration) and
				// offset (user), and the first matching record is read.
				PagedQuery q = new PagedQuery();
				q.pageIndex = profileId;
				q.total = registerId;
				q.offset = AppPrefs.userId;
				q.cursor = 0;
				// Null when nothing has been stored yet; the next save then inserts a new record.
				registerRecords = r.findFirstUser(q);
				if (registerRecords != null) {
					for (TaggedRecord profile : profileData.items) {
						if (registerRecords.owner != null && registerRecords.owner.size() > 0) {
							List<RegisterAnswer> owners = registerRecords.owner.filter(registerRecords.serverId, profile.serverId);
							for (RegisterAnswer entry : owners) {
								if (entry.answerTexts != null && entry.answerTexts.size() > 0) {
									// Each stored answer's share picks the side it fills: share 1
									// writes setChecked or setText with false, and any other share
									// writes with true. Option ids mark options as checked. Answer
									// texts with id 0 go into the first Answer, which is created
									// when getAt(0) gives none.
									boolean yes = entry.share == 1;
									for (RegisterAnswerText a : entry.answerTexts) {
										if (a.answerTextId > 0) {
											Answer aa = profile.tag.answers.findByOptionId(a.answerTextId);
											if (aa != null) aa.setChecked(true, !yes);
										} else {
											Answer aa = profile.tag.answers.getAt(0);
											if (aa == null) {
												aa = new Answer();
												aa.answerId = profile.tag.answerId;
												profile.tag.answers.add(aa);
											}
											aa.setText(a.answerText, !yes);
										}
									}
								}
							}
						}
					}
				}
			} else if (personId != 0) {
				// Reload detail
				PersonUserDao r = new PersonUserDao();
				r.rowCount = 1;
				PagedQueryCopy q = new PagedQueryCopy();
				q.pageIndex = profileId;
				q.total = personId;
				q.offset = AppPrefs.userId;
				q.cursor = 0;
				personRecords = r.queryFirst(q);
				if (personRecords != null) {
					for (TaggedRecord profile : profileData.items) {
						if (personRecords.answers != null && personRecords.answers.size() > 0) {
							List<PersonAnswer> owners = personRecords.answers.filter(personRecords.personUserId, profile.serverId);
							for (PersonAnswer entry : owners) {
								if (entry.answerTexts != null && entry.answerTexts.size() > 0) {
									boolean yes = entry.share == 1;
									for (PersonAnswerText a : entry.answerTexts) {
										if (a.answerTextId > 0) {
											Answer aa = profile.tag.answers.findByOptionId(a.answerTextId);
											if (aa != null) aa.setChecked(true, !yes);
										} else {
											Answer aa = profile.tag.answers.getAt(0);
											if (aa == null) {
												aa = new Answer();
												aa.answerId = profile.tag.answerId;
												profile.tag.answers.add(aa);
											}
											aa.setText(a.answerText, !yes);
										}
									}
								}
							}
						}
					}
				}
			}

			// Each entry is listed. Text types (3 and 4) with no answers get an empty Answer to
			// edit, and every Answer gets its form reference, which row building and
			// onInputChanged read.
			for (TaggedRecord entry : profileData.items) {
				profileEntries.add(entry);

				// Ensure there are values
				if (entry.tag.answers != null && entry.tag.answers.size() == 0) {
					switch (entry.tag.typeId) {
						case 3:
						case 4:
							Answer a = new Answer();
							a.answerId = entry.tag.answerId;
							entry.tag.answers.add(a);
							break;
					}
				}
				if (entry.tag.answers != null && entry.tag.answers.size() > 0) {
					for (Answer a : entry.tag.answers)
						a.form = entry.tag;
				}
			}
		}

		// The rows now match stored data, so nothing counts as unsaved.
		dirty = false;

		rowList.clear();
		for (int i = 0; i < profileEntries.size(); i++) {
			TaggedRecord profileData = profileEntries.get(i);

			// Builds, for example, header 5051 followed by three 5052 rows for a choice entry with
			// three options; all four rows have the entry's serverId as their type.
			ListItem entry = new ListItem(profileData, 5051, profileData.serverId);
			entry.visible = true;
			rowList.add(entry);

			ListItem last = null;
			for (Answer value : profileData.tag.answers) {
				switch (value.form.typeId) {
					case 3:
					case 4:
						last = new ListItem(value, 5053, profileData.serverId);
						last.visible = true;
						rowList.add(last);
						break;
					case 1:
					case 2:
						last = new ListItem(value, 5052, profileData.serverId);
						last.visible = true;
						rowList.add(last);
						break;
					default:
						// An Answer of another type adds no row, so last still points to the
						// previous row.
						continue;
				}
			}
			// The final answer row of each entry is marked not visible.
			if (last != null) last.visible = false;
		}
		rowAdapter.notifyDataSetChanged();
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public boolean prepareMenu(Menu menu) {
		getActivity().getMenuInflater().inflate(R.menu.profile, menu);
		deleteMenuItem = menu.findItem(R.id.menu_action_profile_delete);
		saveMenuItem = menu.findItem(R.id.menu_action_profile_save);
		updateMenuItemState();
		return super.prepareMenu(menu);
	}

	/**
	 * Builds the picker filter from the loaded registration (priority, plus the guests' ids) or
	 * person (typeId, plus the positions' ids); ids such as [4, 9] are joined to "4,9". The
	 * sidebar returns its choice through onPayloadAdded.
	 */
	public void openProfilesPicker() {
		Booking b = new Booking();
		b.titleRes = R.string.Right_TitleProfiles;
		ProfileDialogInfo d = new ProfileDialogInfo();
		if (registerProfile != null) {
			d.registerTypeIds = String.format("%s", registerProfile.priority);
			if (registerProfile.guests != null && registerProfile.guests.size() > 0) {
				List<Integer> ids = registerProfile.guests.getIds();
				if (ids != null && ids.size() > 0) {
					d.registerSpecIds = TextUtils.join(",", ids);
				}
			}
		} else if (personProfile != null) {
			d.personTypeIds = String.format("%s", personProfile.typeId);
			if (personProfile.positions != null && personProfile.positions.size() > 0) {
				List<Integer> ids = personProfile.positions.getIds();
				if (ids != null && ids.size() > 0) {
					d.personSpecIds = TextUtils.join(",", ids);
				}
			}
		}
		b.owner = d;
		setupRightSidebar(21, b, this);
	}

	@Override
	public void onPayloadAdded(RightFragment sender, Payload payload) {
		if (payload != null) {
			// The chosen profile replaces the current one; reloadData rebuilds the rows from
			// stored answers, so unsaved edits are discarded.
			NamedRecord e = (NamedRecord) payload.value;
			profileId = e.serverId;
			reloadData();
		}
	}

	@Override
	public boolean onItemClick(int requestCode, Object param) {
		switch (requestCode) {
			case 1001:
				saveChanges();
				return true;
			case 1002: // Save success
				// After a save started by back: outside call mode the activity finishes with
				// RESULT_OK; in call mode the parent is refreshed and the fragment is popped.
				if (exitPending) {
					if (controllerType != 3) {
						getAppCompatActivity().setResult(Activity.RESULT_OK);
						getAppCompatActivity().finish();
						return true;
					}
					// Refresh parent
					if (changed) {
						if (parentCallback != null) parentCallback.refresh();
					}
					break;
				} else if (openPickerPending) {
					openPickerPending = false;
					openProfilesPicker();
				}
				return true;
			case 1004:
				deleteProfile();
				return true;
			case 1005:
				return true;
			case 1006:
				// Discarding changes: outside call mode the activity finishes with
				// RESULT_CANCELED, while call mode falls through to popBackStack.
				if (controllerType != 3) {
					getAppCompatActivity().setResult(Activity.RESULT_CANCELED);
					getAppCompatActivity().finish();
					return true;
				}

				break;

			case R.id.profile_edit_btnAction:
				onActionButtonClick();
				return true;
			case R.id.profile_edit_btnProfile:
				onSaveClick();
				return true;
			case R.id.menu_action_profile_save:
				onSaveMenuClick();
				return true;
			case R.id.menu_action_profile_delete:
				confirmDelete();
				return true;

			case 2000:
				// param holds the index of the popup button that was pressed.
				onOptionSelected((Integer) param);
				return true;
			default:
				return false;
		}
		// Reached only from 1002 with exitPending, or from 1006, and in both cases only in call
		// mode.
		FragmentNavigator.popBackStack(getAppCompatActivity());
		return true;
	}

	/**
	 * The indices match the popup buttons: 0 profile, 1 save, 2 delete.
	 */
	public void onOptionSelected(int index) {
		switch (index) {
			case 1:
				saveChanges();
				break;
			case 0:
				onSaveClick();
				break;
			case 2:
				KeyboardUtil.hideKeyboardFragment(this);
				Dialogs.showYesNoSimpleDialog(getContext(), 0,
						R.string.ProfileEdit_DeleteConfirm,
						1004, this);
				break;
		}
	}

	public void showActionPopup() {
		KeyboardUtil.hideKeyboardActivity(getAppCompatActivity());
		final ActionsFragment dlgFile = new ActionsFragment();
		int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
			this.getResources().getDimensionPixelSize(resourceId);
		int[] pos = new int[2];
		actionButton.getLocationInWindow(pos);
		// Places the popup just under the button: with the button at y 300 px, a height of 120 px
		// and dpToPx(19) giving 38, topMargin is 382.
		dlgFile.topMargin = pos[1] + actionButton.getMeasuredHeight() - ViewUtils.dpToPx(19, getContext());
		dlgFile.setBackListener(new BaseFragment.BackListener() {
			@Override
			public void onBack() {
				dlgFile.addButton(0, R.string.Profile, R.drawable.btn_action_profile1_selector);
				// Save and Delete are enabled only once a profile is chosen.
				dlgFile.addButton(1, R.string.Save, R.drawable.btn_action_save1_selector).
						setEnabled(profileId > 0);
				dlgFile.addButton(2, R.string.Delete, R.drawable.btn_action_delete1_selector).
						setEnabled(profileId > 0);
			}
		});

		dlgFile.target = this;
		// The choice comes back through onItemClick with code 2000 and the button index as param.
		dlgFile.requestCode = 2000;
		FragmentNavigator.showDialog(getAppCompatActivity(), dlgFile, true);
		LocaleUtil.setLocale(dlgFile.getContext(), AppPrefs.language);
	}

	// Layout

	public void updateCallPanel() {
		AppCompatActivity activity;
		CallGeneralActivity call;

		// Call mode requires both controllerType 3 and a CallGeneralActivity host; otherwise the
		// call bar and its separator are hidden.
		if (controllerType == 3 && (activity = getAppCompatActivity()) instanceof CallGeneralActivity) {
			call = (CallGeneralActivity) activity;
		} else {
			call = null;
		}
		// In a call the profile button is hidden, otherwise the action button
		Button hiddenButton;
		if (call != null) {
			callBar.setup(this, 0);
			callBar.setProfileMoreIcon();
			separatorView.setVisibility(View.VISIBLE);
			menuBar.hideSeparator(false);
			menuBar.setViewSeparator(true);
			hiddenButton = profileButton;
		} else {
			callBar.setVisibility(View.GONE);
			separatorView.setVisibility(View.GONE);
			hiddenButton = actionButton;
		}
		hiddenButton.setVisibility(View.GONE);
	}

	@Override
	public void onPayloadRemoved(RightFragment sender, Payload payload) {
	}

	/**
	 * Ignores ids not in the current profile; otherwise it redraws every row of the entry.
	 */
	public void setSectionVisible(int entryId, boolean show) {
		int i = profileEntries.indexOfId(entryId);
		if (i >= 0) {
			TaggedRecord row = profileEntries.findById(entryId);
			if (row != null) {
				KeyboardUtil.hideKeyboardFragment(this);
				// The rows show the side hidden picks; collapsed, set alike, picks which side
				// onItemValueChanged and onInputChanged write to, so later edits land where shown.
				row.tag.hidden = row.tag.collapsed = !show;

				for (i = 0; i < rowList.size(); i++) {
					ListItem li = rowList.get(i);
					if (li.type == row.serverId) {
						rowAdapter.notifyItemChanged(i);
					}
				}
			}
		}
	}

	/**
	 * Toggles options on the side given by collapsed. Type 1 is single choice: with A on and B
	 * off, clicking B turns B on and A off, and clicking B again leaves none selected. Type 2
	 * toggles only the clicked option.
	 */
	public void onItemValueChanged(TaggedRecord row, Answer newValue) {
		KeyboardUtil.hideKeyboardFragment(this);
		if (row != null && newValue != null) {
			int i = profileEntries.indexOfId(row.serverId);
			if (i >= 0) {
				for (int j = 0; j < row.tag.answers.size(); j++) {
					Answer a = row.tag.answers.getAt(j);
					boolean selected = a.isChecked(row.tag.collapsed);
					switch (row.tag.typeId) {
						case 1:
							if (a.answerTextId == newValue.answerTextId) {
								a.setChecked(!selected, row.tag.collapsed);
							}
							else {
								// Other options that are already off are skipped, so
								// notifyRowsChanged runs only for answers that actually change.
								if (!selected) continue;
								a.setChecked(false, row.tag.collapsed);
							}
							break;
						case 2:
							if (a.answerTextId == newValue.answerTextId) {
								a.setChecked(!selected, row.tag.collapsed);
							} else continue;
							break;
						default:
							continue;
					}
					notifyRowsChanged(row.serverId);
				}
				refreshItemRows(row.serverId);
				// Any click on a known entry of type 1 or 2 marks the form unsaved, even one that
				// ends with the same selection.
				dirty = true;
			}
		}
	}

}
