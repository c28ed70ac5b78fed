/*
 * Edits one group of orders that share a multiorder id, either standalone or inside a call flow
 * (controllerType 2, hosted by CallGeneralActivity, where the orders live in callOrder.events).
 * onCreate reads the arguments, and the first onResume sets up the views and starts LoadTask,
 * which fills orderItems and the header order on a background thread before onPostExecute shows
 * them. The header `order` is a working copy whose register, distributor, person, email and note
 * are pushed into every item of orderItems. Saving validates and writes the items in one database
 * transaction, then uploads them through a shared SyncTask whose messages reach handleSendResult
 * by pendingAction. Confirmation dialogs come back as request codes through onItemClick into
 * handleActivityResult.
 */
package sk.alsato.tanzanit.controller.order;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import d.a.a.b.CallResult;
import d.a.a.b.ResultListener;
import d.a.a.util.KeyboardUtil;
import d.a.a.util.LocaleUtil;
import d.a.a.util.TextUtil;
import sk.welvilor.common.controls.ProgressDialogs;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.activity.ActivityMeta;
import sk.alsato.tanzanit.activity.ActivityRouteList;
import sk.alsato.tanzanit.activity.ActivityTripList;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.ActionsFragment;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.call.CallDefaultFragment;
import sk.alsato.tanzanit.controller.call.CallGeneralActivity;
import sk.alsato.tanzanit.controller.person.RegisterPlanFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.call.CallOrderDao;
import sk.alsato.tanzanit.campaign.CampaignDao;
import sk.alsato.tanzanit.data.campaign.CampaignProductDao;
import sk.alsato.tanzanit.codelist.ZipCodeDao;
import sk.alsato.tanzanit.campaign.LevelDao;
import sk.alsato.tanzanit.campaign.SaleStore;
import sk.alsato.tanzanit.campaign2.OrderDao;
import sk.alsato.tanzanit.dao2.DistributorCodeDao;
import sk.alsato.tanzanit.dao2.PersonRepository;
import sk.alsato.tanzanit.dao2.StockProductRepository;
import sk.alsato.tanzanit.dao2.RegisterPlanDao;
import sk.alsato.tanzanit.dao2.RegisterDao;
import sk.alsato.tanzanit.data.user.UserDao;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.sale.Totals;
import sk.alsato.tanzanit.model.calendar.CalendarEvent;
import sk.alsato.tanzanit.model2.Call;
import sk.alsato.tanzanit.model2.CallMedia;
import sk.alsato.tanzanit.model2.DocumentKeyRecord;
import sk.alsato.tanzanit.model.campaign.CampaignFilter;
import sk.alsato.tanzanit.activity.ActivityDetail;
import sk.alsato.tanzanit.activity.ActivityList;
import sk.alsato.tanzanit.activity.ActivityVisitList;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.model6.Contract;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.order.OrderAddress;
import sk.alsato.tanzanit.f.order.OrderBalance;
import sk.alsato.tanzanit.f.order.OrderBalanceComparator;
import sk.alsato.tanzanit.f.order.OrderItem;
import sk.alsato.tanzanit.f.order.OrderList;
import sk.alsato.tanzanit.f.order.OrderPayment;
import sk.alsato.tanzanit.f.order.OrderPaymentList;
import sk.alsato.tanzanit.f.order.Ride;
import sk.alsato.tanzanit.f.records.Person;
import sk.alsato.tanzanit.f.records.PersonList;
import sk.alsato.tanzanit.records.DistributorCode;
import sk.alsato.tanzanit.records.Reminder2;
import sk.alsato.tanzanit.records.Invoice2;
import sk.alsato.tanzanit.records.Offer;
import sk.alsato.tanzanit.records.SearchFilter;
import sk.alsato.tanzanit.records.DateRankComparator;
import sk.alsato.tanzanit.records.Stock;
import sk.alsato.tanzanit.records.FilterTemplate;
import sk.alsato.tanzanit.records.Visit2;
import sk.alsato.tanzanit.records.Product;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.model.sync.SendResult;
import sk.alsato.tanzanit.model.sync.SendResultList;
import sk.alsato.tanzanit.model7.Label;
import sk.alsato.tanzanit.model7.LabelList;
import sk.alsato.tanzanit.model.user.UserInfo;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.sync.BonusService;
import sk.alsato.tanzanit.sync.SyncMessage;
import sk.alsato.tanzanit.sync.SyncTask;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.util.ViewUtils;
import sk.alsato.tanzanit.util.NumberUtils;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;
import sk.alsato.tanzanit.view.common.OnValueChangeListener;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewEditText;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox2;
import sk.alsato.tanzanit.view.order.ViewOrderSum;
import sk.alsato.tanzanit.view.register.ViewRegisterPlan;

/**
 * Also a RightFragmentListener: each right-sidebar picker opened here (register, distributor code,
 * date, person, email, bonus periods) hands its pick back through onPayloadAdded.
 */
public class OrderFragment extends BaseFragment implements RightFragmentListener
{
	private ViewMenuBar menuBar;
	private ViewCallBar callBar;
	private Button saleButton;
	private Button stockButton;
	private Button sendButton;
	private Button copyButton;
	private Button saveButton;
	private Button deleteButton;
	private View separator;
	private Button actionButton;
	private ScrollView contentScroll;
	private ViewBox1 orderBox;
	private Button planButton;
	private Button campaignsButton;
	private Button productsButton;
	private Button orderButton;
	private ViewButtonBox1 registerNameBox;
	private ViewButtonBox1 distributorCodeBox;
	private ViewButtonBox1 orderDateBox;
	private ViewFieldBox2 personNameField;
	private ViewFieldBox2 personEmailField;
	private ViewFieldBox1 noteField;
	private ViewOrderSum orderSum;
	private ViewBox1 saleBonusBox;
	private Button calculateButton;
	private ViewButtonBox1 saleBonusPeriodBox;
	private ViewFieldBox1 saleBonusPlanField;
	private ViewFieldBox1 saleBonusSaleField;
	private ViewFieldBox1 saleBonusPlanBonusField;
	private ViewFieldBox1 saleBonusProductField;
	private ViewFieldBox1 saleBonusProductBonusField;
	private ViewFieldBox1 saleBonusSaleBonusField;

	/**
	 * Id of the order whose group is opened; 0 opens a new order, and onCreate derives editMode
	 * from it.
	 */
	private int orderId;
	/**
	 * Source order for a new order that starts as a copy; only read when orderId is 0.
	 */
	private int copyOrderId;
	// 1 = new order, 2 = existing order
	private int editMode;
	/**
	 * Register preset by the caller; initData loads `register` from it when nonzero.
	 */
	public int registerId;
	/**
	 * 2 selects the call flow; any other value takes the standalone branches, and a 0 read from
	 * the arguments is turned into 1. 3 additionally hides the plan button.
	 */
	public int controllerType;
	/**
	 * Plan of the selected register, cached by loadOrderPlan; setRegister resets it to 0 so the
	 * next updateOrderDetails reloads it.
	 */
	public int planId;
	public String planName;
	// menu action to perform after the exit dialog
	private int exitAction;
	/**
	 * Set by saveCall once the items have been copied into the call; autoSave and onPause skip
	 * saving again while it is true.
	 */
	private boolean saved;
	// kind of the running sync request: 1 send, 2 save and send, 3 save before send, 4 stocks
	private int pendingAction;
	/**
	 * Header working copy built by createOrderCopy; it is never written itself, its shared fields
	 * are copied into each item.
	 */
	public Order order;
	/**
	 * The orders of the group that get validated, saved and sent.
	 */
	public OrderList orderItems;
	/**
	 * Database snapshot of the items taken by buildSendOrders, read back by restoreUnsentOrders
	 * when an upload fails.
	 */
	public OrderList storedOrders;
	/**
	 * Ids of items taken out of orderItems; the next save or delete removes them from the database
	 * and clears the list.
	 */
	ArrayList<Integer> removedItemIds;
	ArrayList<Integer> removedCallIds;
	/**
	 * Campaigns referenced by the items, rebuilt by loadCampaignData.
	 */
	public ActivityList campaigns;
	public ActivityVisitList campaignProducts;
	/**
	 * Levels of the campaigns of the group, and the register's reference sales per campaign; the
	 * campaign rules of OrderCalculator read them.
	 */
	public ActivityRouteList orderTotals = new ActivityRouteList();
	/**
	 * Sale store data of the register, looked up in loadCampaignData.
	 */
	public ActivityTripList campaignFilter = new ActivityTripList();
	public Registration register;
	/**
	 * Products handed over from the register plan through AppPrefs.selectedPersons; loadOrderData
	 * turns them into lines of a new order.
	 */
	public PersonList persons;
	/**
	 * The call being edited in the call flow; its events hold the orders and idList collects order
	 * ids to delete from the database.
	 */
	public Call callOrder;
	/**
	 * Calendar event of the call; its name, address id, street and city become the header's
	 * register name and address.
	 */
	public CalendarEvent callContext;
	public ViewRegisterPlan planSummary;
	/**
	 * Standalone only: true after any field or button change, cleared by a successful
	 * saveOrderToDb; it disables copying and triggers the save prompt on exit.
	 */
	public boolean changed;
	/**
	 * Call flow: onPause saves into the call only when this is already true, and sets it
	 * afterwards.
	 */
	public boolean callReady;
	/**
	 * Comma-separated ids of periodList entries chosen for the bonus calculation.
	 */
	private String selectedPeriodIds;
	/**
	 * Name of the single chosen period, or the Search_Multiselect text, which tells
	 * updateBonusPeriodLabel to list the names from selectedPeriodIds.
	 */
	private String selectedPeriodsLabel;
	private ClassifierList periodList;
	/**
	 * Group ids of the current user, loaded once on first need by updateItemFields.
	 */
	private ArrayList<Integer> userGroupIds;
	public boolean hasRegisterPlan;
	public ViewRegisterPlan planView;
	public BaseFragment parentController;
	/**
	 * One SyncTask shared by send, save and stock requests; null when none was created. Its state
	 * 1 means a request is running, which makes new requests no-ops.
	 */
	private SyncTask requestService;
	/**
	 * The single progress dialog; every dismissal sets it back to null so the next request can
	 * show a new one.
	 */
	private Dialog progressDialog;
	private BonusService calculateBonusService;
	/**
	 * Id of the latest bonus calculation; replies carrying another id are reported as errors.
	 */
	private UUID bonusRequestId;
	/**
	 * Order codes of the current save or send; handleSendResult compares the server's count with
	 * its size.
	 */
	private ArrayList<String> selectedOrderCodes;

