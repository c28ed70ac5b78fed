package sk.alsato.tanzanit.controller.order;

import d.a.a.util.TextUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.activity.Activity2;
import sk.alsato.tanzanit.activity.ActivityNote;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.campaign.LevelDao;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.f.order.Allocation;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.order.OrderBalance;
import sk.alsato.tanzanit.f.order.OrderItem;
import sk.alsato.tanzanit.f.order.Ride;
import sk.alsato.tanzanit.f.records.Medication;
import sk.alsato.tanzanit.f.records.Person;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model.SyncItem;
import sk.alsato.tanzanit.model.user.UserInfo;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.records.DistributorCode;
import sk.alsato.tanzanit.view.order.OrderCalculator;

/**
 * Products of the orders of an OrderFragment ("ORDER_PRODUCTS"). productsMode lists the product
 * rows of each order, campaignsMode groups them under the order's campaigns, and with neither set
 * the sale view shows the register plan and the campaigns to pick from. Changes are made on the
 * orders of controller and recalculated there.
 */
public class OrderProductsFragment extends BaseFragment implements RightFragmentListener {
    public OrderFragment controller;
    public boolean productsMode;
    public boolean campaignsMode;
    /**
     * Campaign of the products picked next; 0 for products without a campaign.
     */
    public int pendingCampaignId;
    /**
     * Order the next picker, distributor or stock dialog works on.
     */
    public Order selectedOrder;

    private Button addButton;
    private Button closeButton;
    private RecyclerView productsList;
    private ListItemList items;
    private ItemAdapter adapter;

    @Override
    public String getTitle() {
        return AppPrefs.getStringRes(campaignsMode ? R.string.Order_Campaigns : productsMode ? R.string.Order_Products : R.string.Order_Sale);
    }

    public void bindViews(View v) {
        addButton = v.findViewById(R.id.order_products_btnAdd);
        closeButton = v.findViewById(R.id.order_products_btnClose);
        productsList = v.findViewById(R.id.order_products_vData);
    }

