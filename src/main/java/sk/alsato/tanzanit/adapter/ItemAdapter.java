/*
 * Turns a ListItemList into RecyclerView rows. Each item's integer code doubles as its view type:
 * onCreateViewHolder maps the code to a layout and holder class, and onBindViewHolder maps the
 * same code to that holder's static bind method. The two switches must agree code for code,
 * because bind casts the holder to the class that create built for that code. Binding stores the
 * row's position as the view's tag, and the click listener attached at creation reads it back and
 * sends the click through handleItemClick, which throttles clicks before passing them to
 * clickListener. notifyItemAction is a second route to the same listener that skips the throttle.
 */
package sk.alsato.tanzanit.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.call.CallMultimediaHolder;
import sk.alsato.tanzanit.controller.call.CallSampleViewHolder;
import sk.alsato.tanzanit.controller.call.CallStockViewHolder;
import sk.alsato.tanzanit.controller.call.CallSurvey1Holder;
import sk.alsato.tanzanit.controller.call.CallSurvey2Holder;
import sk.alsato.tanzanit.controller.call.CallSurvey3Holder;
import sk.alsato.tanzanit.controller.call.CallTaraViewHolder;
import sk.alsato.tanzanit.controller.call.PromoCellHolder;
import sk.alsato.tanzanit.controller.call.SurveyCellHolder;
import sk.alsato.tanzanit.controller.calendar.DateViewHolder;
import sk.alsato.tanzanit.controller.calendar.EventViewHolder;
import sk.alsato.tanzanit.controller.calendar.RouteNameViewHolder;
import sk.alsato.tanzanit.controller.calendar.RouteViewHolder;
import sk.alsato.tanzanit.controller.order.CampaignHolder;
import sk.alsato.tanzanit.controller.order.CampaignLevelViewHolder;
import sk.alsato.tanzanit.controller.order.CompensationHolder;
import sk.alsato.tanzanit.controller.order.DistributorProductViewHolder;
import sk.alsato.tanzanit.controller.order.OrderBoxHolder;
import sk.alsato.tanzanit.controller.order.OrderBoxHolder2;
import sk.alsato.tanzanit.controller.order.OrderItemViewHolder;
import sk.alsato.tanzanit.controller.order.OrderProductViewHolder;
import sk.alsato.tanzanit.controller.order.OrderRideCellHolder;
import sk.alsato.tanzanit.controller.order.OrderRideViewHolder;
import sk.alsato.tanzanit.controller.order.ProductRowHolder;
import sk.alsato.tanzanit.controller.order.ProductsBoxHolder;
import sk.alsato.tanzanit.controller.order.RegisterPlanHolder;
import sk.alsato.tanzanit.controller.order.RideCell2ViewHolder;
import sk.alsato.tanzanit.controller.order.RideCellHolder;
import sk.alsato.tanzanit.controller.order.RideViewHolder;
import sk.alsato.tanzanit.controller.order.SaleProductViewHolder;
import sk.alsato.tanzanit.controller.order.StockProductViewHolder;
import sk.alsato.tanzanit.controller.order.SummaryHolder;
import sk.alsato.tanzanit.controller.order.TableHeaderHolder;
import sk.alsato.tanzanit.controller.person.PlanCellHolder;
import sk.alsato.tanzanit.controller.person.QuantityCellHolder;
import sk.alsato.tanzanit.controller.person.RegPlanViewHolder;
import sk.alsato.tanzanit.controller.profile.ProfileAnswerHolder;
import sk.alsato.tanzanit.controller.profile.ProfileEditTextHolder;
import sk.alsato.tanzanit.controller.profile.ProfileInfoHolder;
import sk.alsato.tanzanit.controller.profile.ProfileNameHolder;
import sk.alsato.tanzanit.controller.profile.ProfilePrivacyHolder;
import sk.alsato.tanzanit.controller.profile.ProfileSelectHolder;
import sk.alsato.tanzanit.controller.sale.SaleValueCell2ViewHolder;
import sk.alsato.tanzanit.controller.sale.SaleValueCell3ViewHolder;
import sk.alsato.tanzanit.controller.sale.SaleValueTitleCell1ViewHolder;
import sk.alsato.tanzanit.controller.sale.SaleValueTitleCell2ViewHolder;
import sk.alsato.tanzanit.controller.sale.SaleValueViewHolder;
import sk.alsato.tanzanit.controller.sale.SeparatorViewHolder;
import sk.alsato.tanzanit.controller.sidebar.CampaignViewHolder;
import sk.alsato.tanzanit.controller.sidebar.CodeListViewHolder;
import sk.alsato.tanzanit.controller.sidebar.DistributorCodeViewHolder;
import sk.alsato.tanzanit.controller.sidebar.MultimediaViewHolder;
import sk.alsato.tanzanit.controller.sidebar.ProductBatchViewHolder;
import sk.alsato.tanzanit.controller.sidebar.ProductViewHolder;
import sk.alsato.tanzanit.controller.sidebar.RegisterViewHolder;
import sk.alsato.tanzanit.controller.sidebar.TaraViewHolder;
import sk.alsato.tanzanit.controller.stock.StockDistributorHeaderHolder;
import sk.alsato.tanzanit.controller.stock.StockProductHeaderHolder;
import sk.alsato.tanzanit.controller.stock.StockStockHeaderHolder;
import sk.alsato.tanzanit.controller.stock.StockValueCell2Holder;
import sk.alsato.tanzanit.controller.stock.StockValueCell3Holder;
import sk.alsato.tanzanit.controller.stock.StockValueHolder;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order, indexed by adapter position. Its size is the row count, and each
     * element's code picks the row's layout.
     */
    private ListItemList items;
    /**
     * Wall-clock time in milliseconds of the last click that passed the throttle. It starts at 0,
     * so the first click always passes because currentTimeMillis is far larger than 500.
     */
    private long lastClickTime;
    /**
     * Receives both throttled clicks and unthrottled actions. It may stay null, and both dispatch
     * paths check for null before calling it.
     */
    public OnItemClickListener clickListener;
    /**
     * Optional. While null, onBindViewHolder skips the end-of-list callback.
     */
    private OnBindFinishedListener bindFinishedListener;

    public boolean clickThrottleDisabled;  // if false, clicks closer than 500ms to the previous one are ignored
    /**
     * This class does not read these public settings itself. The bind calls that are given this
     * adapter can reach them.
     */
    public boolean selectable = false;
    public boolean multiselect;
    public BaseFragment controller = null;

    /**
     * Keeps a reference to the list, not a copy. Later changes to it appear on screen only after
     * the matching RecyclerView notify call.
     */
    public ItemAdapter(ListItemList items, AppCompatActivity activity) {
        this.items = items;
    }

    /**
     * A FragmentActivity that is not an AppCompatActivity makes this cast throw ClassCastException
     * when the adapter is constructed.
     */
    public ItemAdapter(ListItemList items, FragmentActivity activity) {
        this.items = items;
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;  // the activity has to be an AppCompatActivity
    }

    /**
     * This path does not read or update lastClickTime. An action sent here is never skipped, and
     * it does not block a click that follows right after it.
     */
    public void notifyItemAction(ListItem item, int position, int type, Object payload) {  // pass the action to clickListener without click throttling
        if (clickListener != null)
            clickListener.onItemAction(item, position, type, payload);
    }

    /**
     * Replaces any earlier listener. Passing null turns off dispatch from both handleItemClick and
     * notifyItemAction.
     */
    public void setOnItemClickListener(OnItemClickListener listener ) {
        clickListener = listener;
    }

    /**
     * With an empty list, no row is created or bound, so the bind-finished callback never fires.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Because the code is the view type, RecyclerView recycles a holder only between items with
     * the same code. Codes that share a holder class, such as 5004 and 5016, still keep separate
     * pools and are never reused for each other.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).code;
    }

    /**
     * Looks up the item at the position and fills the holder recycled for that item's code. Most
     * bind calls get this adapter as well, so the holder code can reach its public fields and
     * methods. Codes without a case here are left unfilled but still count toward the
     * bind-finished check at the end.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem item = items.get(position);

        // The tag is rewritten on every bind. A recycled view therefore reports the position of
        // the item it shows now, not the one it was created for.
        holder.itemView.setTag(position);  // save position to click event

        // Each cast is valid only because onCreateViewHolder built exactly this holder class for
        // the same code. Adding a code means adding matching cases to both switches.
        switch(item.code)  {  // check binder type

            // SyncItemHolder, EntityItemHolder and CodeItemHolder are used without imports, so
            // they belong to this package.
            case 5000: SyncItemHolder.bindSyncItem(this, item, (SyncItemHolder) holder); break;
            case 5001: EntityItemHolder.bindEntityItem(item, (EntityItemHolder) holder); break;
            case 5002: CodeItemHolder.bindCodeItem(item, (CodeItemHolder) holder); break;

            // 5004 and 5016 share one layout and holder, but they stay distinct view types, as
            // noted for getItemViewType.
            case 5004:
            case 5016:
                ProductViewHolder.bind(this, item, (ProductViewHolder)holder); break;
            case 5005: ProductBatchViewHolder.bind(this, item, (ProductBatchViewHolder)holder); break;
            case 5006: TaraViewHolder.bind(this, item, (TaraViewHolder)holder); break;
            case 5007: MultimediaViewHolder.bind(this, item, (MultimediaViewHolder)holder); break;
            // These three codes share CodeListViewHolder, and its bind does not receive the
            // adapter. Code 5002 inflates the same item_code_list layout but uses CodeItemHolder
            // instead.
            case 5008:
            case 5045:
            case 5047: CodeListViewHolder.bind(item, (CodeListViewHolder)holder); break;
            case 5009: DistributorCodeViewHolder.bind(this, item, (DistributorCodeViewHolder)holder); break;
            case 5010: CampaignViewHolder.bind(this, item, (CampaignViewHolder)holder); break;
            case 5011: EventViewHolder.bind(this, item, (EventViewHolder)holder); break;
            case 5012: DateViewHolder.bind(this, item, (DateViewHolder)holder); break;
            case 5013:
            case 5014:
            case 5015:
                RegisterViewHolder.bind(this, item, (RegisterViewHolder)holder); break;
            case 5017: CallStockViewHolder.bind(this, item, (CallStockViewHolder)holder); break;
            case 5018: SurveyCellHolder.bindCell(this, item, (SurveyCellHolder)holder); break;
            case 5019: CallSurvey1Holder.bindName(this, item, (CallSurvey1Holder)holder); break;
            case 5020: CallSurvey2Holder.bindAnswer(this, item, (CallSurvey2Holder)holder); break;
            case 5021: CallSurvey3Holder.bindTextInput(this, item, (CallSurvey3Holder)holder); break;
            case 5022: CallSampleViewHolder.bind(this, item, (CallSampleViewHolder)holder); break;
            case 5023: CallMultimediaHolder.bind(this, item, (CallMultimediaHolder)holder); break;
            case 5024: CallTaraViewHolder.bind(this, item, (CallTaraViewHolder)holder); break;
            case 5025: PromoCellHolder.bindPromo(this, item, (PromoCellHolder)holder); break;
            // Six codes share the title-cell2 holder. The codes in each sale group must match the
            // matching group in onCreateViewHolder, or the cast fails.
            case 5026:
            case 5028:
            case 5054:
            case 5059:
            case 5061:
            case 5063:
                SaleValueTitleCell2ViewHolder.bind(item, (SaleValueTitleCell2ViewHolder)holder); break;
            // Seven codes share the value-cell2 holder, which binds from the item alone.
            case 5027:
            case 5029:
            case 5031:
            case 5058:
            case 5060:
            case 5062:
            case 5064:
                SaleValueCell2ViewHolder.bind(item, (SaleValueCell2ViewHolder)holder); break;
            // Three codes share the title-cell1 holder.
            case 5030:
            case 5032:
            case 5057:
                SaleValueTitleCell1ViewHolder.bind(item, (SaleValueTitleCell1ViewHolder)holder); break;
            case 5033:
                SaleValueViewHolder.bindRow(item, (SaleValueViewHolder)holder); break;
            case 5034: PlanCellHolder.bind(this, item, (PlanCellHolder)holder); break;
            case 5035: QuantityCellHolder.bind(this, item, (QuantityCellHolder)holder); break;
            case 5036: RegPlanViewHolder.bind(this, item, (RegPlanViewHolder)holder); break;
            case 5037: OrderItemViewHolder.bind(this, item, (OrderItemViewHolder)holder); break;
            case 5038:
                RideViewHolder.bind(this, item, (RideViewHolder)holder); break;
            case 5039:
                RideCell2ViewHolder.bind(this, item, (RideCell2ViewHolder)holder); break;
            case 5040:
                OrderRideViewHolder.bind(this, item, (OrderRideViewHolder)holder); break;
            case 5041:
                StockProductViewHolder.bind(this, item, (StockProductViewHolder)holder); break;
            case 5042: CampaignLevelViewHolder.bind(this, item, (CampaignLevelViewHolder)holder); break;
            case 5043: RouteViewHolder.bindItem(this, item, (RouteViewHolder)holder); break;
            case 5044: RouteNameViewHolder.bindItem(this, item, (RouteNameViewHolder)holder); break;
            case 5048: ProfileNameHolder.bindName(this, item, (ProfileNameHolder)holder); break;
            case 5049: ProfileInfoHolder.bindInfo(this, item, (ProfileInfoHolder)holder); break;
            case 5050: ProfileAnswerHolder.bindAnswer(this, item, (ProfileAnswerHolder)holder); break;
            case 5051: ProfilePrivacyHolder.bindPrivacy(this, item, (ProfilePrivacyHolder)holder); break;
            case 5052: ProfileSelectHolder.bindSelect(this, item, (ProfileSelectHolder)holder); break;
            case 5053: ProfileEditTextHolder.bindEditText(this, item, (ProfileEditTextHolder)holder); break;
            case 5055:
                SaleValueCell3ViewHolder.bind(item, (SaleValueCell3ViewHolder)holder); break;
            case 5056:
                SaleProductViewHolder.bind(this, item, (SaleProductViewHolder)holder); break;
            case 5065: SeparatorViewHolder.bind(item, (SeparatorViewHolder)holder); break;
            case 5066:
                OrderProductViewHolder.bind(this, item, (OrderProductViewHolder)holder); break;
            case 5067:
                CampaignHolder.bind(this, item, (CampaignHolder)holder); break;
            case 5068:
                TableHeaderHolder.bind(this, item, (TableHeaderHolder)holder); break;
            case 5069:
                ProductRowHolder.bind(this, item, (ProductRowHolder)holder); break;
            case 5070:
                SummaryHolder.bind(this, item, (SummaryHolder)holder); break;
            case 5071:
                ProductsBoxHolder.bind(this, item, (ProductsBoxHolder)holder); break;
            case 5072:
                OrderBoxHolder.bind(this, item, (OrderBoxHolder)holder); break;
            case 5073:
                CompensationHolder.bind(this, item, (CompensationHolder)holder); break;
            case 5074: RegisterPlanHolder.bindPlan(this, item, (RegisterPlanHolder)holder); break;
            case 5075:
                RideCellHolder.bindRides(this, item, (RideCellHolder)holder); break;
            case 5076:
                OrderRideCellHolder.bind(this, item, (OrderRideCellHolder)holder); break;
            case 5077: OrderBoxHolder2.bind(this, item, (OrderBoxHolder2)holder); break;
            case 5078:
                DistributorProductViewHolder.bind(this, item, (DistributorProductViewHolder)holder); break;
            // The three stock header binds take only the holder, so what they show cannot depend
            // on the item at this position.
            case 5079:
                StockProductHeaderHolder.bindProductHeader((StockProductHeaderHolder) holder); break;
            case 5080:
                StockValueHolder.bindValueRow(item, (StockValueHolder)holder); break;
            case 5081:
                StockDistributorHeaderHolder.bindDistributorHeader((StockDistributorHeaderHolder)holder); break;
            case 5082:
                StockValueCell2Holder.bind(item, (StockValueCell2Holder)holder); break;
            case 5083:
                StockStockHeaderHolder.bindStockHeader((StockStockHeaderHolder)holder); break;
            case 5084:
                StockValueCell3Holder.bind(item, (StockValueCell3Holder)holder); break;
        }

        // This fires whenever the last position is bound, not once per data load. With 10 items it
        // runs on binding position 9, and again each time scrolling brings position 9 back into
        // view. It does not mean every earlier position was bound in the same pass.
        if (bindFinishedListener != null) {  // if provided
            if (position == getItemCount()-1)
                bindFinishedListener.onBindFinished();
        }
    }

    /**
     * Inflates the layout chosen by viewType and wraps it in its holder. The click listener is
     * attached once here, not on every bind. It reads the position from the tag at click time,
     * because a holder is rebound to different positions over its life.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both start as null, and each case assigns both.
        View v = null;
        RecyclerView.ViewHolder holder = null;

        // inflate a layout from XML and return the holder
        switch (viewType) {

            // The false argument lets the parent supply layout parameters without attaching the
            // view. RecyclerView attaches the view itself later.
            case 5000: {  // Sync list item
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sync_cell1, parent, false);
                holder = new SyncItemHolder(v);
                break;
            }
            case 5001: {  // Entity list item
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sync_cell2, parent, false);
                holder = new EntityItemHolder(v);
                break;
            }
            case 5002: {  // Code List item
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code_list, parent, false);
                holder = new CodeItemHolder(v);
                break;
            }
            // The labels are listed in a different order than in onBindViewHolder, but the set of
            // codes is the same, which is what the casts need.
            case 5016:
            case 5004:  {  // Product list item
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_right_product_cell, parent, false);
                holder = new ProductViewHolder(v);
                break;
            }
            case 5005:  {  // Product Batch list item
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_right_product_batch_cell, parent, false);
                holder = new ProductBatchViewHolder(v);
                break;
            }
            case 5006: {  // Settings Tara list item
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_right_tara_cell, parent, false);
                holder = new TaraViewHolder(v);
                break;
            }
            case 5007: {  // Multimedia list item
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_right_multimedia_cell, parent, false);
                holder = new MultimediaViewHolder(v);
                break;
            }
            case 5008: {  // Code list
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code_list, parent, false);
                holder = new CodeListViewHolder(v);
                break;
            }
            case 5009: {  // Distributor code list
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_right_distributor_code_cell, parent, false);
                holder = new DistributorCodeViewHolder(v);
                break;
            }
            case 5010: { //Campaigns list
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_right_campaign_cell, parent, false);
                holder = new CampaignViewHolder(v);
                break;
            }
            case 5011: { // Events list
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cal_events_cell2, parent, false);
                holder = new EventViewHolder(v);
                break;
            }
            case 5012: { // Date list
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cal_events_cell1, parent, false);
                holder = new DateViewHolder(v);
                break;
            }
            // Three codes share the register layout and holder. They match the 5013 to 5015 group
            // in onBindViewHolder.
            case 5015:
            case 5014:
            case 5013: { // Register List
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_right_register_cell, parent, false);
                holder = new RegisterViewHolder(v);
                break;
            }
            case 5017: {  // Call Stock List
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_stock_cell, parent, false);
                holder = new CallStockViewHolder(v);
                break;
            }
            case 5018: {  // Call Surveys List
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_surveys_cell, parent, false);
                holder = new SurveyCellHolder(v);
                break;
            }
            case 5019: {  // Call Survey name
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_survay1_cell, parent, false);
                holder = new CallSurvey1Holder(v);
                break;
            }
            case 5020: {  // Call Survey answer
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_survay2_cell, parent, false);
                holder = new CallSurvey2Holder(v);
                break;
            }
            case 5021: {  // Call Survey text input
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_survay3_cell, parent, false);
                holder = new CallSurvey3Holder(v);
                break;
            }
            case 5022: {  // Call Sample List
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_sample_cell, parent, false);
                holder = new CallSampleViewHolder(v);
                break;
            }
            case 5023: {  // Call Multimedias List
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_multimedias_cell, parent, false);
                holder = new CallMultimediaHolder(v);
                break;
            }
            case 5024: {  // Call Taras List
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_taras_cell, parent, false);
                holder = new CallTaraViewHolder(v);
                break;
            }
            case 5025: {  // Call promo item
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_promos_cell, parent, false);
                holder = new PromoCellHolder(v);
                break;
            }
            // This group must list the same six codes as the title-cell2 group in
            // onBindViewHolder.
            case 5026:
            case 5028:
            case 5054:
            case 5059:
            case 5061:
            case 5063: {  // Sales Value title of value type cell2
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sale_value_title_cell2, parent, false);
                holder = new SaleValueTitleCell2ViewHolder(v);
                break;
            }
            // This group must list the same seven codes as the value-cell2 group in
            // onBindViewHolder.
            case 5027:
            case 5029:
            case 5031:
            case 5058:
            case 5060:
            case 5062:
            case 5064: {  // Sales Value Value of name type cell2
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sale_value_cell2, parent, false);
                holder = new SaleValueCell2ViewHolder(v);
                break;
            }
            case 5030:
            case 5032:
            case 5057: {  // Sales Value title of value type cell1
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sale_value_title_cell1, parent, false);
                holder = new SaleValueTitleCell1ViewHolder(v);
                break;
            }
            case 5033: {  // Sales Value Value of name type cell3
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sale4_value_cell3, parent, false);
                holder = new SaleValueViewHolder(v);
                break;
            }
            case 5034: {  // Register Plan with value row
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reg_plan_cell1, parent, false);
                holder = new PlanCellHolder(v);
                break;
            }
            case 5035: {  // Registration plan for quantity type
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reg_plan_cell21, parent, false);
                holder = new QuantityCellHolder(v);
                break;
            }
            case 5036: {  // Registration plan for value type
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reg_plan_cell22, parent, false);
                holder = new RegPlanViewHolder(v);
                break;
            }
            case 5037: {  // Call ORDER List
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_orders_cell, parent, false);
                holder = new OrderItemViewHolder(v);
                break;
            }
            case 5038: {  // Ride List
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ord_rides_cell1, parent, false);
                holder = new RideViewHolder(v);
                break;
            }
            case 5039: {  // Ride start / stop
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ord_rides_cell21, parent, false);
                holder = new RideCell2ViewHolder(v);
                break;
            }
            case 5040: {  // Order Ride information
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ord_rides_cell22, parent, false);
                holder = new OrderRideViewHolder(v);
                break;
            }
            case 5041: {  // Call Stock-inventority list
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ord_stock_product, parent, false);
                holder = new StockProductViewHolder(v);
                break;
            }
            case 5042: {  // Campaign Level List
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ord_campaign_level, parent, false);
                holder = new CampaignLevelViewHolder(v);
                break;
            }
            case 5043:  {  // Routes List
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cal_routes_cell1, parent, false);
                holder = new RouteViewHolder(v);
                break;
            }
            case 5044: {  // Routes List
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cal_routes_cell2, parent, false);
                holder = new RouteNameViewHolder(v);
                break;
            }
            // 5045 and 5047 build the same holder as 5008, but as separate view types with
            // separate recycling pools.
            case 5045:
            case 5047: {  // Code list
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code_list, parent, false);
                holder = new CodeListViewHolder(v);
                break;
            }
            case 5048: {  // Profile name
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_cell1, parent, false);
                holder = new ProfileNameHolder(v);
                break;
            }
            case 5049: {  // Profile info
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_cell2, parent, false);
                holder = new ProfileInfoHolder(v);
                break;
            }
            case 5050: {  // Profile yes/no answer
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_cell3, parent, false);
                holder = new ProfileAnswerHolder(v);
                break;
            }
            case 5051: {  // Profile edittext
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_edit1, parent, false);
                holder = new ProfilePrivacyHolder(v);
                break;
            }
            case 5052: {  // Profile edittext
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_edit2, parent, false);
                holder = new ProfileSelectHolder(v);
                break;
            }
            case 5053: {  // Profile edittext
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_edit3, parent, false);
                holder = new ProfileEditTextHolder(v);
                break;
            }
            case 5055: {  // Sale 3 cell3
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sale_value_cell3, parent, false);
                holder = new SaleValueCell3ViewHolder(v);
                break;
            }
            case 5056: {  // Call Sale List
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ord_sale_product, parent, false);
                holder = new SaleProductViewHolder(v);
                break;
            }
            case 5065: {  //  Separator
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sale_separator_cell, parent, false);
                holder = new SeparatorViewHolder(v);
                break;
            }
            case 5066: {  //  Orders Cell1
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_products_cell1, parent, false);
                holder = new OrderProductViewHolder(v);
                break;
            }
            case 5067: {  //  Orders Cell2
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_products_cell2, parent, false);
                holder = new CampaignHolder(v);
                break;
            }
            case 5068: {  //  Orders Cell3
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_products_cell3, parent, false);
                holder = new TableHeaderHolder(v);
                break;
            }
            case 5069: {  //  Values Cell4
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_products_cell4, parent, false);
                holder = new ProductRowHolder(v);
                break;
            }
            case 5070: {  //  Values Cell5
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_products_cell5, parent, false);
                holder = new SummaryHolder(v);
                break;
            }
            case 5071: {  //  Products Box
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_products_cell6, parent, false);
                holder = new ProductsBoxHolder(v);
                break;
            }
            case 5072: {  //  Order Box
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_products_cell7, parent, false);
                holder = new OrderBoxHolder(v);
                break;
            }
            case 5073: {  //  Campaign Compensation
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_products_cell8, parent, false);
                holder = new CompensationHolder(v);
                break;
            }
            case 5074: {  //  Register Plan
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_products_cell9, parent, false);
                holder = new RegisterPlanHolder(v);
                break;
            }
            case 5075: {  //  Rides Cell 1
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_rides_cell1, parent, false);
                holder = new RideCellHolder(v);
                break;
            }
            case 5076: {  //  Ride Cell 2
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_rides_cell2, parent, false);
                holder = new OrderRideCellHolder(v);
                break;
            }
            case 5077: {  //  Ride Cell 3
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_rides_cell3, parent, false);
                holder = new OrderBoxHolder2(v);
                break;
            }
            // Cases 5078 to 5083 use no braces, which is legal here because each case declares no
            // local variables.
            case 5078:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ord_distributor_product, parent, false);
                holder = new DistributorProductViewHolder(v);
                break;
            case 5079:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_title_cell1, parent, false);
                holder = new StockProductHeaderHolder(v);
                break;
            case 5080:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_value_cell1, parent, false);
                holder = new StockValueHolder(v);
                break;
            case 5081:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_title_cell2, parent, false);
                holder = new StockDistributorHeaderHolder(v);
                break;
            case 5082:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_value_cell2, parent, false);
                holder = new StockValueCell2Holder(v);
                break;
            case 5083:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_title_cell3, parent, false);
                holder = new StockStockHeaderHolder(v);
                break;
            case 5084: {  //  Values Cell3
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_value_cell3, parent, false);
                holder = new StockValueCell3Holder(v);
                break;
            }
            // An unlisted code leaves both v and holder null.
            default: {
                break;
            }
        }
        // One listener per created view. It finds the current item at click time through the tag
        // set in onBindViewHolder, so rebinding needs no new listener.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // The tag holds the Integer boxed in onBindViewHolder, and the cast unboxes
                    // it.
                    int pos = (int) view.getTag();
                    ListItem item = items.get(pos);
                    // Plain row clicks go through the throttle with action code 95001 and no extra
                    // data. Holders that want a different action code can call handleItemClick or
                    // notifyItemAction on the adapter they were given.
                    handleItemClick(item, pos, 95001, null);
               }
            }
        });

        return holder;
    }

    /**
     * With clickThrottleDisabled false, a click passes only if at least 500 ms have gone by since the
     * last click that passed. Skipped clicks do not update lastClickTime, so a fast burst cannot
     * keep extending the window. For example, clicks at 0, 300 and 600 ms: the click at 300 is
     * skipped (300 < 500), and the one at 600 passes (600 - 0 = 600). With clickThrottleDisabled true,
     * every click passes and lastClickTime is left unchanged.
     */
    public void handleItemClick(ListItem item,int pos, int action, Object aux) {   // pass the click to clickListener, throttled unless clickThrottleDisabled is set
        if (!clickThrottleDisabled) {
            long now = System.currentTimeMillis();
            // Because this uses the wall clock, a clock moved backwards makes the difference
            // negative, so clicks are skipped until the clock passes lastClickTime plus 500.
            if (now - lastClickTime < 500) { // skip clicks < 500ms
                // Logs the gap at debug level under the tag TANZANIT, so skipped clicks can be
                // seen in logcat.
                Log.d("TANZANIT", "ClickDifTIme="+(now - lastClickTime));
                return;
            }
            else
                lastClickTime = now;
        }
        // lastClickTime has already been updated above. A click with no listener set still starts
        // a new 500 ms window.
        if (clickListener != null)  // if provided
            clickListener.onItemAction(item, pos, action, aux);
    }

    /**
     * The action argument is 95001 for row clicks from this adapter. Other values come from
     * whoever calls handleItemClick or notifyItemAction.
     */
    public interface OnItemClickListener {  // Define the listener interface
        void onItemAction(ListItem item, int position, int action, Object aux);  // called with the item, its position, the action type and optional data
    }

    /**
     * Called from onBindViewHolder each time the last position is bound.
     */
    public interface OnBindFinishedListener {  // Define the listener interface
        void onBindFinished();   // called when adapter bindViewHolder is called with last item
    }
}