	/**
	 * Edits to the person name, email or note mark every item editable, so the next save writes
	 * them even when no product changed.
	 */
	OnValueChangeListener valueChangeListener = new OnValueChangeListener()
	{
		@Override
		public void onValueChanged(int id, String value)
		{
			updateButtons();
			if (id == R.id.order_txPersonName ||
					id == R.id.order_txPersonEmail ||
					id == R.id.order_txNote)
			{
				orderItems.setAllEditable(true);
			}
		}
	};
	View.OnFocusChangeListener personNameFocusListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			ViewEditText editField = (ViewEditText) v;
			// Leaving the name field drops the linked customer (type 1 payment) from the header
			// and items; the typed name remains text, copied into the items by syncFieldsToItems.
			if (!hasFocus)
			{
				setPerson(null);
			}
		}
	};
	/**
	 * SyncTask messages can arrive off the main thread, so they are moved to the UI thread before
	 * any dialog is touched.
	 */
	SyncTask.MessageListener serviceListener = new SyncTask.MessageListener()
	{
		@Override
		public void onMessage(final SyncMessage message)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					handleSendResult(message);
				}
			});
		}
	};

	/**
	 * Label for the stock button: whole hours since the last stock sync, or an empty string when
	 * there was none (null date or the epoch year). Example: a sync 30 hours ago gives "30", one
	 * 300 hours ago gives the infinity sign.
	 */
	private String getStockText()
	{
		Date date = AppPrefs.getSyncStock();
		String lb = "";
		if ((date != null) && (DateUtils.getYear(date) != 1970))
		{
			int hours = DateUtils.hoursBetween(date, new Date());
			// Ages up to ten days (240 hours) are shown as a number; anything older collapses to
			// one symbol.
			if (hours <= 240)
			{
				lb = String.format("%s", hours);
			}
			else
			{
				// infinity sign
				int symbol = 8734;
				lb = String.format("%C", symbol);
			}
		}
		return lb;
	}

	private void refreshHeader()
	{
	}

	/**
	 * Maps a menu-bar button to the result code the hosting activity acts on after finish, e.g.
	 * Orders gives 50002. An unknown id leaves 0, and the activity then stays open.
	 */
	private void finishWithMenuAction(int id)
	{
		int result = 0;
		switch (id)
		{
			case R.id.btnMenuBarCalendar:
				result = 50001;
				break;

			case R.id.btnMenuBarOrders:
				result = 50002;
				break;

			case R.id.btnMenuBarPerson:
				result = 50004;
				break;

			case R.id.btnMenuBarRegister:
				result = 50003;
				break;

			case R.id.btnMenuBarSales:
				result = 50005;
				break;
		}
		if (result > 0)
		{
			getAppCompatActivity().setResult(result);
			getAppCompatActivity().finish();
		}
	}

	/**
	 * Requests a stock refresh. The task and its result listener are created lazily; the listener
	 * reports only while the progress dialog is still shown and always drops the task afterwards
	 * so the next request starts fresh.
	 */
	private void sendStock()
	{
		if (requestService == null)
		{
			requestService = new SyncTask();
			requestService.setListener(serviceListener);
			requestService.setResultListener(new ResultListener()
			{
				@Override
				public void onResult(String action, UUID requestId, CallResult call)
				{
					if (progressDialog != null)
					{
						progressDialog.dismiss();
						progressDialog = null;

						if (action.equalsIgnoreCase("ERROR"))
						{
							Dialogs.showInfoDialog(getContext(), 0, R.string.Stock_StockFailed);
						}
						else
						{
							if (action.equalsIgnoreCase("startStocks"))
							{
								// SyncTask reports the outcome in status: 2 success, 4 failure. Only
								// 2 refreshes the stock button and the item stocks.
								int result = call.status;
								// Success also refreshes the button's hour count and the stock
								// figures of every item.
								if (result == 2)
								{
									updateStockButton();
									refreshItemStocks();
									Dialogs.showCallbackDialog(getContext(), 0, R.string.Stock_StockSuccessful, 1013, OrderFragment.this);
								}
								else if (result == 4)
								{
									String errorMessage = TextUtil.isEmpty(call.errorMessage) ? getString(R.string.Stock_StockFailed) : call.errorMessage;
									Dialogs.showMessageDialog(getContext(), null, errorMessage);
								}
							}
						}
					}
					requestService = null;
				}
			});
		}

		// A running request (state 1) makes this call do nothing; pendingAction 4 routes the
		// task's messages to the stock branch of handleSendResult.
		if (requestService.state != 1)
		{
			if (progressDialog == null)
			{
				progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);
			}
			pendingAction = 4;
			requestService.startStocksAsync();
		}
	}

	private void updateStockButton()
	{
		String lb = getStockText();
		stockButton.setText(TextUtil.isEmpty(lb) ? getString(R.string.Stock) : lb);
	}

	/**
	 * Does nothing until LoadTask has produced the header order.
	 */
	private void refreshAll()
	{
		if (order != null)
		{
			updateFieldStates();
			updateOrderDateLabel();
			updateOrderHeader();
			updateOrderSum();
		}
	}

	private void openActions()
	{
		KeyboardUtil.hideKeyboardFragment(this);
		showActionMenu();
	}

	/**
	 * In the call flow the orders list is refreshed and the fragment popped instead of finishing
	 * the call activity; standalone passes the result to the activity.
	 */
	private void closeWithResult(int result)
	{
		AppCompatActivity activity = getAppCompatActivity();
		if (activity instanceof CallGeneralActivity)
		{
			showOrdersFragment();
			FragmentNavigator.popBackStack(activity);
		}
		else
		{
			activity.setResult(result);
			activity.finish();
		}
	}

	/**
	 * Copying exists only outside the call flow; confirmation returns as request 1015, which hands
	 * this order id back to the activity as the copy source.
	 */
	private void copyOrder()
	{
		if (controllerType != 2)
		{
			KeyboardUtil.hideKeyboardFragment(this);
			if (canCopy())
				Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.Order_CopyConfirm, 1015, this);
		}
	}

	/**
	 * Opens the distributor code picker (sidebar kind 12) filtered by the header's register id, or
	 * 0 when no register is chosen.
	 */
	private void selectDistributor()
	{
		Booking booking = new Booking();
		booking.kind = 2;
		booking.titleRes = R.string.Right_TitleDistributorCodes;
		Reminder2 filter = new Reminder2();
		OrderAddress link = order.registerLink;
		filter.kind = link != null ? link.registerId : 0;
		booking.owner = filter;
		setupRightSidebar(12, booking, this);
	}

	/**
	 * Opens the date picker only while the order is editable, with today as start and the current
	 * order date preselected.
	 */
	private void selectOrderDate()
	{
		if (!canEditItem(0))
			return;
		Booking booking = new Booking();
		booking.kind = 3;
		booking.titleRes = R.string.Right_TitleOrderDate;
		booking.startDate = new Date();
		booking.createdDate = order.orderDate;
		setupRightSidebar(18, booking, this);
	}

	/**
	 * Creates the bonus service once per request. Its listener first clears the bonus fields, then
	 * shows the returned Totals, a no-data notice (code 0 without data) or an error; a reply with
	 * another action or request id only shows the generic read error.
	 */
	private void loadCalculateRegisterBonusService()
	{
		if (calculateBonusService == null)
		{
			calculateBonusService = new BonusService();
			calculateBonusService.setResultListener(new ResultListener()
			{
				@Override
				public void onResult(String action, UUID requestId, CallResult call)
				{
					if (progressDialog != null)
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
					if (action.equals("getCalculateRegisterBonus") && requestId.equals(bonusRequestId))
					{
						showSaleBonus(null);
						if (call.code == 0)
						{
							if (call.data != null)
							{
								Totals bonus = (Totals) call.data;
								showSaleBonus(bonus);
							}
							else
							{
								Dialogs.showInfoDialog(getContext(), 0, R.string.Order_SaleBonusNotExist);
							}
						}
						else
						{
							Dialogs.showInfoDialog(getContext(), 0, R.string.ReadDataResult_Error2);
						}
					}
					else
					{
						Dialogs.showInfoDialog(getContext(), 0, R.string.ReadDataResult_Error);
					}
					// Dropped after each reply so the next Calculate tap builds a new service and
					// listener.
					calculateBonusService = null;
				}
			});
		}
	}

	/**
	 * Opens the email picker for the register's contacts; without a register nothing happens.
	 */
	private void openEmailSelection()
	{
		if (order.registerLink != null)
		{
			int selectedRegisterId = order.registerLink.registerId;
			if (selectedRegisterId != 0)
			{
				Booking booking = new Booking();
				booking.kind = 5;
				booking.titleRes = R.string.Right_TitleEmails;
				Offer filter = new Offer();
				filter.typeId = 1;
				filter.registerId = selectedRegisterId;
				booking.owner = filter;
				setupRightSidebar(5, booking, this);
			}
		}
	}

	/**
	 * Runs from both onCreate and onActivityCreated; the guards make the second run cheap. The
	 * product list in AppPrefs is taken once and cleared so a later order does not inherit it.
	 */
	private void initData()
	{
		if (persons == null)
		{
			setPersons(AppPrefs.selectedPersons);
			AppPrefs.selectedPersons = null;
		}
		if (register == null && registerId != 0)
		{
			register = new RegisterDao().findById(registerId);
		}
		loadRegisterPlan();
	}

	/**
	 * Needs order.registerLink to be set, since its register id filters the person list.
	 */
	private void selectPerson()
	{
		Booking booking = new Booking();
		booking.kind = 4;
		booking.titleRes = R.string.Right_TitlePersons;
		SearchFilter filter = new SearchFilter();
		filter.registerId = order.registerLink.registerId;
		booking.owner = filter;
		setupRightSidebar(3, booking, this);
	}

	/**
	 * The register can be changed only while the order is editable and either has no register or
	 * no items yet; otherwise an info dialog explains the refusal.
	 */
	private void openRegister()
	{
		if (!canEditItem(0))
			return;
		if (!isNewOrderEmpty())
		{
			Dialogs.showInfoDialog(getContext(), 0, R.string.Order_NotChangeRegister);
			return;
		}
		Booking booking = new Booking();
		booking.kind = 1;
		booking.titleRes = R.string.Right_TitlePharmacies;
		FilterTemplate filter = new FilterTemplate();
		filter.typeId = 6;
		booking.owner = filter;
		setupRightSidebar(1, booking, this);
	}

	private void confirmSend()
	{
		KeyboardUtil.hideKeyboardFragment(this);
		Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.Order_SendConfirm, 1006, this);
	}

	private void confirmStock()
	{
		KeyboardUtil.hideKeyboardFragment(this);
		Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.Stock_StockConfirm, 1012, this);
	}

	/**
	 * Asks the ORDERS fragment, when present, to reload via action 50013.
	 */
	private void showOrdersFragment()
	{
		Fragment fragment = FragmentNavigator.findFragment(getAppCompatActivity(), "ORDERS");
		if (fragment != null)
		{
			((BaseFragment) fragment).onItemClick(50013, null);
		}
	}

	/**
	 * Routes sync messages by pendingAction: 1 is a send, 2 and 3 are saves, and 4 is a stock
	 * request. A message of type 5 is always ignored. Type 4 is a failure, and its text is
	 * appended to the error dialog. Any other type counts as final only when it carries text or a
	 * message code (SyncTask's closing message); then state 2 is success and state 4 is failure.
	 */
	private void handleSendResult(SyncMessage message)
	{
		// pendingAction is set before each request starts, so it identifies which flow the message
		// belongs to.
		int action = pendingAction;
		String errorMessage;
		if (action == 1)
		{
			if (message.type == 5)
				return;

			if (message.type != 4)
			{
				// Progress messages without text or code are ignored; only the closing message
				// goes on.
				if (TextUtil.isEmpty(message.text) && message.code <= 0)
					return;
				// Counts the orders the server answered with code 0 (taken). A successful send
				// with none taken shows SendNotAllowed instead of SendSuccessful.
				int cnt = requestService.dataSet.countByCode(0);
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (message.state == 2)
				{
					int id = cnt > 0 ? R.string.Orders_SendSuccessful : R.string.Orders_SendNotAllowed;
					Dialogs.showCallbackDialog(getContext(), 0, id, 1007, this);
				}
				if (message.state == 4)
				{
					Dialogs.showCallbackDialog(getContext(), 0, R.string.Order_SendFailed, 1008, this);
				}
				return;
			}
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			errorMessage = getString(R.string.Order_SendFailed);
			if (!TextUtil.isEmpty(message.text))
				errorMessage = String.format("%s\n\n%s", errorMessage, message.text);
		}
		else if ((action != 2) && (action != 3))
		{
			if (action != 4)
				return;
			// For stock requests only failure messages (type 4) are handled here; success is
			// reported by sendStock's result listener.
			if ((message.type == 5) || (message.type != 4))
				return;
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			errorMessage = getString(R.string.Stock_StockFailed);
			if (!TextUtil.isEmpty(message.text))
				errorMessage = String.format("%s\n\n%s", errorMessage, message.text);
		}
		else
		{
			if (message.type == 5)
				return;

			if (message.type != 4)
			{
				if (TextUtil.isEmpty(message.text) && message.code <= 0)
					return;
				int cnt = requestService.dataSet.countByCode(0);
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (message.state == 2)
				{
					// Example: three orders selected and all three taken means success; for action
					// 2 that is announced, for action 3 the send starts at once. Two of three
					// taken restores the untaken one from its snapshot and shows "(2 / 3)".
					if (cnt == selectedOrderCodes.size())
					{
						if (pendingAction == 2)
							Dialogs.showCallbackDialog(getContext(), 0, R.string.Order_SaveSendSuccessful, 1021, this);
						else if (pendingAction == 3)
							sendOrders();
					}
					else
					{
						// sendResults pairs each order code with its server code, so only orders
						// not taken are written back.
						restoreUnsentOrders(sendResults(requestService.dataSet));
						String msg = String.format("%s\n\n(%s / %s)", getString(R.string.Order_SaveSendCountFailed), cnt, selectedOrderCodes.size());
						Dialogs.showCallbackTextDialog(getContext(), null, msg, 1022, this);
					}
				}
				if (message.state == 4)
				{
					Dialogs.showCallbackDialog(getContext(), 0, R.string.Order_SaveSendFailed, 1022, this);
				}
				return;
			}
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			// A hard failure during a save restores every selected order that has a snapshot and
			// no result with code 0.
			restoreUnsentOrders(sendResults(requestService.dataSet));
			errorMessage = getString(R.string.Order_SendFailed);
			if (!TextUtil.isEmpty(message.text))
				errorMessage = String.format("%s\n\n%s", errorMessage, message.text);
		}
		Dialogs.showMessageDialog(getContext(), null, errorMessage);
	}

	@Override
	public String getTitle()
	{
		// The call flow keeps the activity's title; standalone shows the title stored by
		// updateOrderDate, or the default order title when none is stored.
		if (controllerType == 2)
			return getAppCompatActivity().getTitle().toString();
		else
		{
			String title = AppPrefs.getCurrentTitle();
			if (TextUtil.isEmpty(title))
				return getString(R.string.Order_Title);
			else
				return title;
		}
	}

	/**
	 * Runs only with a register plan shown. Sums every balance with product typeId over all items;
	 * the balance that matches the given order and slot counts deltaValue instead of its stored
	 * quantity. Example: product 12 has quantity 5 in order 7 and 3 in order 8; order 7, typeId
	 * 12, slot 12, delta 8 gives 8 + 3 = 11.
	 */
	public void recalcProductTotal(Order order, int typeId, int slot, int deltaValue)
	{
		if (hasRegisterPlan)
		{
			int total = 0;
			for (Order item : orderItems)
			{
				for (OrderBalance balance : item.balances)
				{
					if (balance.productId == typeId)
					{
						double value = (balance.orderId == order.id)
								&& (balance.productId == slot) ? deltaValue : balance.quantity;
						// Each step truncates to int, so fractional quantities are dropped from
						// the plan total.
						total = (int) (total + value);
					}
				}
			}
			planSummary.updateSale(typeId, total);
		}
	}

	/**
	 * Uploads the orders that were saved and marked for sending. The task and its result listener
	 * are created lazily, and the listener drops the task after every reply.
	 */
	public void sendOrders()
	{
		if (requestService == null)
		{
			requestService = new SyncTask();
			requestService.setListener(serviceListener);

			requestService.setResultListener(new ResultListener()
			{
				@Override
				public void onResult(String action, UUID requestId, CallResult call)
				{
					if (progressDialog != null)
					{
						progressDialog.dismiss();
						progressDialog = null;

						if (action.equalsIgnoreCase("ERROR"))
						{
							Dialogs.showInfoDialog(getContext(), 0, R.string.Order_SendFailed);
						}
						else
						{
							if (action.equalsIgnoreCase("startSendOrders"))
							{
								// SyncTask reports the outcome in status: 2 success, 4 failure.
								// Other values show nothing.
								int result = call.status;
								if (result == 2)
								{
									Dialogs.showCallbackDialog(getContext(), 0, R.string.Order_SendSuccessful, 1007, OrderFragment.this);
								}
								else if (result == 4)
								{
									String errorMessage = TextUtil.isEmpty(call.errorMessage) ? getString(R.string.Order_SendFailed) : call.errorMessage;
									Dialogs.showMessageDialog(getContext(), null, errorMessage);
								}
							}
						}
					}
					requestService = null;
				}
			});
		}

		if (requestService.state != 1)
		{
			if (progressDialog == null)
			{
				progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);
			}
			pendingAction = 1;
			// collectSendableOrders also moves each listed order to state 0, so a second send does
			// not list it again.
			selectedOrderCodes = collectSendableOrders();
			if (selectedOrderCodes.size() > 0)
				requestService.sendOrdersAsync(selectedOrderCodes);
			else
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				Dialogs.showInfoDialog(getContext(), 0, R.string.Order_SendNotExist);
			}
		}
	}

	/**
	 * Uploads saved orders: action 2 is save and send, 3 is the save that precedes a send (see
	 * pendingAction). Returns the number of codes selected; callers treat 0 as nothing uploaded.
	 * For action 3 the listener leaves the task in place, and the closing message in
	 * handleSendResult starts sendOrders.
	 */
	public int saveOrders(int action)
	{
		if (controllerType == 2)
		{
			// In the call flow the codes come from the call activity; when it is gone,
			// selectedOrderCodes keeps its previous content.
			CallGeneralActivity parent = callBar.getCallGeneralController();
			if (parent != null)
				selectedOrderCodes = parent.collectOrderCodes();
		}
		else
		{
			selectedOrderCodes = collectSelectedOrders();
		}
		if (selectedOrderCodes.size() > 0)
		{
			if (requestService == null)
			{
				requestService = new SyncTask();
				requestService.setListener(serviceListener);
				requestService.setResultListener(new ResultListener()
				{
					@Override
					public void onResult(String action, UUID requestId, CallResult call)
					{
						if (pendingAction == 2)
						{
							if (progressDialog != null)
							{
								progressDialog.dismiss();
								progressDialog = null;
								if (action.equalsIgnoreCase("ERROR"))
								{
									Dialogs.showInfoDialog(getContext(), 0, R.string.Order_SaveSendFailed);
								}
								else
								{
									if (action.equalsIgnoreCase("startSaveOrdersAsAlone"))
									{
										int result = call.status;
										if (result == 2)
										{
											Dialogs.showCallbackDialog(getContext(), 0, R.string.Order_SaveSendSuccessful, 1021, OrderFragment.this);
										}
										else if (result == 4)
										{
											String errorMessage = TextUtil.isEmpty(call.errorMessage) ? getString(R.string.Order_SaveSendFailed) : call.errorMessage;
											Dialogs.showMessageDialog(getContext(), null, errorMessage);
										}
									}
								}
							}
							requestService = null;
						}
					}
				});
			}
			if (requestService.state != 1)
			{
				if (progressDialog == null)
				{
					progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);
				}
				pendingAction = action;
				requestService.saveOrdersAsAloneAsync(selectedOrderCodes);
			}
		}
		return selectedOrderCodes.size();
	}

	/**
	 * Builds the header order. With a source it takes the group-wide fields; without one it starts
	 * a new group with the next multiorder id and defaults from settings, and in the call flow
	 * takes register and address from the call. Type is always 1, named from code list 25.
	 */
	public Order createOrderCopy(Order copy)
	{
		Order order = new Order();
		order.orderDate = new Date();

		order.type = 1;
		Classifier category = new ZipCodeDao(25).findById(order.type);
		if (category != null)
		{
			order.typeName = category.name;
		}
		if (copy != null)
		{
			order.kind = copy.kind;
			order.multiorderId = copy.multiorderId;
			order.mode = copy.mode;
			order.currencyCode = copy.currencyCode;
			order.currencyId = copy.currencyId;
			order.userId = copy.userId;
			order.distributorCodeId = copy.distributorCodeId;
			order.distributorId = copy.distributorId;
			order.distributorName = copy.distributorName;
			if (copy.distributorCodeId != 0)
			{
				DistributorCodeDao dao = new DistributorCodeDao();
				order.distributorCode = dao.findById(copy.distributorCodeId);
			}
			order.registerLink = new OrderAddress();
			order.registerLink.registerId = copy.registerLink.registerId;
			order.registerName = copy.registerName;
			order.payments = new OrderPaymentList();
			// Only person and type are copied, so the header payment is tied to no order;
			// setPerson later adds per-item payments.
			if ((copy.payments != null) && (copy.payments.size() > 0))
			{
				// only the first customer payment is copied
				for (OrderPayment prm : copy.payments)
				{
					if (prm.typeId == 1)
					{
						OrderPayment payment = new OrderPayment();
						payment.personId = prm.personId;
						payment.typeId = prm.typeId;
						order.payments.add(payment);
						break;
					}
				}
			}
			order.personName = copy.personName;
			order.personEmail = copy.personEmail;
			order.note = copy.note;
			order.addressId = copy.addressId;
			order.addressText = copy.addressText;
			order.state = copy.state;
		}
		else
		{
			// The call flow numbers new groups from the call's events; standalone numbers them
			// from the items already in the list.
			order.multiorderId = controllerType == 2 ? callOrder.events.nextOrderId() : orderItems.nextMultiorderId();
			order.mode = SettingsHelper.getDefaultMode();
			order.currencyCode = SettingsHelper.getCurrencyCode();
			// the client's CurrencyId (tariff flags), whose code getCurrencyCode gives
			order.currencyId = SettingsHelper.getCurrencyId();
			order.userId = AppPrefs.userId;
			order.registerLink = new OrderAddress();
			order.payments = new OrderPaymentList();
			if (controllerType == 2)
			{
				if (callOrder != null)
				{
					if (callOrder.contact != null)
					{
						order.registerLink.registerId = callOrder.contact.fileId;
					}
				}
				order.registerName = callContext.name;
				order.addressId = callContext.addressId;
				order.addressText = TextUtil.formatAddress(callContext.street, null, callContext.city, null);
			}
		}
		// The group of the current user is stamped on the header whether copied or new.
		UserInfo user = UserInfo.find(AppPrefs.userId);
		if (user != null)
		{
			order.userGroupId = user.groupId;
		}
		// Marks the fresh header for saving.
		order.needsSave = true;
		return order;
	}

	public void updateCallBar()
	{
		if (controllerType == 2)
		{
			callBar.canExit();
		}
	}

	/**
	 * Deletes an order only when it is not tied to a numbered call (no call id or an empty call
	 * number), then removes its call link row if one exists.
	 */
	public void deleteOrder(int id, TanzanitDatabase db)
	{
		Order order = new OrderDao(db).findById(id);
		if ((order != null) && ((order.callId == 0) || (TextUtil.isEmpty(order.callNumber))))
		{
			order.delete(db);
			if (order.callId != 0)
			{
				CallMedia media = new CallOrderDao(db).findOne(order.callId, order.id);
				if (media != null)
					new CallOrderDao(db).delete(media);
			}
		}
	}

	/**
	 * Refreshes each item's paid flag from its payments after loading.
	 */
	public void initItemStates()
	{
		for (Order item : orderItems)
		{
			item.updatePaidFlag();
		}
	}

	@Override
	protected void setupRightSidebar(int kind, Booking booking, RightFragmentListener listener)
	{
		// The keyboard is hidden first so the sidebar is not covered.
		KeyboardUtil.hideKeyboardFragment(this);
		super.setupRightSidebar(kind, booking, listener);
	}

	/**
	 * Standalone deletes in one transaction: every item that is editable or an own unsent saved
	 * order, then the removed ids and their call links. The call flow changes only the call in
	 * memory; numbered orders are queued in callOrder.idList and deleted from the database by
	 * saveCallOrderAndCheck. Always returns true.
	 */
	public boolean deleteSelectedItems()
	{
		if (controllerType == 1)
		{
			TanzanitDatabase instance = TanzanitDatabase.instance;
			instance.getDatabase().beginTransaction();
			try
			{
				for (Order item : orderItems)
				{
					if (isItemSendable(item.id, false) || allItemsValid(item.id))
					{
						deleteOrder(item.id, TanzanitDatabase.instance);
					}
				}
				for (Integer id : removedItemIds)
				{
					deleteOrder(id, TanzanitDatabase.instance);
				}
				removedItemIds.clear();
				CallOrderDao dao = new CallOrderDao(TanzanitDatabase.instance);
				for (Integer id : removedCallIds)
				{
					DocumentKeyRecord key = new DocumentKeyRecord();
					key.sequence = id;
					CallMedia media = dao.findFirst(key);
					if (media != null)
						new CallOrderDao(TanzanitDatabase.instance).delete(media);
				}
				removedCallIds.clear();
				instance.getDatabase().setTransactionSuccessful();
			}
			finally
			{
				instance.getDatabase().endTransaction();
			}
		}
		else
		{
			for (int i = 0; i < orderItems.size(); i++)
			{
				Order order = orderItems.getAt(i);
				if (isItemSendable(order.id, false))
				{
					int itemIndex = callOrder.events.findIndex(callOrder.id, order.id);
					if (itemIndex >= 0)
						callOrder.events.remove(itemIndex);
					if (!TextUtil.isEmpty(order.code))
					{
						callOrder.idList.add(Integer.valueOf(order.id));
					}
					orderItems.remove(i);
					// Stepping back keeps the index on the element that moved into the removed
					// slot.
					i--;
				}
			}
			for (Integer id : removedItemIds)
			{
				CallMedia item = callOrder.events.find(callOrder.id, id);
				if (item != null)
				{
					callOrder.events.removeByKey(callOrder.id, item.mediaId);
					// Removed orders without a number were never stored, so they are not queued
					// for deletion.
					if ((item.media != null) && (TextUtil.isEmpty(item.media.code)))
						continue;
					callOrder.idList.add(Integer.valueOf(item.mediaId));
				}
			}
		}
		return true;
	}

	/**
	 * Marks each handed-over entry as selected and copies the entries into a new list; null clears
	 * the list.
	 */
	public void setPersons(PersonList list)
	{
		if (list != null)
		{
			persons = new PersonList();
			for (Person item : list)
			{
				item.selected = true;
				persons.add(item);
			}
		}
		else
		{
			persons = null;
		}
	}

	public void setupViews()
	{
		menuBar.setActivity(getAppCompatActivity());
		AppCompatActivity activity = getAppCompatActivity();
		Button hiddenButton;
		// The call flow shows the call bar and the single action button, whose popup replaces the
		// separate sale, stock, delete, save, send and copy buttons; standalone keeps those
		// buttons and hides the action button.
		if (activity instanceof CallGeneralActivity)
		{
			callBar.setup(this, R.id.btnOrder);
			callOrder = ((CallGeneralActivity) activity).call;
			menuBar.setViewSeparator(true);
			callBar.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			saleButton.setVisibility(View.GONE);
			stockButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
			copyButton.setVisibility(View.GONE);
			hiddenButton = saleButton;
		}
		else
		{
			callBar.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);
			hiddenButton = actionButton;
		}
		hiddenButton.setVisibility(View.GONE);
		updateStockButton();
		if (controllerType != 2)
		{
			callBar.setVisibility(View.GONE);
		}
		else
		{
			menuBar.hideSeparator(false);
		}
		// The order box's four buttons map from fourth to first onto plan, campaigns, products and
		// order; the last three stay disabled until updateOrderDetails sees a register.
		planButton = orderBox.fourthButton;
		orderBox.setupButton(planButton, R.string.Order_Plan);
		campaignsButton = orderBox.thirdButton;
		orderBox.setupButton(campaignsButton, R.string.Campaigns);
		campaignsButton.setEnabled(false);
		productsButton = orderBox.secondButton;
		orderBox.setupButton(productsButton, R.string.Products);
		productsButton.setEnabled(false);
		orderButton = orderBox.firstButton;
		orderBox.setupButton(orderButton, R.string.Order);
		orderButton.setEnabled(false);
		registerNameBox.setEnable(controllerType == 1);
		if (hasRegisterPlan)
		{
			bindPlanSummary();
		}
		calculateButton = saleBonusBox.firstButton;
		saleBonusBox.setupButton(calculateButton, R.string.Calculate);
		// Content stays hidden until LoadTask's onPostExecute shows it.
		contentScroll.setVisibility(View.GONE);
	}

	public void updateButtons()
	{
		Button button;
		boolean enabled;
		// The call flow marks the call as edited and refreshes Send; standalone records the
		// change, which also disables Copy.
		if (controllerType == 2)
		{
			if (callBar != null)
			{
				callBar.markEditCall();
			}
			button = sendButton;
			enabled = canSend();
		}
		else
		{
			changed = true;
			button = copyButton;
			enabled = canCopy();
		}
		button.setEnabled(enabled);
	}

	/**
	 * The distributor code can be chosen only while the group has no items; the code record is
	 * loaded lazily from its id before its text is shown.
	 */
	public void updateOrderHeader()
	{
		if (orderItems.size() > 0)
		{
			distributorCodeBox.setVisibility(View.GONE);
		}
		else
		{
			distributorCodeBox.setVisibility(View.VISIBLE);
		}

		if (order.distributorCode == null)
		{
			loadItemTotals(order);
		}
		DistributorCode code = order.distributorCode;
		if (code != null)
		{
			distributorCodeBox.setText(String.format("%s - %s", code.distributorName, code.codeShow));
		}
	}

	/**
	 * Refreshes button and field enablement from the items' edit state, and drops the plan summary
	 * once the order has been saved.
	 */
	public void updateFieldStates()
	{
		boolean canEdit = canEditItem(0);
		boolean changes = hasChanges();
		boolean hasItemChanges = hasItemChanges(false);
		boolean sendable = allItemsValid(0);
		boolean hasPending = hasPendingItems();

		// The plan button exists only for new orders outside controllerType 3.
		planButton.setVisibility((controllerType != 3) && (editMode == 1) ? View.VISIBLE : View.GONE);
		if (planSummary != null)
		{
			if (editMode != 1)
			{
				if (planSummary.getParent() != null)
				{
					((LinearLayout) planSummary.getParent()).removeView(planSummary);
				}
				planSummary = null;
			}
		}

		if (controllerType != 2)
		{
			sendButton.setEnabled(canSend());
			copyButton.setEnabled(canCopy());
			// Save stays enabled for editable changes, own unsent saved orders and correctable
			// items.
			saveButton.setEnabled(changes || sendable || hasPending);
			deleteButton.setEnabled(hasItemChanges || sendable);
		}
		personNameField.setEnable(canEdit || sendable);
		personEmailField.setEnable(canEdit || sendable);
		noteField.setEnable(canEdit || sendable);
		updateCallBar();
	}

	/**
	 * Sets the activity title to "registerName, addressText" and stores it in AppPrefs, where
	 * getTitle and openSaleFromCall read it; with no header the stored title becomes null.
	 */
	public void updateOrderDate()
	{
		String label = null;
		if (order != null)
		{
			label = String.format("%s, %s", order.registerName, order.addressText).trim();
		}
		AppPrefs.setCurrentTitle(label);
		getAppCompatActivity().setTitle(label);
		refreshHeader();
	}

	/**
	 * Fills every header field from the loaded order. The name field is tinted as an error when
	 * the order is in state 2 (failed validation) and the name is blank.
	 */
	public void updateSummary()
	{
		refreshHeader();
		updateOrderDetails();
		updateOrderDateLabel();
		updateOrderHeader();
		updateOrderSum();

		personNameField.setText(order.personName);
		ViewStyler.applyColors(personNameField.editText, false, 0, (order.state == 2) && (TextUtil.isEmpty(order.personName.trim())) ? R.color.TEXTFIELD_COLOR_BKG_ERROR : R.color.TRANSPARENT_COLOR);
		personEmailField.setText(order.personEmail);
		noteField.setText(order.note);

		showSaleBonus(null);
		updateFieldStates();
	}

	public void updateAllItemsLabels()
	{
		updateItemFields(order);
		for (Order item : orderItems)
		{
			updateItemFields(item);
		}
	}

	public void updateOrderDateLabel()
	{
		// The date can be set only while the group is empty; the label shows the date as
		// day.month.year.
		orderDateBox.setVisibility(orderItems.size() > 0 ? View.GONE : View.VISIBLE);
		orderDateBox.setText(TextUtil.formatDate(order.orderDate, "d.MM.yyyy", ""));
	}

	// takes over orders of the current user's groups
	public void updateItemFields(Order item)
	{
		// Items of other users are left alone unless they carry a group id.
		if ((item != null) && (item.userId != AppPrefs.userId) && (item.userGroupId > 0))
		{
			if (userGroupIds == null)
			{
				userGroupIds = new UserDao().findGroupIds(AppPrefs.userId, false);
			}
			if ((userGroupIds != null) && (userGroupIds.size() > 0))
			{
				for (int id : userGroupIds)
				{
					if (item.userGroupId == id)
					{
						item.userId = AppPrefs.userId;
						break;
					}
				}
			}
		}
	}

	public void updateOrderSum()
	{
		orderSum.showSummary(order);
	}

	public void setAllItemsState(int state)
	{
		for (Order item : orderItems)
		{
			item.state = state;
		}
	}

	/**
	 * Takes over the plan view handed in by loadRegisterPlan and binds it to the client's
	 * currency.
	 */
	public void bindPlanSummary()
	{
		ViewRegisterPlan view = planView;
		if (view != null)
		{
			planSummary = view;
			view.currency = SettingsHelper.getCurrencyCode();
			planSummary.bindTexts();
		}
	}

	/**
	 * Opens the call-flow action popup below the action button. The buttons are added in the back
	 * listener; a pick returns to onItemClick as request 2001 with index 0 sale, 1 stock, 2 send,
	 * 3 save, 4 delete.
	 */
	public void showActionMenu()
	{
		KeyboardUtil.hideKeyboardActivity(getAppCompatActivity());
		final ActionsFragment actions = new ActionsFragment();
		int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (identifier > 0)
		{
			getResources().getDimensionPixelSize(identifier);
		}
		int[] location = new int[2];
		actionButton.getLocationInWindow(location);
		// Places the popup's top edge 19 dp above the bottom of the action button.
		actions.topMargin = location[1] + actionButton.getMeasuredHeight() - ViewUtils.dpToPx(19, getContext());
		actions.setBackListener(new BaseFragment.BackListener()
		{
			@Override
			public void onBack()
			{
				actions.addButton(0, R.string.Sales, R.drawable.btn_action_info_data1_selector);
				String stockText = getStockText();
				// Appends the stock age in parentheses when getStockText returns one.
				String label = String.format("%s %s", getString(R.string.Stock),
						!TextUtil.isEmpty(stockText) ? String.format("( %s )", stockText) : "");
				actions.addButtonWithText(1, label, R.drawable.btn_action_stock1_selector);
				actions.addButton(2, R.string.Send, R.drawable.btn_action_send1_selector)
						.setEnabled(canSend());
				actions.addButton(3, R.string.Save, R.drawable.btn_action_save1)
						.setEnabled(hasChanges() || hasPendingItems());
				actions.addButton(4, R.string.Delete, R.drawable.btn_action_delete1_selector)
						.setEnabled(hasItemChanges(false));
			}
		});
		actions.target = this;
		actions.requestCode = 2001;
		FragmentNavigator.showPopup(getAppCompatActivity(), actions, true);
		LocaleUtil.applyLanguage(actions.getContext(), AppPrefs.language);
	}

	/**
	 * Does nothing until the header has a register name. Then it loads the register's plan name
	 * once, shows "register (plan), address", and enables the campaigns, products and order
	 * buttons.
	 */
	public void updateOrderDetails()
	{
		if (!TextUtil.isEmpty(order.registerName))
		{
			if (planId == 0)
				loadOrderPlan();
			String planLabel = !TextUtil.isEmpty(planName) ? String.format(" (%s)", planName) : "";
			String registerLine = String.format("%s%s, %s", order.registerName, planLabel, order.addressText);
			registerNameBox.setText(registerLine);
			ViewStyler.applyColors(registerNameBox.label, true, 0, R.color.TRANSPARENT_COLOR);
			if (order.distributorCodeId == 0)
			{
				distributorCodeBox.setText(null);
			}
			campaignsButton.setEnabled(true);
			productsButton.setEnabled(true);
			orderButton.setEnabled(true);
		}
	}

	/**
	 * Shows a bonus calculation: minimum is the plan, maximum the sale, average the plan bonus,
	 * sum the product count, spread the product bonus, and their sum the total bonus. null clears
	 * all fields.
	 */
	public void showSaleBonus(Totals bonus)
	{
		if (bonus != null)
		{
			double percent = 0;
			if (bonus.minimum > 0)
			{
				// Sale as a share of plan, rounded to four decimals, then scaled to percent.
				// Example: plan 1000, sale 850 gives 0.85, so 85, which colours the sale red; 100
				// or more is green and below 80 stays black. A plan of 0 leaves 0.
				percent = NumberUtils.roundDecimals(bonus.maximum / bonus.minimum, 4) * 100;
			}
			int color = getResources().getColor(R.color.COLOR_BLACK1);
			if (percent >= 100)
			{
				color = getResources().getColor(R.color.COLOR_GREEN1);
			}
			else if (percent >= 80)
			{
				color = getResources().getColor(R.color.COLOR_RED1);
			}
			saleBonusSaleField.editText.setTextColor(color);
			saleBonusPlanField.setText(TextUtil.formatNumberWithUnit(bonus.minimum, 2, order.currencyCode));
			saleBonusSaleField.setText(TextUtil.formatNumberWithUnit(bonus.maximum, 2, order.currencyCode));
			saleBonusPlanBonusField.setText(TextUtil.formatNumberWithUnit(bonus.average, 2, order.currencyCode));
			saleBonusProductField.setText(String.valueOf((int) bonus.sum));
			saleBonusProductBonusField.setText(TextUtil.formatNumberWithUnit(bonus.spread, 2, order.currencyCode));
			saleBonusSaleBonusField.setText(TextUtil.formatNumberWithUnit(bonus.average + bonus.spread, 2, order.currencyCode));
		}
		else
		{
			saleBonusPlanField.setText(null);
			saleBonusSaleField.setText(null);
			saleBonusPlanBonusField.setText(null);
			saleBonusProductField.setText(null);
			saleBonusProductBonusField.setText(null);
			saleBonusSaleBonusField.setText(null);
		}
	}

	/**
	 * A single period shows its own name; the multiselect marker is replaced by the names of the
	 * chosen ids joined with ", ", e.g. ids "2,3" list those two months. Ids not in periodList are
	 * skipped.
	 */
	public void updateBonusPeriodLabel()
	{
		if (!TextUtils.equals(selectedPeriodsLabel, getString(R.string.Search_Multiselect)))
		{
			saleBonusPeriodBox.setText(selectedPeriodsLabel);
		}
		else
		{
			ArrayList<String> items = new ArrayList<>();
			String[] codes = selectedPeriodIds.split(",");
			for (String code : codes)
			{
				Classifier item = periodList.findById(Integer.valueOf(code));
				if (item != null)
					items.add(item.name);
			}
			saleBonusPeriodBox.setText((items.size() > 0) ? TextUtils.join(", ", items) : "");
		}
	}

	/**
	 * Checks the shared header fields shown on screen: an email that is present must match
	 * Patterns.EMAIL_ADDRESS, a person name is required and a register must be set. Each failure
	 * tints its field; any failure returns false, otherwise the passed order must have both
	 * distributor and distributor code ids.
	 */
	public boolean validateOrder(Order order)
	{
		ViewStyler.applyColors(personNameField.editText, true, 0, R.color.TRANSPARENT_COLOR);
		ViewStyler.applyColors(personEmailField.editText, true, 0, R.color.TRANSPARENT_COLOR);
		ViewStyler.applyColors(distributorCodeBox.label, true, 0, R.color.TRANSPARENT_COLOR);
		ViewStyler.applyColors(registerNameBox.label, true, 0, R.color.TRANSPARENT_COLOR);
		TextView view;
		if ((personEmailField != null) && (!TextUtil.isEmpty(personEmailField.getText().trim())) && (!Patterns.EMAIL_ADDRESS.matcher(personEmailField.getText().toString()).matches()))
		{
			ViewStyler.applyColors(personEmailField.editText, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			view = personEmailField.editText;
		}
		else
		{
			view = null;
		}
		if ((personNameField != null) && (TextUtil.isEmpty(personNameField.getText().trim())))
		{
			ViewStyler.applyColors(personNameField.editText, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			view = personNameField.editText;
		}
		OrderAddress link = this.order.registerLink;
		if ((link == null) || (link.registerId == 0))
		{
			ViewStyler.applyColors(registerNameBox.label, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			view = registerNameBox.label;
		}
		if (view != null)
			return false;
		return ((order.distributorId != 0) && (order.distributorCodeId != 0));
	}

	/**
	 * Rides are optional; an item without rides passes. With rides they must be complete, at most
	 * one per day, and their quantities must match the balances.
	 */
	public boolean validateItemRides(Order item)
	{
		if (item.rides.size() > 0)
		{
			if (!item.rides.isComplete())
				return false;

			// at most one ride per day
			for (Ride ride : item.rides)
			{
				int cnt = 0;
				for (Ride r : item.rides)
				{
					if (DateUtils.compareDays(ride.startTime, r.startTime) == 0)
					{
						cnt++;
						if (cnt > 1)
							return false;
					}
				}
			}

			// For items that cannot be corrected, every ride must lie within every period of the
			// item. For type 1, a period that has already begun starts today instead, so rides may
			// not fall in the past.
			if (!item.isCorrectable())
			{
				for (Ride ride : item.rides)
				{
					if ((item.items != null) && (item.items.size() > 0))
					{
						for (OrderItem period : item.items)
						{
							Date startDate = period.startDate;
							if ((item.type == 1) && (DateUtils.compareDays(period.startDate, new Date()) <= 0))
								startDate = new Date();
							if (!DateUtils.isBetweenInclusive(ride.startTime, startDate, period.endDate))
								return false;
						}
						// With periods present the date check above replaces the plain
						// not-in-the-past check below.
						continue;
					}
					if (item.type == 1)
					{
						if (DateUtils.compareDays(ride.startTime, new Date()) < 0)
							return false;
					}
				}
			}

			// For each product, the quantity and bonus spread over the rides must equal the
			// balance quantity and bonus exactly.
			for (OrderBalance balance : item.balances)
			{
				// Example: a balance of 10 pieces and 2 bonus passes with rides of 6 and 4 pieces
				// and 2 bonus in total, and fails with 6 and 3.
				if (item.rides.sumPrimary(balance.productId) != balance.quantity)
					return false;
				if (item.rides.sumSecondary(balance.productId) != balance.bonusQuantity)
					return false;
			}
			if (!item.rides.isComplete())
				return false;
		}
		return true;
	}

	public boolean hasChanges()
	{
		// Counts only items editable in the strict sense.
		return hasItemChanges(true);
	}

	/**
	 * True when any item reports isEditable for the given flag; an empty group gives false.
	 */
	public boolean hasItemChanges(boolean onlyEditable)
	{
		for (Order item : orderItems)
		{
			if (item.isEditable(onlyEditable))
				return true;
		}
		return false;
	}

	/**
	 * True when any item can still be corrected.
	 */
	public boolean hasPendingItems()
	{
		for (Order item : orderItems)
		{
			if (item.isCorrectable())
				return true;
		}
		return false;
	}

	/**
	 * Receives dialog outcomes and self-calls. selectedItemId 0 is the confirming answer; 1 comes
	 * from the discard answer (1031) and from requestExit when nothing needs saving. The exit
	 * paths read exitAction: 0 finishes, a positive value finishes with that menu action, -1
	 * stays.
	 */
	public void handleActivityResult(int selectedItemId, int requestCode)
	{
		// Save prompt on exit: confirming saves; the other answer leaves without saving.
		if (requestCode == 1001)
		{
			if (selectedItemId == 0)
			{
				saveOrderAction();
			}
			else if (exitAction == 0)
			{
				getAppCompatActivity().setResult(0);
				getAppCompatActivity().finish();
			}
			else if (exitAction > 0)
			{
				finishWithMenuAction(exitAction);
			}
		}
		int action;
		if (requestCode != 1031)
		{
			// 1101 and 1102 offer saving although product or ride checks failed.
			if ((requestCode != 1101) && (requestCode != 1102))
			{
				// Beyond this point only confirmations are handled.
				if (selectedItemId != 0)
					return;
				// 1002 acknowledges a successful save and then carries out the pending exit.
				if (requestCode != 1002)
				{
					// 1004: confirmed delete. The screen closes with result -1 after the items are
					// removed.
					if (requestCode == 1004)
					{
						if (deleteSelectedItems())
						{
							updateButtons();
							closeWithResult(-1);
							return;
						}
						Dialogs.showInfoDialog(getContext(), 0, R.string.Order_DeleteFailed);
						return;
					}
					if (requestCode == 1012)
					{
						KeyboardUtil.hideKeyboardFragment(this);
						sendStock();
						return;
					}
					// 1013 and 1014 are plain acknowledgements.
					if ((requestCode == 1013) || (requestCode == 1014))
						return;
					// 1006: confirmed send. Only the order's owner may send. The call flow saves
					// the call first; standalone repeats saveOrderAction's three checks (fields,
					// positive products, rides) on the editable items and marks failing items
					// state 2.
					if (requestCode == 1006)
					{
						if (order.userId != AppPrefs.userId)
							return;
						KeyboardUtil.hideKeyboardFragment(this);
						if (controllerType == 2)
						{
							if (!saveCallOrderAndCheck())
								return;
							// When no codes were selected for the upload-save, sending starts
							// directly.
							int result = saveOrders(3);
							if (result != 0)
							{
								if (result == -1)
								{
									restoreUnsentOrders(null);
									Dialogs.showCallbackDialog(getContext(), 0, R.string.Order_SaveSendFailed, 1022, this);
								}
								return;
							}
							sendOrders();
							return;
						}
						int message;
						boolean valid = true;
						for (Order item : orderItems)
						{
							if ((canEditItem(item.id)) && (!validateOrder(item)))
							{
								item.state = 2;
								valid = false;
							}
						}
						if (!valid)
						{
							message = R.string.Order_ValidationFailed;
						}
						else
						{
							for (Order item : orderItems)
							{
								// Skipped are items neither editable nor correctable, and those
								// with a positive product total.
								if (((!canEditItem(item.id)) && (!item.isCorrectable())) || (item.balances.hasPositiveTotal()))
									continue;
								item.state = 2;
								valid = false;
							}
							if (!valid)
							{
								message = R.string.Order_ValidationProductFailed;
							}
							else
							{
								for (Order item : orderItems)
								{
									if (((!canEditItem(item.id)) && (!item.isCorrectable())) || (validateItemRides(item)))
										continue;
									item.state = 2;
									valid = false;
								}
								if (!valid)
								{
									message = R.string.Order_ValidationRideFailed;
								}
								else
								{
									// Every item is marked state 1, the state
									// collectSendableOrders picks up.
									setAllItemsState(1);
									if (saveOrderToDb())
									{
										int result = saveOrders(3);
										if (result != 0)
										{
											if (result == -1)
											{
												restoreUnsentOrders(null);
												Dialogs.showCallbackDialog(getContext(), 0, R.string.Order_SaveSendFailed, 1022, this);
											}
											return;
										}
										sendOrders();
										return;
									}
									message = R.string.Order_SaveFailed;
								}
							}
						}
						Dialogs.showInfoDialog(getContext(), 0, message);
						return;
					}
					// 1007 (send success) and 1021 (save and send success) go to the lower branch;
					// 1008 and 1022 are the failure acknowledgements.
					if ((requestCode != 1007) && (requestCode != 1021))
					{
						if ((requestCode != 1008) && (requestCode != 1022))
						{
							// 1015 confirms copying; 1023 and 1024 close the call-flow validation
							// notice.
							if (requestCode != 1015)
							{
								if (requestCode == 1023)
								{
									// 1023: nothing was saved, so the fragment is just popped when
									// it was opened from the call screen.
									if ((parentController == null) || (!(parentController instanceof CallDefaultFragment)))
										return;
								}
								else
								{
									if ((requestCode != 1024) || (parentController == null) || (!(parentController instanceof CallDefaultFragment)))
										return;
									// 1024: some orders were saved, so they are uploaded before
									// the fragment is popped.
									int result = saveOrders(2);
									if (result != 0)
									{
										if (result == -1)
										{
											restoreUnsentOrders(null);
											Dialogs.showCallbackDialog(getContext(), 0, R.string.Order_SaveSendFailed, 1022, this);
										}
										return;
									}
								}
								FragmentNavigator.popBackStack(getAppCompatActivity());
								return;
							}
							// Hands this order to the activity as the copy source with result
							// 60006; the activity is then finished below.
							KeyboardUtil.hideKeyboardFragment(this);
							Intent intent = new Intent();
							intent.putExtra("PAGE_KEY", 30010);
							intent.putExtra("PRM_REGISTER_ID", registerId);
							intent.putExtra("PRM_COPY_ORDER_ID", orderId);
							intent.putExtra("PRM_CONTROLLER_TYPE", controllerType);
							getAppCompatActivity().setResult(60006, intent);
						}
						else
						{
							BaseFragment parent = parentController;
							if (parent != null)
							{
								// After a failure the call screen drops the items and reloads its
								// orders; a register plan parent is returned to; other parents
								// keep this fragment open.
								if ((controllerType == 2) || (!(parent instanceof OrdersFragment)))
								{
									if (parent instanceof CallDefaultFragment)
									{
										CallGeneralActivity controller = callBar.getCallGeneralController();
										if (controller == null)
											return;
										orderItems.clear();
										controller.refreshOrders();
										((CallDefaultFragment) parentController).loadData(true);
									}
									else if (!(parent instanceof RegisterPlanFragment))
									{
										return;
									}
								}
								else
								{
									((OrdersFragment) parent).loadData(true);
								}
								FragmentNavigator.popBackStack(getAppCompatActivity());
								return;
							}
							// Without a parent fragment the activity finishes with result -1.
							getAppCompatActivity().setResult(-1);
						}
					}
					else
					{
						BaseFragment parent = parentController;
						if (parent != null)
						{
							// After success an orders list parent reloads (lightly in the call
							// flow after refreshing the call's orders), a register plan parent is
							// returned to, and other parents keep this fragment open.
							if (!(parent instanceof OrdersFragment))
							{
								if (!(parent instanceof RegisterPlanFragment))
									return;
							}
							else if (controllerType == 2)
							{
								CallGeneralActivity controller = callBar.getCallGeneralController();
								if (controller == null)
									return;
								controller.refreshOrders();
								((OrdersFragment) parent).loadData(false);
							}
							else
							{
								((OrdersFragment) parent).loadData(true);
							}
							FragmentNavigator.popBackStack(getAppCompatActivity());
							return;
						}
						getAppCompatActivity().setResult(-1);
					}
					getAppCompatActivity().finish();
					return;
				}
				// 1002: the save acknowledgement ends the screen only when an exit was pending.
				action = exitAction;
				if (action == 0)
				{
					getAppCompatActivity().setResult(-1);
					getAppCompatActivity().finish();
					return;
				}
				if (action <= 0)
					return;
			}
			else
			{
				// Confirmed: save despite the failed checks and upload; otherwise the pending exit
				// proceeds without saving.
				if (selectedItemId == 0)
				{
					if (!saveOrderToDb())
						return;
					int result = saveOrders(2);
					if (result == 0)
					{
						Dialogs.showCallbackDialog(getContext(), 0, R.string.Order_SaveSuccessful, 1002, this);
						return;
					}
					if (result != -1)
						return;
					restoreUnsentOrders(null);
					Dialogs.showCallbackDialog(getContext(), 0, R.string.Order_SaveSendFailed, 1022, this);
					return;
				}
				action = exitAction;
				if (action == 0)
				{
					getAppCompatActivity().setResult(0);
					getAppCompatActivity().finish();
					return;
				}
				if (action <= 0)
					return;
			}
		}
		else
		{
			action = exitAction;
			if (action == 0)
			{
				getAppCompatActivity().setResult(0);
				getAppCompatActivity().finish();
				return;
			}
			if (action <= 0)
				return;
		}
		finishWithMenuAction(action);
	}

	/**
	 * Copies the person, email and note fields into every item before writing; kind 0 items with
	 * amount type 1 get their amount reset to 0.
	 */
	public void syncFieldsToItems()
	{
		for (Order item : orderItems)
		{
			item.personName = personNameField.editText.getText().toString();
			item.personEmail = personEmailField.editText.getText().toString();
			item.note = noteField.editText.getText().toString();
			if (item.kind == 0)
				item.amount = item.amountType != 1 ? item.amount : 0.0;
		}
	}

	/**
	 * Leaves at once when nothing could be saved (not editable, no own unsent orders, nothing
	 * correctable) or nothing changed; otherwise asks, with 1001 for saving and 1031 for
	 * discarding.
	 */
	public void requestExit(int action)
	{
		exitAction = action;
		if (((!canEditItem(0)) && (!allItemsValid(0)) && (!hasPendingItems())) || (!changed))
		{
			handleActivityResult(1, 1001);
		}
		else
		{
			Dialogs.showYesNoDialog(getContext(), 0, R.string.Order_SaveConfirm, 1001, 1031, this);
		}
	}

	/**
	 * Opens the products screen in campaign mode; it works on this fragment's lists through its
	 * controller field.
	 */
	public void openCampaigns()
	{
		KeyboardUtil.hideKeyboardFragment(this);
		OrderProductsFragment fragment = new OrderProductsFragment();
		fragment.controller = this;
		fragment.campaignsMode = true;
		FragmentNavigator.showFragment(getAppCompatActivity(), fragment, "ORDER_PRODUCTS");
	}

	public void bindListeners()
	{
		// The note is limited to 2060 characters.
		SettingsHelper.limitLength(noteField.editText, 2060, "Note");

		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		saleButton.setOnClickListener(this);
		stockButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		orderBox.setOnClickListener(this);
		orderDateBox.setOnClickListener(this);
		registerNameBox.setOnClickListener(this);
		distributorCodeBox.setOnClickListener(this);
		personNameField.setOnClickListener(this);
		personNameField.editText.setOnFocusChangeListener(personNameFocusListener);
		personEmailField.setOnClickListener(this);
		personEmailField.setOnTextChangeListener(valueChangeListener);
		personNameField.setOnTextChangeListener(valueChangeListener);
		noteField.setOnTextChangeListener(valueChangeListener);
		saleBonusBox.setOnClickListener(this);
		saleBonusPeriodBox.setOnClickListener(this);
		// Tag 0 marks the period box as a plain button for the view's click handling.
		saleBonusPeriodBox.setTag(Integer.valueOf(0));
	}

	@Override
	public void onActivityCreated(Bundle bundle)
	{
		// After a restart the arguments are read back from the saved state before initData runs
		// again.
		super.onActivityCreated(bundle);
		if (bundle != null)
		{
			registerId = bundle.getInt("PRM_REGISTER_ID", 0);
			controllerType = bundle.getInt("PRM_CONTROLLER_TYPE", 1);
			orderId = bundle.getInt("PRM_ORDER_ID", 0);
			copyOrderId = bundle.getInt("PRM_COPY_ORDER_ID", 0);
		}
		if (controllerType == 0)
			controllerType = 1;
		initData();
		// -1 means no exit is pending.
		exitAction = -1;
		AppPrefs.setCurrentTitle(null);
		bindViews(getView());
		bindListeners();
	}

	/**
	 * Standalone refuses to delete when any item belongs to a numbered call; otherwise the
	 * confirmation returns as 1004.
	 */
	public void confirmDelete()
	{
		KeyboardUtil.hideKeyboardFragment(this);
		refreshAll();
		if (controllerType == 1)
		{
			for (Order item : orderItems)
			{
				if ((item.callId != 0) && (!TextUtil.isEmpty(item.callNumber)))
				{
					Dialogs.showInfoDialog(getContext(), 0, R.string.Order_CallExist);
					return;
				}
			}
		}
		Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.Order_DeleteConfirm, 1004, this);
	}

	public void bindViews(View v)
	{
		menuBar = v.findViewById(R.id.order_vMenuBar);
		callBar = v.findViewById(R.id.order_vCallBar);
		saleButton = v.findViewById(R.id.order_btnSale);
		stockButton = v.findViewById(R.id.order_btnStock);
		sendButton = v.findViewById(R.id.order_btnSend);
		copyButton = v.findViewById(R.id.order_btnCopy);
		saveButton = v.findViewById(R.id.order_btnSave);
		deleteButton = v.findViewById(R.id.order_btnDelete);
		separator = v.findViewById(R.id.order_viewSeparator);
		actionButton = v.findViewById(R.id.order_btnAction);
		contentScroll = v.findViewById(R.id.order_vContent);
		LinearLayout orderLayout = v.findViewById(R.id.order_vOrder);

		orderBox = v.findViewById(R.id.order_boxOrder);
		orderDateBox = v.findViewById(R.id.order_btnOrderDate);
		registerNameBox = v.findViewById(R.id.order_btnRegisterName);
		distributorCodeBox = v.findViewById(R.id.order_btnDistributorCode);

		personNameField = v.findViewById(R.id.order_txPersonName);
		personEmailField = v.findViewById(R.id.order_txPersonEmail);
		noteField = v.findViewById(R.id.order_txNote);
		orderSum = v.findViewById(R.id.order_vOrderSum);

		saleBonusBox = v.findViewById(R.id.order_boxSaleBonus);
		saleBonusPeriodBox = v.findViewById(R.id.order_btnSaleBonusPeriod);
		saleBonusPlanField = v.findViewById(R.id.order_lbSaleBonusPlan);
		saleBonusSaleField = v.findViewById(R.id.order_lbSaleBonusSale);
		saleBonusPlanBonusField = v.findViewById(R.id.order_lbSaleBonusPlanBonus);
		saleBonusProductField = v.findViewById(R.id.order_lbSaleBonusProduct);
		saleBonusProductBonusField = v.findViewById(R.id.order_lbSaleBonusProductBonus);
		saleBonusSaleBonusField = v.findViewById(R.id.order_lbSaleBonusSaleBonus);
		// Aligns the six bonus labels on one title width; the total bonus is set in bold.
		saleBonusPlanField.setLbTitleConstraintWidth(140);
		saleBonusSaleField.setLbTitleConstraintWidth(140);
		saleBonusPlanBonusField.setLbTitleConstraintWidth(140);
		saleBonusProductField.setLbTitleConstraintWidth(140);
		saleBonusProductBonusField.setLbTitleConstraintWidth(140);
		saleBonusSaleBonusField.setLbTitleConstraintWidth(140);
		EditText saleBonusEdit = saleBonusSaleBonusField.editText;
		saleBonusEdit.setTypeface(saleBonusEdit.getTypeface(), Typeface.BOLD);
	}

	/**
	 * Takes over, once, the plan view left in AppPrefs by the register plan screen, and clears it
	 * there.
	 */
	public void loadRegisterPlan()
	{
		if (planView == null)
		{
			ViewRegisterPlan pending = AppPrefs.registerPlanView;
			if (pending != null)
			{
				planView = pending;
				AppPrefs.registerPlanView = null;
				hasRegisterPlan = true;
			}
		}
	}

	public void openSale()
	{
		KeyboardUtil.hideKeyboardFragment(this);
		OrderProductsFragment fragment = new OrderProductsFragment();
		fragment.controller = this;
		FragmentNavigator.showFragment(getAppCompatActivity(), fragment, "ORDER_PRODUCTS");
	}

	public boolean isSingleSavedOrder()
	{
		// True for a group of exactly one order of a nonzero kind.
		return (orderItems.size() == 1) && (orderItems.getAt(0).kind > 0);
	}

	/**
	 * Lists the codes of orders in state 1 that are not final and moves each to state 0; the call
	 * flow reads them from the call's events.
	 */
	public ArrayList<String> collectSendableOrders()
	{
		ArrayList<String> list = new ArrayList<>();
		if (controllerType == 2)
		{
			for (CallMedia item : callOrder.events)
			{
				if ((item.media.state == 1) && (!item.media.isFinal()))
				{
					item.media.setState(0, true);
					list.add(item.media.code);
				}
			}
		}
		else
		{
			for (Order order : orderItems)
			{
				if ((order.state == 1) && (!order.isFinal()))
				{
					order.setState(0, true);
					list.add(order.code);
				}
			}
		}
		return list;
	}

	@Override
	public void onPayloadRemoved(RightFragment fragment, Payload prm)
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null)
		{
			registerId = arguments.getInt("PRM_REGISTER_ID", 0);
			controllerType = arguments.getInt("PRM_CONTROLLER_TYPE", 1);
			orderId = arguments.getInt("PRM_ORDER_ID", 0);
			copyOrderId = arguments.getInt("PRM_COPY_ORDER_ID", 0);
			// 1 = new order when no order id is given, 2 otherwise.
			editMode = orderId == 0 ? 1 : 2;
		}
		if (controllerType == 0)
			controllerType = 1;
		// Created before anything else reads them; later code iterates these lists without null
		// checks.
		removedItemIds = new ArrayList<>();
		removedCallIds = new ArrayList<>();
		initData();
	}

	/**
	 * Opens the register's plan: standalone in a new page for result 30008, call flow as a pushed
	 * fragment. Without a register the name box is tinted and a message shown.
	 */
	public void openRegisterPage()
	{
		if ((order.registerLink != null) && (order.registerLink.registerId != 0))
		{
			if (controllerType == 1)
			{
				Intent intent = new Intent(getAppCompatActivity(), PageActivity.class);
				intent.putExtra("PAGE_KEY", 30008);
				intent.putExtra("PRM_CONTROLLER_TYPE", 1);
				intent.putExtra("PRM_REGISTER_ID", order.registerLink.registerId);
				getAppCompatActivity().startActivityForResult(intent, 30008);
			}
			else
			{
				Bundle args = new Bundle();
				args.putInt("PAGE_KEY", 30008);
				args.putInt("PRM_CONTROLLER_TYPE", 2);
				args.putInt("PRM_REGISTER_ID", order.registerLink.registerId);
				Fragment fragment = new RegisterPlanFragment();
				fragment.setArguments(args);
				FragmentNavigator.showFragment(getAppCompatActivity(), fragment, "PLAN");
			}
		}
		else
		{
			ViewStyler.applyColors(registerNameBox.label, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
			Dialogs.showMessageDialog(getContext(), null, getString(R.string.Order_RegisterNotSelect));
		}
	}

	/**
	 * Also stores the list in selectedOrderCodes, which handleSendResult and restoreUnsentOrders
	 * read. Each listed order is marked state 1, which the send after the save picks up.
	 */
	public ArrayList<String> collectSelectedOrders()
	{
		selectedOrderCodes = new ArrayList<>();
		if (controllerType == 2)
		{
			CallGeneralActivity parent = callBar.getCallGeneralController();
			if (parent != null)
				selectedOrderCodes = parent.collectOrderCodes();
		}
		else
		{
			for (Order order : orderItems)
			{
				// Each listed order is moved to state 1 while being collected.
				if (order.isSelectable())
				{
					order.setState(1, true);
					selectedOrderCodes.add(order.code);
				}
			}
		}
		return selectedOrderCodes;
	}

	@Override
	public void onPayloadAdded(RightFragment fragment, Payload prm)
	{
		if (prm != null)
		{
			// Type 1 is a new register. The distributor fields are cleared on the header and all
			// items first, because a distributor code belongs to a register.
			if (prm.type == 1)
			{
				order.distributorCodeId = 0;
				order.distributorCode = null;
				order.distributorId = 0;
				order.distributorName = null;
				for (Order item : orderItems)
				{
					item.distributorCodeId = 0;
					item.distributorCode = null;
					item.distributorId = 0;
					item.distributorName = null;
				}
				setRegister((Registration) prm.value);
			}
			else if (prm.type == 2)
			{
				setDistributorCode((DistributorCode) prm.value);
			}
			else if (prm.type == 3)
			{
				setOrderDate((Date) prm.value);
			}
			else
			{
				// Types 4 (person) and 5 (email) also count as an edit, refreshing the buttons and
				// marking all items editable.
				if (prm.type == 4)
				{
					setPerson((sk.alsato.tanzanit.records.Person) prm.value);
				}
				else
				{
					if (prm.type != 5)
					{
						if (prm.type == 6)
						{
							// A multi pick arrives as a list; its ids are joined and the label set
							// to the multiselect marker.
							if (prm.value instanceof ListItemList)
							{
								ClassifierList items = new ClassifierList();
								ListItemList list = (ListItemList) prm.value;
								for (int i = 0; i < list.size(); i++)
								{
									items.add(list.get(i).codeItem);
								}
								selectedPeriodIds = ClassifierList.joinIds(items);
								selectedPeriodsLabel = getString(R.string.Search_Multiselect);
							}
							else
							{
								Classifier item = (Classifier) prm.value;
								selectedPeriodIds = item.idText();
								selectedPeriodsLabel = item.name;
							}
							updateBonusPeriodLabel();
						}
						// Types 1 to 3 and 6 end without marking the items changed; unknown types
						// are ignored.
						return;
					}
					// The chosen address lives in the record's reference and is copied to the
					// header and every item.
					Invoice2 email = (Invoice2) prm.value;
					order.personEmail = email.reference;
					for (Order item : orderItems)
					{
						item.personEmail = order.personEmail;
					}
					personEmailField.setText(order.personEmail);
					ViewStyler.applyColors(personEmailField.editText, true, 0, R.color.TRANSPARENT_COLOR);
				}
				updateButtons();
				orderItems.setAllEditable(true);
			}
		}
	}

	public void openProducts()
	{
		KeyboardUtil.hideKeyboardFragment(this);
		OrderProductsFragment fragment = new OrderProductsFragment();
		fragment.controller = this;
		fragment.productsMode = true;
		FragmentNavigator.showFragment(getAppCompatActivity(), fragment, "ORDER_PRODUCTS");
	}

	/**
	 * Sets the stock figure of the given products (all when null) from the distributor code's
	 * stock. The figures are zeroed first, so a product without a stock row ends at 0; stockMode
	 * stores the stock id, or 0 without a code.
	 */
	public void refreshItemTotals(Order order, ArrayList<Integer> productIds)
	{
		for (OrderBalance balance : order.balances)
		{
			if ((productIds == null) || (productIds.contains(balance.productId)))
				balance.stock = 0;
		}
		if (order.distributorCode == null)
			loadItemTotals(order);
		order.stockMode = order.distributorCode != null ? order.distributorCode.stockId : 0;
		if (order.distributorCode != null)
		{
			if (productIds == null)
				productIds = order.balances.getProductIds();
			if (productIds.size() > 0)
			{
				ArrayList<Stock> items = new StockProductRepository().findQuantitiesByProducts(productIds, order.distributorCode.stockId);
				if (items.size() > 0)
				{
					for (Stock item : items)
					{
						// A stock row updates the balance of this order with the same product;
						// rows without such a balance are ignored.
						OrderBalance balance = order.balances.findPair(order.id, item.type);
						if (balance != null)
							balance.stock = (int) item.change;
					}
				}
			}
		}
	}

	/**
	 * Builds a SQL IN condition from the campaign ids; being Integers, they join as digits and
	 * commas.
	 */
	private static ActivityDetail campaignFilterOf(ArrayList<Integer> campaignIds)
	{
		ActivityDetail detail = new ActivityDetail();
		detail.subtitle = String.format("a.CampaignId IN (%s)", TextUtils.join(",", campaignIds));
		return detail;
	}

	public ActivityList loadCampaigns(ArrayList<Integer> campaignIds)
	{
		// No ids gives an empty list without a query, so no empty IN clause is built.
		return (campaignIds != null) && (campaignIds.size() > 0) ? new CampaignDao().listByFilter(campaignFilterOf(campaignIds)) : new ActivityList();
	}

	/**
	 * Opens the multi-select period picker with the current ids and label preselected; the pick
	 * returns as payload type 6.
	 */
	public void openSaleBonusPeriods()
	{
		loadPeriods();
		Booking booking = new Booking();
		booking.kind = 6;
		booking.titleRes = R.string.Right_TitleSaleBonusPeriods;
		booking.selectable = true;
		booking.detail = periodList;
		ClassifierExtra extra = new ClassifierExtra();
		extra.comment = selectedPeriodIds;
		extra.reference = selectedPeriodsLabel;
		booking.owner = extra;
		setupRightSidebar(17, booking, this);
	}

	public ActivityVisitList loadCampaignProducts(ArrayList<Integer> items, int selectedRegisterId)
	{
		ActivityVisitList result;
		// Needs both campaign ids and a register; otherwise the list is empty.
		if ((items != null) && (items.size() > 0) && (selectedRegisterId != 0))
		{
			CampaignProductDao dao = new CampaignProductDao();
			CampaignFilter filter = new CampaignFilter();
			filter.registerId = selectedRegisterId;
			filter.condition = String.format("a.CampaignId IN (%s)", TextUtils.join(",", items));
			result = dao.find(filter);
		}
		else
		{
			result = new ActivityVisitList();
		}
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_order, container, false);
	}

	/**
	 * Opens the register's sale page (30015) for the header's register and address: controller
	 * type 5 in the call flow with the activity's title, 4 standalone with the stored title.
	 * Without a register link nothing opens.
	 */
	public void openSaleFromCall()
	{
		KeyboardUtil.hideKeyboardFragment(this);
		String title;
		Intent intent;
		if (controllerType == 2)
		{
			if (order.registerLink == null)
				return;
			intent = new Intent(getAppCompatActivity(), PageActivity.class);
			intent.putExtra("PAGE_KEY", 30015);
			intent.putExtra("PRM_CONTROLLER_TYPE", 5);
			intent.putExtra("PRM_REGISTER_ID", order.registerLink.registerId);
			intent.putExtra("PRM_ADDRESS_ID", order.addressId);
			title = getAppCompatActivity().getTitle().toString();
		}
		else
		{
			if (order.registerLink == null)
				return;
			intent = new Intent(getAppCompatActivity(), PageActivity.class);
			intent.putExtra("PAGE_KEY", 30015);
			intent.putExtra("PRM_CONTROLLER_TYPE", 4);
			intent.putExtra("PRM_REGISTER_ID", order.registerLink.registerId);
			intent.putExtra("PRM_ADDRESS_ID", order.addressId);
			title = AppPrefs.getCurrentTitle();
		}
		intent.putExtra("PRM_TITLE", title);
		getAppCompatActivity().startActivityForResult(intent, 30015);
	}

	/**
	 * Picks the register's top contact after sorting with DateRankComparator. Called during
	 * loading off the main thread, so the field update goes through runOnUiThread.
	 */
	public void loadDefaultPerson()
	{
		Order current = order;
		if ((current != null) && (current.registerLink != null) && (current.registerLink.registerId != 0))
		{
			SearchFilter filter = new SearchFilter();
			filter.registerId = current.registerLink.registerId;
			sk.alsato.tanzanit.records.PersonList records = new PersonRepository().findByRegister(filter);
			if (records.size() > 0)
			{
				Collections.sort(records, new DateRankComparator(true));
				setPerson(records.get(0));
			}
			else
			{
				setPerson(null);
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						personNameField.setText(null);
					}
				});
			}
		}
	}

	/**
	 * Only the owner may save. Validates in three passes: header fields, a positive product total,
	 * and rides. Items failing a pass get state 2.
	 */
	public void saveOrderAction()
	{
		if (order.userId != AppPrefs.userId)
			return;
		KeyboardUtil.hideKeyboardFragment(this);
		refreshAll();
		int message;
		// Nothing to save when the group and both removal lists are empty.
		if ((orderItems.size() <= 0) && (removedItemIds.size() <= 0) && (removedCallIds.size() <= 0))
		{
			message = R.string.Order_ProductNotExist;
		}
		else
		{
			boolean valid = true;
			for (Order item : orderItems)
			{
				if ((canEditItem(item.id)) && (!validateOrder(item)))
				{
					item.state = 2;
					valid = false;
				}
			}
			if (valid)
			{
				for (Order item : orderItems)
				{
					if (((!canEditItem(item.id)) && (!item.isCorrectable())) || (item.balances.hasPositiveTotal()))
						continue;
					item.state = 2;
					valid = false;
				}
				if (valid)
				{
					for (Order item : orderItems)
					{
						if (((!canEditItem(item.id)) && (!item.isCorrectable())) || (validateItemRides(item)))
							continue;
						item.state = 2;
						valid = false;
					}
					if (valid)
					{
						// Every item is set to state 1, which the upload-save and later sending
						// pick up.
						setAllItemsState(1);
						int resultMessage;
						int resultCode;
						if (saveOrderToDb())
						{
							int result = saveOrders(2);
							// 0 codes means nothing was uploaded, so the plain save success is
							// shown.
							if (result == 0)
							{
								resultMessage = R.string.Order_SaveSuccessful;
								resultCode = 1002;
							}
							else
							{
								if (result != -1)
									return;
								restoreUnsentOrders(null);
								resultMessage = R.string.Order_SaveSendFailed;
								resultCode = 1022;
							}
						}
						else
						{
							// A failed write cancels any pending exit so the user stays with the
							// data.
							exitAction = -1;
							resultMessage = R.string.Order_SaveFailed;
							resultCode = 1003;
						}
						Dialogs.showCallbackDialog(getContext(), 0, resultMessage, resultCode, this);
						return;
					}
					// Without correctable items the user may still save despite failed ride checks
					// (1102); with them it is refused.
					if (!hasPendingItems())
					{
						Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.Order_ValidationRideFailed2, 1102, this);
						return;
					}
					message = R.string.Order_ValidationRideFailed;
				}
				else
				{
					if (!hasPendingItems())
					{
						Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.Order_ValidationProductFailed2, 1101, this);
						return;
					}
					message = R.string.Order_ValidationProductFailed;
				}
			}
			else
			{
				// Field errors always block and cancel the pending exit.
				exitAction = -1;
				message = R.string.Order_ValidationFailed;
			}
		}
		Dialogs.showInfoDialog(getContext(), 0, message);
	}

	/**
	 * Loads the distributor code record from its id; with id 0 the field is left as is.
	 */
	public void loadItemTotals(Order order)
	{
		DistributorCodeDao dao = new DistributorCodeDao();
		if (order.distributorCodeId != 0)
		{
			order.distributorCode = dao.findById(order.distributorCodeId);
		}
	}

	// keeps the stored state of the orders so that it can be restored when sending fails
	public void buildSendOrders()
	{
		if (controllerType != 2)
		{
			storedOrders = new OrderList();
			OrderDao dao = new OrderDao();
			dao.mode = 1;
			for (Order item : orderItems)
			{
				// Snapshots only final synced orders and correctable ones; their balances are
				// sorted like the loaded items.
				if ((item.isFinal() && item.synced) || item.isCorrectable())
				{
					Order stored = dao.findById(item.id);
					if (stored != null)
					{
						Collections.sort(stored.balances, new OrderBalanceComparator());
						storedOrders.add(stored);
					}
				}
			}
		}
	}

	/**
	 * Runs on LoadTask's background thread, so view updates are posted to the UI thread. An
	 * existing order loads its group and a header copy; a new order is blank or a copy, preset
	 * with the register and default person, and may receive plan products.
	 */
	public void loadOrderData()
	{
		orderItems = new OrderList();
		if (editMode != 1)
		{
			if (controllerType == 2)
			{
				if (callOrder != null)
				{
					if (callOrder.events != null)
					{
						// The call flow takes the opened order from the call's events and adds
						// every other event with the same nonzero multiorder id; an order without
						// one gets a new id.
						CallMedia item = callOrder.events.find(callOrder.id, orderId);
						if (item != null)
						{
							if (item.media != null)
							{
								orderItems.add(item.media);
								if (item.media.multiorderId != 0)
								{
									for (CallMedia source : callOrder.events)
									{
										if ((source.media != null) && (source.media.id != item.media.id) && (source.media.multiorderId == item.media.multiorderId))
										{
											orderItems.add(source.media);
										}
									}
								}
								else
								{
									item.media.multiorderId = callOrder.events.nextOrderId();
								}
								for (Order order : orderItems)
								{
									Collections.sort(order.balances, new OrderBalanceComparator());
								}
								// The order's address is taken from the calendar event before the
								// header copy is made.
								item.media.addressId = callContext.addressId;
								order = createOrderCopy(item.media);
								getActivity().runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										updateOrderDateLabel();
									}
								});
							}
						}
					}
				}
			}
			else
			{
				OrderDao dao = new OrderDao();
				dao.mode = 1;
				// Standalone reads the whole group from the database; the first order is the
				// source of the header.
				orderItems = dao.findGroup(orderId);
				if (orderItems.size() > 0)
				{
					Order copy = orderItems.getAt(0);
					if (copy.multiorderId == 0)
					{
						copy.multiorderId = orderItems.nextMultiorderId();
					}
					order = createOrderCopy(copy);
				}
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						updateOrderDate();
						if (order != null)
							updateOrderDateLabel();
					}
				});
			}
			updateAllItemsLabels();
			initItemStates();
			buildSendOrders();
			if (order != null)
			{
				// Kind 0 headers sum the item totals; other kinds hide the sum view.
				if (order.kind == 0)
					recalcTotals();
				else
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							orderSum.setVisibility(View.GONE);
						}
					});
			}
		}
		else
		{
			if (copyOrderId == 0)
			{
				order = createOrderCopy(null);
			}
			else
			{
				OrderDao dao = new OrderDao();
				dao.mode = 1;
				Order copy = dao.findById(copyOrderId);
				if (copy != null)
				{
					// Keeps the source's lines for editing but not its number.
					order = copy.copyForEdit(null, true);
					// numbered anew on save; its register preset as one passed in by id
					order.code = null;
					if (register == null)
						register = new RegisterDao().findById(order.registerLink.registerId);
				}
			}
			if (register != null)
			{
				// A register preset by id overrides the copy: its stage is the register id and its
				// contract's kind is the address id.
				order.registerLink.registerId = register.stage;
				order.registerName = register.label;
				order.addressId = register.contract != null ? register.contract.kind : 0;
				order.addressText = register.contract != null ? TextUtil.formatAddress(register.contract.number, null, register.contract.city, null) : null;
			}
			if (copyOrderId == 0)
			{
				loadDefaultPerson();
			}
			// The products picked on the register plan (product id in id) become the first
			// item's lines with their quantities.
			if (persons != null)
			{
				OrderProductsFragment products = new OrderProductsFragment();
				products.controller = this;
				Order item = products.addOrderItem();
				for (Person person : persons)
				{
					person.productId = person.id;
					products.applyPendingSelection(item, person, false);
					products.applyProductQuantity(item, item.balances.findPair(item.id, person.id), person.quantity, 0, true, false);
				}
			}
		}
		if (order != null)
		{
			loadCampaignData();
		}
	}

	public boolean isNewOrderEmpty()
	{
		// True when there is no register or no item yet.
		return (order.registerLink == null) || (orderItems.size() == 0);
	}

	public void startLoad()
	{
		// The progress dialog is shown from the main looper and the load runs on the thread pool;
		// onPostExecute dismisses the dialog.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (progressDialog == null)
				{
					progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);
				}
			}
		});
		new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
	}

	public boolean canCopy()
	{
		// Only a saved order (editMode 2) without pending changes and with items, or removed
		// items, can be copied.
		return (editMode != 1) && (!changed) && ((orderItems.size() > 0) || (removedItemIds.size() > 0));
	}

	public void setRegisterById(int id)
	{
		setRegister(new RegisterDao().findById(id));
	}

	public boolean canEditCallOrders()
	{
		// The call must be editable and module 6 must not be read-only.
		return (callBar.canExit()) && (!AppPrefs.isModuleReadOnly(6));
	}

	/**
	 * Stores the first plan found for the register; with none the plan fields keep their values.
	 */
	public void loadOrderPlan()
	{
		RegisterPlanDao dao = new RegisterPlanDao();
		Visit2 filter = new Visit2();
		filter.count = order.registerLink.registerId;
		ArrayList plans = dao.findPlans(filter);
		if (plans.size() > 0)
		{
			Product plan = (Product) plans.get(0);
			planId = plan.id;
			planName = plan.name;
		}
	}

	public boolean canEditItem(int itemId)
	{
		return isItemSendable(itemId, true);
	}

	/**
	 * Loads the distributor code and stocks of each item, collects their campaign ids cumulatively
	 * and rebuilds the campaign lists after each item, so the last pass covers all items. With no
	 * items both lists stay empty.
	 */
	public void loadCampaignData()
	{
		campaigns = new ActivityList();
		campaignProducts = new ActivityVisitList();
		ArrayList<Integer> campaignIds = new ArrayList<>();
		for (Order item : orderItems)
		{
			loadItemTotals(item);
			campaignIds.addAll(item.items.getMasterIds(false));
			refreshItemTotals(item, null);
			campaigns = loadCampaigns(campaignIds);
			campaignProducts = loadCampaignProducts(campaignIds, order.registerLink.registerId);
		}
		// Levels for the collected campaigns, and the register's sale store data keyed through
		// meta.version.
		orderTotals = campaignIds.size() > 0 ? new LevelDao().findByCampaigns(campaignIds) : new ActivityRouteList();
		ActivityMeta meta = new ActivityMeta();
		meta.version = order.registerLink.registerId;
		campaignFilter = new SaleStore().find(meta);
	}

	/**
	 * A new order (editMode 1) is always sendable. Otherwise every matching item must pass
	 * isEditable(valid). Standalone also requires app flag 12 to be inactive, and the call flow
	 * requires canEditCallOrders.
	 */
	public boolean isItemSendable(int itemId, boolean valid)
	{
		boolean result = true;
		if (editMode != 1)
		{
			boolean checked = allItemsChecked(itemId, valid);
			// Standalone fails on an unchecked item or when module 12 is read-only; the call flow
			// fails on an unchecked item or when the call orders cannot be edited.
			if (controllerType != 2 ? (!checked) || (AppPrefs.isModuleReadOnly(12)) : (!checked) || (!canEditCallOrders()))
			{
				result = false;
			}
		}
		return result;
	}

	/**
	 * Builds the 13 bonus periods once, from next month back twelve months, ids and priority 1 to
	 * 13, with codes yyyyMM and names yyyy/MM. Example: id 1 is next month, id 2 the current
	 * month, id 13 eleven months ago.
	 */
	public void loadPeriods()
	{
		if ((periodList == null) || (periodList.size() == 0))
		{
			periodList = new ClassifierList();
			Date date = DateUtils.addMonths(new Date(), 1);
			int counter = 0;
			while (counter < 13)
			{
				Classifier item = new Classifier();
				counter++;
				item.id = counter;
				item.code = TextUtil.formatDate(date, "yyyyMM", "");
				item.name = TextUtil.formatDate(date, "yyyy/MM", "");
				item.priority = counter;
				periodList.add(item);
				date = DateUtils.addMonths(date, -1);
			}
		}
	}

	/**
	 * itemId 0 checks every item. An empty group passes.
	 */
	public boolean allItemsChecked(int itemId, boolean canExit)
	{
		for (Order order : orderItems)
		{
			if ((itemId == 0) || (order.id == itemId))
			{
				if (!order.isEditable(canExit))
					return false;
			}
		}
		return true;
	}

	/**
	 * An item passes when it is the user's own saved order (kind above 0) that is not final while
	 * module 12 is writable. itemId 0 checks all items; an empty group passes.
	 */
	public boolean allItemsValid(int itemId)
	{
		for (Order order : orderItems)
		{
			if ((itemId != 0) && (order.id != itemId))
				continue;
			if ((order.kind > 0) && (order.userId == AppPrefs.userId) && (!order.isFinal()) && (!AppPrefs.isModuleReadOnly(12)))
				continue;
			return false;
		}
		return true;
	}

	public void refreshItemStocks()
	{
		reloadItems(null);
	}

	public boolean canSend()
	{
		// Send is possible for editable items or own unsent saved orders; with no items
		// allItemsValid still gives true.
		return hasItemChanges(false) || allItemsValid(0);
	}

	/**
	 * null refreshes every item that has lines.
	 */
	public void reloadItems(Order item)
	{
		for (Order order : orderItems)
		{
			if ((item == null) || (order.id == item.id))
				if (order.balances.size() > 0)
					refreshItemTotals(order, null);
		}
	}

	@Override
	public void onPause()
	{
		// The call flow writes the items into the call on every pause after the first, unless
		// already saved; standalone refreshes the orders list.
		if (controllerType == 2)
		{
			if ((order != null) && (callReady) && (!saved))
			{
				saveCall(true);
			}
			callReady = true;
		}
		else
		{
			showOrdersFragment();
		}
		super.onPause();
	}

	/**
	 * Replaces the customer payment (type 1) on the header and every item with one for this person
	 * and builds the display name from titles and names. null only removes the payments; the typed
	 * name stays.
	 */
	public void setPerson(sk.alsato.tanzanit.records.Person person)
	{
		order.payments.removeByTypeId(1);
		if (person != null)
		{
			OrderPayment payment = new OrderPayment();
			payment.typeId = 1;
			payment.personId = person.personId;
			order.payments.add(payment);
			order.personName = TextUtil.joinWithSpacesOrdered(person.titleBeforeName, person.firstName, person.middleName, person.lastName, person.titleAfterName);
			// Also runs from loadDefaultPerson on the loading thread, so the field is set on the
			// UI thread.
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					personNameField.setText(order.personName);
				}
			});
			ViewStyler.applyColors(personNameField.editText, true, 0, R.color.TRANSPARENT_COLOR);
		}
		for (Order item : orderItems)
		{
			item.payments.removeByTypeId(1);
			if (person != null)
			{
				OrderPayment payment = new OrderPayment();
				payment.orderId = item.id;
				payment.typeId = 1;
				payment.personId = person.personId;
				item.payments.add(payment);
				item.personName = order.personName;
			}
		}
	}

	// writes back the stored state of the orders that were not sent
	/**
	 * The per-order results of the last send (order number and the server's state, 0 = taken).
	 */
	private static SendResultList sendResults(LabelList labels)
	{
		SendResultList results = new SendResultList();
		if (labels != null)
		{
			for (Label label : labels)
			{
				// Label name carries the order code and label code the server's answer.
				SendResult result = new SendResult();
				result.code = label.name;
				result.status = label.code;
				results.add(result);
			}
		}
		return results;
	}

	/**
	 * Writes the snapshot back for each selected order that was not taken: no result for its code,
	 * or a nonzero status. null results restore every selected order that has a snapshot. Each
	 * write runs in its own transaction and is committed only when exactly one row changed. The
	 * call flow delegates to the call activity.
	 */
	public void restoreUnsentOrders(SendResultList results)
	{
		if (controllerType == 2)
		{
			CallGeneralActivity parent = callBar.getCallGeneralController();
			if (parent != null)
				parent.restoreOrders(results, selectedOrderCodes);
		}
		else
		{
			if ((selectedOrderCodes != null) && (selectedOrderCodes.size() > 0))
			{
				for (String code : selectedOrderCodes)
				{
					Order order = null;
					SendResult item = null;
					if ((results != null) && (results.size() > 0))
					{
						item = results.find(code);
					}
					if (((item == null) || (item.status != 0)) && (storedOrders != null))
					{
						order = storedOrders.findByCode(code);
					}
					if (order != null)
					{
						TanzanitDatabase instance = TanzanitDatabase.instance;
						instance.getDatabase().beginTransaction();
						try
						{
							if (order.update(instance) == 1)
							{
								instance.getDatabase().setTransactionSuccessful();
							}
						}
						finally
						{
							instance.getDatabase().endTransaction();
						}
					}
				}
			}
		}
	}

	/**
	 * Applies the code to the header and all items and switches to the code's register, which also
	 * reloads the default person and clears the email. null only refreshes the header.
	 */
	public void setDistributorCode(DistributorCode distributorCode)
	{
		if (distributorCode != null)
		{
			order.distributorCodeId = distributorCode.id;
			order.distributorCode = distributorCode;
			order.distributorId = distributorCode.distributorId;
			order.distributorName = distributorCode.distributorName;
			setRegisterById(distributorCode.registerId);
			for (Order item : orderItems)
			{
				item.distributorCodeId = distributorCode.id;
				item.distributorCode = distributorCode;
				item.distributorId = distributorCode.distributorId;
				item.distributorName = distributorCode.distributorName;
			}
		}
		updateOrderHeader();
	}

	/**
	 * Replaces the item with its database state, keeping the balance order and reloading
	 * distributor and stocks; a missing order leaves the list unchanged.
	 */
	public void reloadItem(int id)
	{
		OrderDao dao = new OrderDao();
		dao.mode = 1;
		Order order = dao.findById(id);
		if (order != null)
		{
			Collections.sort(order.balances, new OrderBalanceComparator());
			int itemIndex = orderItems.indexOfId(order.id);
			if (itemIndex >= 0)
				orderItems.set(itemIndex, order);
			loadItemTotals(order);
			refreshItemTotals(order, null);
		}
	}

	public void setOrderDate(Date date)
	{
		order.orderDate = date;
		updateOrderDateLabel();
	}

	/**
	 * Saves the items into the call once; later calls do nothing while `saved` is set.
	 */
	public void autoSave()
	{
		KeyboardUtil.hideKeyboardFragment(this);
		if (!saved)
		{
			saveCallItems();
		}
	}

	/**
	 * Clears the cached plan, then links the header and each item to the register, giving each
	 * item its own link with its order id and the header's address id. null unlinks all. The sale
	 * button needs an address.
	 */
	public void setRegister(Registration selected)
	{
		planId = 0;
		planName = null;
		if (selected != null)
		{
			OrderAddress link = new OrderAddress();
			link.registerId = selected.stage;
			order.registerLink = link;
			order.addressId = selected.contract != null ? selected.contract.kind : 0;
			order.addressText = selected.contract != null ? TextUtil.formatAddress(selected.contract.number, null, selected.contract.city, null) : null;
			order.registerName = selected.label;
		}
		else
		{
			order.registerLink = null;
		}
		for (Order item : orderItems)
		{
			if (selected != null)
			{
				OrderAddress link = new OrderAddress();
				link.registerId = selected.stage;
				link.addressId = order.addressId;
				link.orderId = item.id;
				item.registerLink = link;
				item.addressText = order.addressText;
				item.registerName = order.registerName;
				continue;
			}
			item.registerLink = null;
		}
		updateOrderDate();
		updateOrderDetails();
		loadDefaultPerson();
		personEmailField.setText(null);
		saleButton.setEnabled(order.addressId != 0);
	}

	/**
	 * Call flow save. Writes editable or correctable call orders, deletes the orders queued in
	 * idList with their call links and updates the contract from prepareSave, all in one
	 * transaction. Returns true only when the call is valid, something was written and every write
	 * succeeded; without the call activity it returns false.
	 */
	public boolean saveCallOrderAndCheck()
	{
		CallGeneralActivity controller = callBar.getCallGeneralController();
		boolean valid;
		boolean hasSaved;
		boolean success;

		if (controller != null)
		{
			if (!saved)
				saveCallItems();

			valid = controller.validateContact();
			if (valid)
			{
				ArrayList<Object> items = controller.prepareSave(null);
				// prepareSave returns the validity flag first and the contract to update second.
				valid = (Boolean) items.get(0);
				Contract contract = (Contract) items.get(1);
				TanzanitDatabase instance = TanzanitDatabase.instance;
				instance.getDatabase().beginTransaction();
				try
				{
					success = true;
					hasSaved = false;
					for (CallMedia item : callOrder.events)
					{
						if ((item.media == null) || ((!canEditItem(item.media.id)) && (!item.media.isCorrectable())))
							continue;
						// a failed update falls back to an insert
						if ((item.media.update(instance) == 0) && (item.media.insert(instance) == 0))
						{
							success = false;
							break;
						}
						hasSaved = true;
					}

					// Queued deletions run only after every order was written.
					if (success)
					{
						OrderDao dao = new OrderDao(instance);
						for (Integer id : callOrder.idList)
						{
							Order order = dao.findById(id);
							if (order != null)
							{
								if (!TextUtil.isEmpty(order.callNumber))
								{
									order.delete(instance);
								}
								else
								{
									order.delete(instance);
								}
								if (callOrder.id != 0)
								{
									new CallOrderDao(instance).deleteByIds(callOrder.id, order.id);
								}
							}
						}
						callOrder.idList.clear();
					}

					if ((success) && (contract != null))
					{
						success = contract.update(instance) == 1;
					}
					if (success)
					{
						TanzanitDatabase.instance.getDatabase().setTransactionSuccessful();
					}
					else
					{
						Dialogs.showInfoDialog(getContext(), 0, R.string.Order_SaveFailed);
					}
				}
				finally
				{
					TanzanitDatabase.instance.getDatabase().endTransaction();
				}
			}
			else
			{
				success = true;
				hasSaved = false;
			}
			if (!valid)
			{
				// A notice closes with 1024 when orders were saved, so they get uploaded, and with
				// 1023 otherwise.
				Dialogs.showCallbackDialog(getContext(), 0, R.string.Order_ValidationFailed2, hasSaved && success ? 1024 : 1023, this);
			}
		}
		else
		{
			valid = true;
			success = true;
			hasSaved = false;
		}
		return valid && hasSaved && success;
	}

	/**
	 * The call flow may leave freely; standalone goes through requestExit, which decides via
	 * dialogs and returns false here.
	 */
	@Override
	public boolean isBackAllowed()
	{
		KeyboardUtil.hideKeyboardFragment(this);
		if (controllerType == 2)
			return true;
		requestExit(0);
		return false;
	}

	/**
	 * Writes the group. For kind 0 headers each editable or correctable item gets a number when it
	 * has none; the contract returned by assignNumber is passed on, so one contract carries the
	 * counter for all items. Rides get labels and totals are recalculated before the write.
	 */
	public boolean saveOrderToDb()
	{
		syncFieldsToItems();

		Contract contract = null;
		if (order.kind == 0)
		{
			for (Order item : orderItems)
			{
				if ((canEditItem(item.id)) || (item.isCorrectable()))
				{
					if (TextUtil.isEmpty(item.code))
						contract = item.assignNumber(contract);
					item.rides.assignLabels(item.code, orderItems, null);
					item.recalculateTotals();
				}
				if (item.isSelectable())
					item.remark = "";
				// Every item leaves saving in state 0.
				item.setState(0, false);
			}
		}
		TanzanitDatabase.instance.getDatabase().beginTransaction();
		boolean success = true;
		try
		{
			// The numbering contract must update exactly one row, or nothing is committed.
			if ((contract != null) && (contract.update(TanzanitDatabase.instance) != 1))
			{
				success = false;
			}
			if (success)
			{
				for (Order item : orderItems)
				{
					// Kind 0 items are written only when editable or correctable, by update or
					// else insert; other kinds are updated only when they are the user's own
					// unsent orders. Any failed write aborts.
					boolean saved = item.kind == 0
							? ((!canEditItem(item.id)) && (!item.isCorrectable())) || (item.update(TanzanitDatabase.instance) != 0) || (item.insert(TanzanitDatabase.instance) != 0)
							: (!allItemsValid(item.id)) || (item.update(TanzanitDatabase.instance) != 0);
					if (saved)
						continue;
					success = false;
					break;
				}
			}
			if (success)
			{
				OrderDao dao = new OrderDao(TanzanitDatabase.instance);
				for (Integer id : removedItemIds)
				{
					Order item = dao.findById(id);
					if (item != null)
					{
						item.delete(TanzanitDatabase.instance);
					}
				}
				removedItemIds.clear();
				CallOrderDao callDao = new CallOrderDao(TanzanitDatabase.instance);
				for (Integer id : removedCallIds)
				{
					DocumentKeyRecord key = new DocumentKeyRecord();
					key.sequence = id;
					CallMedia media = callDao.findFirst(key);
					if (media != null)
						new CallOrderDao(TanzanitDatabase.instance).delete(media);
				}
				removedCallIds.clear();
			}
			if (success)
			{
				TanzanitDatabase.instance.getDatabase().setTransactionSuccessful();
				// After a commit the order counts as saved: it can be copied and leaves without a
				// prompt.
				editMode = 2;
				changed = false;
			}
		}
		finally
		{
			TanzanitDatabase.instance.getDatabase().endTransaction();
		}
		// Runs whether or not the write succeeded.
		updateFieldStates();
		return success;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Setup, call binding, the default bonus period and the load run once per fragment; every
		// resume refreshes the header views.
		if (!initialized)
		{
			initialized = true;
			setupViews();
			ViewCallBar bar = callBar;
			if (bar != null)
			{
				CallGeneralActivity parent = bar.getCallGeneralController();
				if (parent != null)
				{
					callOrder = parent.call;
					callContext = parent.calendarEvent;
					callReady = true;
				}
			}
			loadPeriods();
			// The entry at position 1 becomes the initial bonus period.
			Classifier item = periodList.itemAt(1);
			selectedPeriodIds = item.idText();
			selectedPeriodsLabel = item.name;
			updateBonusPeriodLabel();
			startLoad();
		}
		refreshAll();
	}

	/**
	 * Dispatches clicks, dialog codes and results. Dialog codes go to handleActivityResult as
	 * confirmations; 1031 is the discard answer. 2001 is the action popup, 30008 the register page
	 * result, 50011 the call bar's autosave, 50013 and 60005 refresh requests.
	 */
	@Override
	public boolean onItemClick(int selectedItemId, Object data)
	{
		switch (selectedItemId)
		{
			case 1001:
			case 1002:
			case 1003:
			case 1004:
			case 1005:
			case 1006:
			case 1007:
			case 1008:
			case 1012:
			case 1013:
			case 1014:
			case 1015:
			case 1021:
			case 1022:
			case 1023:
			case 1024:
			case 1101:
			case 1102:
				handleActivityResult(0, selectedItemId);
				return true;

			case 1031:
				handleActivityResult(1, 1031);
				return true;

			case 2001:
			{
				int action = (Integer) data;
				if (action == 0)
				{
					openSaleFromCall();
					return true;
				}
				if (action == 1)
				{
					confirmStock();
					return true;
				}
				if (action == 2)
				{
					confirmSend();
					return true;
				}
				if (action == 3)
				{
					// Save from the popup works only in the call flow and only after the call was
					// saved and validated.
					if ((controllerType == 2) && (saveCallOrderAndCheck()))
					{
						int result = saveOrders(2);
						if (result == 0)
						{
							Dialogs.showInfoDialog(getContext(), 0, R.string.Order_SaveSuccessful);
							return true;
						}
						if (result == -1)
						{
							restoreUnsentOrders(null);
							Dialogs.showCallbackDialog(getContext(), 0, R.string.Order_SaveSendFailed, 1022, this);
							return true;
						}
					}
					return true;
				}
				if (action == 4)
				{
					confirmDelete();
					return true;
				}
				return true;
			}

			case 30008:
				if ((data != null) && (data instanceof Intent))
				{
					KeyboardUtil.hideKeyboardFragment(this);
					Intent intent = (Intent) data;
					// The register page asked for a new order: the call flow swaps this fragment
					// for a new one; standalone returns result 60011 so the activity opens it.
					if (controllerType == 2)
					{
						callBar.markEditCall();
						Bundle args = new Bundle();
						args.putInt("PAGE_KEY", 30010);
						args.putInt("PRM_REGISTER_ID", intent.getIntExtra("PRM_REGISTER_ID", 0));
						args.putInt("PRM_ORDER_ID", 0);
						args.putInt("PRM_CONTROLLER_TYPE", intent.getIntExtra("PRM_CONTROLLER_TYPE", 0));
						showOrdersFragment();
						FragmentNavigator.popBackStack(getAppCompatActivity());
						Fragment fragment = new OrderFragment();
						fragment.setArguments(args);
						FragmentNavigator.showFragment(getAppCompatActivity(), fragment, "ORDER");
						return true;
					}
					Intent response = new Intent();
					response.putExtra("PAGE_KEY", 30010);
					response.putExtra("PRM_REGISTER_ID", intent.getIntExtra("PRM_REGISTER_ID", 0));
					response.putExtra("PRM_ORDER_ID", 0);
					response.putExtra("PRM_CONTROLLER_TYPE", intent.getIntExtra("PRM_CONTROLLER_TYPE", 0));
					getAppCompatActivity().setResult(60011, response);
					getAppCompatActivity().finish();
				}
				return true;

			case 50011:
				autoSave();
				return true;

			case 50013:
			case 60005:
				refreshAll();
				return true;

			case 50015:
				return true;

			case R.id.order_boxOrder:
			{
				// The order box reports which of its buttons was tapped through the view tag.
				int elementId = (Integer) ((View) data).getTag();
				if (elementId == planButton.getId())
				{
					openRegisterPage();
					return true;
				}
				if (elementId == campaignsButton.getId())
				{
					openCampaigns();
					return true;
				}
				if (elementId == productsButton.getId())
				{
					openProducts();
					return true;
				}
				if (elementId == orderButton.getId())
				{
					openSale();
				}
				return true;
			}

			case R.id.order_boxSaleBonus:
				// Calculate needs a register and at least one period. Each period code yyyyMM
				// becomes a range from the first to the last day of that month; Calendar months
				// count from 0, so 1 is subtracted.
				if (((Integer) ((View) data).getTag()).intValue() == calculateButton.getId())
				{
					OrderAddress link = order.registerLink;
					if ((link != null) && (link.registerId != 0) && (!TextUtil.isEmpty(selectedPeriodIds)))
					{
						loadCalculateRegisterBonusService();
						ArrayList<Date> dateFroms = new ArrayList<>();
						ArrayList<Date> dateTos = new ArrayList<>();
						String[] codes = selectedPeriodIds.split(",");
						for (String code : codes)
						{
							Classifier item = periodList.findById(Integer.valueOf(code));
							if (item != null)
							{
								Calendar cal = Calendar.getInstance();
								cal.set(Integer.valueOf(item.code.substring(0, 4)).intValue(), Integer.valueOf(item.code.substring(4)).intValue() - 1, 1);
								dateFroms.add(cal.getTime());
								dateTos.add(DateUtils.lastDayOfMonth(cal.getTime()));
							}
						}
						if ((dateFroms.size() > 0) && (dateTos.size() > 0))
						{
							int selectedRegisterId = order.registerLink.registerId;
							if (progressDialog == null)
							{
								progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);
							}
							bonusRequestId = calculateBonusService.calculateRegisterBonus(selectedRegisterId, dateFroms, dateTos);
						}
					}
					else
					{
						Dialogs.showInfoDialog(getContext(), 0, R.string.Order_SaleBonusValidationFailed);
					}
				}
				// Returns false for the bonus box.
				return false;

			case R.id.order_btnAction:
				openActions();
				return true;

			case R.id.order_btnCopy:
				copyOrder();
				return true;

			case R.id.order_btnDelete:
				confirmDelete();
				return true;

			case R.id.order_btnDistributorCode:
				selectDistributor();
				return true;

			case R.id.order_btnOrderDate:
				selectOrderDate();
				return true;

			case R.id.order_btnRegisterName:
				openRegister();
				return true;

			case R.id.order_btnSale:
				openSaleFromCall();
				return true;

			case R.id.order_btnSaleBonusPeriod:
				openSaleBonusPeriods();
				return true;

			case R.id.order_btnSave:
				saveOrderAction();
				return true;

			case R.id.order_btnSend:
				confirmSend();
				return true;

			case R.id.order_btnStock:
				confirmStock();
				return true;

			case R.id.order_txPersonEmail:
				openEmailSelection();
				return true;

			case R.id.order_txPersonName:
				selectPerson();
				return true;

			default:
				return false;
		}
	}

	/**
	 * Header sums are the plain totals of all items.
	 */
	public void recalcTotals()
	{
		order.sum1 = 0.0;
		order.sum2 = 0.0;
		for (Order item : orderItems)
		{
			order.sum1 += item.sum1;
			order.sum2 += item.sum2;
		}
	}

	public void saveCallItems()
	{
		saveCall(false);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		bundle.putInt("PRM_REGISTER_ID", registerId);
		bundle.putInt("PRM_CONTROLLER_TYPE", controllerType);
		bundle.putInt("PRM_ORDER_ID", orderId);
		bundle.putInt("PRM_COPY_ORDER_ID", copyOrderId);
	}

	public void recalcItemTotal(Order order, int typeId, int slotId)
	{
		// Delta 0 leaves the given item's balance out of the product total.
		recalcProductTotal(order, typeId, slotId, 0);
	}

	/**
	 * Moves the items into the call's events. Walking backwards and inserting at the front leaves
	 * new events in list order: for A, B, B goes in first, then A before it. Removed items leave
	 * the events, and numbered or unknown ones are queued for deletion. `saved` is set once a call
	 * exists.
	 */
	public void saveCall(boolean callSend)
	{
		KeyboardUtil.hideKeyboardFragment(this);
		if ((callOrder != null) && (callOrder.events != null))
		{
			syncFieldsToItems();
			boolean exist = false;
			for (int i = orderItems.size() - 1; i >= 0; i--)
			{
				Order item = orderItems.getAt(i);
				if ((canEditItem(item.id)) || (item.isCorrectable()))
				{
					int itemIndex = callOrder.events.findIndex(callOrder.id, item.id);
					if (itemIndex < 0)
					{
						CallMedia record = new CallMedia();
						record.callId = callOrder.id;
						record.mediaId = item.id;
						item.callId = record.callId;
						record.media = item;
						callOrder.events.add(0, record);
					}
					exist = true;
				}
				item.setState(0, false);
			}
			for (Integer id : removedItemIds)
			{
				CallMedia item = callOrder.events.find(callOrder.id, id);
				if (item != null)
				{
					callOrder.events.removeByKey(callOrder.id, item.mediaId);
					// Orders without a number were never written, so they need no database delete.
					if ((item.media == null) || (!TextUtil.isEmpty(item.media.code)))
						callOrder.idList.add(Integer.valueOf(item.mediaId));
					exist = true;
				}
			}
			removedItemIds.clear();
			if (exist)
			{
				// Only a save from onPause notifies the call activity that its orders changed.
				if (callSend)
				{
					CallGeneralActivity parent = callBar.getCallGeneralController();
					if (parent != null)
						parent.onOrdersChanged();
				}
				showOrdersFragment();
			}
			saved = true;
		}
	}

	/**
	 * Runs loadOrderData on a background thread and fills the screen on the UI thread when done.
	 */
	private class LoadTask extends AsyncTask<Integer, Void, Integer>
	{
		@Override
		protected Integer doInBackground(Integer... params)
		{
			loadOrderData();
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (order != null)
			{
				// A copied order sets the title itself, since it carries a register.
				if (copyOrderId > 0)
				{
					updateOrderDate();
				}
				updateSummary();
				saleButton.setEnabled(order.addressId != 0);
				contentScroll.setVisibility(View.VISIBLE);
			}
			// A new order meant as a copy reports failure when the source order was not found.
			if ((orderId == 0) && (copyOrderId != 0) && (controllerType != 2))
			{
				if (order != null)
				{
					updateButtons();
				}
				else
				{
					Dialogs.showInfoDialog(getContext(), 0, R.string.Order_CopyFailed);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
		}

		@Override
		protected void onPreExecute()
		{
		}
	}
}
