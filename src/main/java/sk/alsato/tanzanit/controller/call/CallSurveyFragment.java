/*
 * Lets the user fill in or delete one survey belonging to the open call record. On each resume it
 * takes the call record from the hosting call activity. It then looks up the survey among the
 * call's entries by id or, when the id is zero, creates it and registers it there. The list is
 * rebuilt from the enquiry's payments and restored from the survey's saved postings. Taps expand a
 * payment into its options, keep the chosen one, or store typed text, and each answer is written
 * back through setAnswer.
 */
package sk.alsato.tanzanit.controller.call;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.model2.Call;
import sk.alsato.tanzanit.model2.CallFile;
import sk.alsato.tanzanit.model2.SurveyEntry;
import sk.alsato.tanzanit.model4.Booking;
import sk.alsato.tanzanit.model4.Folio;
import sk.alsato.tanzanit.model4.Payment;
import sk.alsato.tanzanit.model4.Posting;
import sk.alsato.tanzanit.model4.PostingList;
import sk.alsato.tanzanit.model4.Report;
import sk.alsato.tanzanit.model4.Settlement;
import sk.alsato.tanzanit.model4.Transfer;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.survey.EnquiryDao;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import d.a.a.util.KeyboardUtil;

/**
 * Edits one survey of the open call. Each Payment in enquiry.room gets a header cell followed by
 * its answer cell(s). Answers are kept as postings in currentSurvey.answers, keyed by survey id and
 * entry kind.
 */
public class CallSurveyFragment extends BaseFragment
{
	private ViewMenuBar     viewMenuBar;
	private ViewCallBar     callBar;
	private Button          deleteButton;
	private RecyclerView    recyclerView;

	private ListItemList    items;
	private ItemAdapter     adapter;

	/**
	 * Zero means a new survey should be created; loadSurveyData then replaces it with the created
	 * id, and onSaveInstanceState keeps it across recreation.
	 */
	int surveyId;
	int enquiryId;

	/**
	 * Set only when this fragment created the survey; deleteSurvey compares currentSurvey against
	 * it to decide whether the id goes into idListB.
	 */
	Folio   newSurvey;
	Folio   currentSurvey;

	Call   surveyRecord;
	Booking  enquiry;

	/**
	 * Compares the argument with each option or text cell's reportId, not its kind, and returns
	 * the first match or null.
	 */
	private Report findAnswerCell(int kind)
	{
		for (int i = 0; i < items.size(); i++)
		{
			ListItem oItem = items.get(i);

			if (oItem.code == 5020)
			{
				Report oValue = (Report) oItem.item;

				if (oValue.reportId == kind)
					return oValue;
			}
			else if (oItem.code == 5021)
			{
				Report oValue = (Report) oItem.item;

				if (oValue.reportId == kind)
					return oValue;
			}
		}

		return null;
	}

	/**
	 * Returns the first option or text cell whose payment kind and report id both match, or null;
	 * header cells (5019) are never matched.
	 */
	private Report findAnswerCell(int kind, int reportId)
	{
		for (int i = 0; i < items.size(); i++)
		{
			ListItem oItem = items.get(i);

			if ((oItem.code == 5020) || (oItem.code == 5021))
			{
				Report oValue = (Report) oItem.item;

				if ((oValue.kind == kind) && (oValue.reportId == reportId))
					return oValue;
			}
		}

		return null;
	}