    public void setupViews() {
        items = new ListItemList();
        adapter = new ItemAdapter(items, getActivity());
        adapter.controller = this;
        adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemAction(ListItem item, int position, int action, Object aux) {
                if (aux instanceof ProductRowHolder) {
                    onProductField((ProductRowHolder) aux, position, action);
                } else if (aux instanceof SummaryHolder) {
                    if (action == 95028 && position == 13001) onCampaignDiscount((SummaryHolder) aux);
                } else if (aux instanceof CompensationHolder) {
                    if (action == 95028) onCompensationField((CompensationHolder) aux, position);
                } else {
                    onRowAction(item, action);
                }
            }
        });
        productsList.setLayoutManager(new LinearLayoutManager(getContext()));
        productsList.setAdapter(adapter);
        addButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews(getView());
        setupViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_products, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!initialized) {
            initialized = true;
            if (controller != null && controller.orderItems != null && controller.orderItems.size() > 0)
                selectedOrder = controller.orderItems.get(0);
        }
        if (controller != null && controller.orderItems != null) updateAfterChange();
    }

    // ROWS

    private ListItem row(int code, Object header, Object detail) {
        SyncItem syncItem = new SyncItem();
        syncItem.type = code;
        syncItem.previous = header;
        syncItem.payload = detail;
        return new ListItem(syncItem, code);
    }

    /** A sums row (5070) of the kind SummaryHolder fills: 3 a campaign, 7 the products, 11 the order. */
    private ListItem sums(int kind, Order order, OrderItem campaign) {
        ListItem item = row(5070, order, campaign);
        ((SyncItem) item.item).type = kind;
        return item;
    }

    /**
     * One box per order (5072); under it the product table (5068, 5069 rows, 5070 sums of the
     * products and of the order), in campaign mode one block per campaign (5067, its product rows,
     * its sums, 5073) and the order's sums. The sale view shows the
     * register plan (5074) and the campaigns to pick from (5066).
     */
    public void rebuildRows() {
        if (items == null || controller == null || controller.orderItems == null) return;
        // a field left while the list lays out (focus lost on rebinding) rebuilds after the layout
        if (productsList.isComputingLayout()) {
            productsList.post(this::rebuildRows);
            return;
        }
        items.clear();
        for (Order order : controller.orderItems) {
            items.add(row(5072, order, null));
            if (campaignsMode) {
                for (OrderItem campaign : order.items) {
                    items.add(row(5067, order, campaign));
                    for (OrderBalance balance : order.balances) {
                        if (balance.campaignId == campaign.campaignId) items.add(row(5069, order, balance));
                    }
                    items.add(sums(3, order, campaign));
                    items.add(row(5073, order, campaign));
                }
                items.add(sums(11, order, null));
            } else if (productsMode) {
                items.add(row(5068, order, null));
                for (OrderBalance balance : order.balances) {
                    items.add(row(5069, order, balance));
                }
                items.add(sums(7, order, null));
                items.add(sums(11, order, null));
            }
        }
        if (!productsMode && !campaignsMode) {
            if (controller.planSummary != null) items.add(row(5074, null, null));
            items.add(row(5066, selectedOrder, null));
        }
        items.add(row(5071, null, null));
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs the campaign rules of each campaign of the order over its product rows, then sums the
     * rows into the order and the header of controller.
     */
    public void recalculate(Order order) {
        for (OrderBalance balance : order.balances) {
            balance.applyDiscount();
            balance.recalculate();
            // the campaign rules sum the rows' totalPrice
            balance.totalPrice = balance.sum1;
        }
        for (OrderItem campaign : order.items) {
            OrderCalculator calculator = new OrderCalculator();
            calculator.orderGroup = campaign;
            calculator.order = order;
            calculator.ruleContext = controller;
            calculator.discountService = this;
            calculator.recalculate();
        }
        order.sum1 = 0.0;
        order.sum2 = 0.0;
        for (OrderBalance balance : order.balances) {
            order.sum1 += balance.sum1;
            order.sum2 += balance.sum2;
        }
        order.productAmount = order.sum1;
        order.amount = order.sum2;
        order.orderSum1 = order.sum1;
        order.orderSum2 = order.sum2;
        order.productsSum1 = 0.0;
        order.productsSum2 = 0.0;
        for (OrderBalance balance : order.balances) {
            if (balance.campaignId != 0) continue;
            order.productsSum1 += balance.sum1;
            order.productsSum2 += balance.sum2;
        }
        controller.recalcTotals();
        controller.updateOrderSum();
    }

    public void refreshAllProducts(Order order) {
        for (OrderBalance balance : order.balances) addAllocations(order, balance);
        recalculate(order);
        rebuildRows();
    }

    /**
     * Totals and rows again. OrderPresenter calls it after the server saved the order and it was
     * read again, so it marks nothing changed; changes made here go through markChanged.
     */
    public void updateAfterChange() {
        for (Order order : controller.orderItems) recalculate(order);
        rebuildRows();
    }

    private void markChanged() {
        controller.changed = true;
        updateAfterChange();
    }

    // STATE

    /**
     * Whether rows may be picked and edited: the group can be edited.
     */
    public boolean isEditable() {
        return controller != null && controller.canEditItem(0);
    }

    public boolean hasEmptyOrders() {
        if (controller == null || controller.orderItems == null) return false;
        for (Order order : controller.orderItems) {
            if (order.balances == null || order.balances.size() == 0) return true;
        }
        return false;
    }

    // CHANGES

    /**
     * A new order of the group: the header's register, date, distributor, person and currency, in
     * the header's multiorder group.
     */
    public Order addOrderItem() {
        Order header = controller.order;
        Order item = header.copyForEdit(null, true);
        item.multiorderId = header.multiorderId;
        item.orderDate = header.orderDate;
        item.typeId = header.typeId;
        item.registerLink.registerId = header.registerLink.registerId;
        item.registerLink.addressId = header.addressId;
        item.registerName = item.companyName = header.registerName;
        item.addressId = header.addressId;
        item.addressText = item.firstName = header.addressText;
        item.distributorCode = header.distributorCode;
        item.distributorCodeId = header.distributorCodeId;
        item.distributorId = header.distributorId;
        item.distributorName = header.distributorName;
        item.personName = header.personName;
        item.personEmail = header.personEmail;
        item.currencyCode = header.currencyCode;
        item.userGroupId = header.userGroupId;
        // the list row's date, user and rides, as OrderDao.readRow gives them for a loaded order
        item.date = item.orderDate;
        UserInfo user = UserInfo.find(item.userId);
        if (user != null) {
            item.userFirstName = user.firstName;
            item.userLastName = user.lastName;
        }
        item.rideCount = item.rides.size();
        item.changed = true;
        controller.orderItems.add(item);
        selectedOrder = item;
        return item;
    }

    public void selectDistributor(DistributorCode code) {
        FragmentNavigator.hideDialog(getAppCompatActivity());
        if (selectedOrder == null || code == null) return;
        selectedOrder.distributorCode = code;
        selectedOrder.distributorCodeId = code.id;
        selectedOrder.distributorId = code.distributorId;
        selectedOrder.distributorName = code.distributorName;
        controller.refreshItemTotals(selectedOrder, null);
        markChanged();
    }

    /**
     * The level the calculation reached for the campaign of the order; shown again with its row.
     */
    public void applySurchargeCode(Order order, int campaignId, int code) {
        if (adapter == null) return;
        for (int i = 0; i < items.size(); i++) {
            SyncItem syncItem = (SyncItem) items.get(i).item;
            if (syncItem.type == 5067 && syncItem.previous == order && ((OrderItem) syncItem.payload).campaignId == campaignId) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    public void applyOrderDate(Date date, Order order) {
        order.orderDate = date;
        order.changed = true;
        markChanged();
    }

    /**
     * Adds a product row for each picked record (one Person, a list of them, or the sidebar's
     * multi-selected rows holding them) the order does not have yet, in the campaign of
     * pendingCampaignId.
     */
    public void applyRecordSelection(Order order, Object data, boolean refresh) {
        ArrayList<Object> records = new ArrayList<>();
        if (data instanceof ArrayList) records.addAll((ArrayList<?>) data);
        else if (data != null) records.add(data);
        ArrayList<Integer> productIds = new ArrayList<>();
        for (Object item : records) {
            Person record = (Person) (item instanceof ListItem ? ((ListItem) item).item : item);
            if (order.balances.findPair(order.id, record.id) != null) continue;
            productIds.add(record.id);
            OrderBalance balance = new OrderBalance();
            balance.orderId = order.id;
            balance.productId = record.id;
            balance.sortKey = balance.productName = record.name;
            balance.name = record.name;
            balance.price = record.price;
            balance.campaignId = pendingCampaignId;
            balance.bonusLimit = -1;
            balance.discount1Input = -1;
            balance.discount2Input = -1;
            balance.selected = true;
            balance.regTime = new Date();
            order.balances.add(balance);
            addAllocations(order, balance);
        }
        controller.refreshItemTotals(order, productIds);
        if (refresh) markChanged();
    }

    /**
     * Each ride holds one allocation per product row; the quantities are spread into these and
     * the rides' check sums them.
     */
    private void addAllocations(Order order, OrderBalance balance) {
        for (Ride ride : order.rides) {
            if (ride.slots.findAllocation(ride.rideId, balance.productId) != null) continue;
            Allocation allocation = new Allocation();
            allocation.rideId = ride.rideId;
            allocation.slotIndex = balance.productId;
            ride.slots.add(allocation);
        }
    }

    /**
     * Picks without a campaign: the same rows, with pendingCampaignId cleared first.
     */
    public void applyPendingSelection(Order order, Object data, boolean refresh) {
        pendingCampaignId = 0;
        applyRecordSelection(order, data, refresh);
    }

    public void applyProductQuantity(Order order, OrderBalance balance, int quantity, int bonus, boolean recalc, boolean refresh) {
        balance.quantity = quantity;
        if (bonus > 0) balance.bonusQuantity = bonus;
        order.rides.distributePrimary(balance.productId, balance.quantity);
        order.rides.distributeSecondary(balance.productId, balance.bonusQuantity);
        balance.recalculate();
        order.changed = true;
        if (recalc) recalculate(order);
        if (refresh) rebuildRows();
    }

    public void applyBonusQuantity(Order order, OrderBalance balance, int bonus, int unused, boolean recalc) {
        balance.bonusQuantity = bonus;
        order.rides.distributeSecondary(balance.productId, balance.bonusQuantity);
        balance.recalculate();
        order.changed = true;
        if (recalc) recalculate(order);
    }

    // EVENTS

    public void openProductPicker(Order order) {
        selectedOrder = order;
        Booking booking = new Booking();
        booking.selectable = true;
        if (pendingCampaignId > 0) {
            // the campaign product list reads its campaign from the owner
            Medication owner = new Medication();
            owner.campaignId = pendingCampaignId;
            booking.owner = owner;
        }
        setupRightSidebar(pendingCampaignId > 0 ? 22 : 6, booking, this);
    }

    /**
     * The campaigns valid for the order's register on its date (sidebar 13); the pick comes back
     * to onPayloadAdded as an Activity2.
     */
    public void openCampaignPicker(Order order) {
        selectedOrder = order;
        ActivityNote note = new ActivityNote();
        note.score = order != null && order.registerLink != null ? order.registerLink.registerId : 0;
        note.created = order != null ? order.orderDate : null;
        Booking booking = new Booking();
        booking.kind = 13;
        booking.titleRes = R.string.Order_Campaigns;
        booking.owner = note;
        setupRightSidebar(13, booking, this);
    }

    /**
     * Adds the picked campaign to the order, as OrderCampaignDao reads it, and makes it the
     * campaign of the products picked next. Levels and sales of the campaign are loaded again.
     */
    public void addCampaign(Order order, Activity2 campaign) {
        if (order.items.indexOfCampaignId(campaign.id) < 0) {
            OrderItem item = new OrderItem();
            item.orderId = order.id;
            item.campaignId = campaign.id;
            item.masterId = campaign.outcome;
            item.campaignName = campaign.title;
            item.typeId = campaign.projectId;
            item.startDate = campaign.startDate;
            item.endDate = campaign.endDate;
            item.editAllow = campaign.progress;
            item.powerEdit = campaign.owner;
            item.diffProduct = campaign.rating;
            order.items.add(item);
            order.changed = true;
            controller.loadCampaignData();
        }
        pendingCampaignId = campaign.id;
        markChanged();
    }

    /**
     * The code list of compensation types (95021) or states (95022) for the order; the pick comes
     * back to onPayloadAdded with the action as its type.
     */
    public void openCompensationPicker(Order order, int action) {
        selectedOrder = order;
        Booking booking = new Booking();
        booking.kind = action;
        booking.classifierType = action == 95021 ? Classifier.ClOrderCompType : Classifier.ClOrderCompState;
        setupRightSidebar(17, booking, this);
    }

    public void applyCompensation(Order order, int action, Classifier code) {
        if (action == 95021) {
            order.compensationId = code.id;
            order.compensationType = code.name;
        } else {
            order.compensationState = code.id;
        }
        order.changed = true;
        markChanged();
    }

    /**
     * The campaign's discount (13001) was left: the preset percent that the campaign rules read
     * from discountUser (OrderCalculator caps it at the level reached). Empty clears it; text
     * that is not a number is refused and the row shown again.
     */
    public void onCampaignDiscount(SummaryHolder holder) {
        OrderItem campaign = holder.campaign;
        if (campaign == null || !controller.canEditItem(holder.orderItem.id)) return;
        String text = holder.discountField.getText().toString().replace("%", "").replace(",", ".").trim();
        try {
            campaign.discountUser = text.isEmpty() ? -1 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            rebuildRows();
            return;
        }
        holder.orderItem.changed = true;
        markChanged();
    }

    /**
     * The compensation value (18001) or note (18002) of the order was left. A value that is not
     * a number is refused and the stored one shown again.
     */
    public void onCompensationField(CompensationHolder holder, int tag) {
        Order order = holder.orderItem;
        if (order == null || !controller.canEditItem(order.id)) return;
        if (tag == 18001) {
            String text = holder.valueField.getText().replace(",", ".").trim();
            try {
                order.compensationValue = text.isEmpty() ? 0 : Double.parseDouble(text);
            } catch (NumberFormatException e) {
                holder.valueField.setText(TextUtil.formatNumber(order.compensationValue, 2));
                return;
            }
        } else if (tag == 18002) {
            order.compensationNote = holder.noteField.getText();
        } else {
            return;
        }
        order.changed = true;
        markChanged();
    }

    public void openDistributors(Order order) {
        selectedOrder = order;
        DistributorProductFragment fragment = new DistributorProductFragment();
        fragment.callback = this;
        fragment.distributorOrder = order;
        FragmentNavigator.showDialog(getAppCompatActivity(), fragment, false);
    }

    public void openStock(Order order, OrderBalance balance) {
        OrderStockFragment fragment = new OrderStockFragment();
        // the dialog hands its fields to findByStockAndRegister(productId, registerId, stockId):
        // the product's rows in the stocks of the order's distributor
        fragment.stockId = balance != null ? balance.productId : 0;
        fragment.campaignId = order.distributorId;
        FragmentNavigator.showDialog(getAppCompatActivity(), fragment, false);
    }

    public void openSale(Order order) {
        OrderSaleProductFragment fragment = new OrderSaleProductFragment();
        fragment.saleSession = order;
        FragmentNavigator.showDialog(getAppCompatActivity(), fragment, false);
    }

    /**
     * The rides of the order (OrderPresenter); ride changes of a final order are saved on the
     * server from there.
     */
    public void openRides(Order order) {
        OrderPresenter fragment = new OrderPresenter();
        fragment.orderFragment = controller;
        fragment.productsFragment = this;
        fragment.orderId = order.id;
        FragmentNavigator.showFragment(getAppCompatActivity(), fragment, "ORDER_RIDES");
    }

    public void openLevels(Order order, OrderItem campaign) {
        CampaignLevelsFragment fragment = new CampaignLevelsFragment();
        fragment.parentController = controller;
        fragment.campaignLevelList = new LevelDao().findByCampaign(campaign.campaignId);
        // the register's sale the growth of each level is counted from
        fragment.campaignLevels = controller.campaignFilter.findPair(campaign.campaignId, order.registerLink.registerId);
        FragmentNavigator.showDialog(getAppCompatActivity(), fragment, false);
    }

    /**
     * A product row field was left (95028) or the quantity stepped (95032). Quantities must be
     * whole numbers of 0 or more and discounts within 0..100; anything else is refused and the
     * stored value shown again.
     */
    public void onProductField(ProductRowHolder holder, int tag, int action) {
        Order order = holder.order;
        OrderBalance balance = holder.orderItemData;
        if (order == null || balance == null || !controller.canEditItem(order.id)) return;
        if (action == 95032) {
            applyProductQuantity(order, balance, holder.quantity, (int) balance.bonusQuantity, true, false);
        } else if (action == 95028 && tag == 11002) {
            int quantity = parseWhole(holder.quantityField.getText().toString());
            if (quantity < 0) {
                holder.quantityField.setText(String.valueOf((int) balance.quantity));
                return;
            }
            applyProductQuantity(order, balance, quantity, (int) balance.bonusQuantity, true, false);
        } else if (action == 95028 && (tag == 11006 || tag == 11007)) {
            String text = (tag == 11006 ? holder.discount1Field : holder.discount2Field).getText().toString().replace(",", ".");
            double discount;
            try {
                discount = text.trim().isEmpty() ? 0 : Double.parseDouble(text.trim());
            } catch (NumberFormatException e) {
                discount = -1;
            }
            if (discount < 0 || discount > 100) {
                holder.discount1Field.setText(String.valueOf(balance.discount1));
                holder.discount2Field.setText(String.valueOf(balance.discount2));
                return;
            }
            if (tag == 11006) {
                balance.discount1Input = discount;
                balance.discount2Input = -1;
            } else {
                balance.discount2Input = discount;
            }
            balance.applyDiscount();
            order.changed = true;
            recalculate(order);
        } else {
            return;
        }
        controller.changed = true;
        rebuildRows();
    }

    private static int parseWhole(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void onRowAction(ListItem item, int action) {
        SyncItem syncItem = (SyncItem) item.item;
        Order order = syncItem.previous instanceof Order ? (Order) syncItem.previous : selectedOrder;
        switch (action) {
            case 95010: // campaigns box: pick a campaign for the order
                openCampaignPicker(order);
                break;
            case 95024: // add products to the campaign
                if (syncItem.payload instanceof OrderItem) pendingCampaignId = ((OrderItem) syncItem.payload).campaignId;
                openProductPicker(order);
                break;
            case 95011: // add products to an order that has none, or to a new order of the group
                Order empty = null;
                for (Order candidate : controller.orderItems) {
                    if (candidate.balances.size() == 0) {
                        empty = candidate;
                        break;
                    }
                }
                pendingCampaignId = 0;
                openProductPicker(empty);
                break;
            case 95012:
                openStock(order, (OrderBalance) syncItem.payload);
                break;
            case 95013:
                openSale(order);
                break;
            case 95014: // delete the product row
                if (syncItem.payload instanceof OrderBalance && controller.canEditItem(order.id)) {
                    order.balances.remove(syncItem.payload);
                    order.rides.removeAllocationsFor(((OrderBalance) syncItem.payload).productId);
                    order.changed = true;
                    markChanged();
                }
                break;
            case 95016:
            case 95019:
                openDistributors(order);
                break;
            case 95025:
                if (syncItem.payload instanceof OrderItem) openLevels(order, (OrderItem) syncItem.payload);
                break;
            case 95021: // compensation type and state
            case 95022:
                openCompensationPicker(order, action);
                break;
            case 95020: // rides of the order
                openRides(order);
                break;
            default:
                controller.onItemClick(action, order);
                break;
        }
    }

    @Override
    public boolean onItemClick(int id, Object sender) {
        if (id == R.id.order_products_btnAdd) {
            openProductPicker(selectedOrder);
            return true;
        } else if (id == R.id.order_products_btnClose) {
            FragmentNavigator.popBackStack(getAppCompatActivity());
            return true;
        }
        return false;
    }

    @Override
    public void onPayloadAdded(RightFragment fragment, Payload payload) {
        if (payload.type == 95021 || payload.type == 95022) {
            applyCompensation(selectedOrder, payload.type, (Classifier) payload.value);
        } else if (payload.value instanceof Activity2) {
            addCampaign(selectedOrder != null ? selectedOrder : addOrderItem(), (Activity2) payload.value);
        } else if (payload.value != null) {
            applyRecordSelection(selectedOrder != null ? selectedOrder : addOrderItem(), payload.value, true);
        }
    }

    @Override
    public void onPayloadRemoved(RightFragment fragment, Payload payload) {
    }
}