	private void confirmDelete()
	{
		KeyboardUtil.hideKeyboardFragment(this);
		// The confirmation returns id 1011 to onItemClick, which is where deleteSurvey actually
		// runs.
		Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.CallSurvey_DeleteConfirm, 1011, this);
	}

	public boolean hasCallAccess()
	{
		return callBar.canExit();
	}

	public boolean canDeleteSurvey()
	{
		// Needs both the call bar's exit check and module 1 not being read-only; updateDeleteState
		// applies the result to the delete button.
		return hasCallAccess() && (!AppPrefs.isModuleReadOnly(1));
	}

	public boolean deleteSurvey()
	{
		if ((surveyRecord != null) && (surveyRecord.items.size() > 0))
		{
			// Only a survey that was loaded, not one created on this screen, has its id added to
			// idListB before its entry is removed.
			if ((surveyId != 0) && (currentSurvey != newSurvey))
				if (currentSurvey != null)
					surveyRecord.idListB.add(currentSurvey.surveyId);

			surveyRecord.items.removeByKey(surveyRecord.id, currentSurvey.surveyId);
			currentSurvey = null;

			// Sends action 50013 to the fragment tagged SURVEYS, if it exists, so it can react to
			// the changed entry list; loadSurveyData sends the same after adding an entry.
			Fragment oFragment = FragmentNavigator.findFragment(getAppCompatActivity(), "SURVEYS");
			if (oFragment != null)
				((BaseFragment) oFragment).onItemClick(50013, null);
		}

		return true;
	}

	public void refreshUi()
	{
		updateDeleteState();
	}

	/**
	 * Returns the index of the first option or text cell for the payment kind, or -1; expandAnswer
	 * and collapseAnswer start their edits there.
	 */
	public int findItemPosition(int kind)
	{
		for (int i = 0; i < items.size(); i++)
		{
			ListItem oItem = items.get(i);

			if (oItem.code == 5020)
			{
				Report oValue = (Report) oItem.item;

				if (oValue.kind == kind)
					return i;
			}
			else if (oItem.code == 5021)
			{
				Report oValue = (Report) oItem.item;

				if (oValue.kind == kind)
					return i;
			}
		}

		return -1;
	}

	public void setupRecyclerView()
	{
		viewMenuBar .setActivity(getAppCompatActivity());
		callBar     .setup(this, R.id.btnSurvey);

		items   = new ListItemList();
		adapter = new ItemAdapter(items, getAppCompatActivity());
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(adapter);

		deleteButton.setOnClickListener(this);

		adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener()
		{
			@Override
			public void onItemAction(ListItem listItem, int position, int action, Object value)
			{
				switch (action)
				{
					case 95001:
					{
						if (listItem.code == 5020)
						{
							Report oValue = (Report) listItem.item;
							int dwKind = oValue.reportId;

							// A cell with a report id that is not yet chosen gets picked. Any
							// other tap reopens the payment's full option list, whether on the
							// already chosen option or on a collapsed cell that holds only a row
							// count.
							if ((dwKind > 0) && (!oValue.printed))
								expandAnswer(oValue.kind, dwKind);
							else
								collapseAnswer(oValue.kind);
						}
						break;
					}
					case 95004:
					{
						callBar.markEditCall();

						// A free-text cell stores its current title as the answer, with no chosen
						// report.
						if (listItem.code == 5021)
						{
							Report oValue = (Report) listItem.item;
							setAnswer(oValue.kind, null, oValue.title);
						}
						break;
					}

				}
			}
		});
	}

	public void bindViews(View phView)
	{
		viewMenuBar     = phView.findViewById(R.id.call_survey_vMenuBar);
		callBar         = phView.findViewById(R.id.call_survey_vCallBar);
		deleteButton    = phView.findViewById(R.id.call_survey_btnDelete);
		recyclerView    = phView.findViewById(R.id.call_survey_tvData);
	}

	public void loadSurveyData()
	{
		EnquiryDao oDao = new EnquiryDao();
		oDao.rowCount = 1;
		enquiry = oDao.findById(enquiryId);

		if (enquiry != null)
		{
			// A non-zero id looks up the entry by call id and survey id; if nothing matches,
			// currentSurvey keeps its previous value.
			if (surveyId != 0)
			{
				if (surveyRecord != null)
				{
					if (surveyRecord.items != null)
					{
						SurveyEntry oEntry = surveyRecord.items.find(surveyRecord.id, surveyId);

						if (oEntry != null)
							currentSurvey = oEntry.owner;
					}
				}
			}
			else	// add new
			{
				// The new survey gets the call's next survey id, links to the call's contact and
				// owner when present, and an empty answer list, and is then registered as an entry
				// of the call.
				newSurvey = new Folio();
				newSurvey.surveyId = surveyRecord.items.nextSurveyId();
				newSurvey.enquiryId = enquiryId;
				newSurvey.userId = AppPrefs.userId;
				newSurvey.owner = enquiry.guest;

				if (surveyRecord.contact != null)
				{
					Transfer oLine = new Transfer();
					oLine.fromId = newSurvey.surveyId;
					oLine.toId = surveyRecord.contact.fileId;
					newSurvey.register = oLine;
				}

				if (surveyRecord.owner != null)
				{
					Settlement oLine = new Settlement();
					oLine.settlementId = newSurvey.surveyId;
					oLine.kind = surveyRecord.owner.siteId;
					newSurvey.person = oLine;
				}

				newSurvey.answers = new PostingList();

				SurveyEntry oEntry = new SurveyEntry();
				oEntry.callId = surveyRecord.id;
				oEntry.surveyId = newSurvey.surveyId;
				oEntry.state = enquiryId;
				oEntry.note = enquiry.guest;
				oEntry.owner = newSurvey;
				surveyRecord.items.add(oEntry);

				currentSurvey = newSurvey;
				// Storing the new id makes later loads, such as the next onResume, take the lookup
				// branch instead of creating another survey.
				surveyId = newSurvey.surveyId;

				Fragment oFragment = FragmentNavigator.findFragment(getAppCompatActivity(), "SURVEYS");
				if (oFragment != null)
					((BaseFragment) oFragment).onItemClick(50013, null);
			}
		}

		// The list is rebuilt from scratch on every load, so any expanded option lists are
		// dropped.
		items.clear();

		if ((enquiry != null) && (enquiry.room.size() > 0))
		{
			// add enquiry cell(s)
			for (Payment oPayment : enquiry.room)
			{
				items.add(new ListItem(oPayment, 5019, oPayment.paymentId));

				Posting oVoucher = currentSurvey.answers.getPosting(currentSurvey.surveyId, oPayment.paymentId);
				Report oValue  = new Report();
				oValue.kind = oPayment.paymentId;

				// A posting with lineCount above zero is a chosen option, shown with its memo and
				// marked chosen. Otherwise the posting holds typed text in code. With no posting,
				// rows counts the payment's options.
				if (oVoucher != null)
				{
					if (oVoucher.lineCount > 0)
					{
						oValue.reportId   = oVoucher.lineCount;
						oValue.title        = oVoucher.memo;
						oValue.printed      = true;
					}
					else
						oValue.title = oVoucher.code;
				}
				else
					oValue.rows = oPayment.rate.size();

				// For example, no answer and three rates gives rows 3 and a 5020 cell. A saved
				// text answer leaves reportId and rows at zero and gives a 5021 text cell.
				if (oValue.reportId > 0 || oValue.rows > 0)
					items.add(new ListItem(oValue, 5020, oValue.reportId));
				else
					items.add(new ListItem(oValue, 5021, oValue.reportId));
			}
		}

		adapter.notifyDataSetChanged();
	}

	public void expandAnswer(int phPosition, int aiReport)
	{
		KeyboardUtil.hideKeyboardFragment(this);

		// serve the answer list
		Report oValue = null;

		// With a zero report id no cell is looked up, so the call falls through to collapseAnswer.
		if (aiReport > 0)
			oValue = findAnswerCell(phPosition, aiReport);

		if ((oValue != null) && (!oValue.printed))
		{
			// close the reports
			int liPosition = findItemPosition(phPosition);

			if (liPosition >= 0)
			{
				ArrayList<Integer> oArray = new ArrayList<>();

				// Walks the consecutive 5020 cells of this payment from its first one. The
				// matching cell is marked chosen and saved, and its siblings are queued for
				// removal.
				while (liPosition < items.size())
				{
					ListItem oItem = items.get(liPosition);

					if ((oItem.code == 5020) && (((Report) oItem.item).kind == phPosition))
					{
						if (((Report) oItem.item).reportId == aiReport)
						{
							((Report) oItem.item).printed = true;
							adapter.notifyItemChanged(liPosition);
							setAnswer(phPosition, (Report) oItem.item, null);
						}
						else
							oArray.add(0, liPosition);	// descending order keeps the remaining indices valid while removing

						liPosition++;
					}
					else
						break;
				}

				if (oArray.size() > 0)
				{
					// For example, with siblings at 4 and 6 and the choice at 5, the list is [6,
					// 4]; removing 6 first leaves index 4 still pointing at its cell.
					for (int i = 0; i < oArray.size(); i++)
					{
						items.remove(oArray.get(i).intValue());
						adapter.notifyItemRemoved(oArray.get(i));
					}
				}
			}

			adapter.notifyDataSetChanged();

			callBar.markEditCall();
		}
		else
			collapseAnswer(phPosition);
	}

	public void collapseAnswer(int phPosition)
	{
		KeyboardUtil.hideKeyboardFragment(this);

		// serve the enquiry cell list
		int liPosition = findItemPosition(phPosition);

		if (liPosition >= 0)
		{
			// Replaces the payment's first cell with one cell per rate entry, inserted in order
			// from that position.
			items.remove(liPosition);
			adapter.notifyItemRemoved(liPosition);

			Payment oData = enquiry.room.findById(phPosition);

			if ((oData != null) && (oData.rate != null))
			{
				Report oValue = null;

				for (Object value : oData.rate)
				{
					oValue = (Report) value;
					// Clearing printed makes each option pickable again through expandAnswer.
					oValue.printed = false;

					if (oValue.reportId > 0 || oValue.rows > 0)
						items.add(liPosition, new ListItem(oValue, 5020, oValue.reportId));
					else
						items.add(liPosition, new ListItem(oValue, 5021, oValue.reportId));

					adapter.notifyItemInserted(liPosition);

					liPosition++;
				}
			}
		}

		adapter.notifyDataSetChanged();
	}

	public void updateDeleteState()
	{
		if (deleteButton != null)
			deleteButton.setEnabled(canDeleteSurvey());
	}

	/**
	 * Upserts the posting keyed by survey id and payment kind. A chosen option stores its reportId
	 * in lineCount and its title in memo, while text goes into code with lineCount 0, which is the
	 * split loadSurveyData reads back.
	 */
	public void setAnswer(int kind, Report rate, String text)
	{
		Posting oVoucher = currentSurvey.answers.getPosting(currentSurvey.surveyId, kind);

		if (oVoucher != null)
		{
			oVoucher.lineCount   = rate != null ? rate.reportId : 0;
			oVoucher.code        = text;
			oVoucher.memo   = rate != null ? rate.title : null;
		}
		else
		{
			oVoucher = new Posting();
			oVoucher.postingId        = currentSurvey.surveyId;
			oVoucher.kind       = kind;
			oVoucher.lineCount   = rate != null ? rate.reportId : 0;
			oVoucher.code        = text;
			oVoucher.memo   = rate != null ? rate.title : null;

			currentSurvey.answers.add(oVoucher);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Saved state overrides the arguments read in onCreate.
		if (savedInstanceState != null)
		{
			surveyId    = savedInstanceState.getInt("PRM_SURVEY_ID", 0);
			enquiryId   = savedInstanceState.getInt("PRM_ENQUIRY_ID", 0);
		}

		bindViews(getView());
		// This has to run before onResume, because loadSurveyData uses the items and adapter
		// created here.
		setupRecyclerView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	// Always call the superclass first!

		Bundle oArguments = getArguments();

		if (oArguments != null)
		{
			surveyId    = oArguments.getInt("PRM_SURVEY_ID", 0);
			enquiryId   = oArguments.getInt("PRM_ENQUIRY_ID", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_call_survey, container, false);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (!initialized)
		{
			initialized = true;
		}

		refreshUi();

		// The call record is refreshed before loading, because the new-survey branch of
		// loadSurveyData dereferences it.
		CallGeneralActivity oActivity = callBar.getCallGeneralController();

		if (oActivity != null)
			surveyRecord = oActivity.callRecord;

		loadSurveyData();
	}

	@Override
	public boolean onItemClick(int id, Object value)
	{
		switch (id)
		{
			case 1011:
				if (deleteSurvey())
				{
					callBar.markEditCall();
					// After a delete the call is flagged as edited and this screen is popped.
					FragmentNavigator.popBackStack(getAppCompatActivity());
				}
				else
					Dialogs.showInfoDialog(getContext(), 0, R.string.CallSurvey_DeleteFailed);

				break;

			// This only opens the confirmation; the delete itself happens under 1011.
			case R.id.call_survey_btnDelete:
				confirmDelete();
				break;
		}

		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putInt("PRM_SURVEY_ID", surveyId);
		outState.putInt("PRM_ENQUIRY_ID", enquiryId);
	}
}
