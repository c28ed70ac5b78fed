/*
 * Binds one recycler row that edits the rides of an order: a count field and seven fixed ride
 * slots, each with a date button, a percent field, a delete button, a panel and a layout.
 * bindRides takes the order from the item's SyncItem, tags every control and wires its click,
 * editor and focus listeners, so each user action reaches adapter.handleItemClick with an action
 * code and the control's tag or view. It then calls updateRides, which fills or hides slots and
 * colors them, and refreshStrikes, which overlays deleted-ride styling. Both read rideGroup and
 * controller, so they depend on bindRides having set them first.
 */
package sk.alsato.tanzanit.controller.order;

import android.graphics.Paint;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.order.Ride;
import sk.alsato.tanzanit.model.SyncItem;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.view.common.ViewEditText;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;

public class RideCellHolder extends RecyclerView.ViewHolder {
    protected ViewFieldBox1 countField;

    protected Button date1Button;
    protected Button date2Button;
    protected Button date3Button;
    protected Button date4Button;
    protected Button date5Button;
    protected Button date6Button;
    protected Button date7Button;

    protected ImageButton delete1Button;
    protected ImageButton delete2Button;
    protected ImageButton delete3Button;
    protected ImageButton delete4Button;
    protected ImageButton delete5Button;
    protected ImageButton delete6Button;
    protected ImageButton delete7Button;

    protected ViewEditText value1Field;
    protected ViewEditText value2Field;
    protected ViewEditText value3Field;
    protected ViewEditText value4Field;
    protected ViewEditText value5Field;
    protected ViewEditText value6Field;
    protected ViewEditText value7Field;

    /**
     * The constructor fills these arrays in slot order, so the same index i in dateButtons,
     * valueFields, panels, deleteButtons and ridePartLayouts always refers to the same slot;
     * updateRides and refreshStrikes rely on that pairing.
     */
    protected Button[] dateButtons;
    protected ViewEditText[] valueFields;
    protected View[] panels;
    protected ImageButton[] deleteButtons;
    /**
     * A helper field that receives focus after the count is confirmed, taking focus away from the
     * count field; its own listener then hides the keyboard.
     */
    private EditText focusField;

    protected LinearLayout ridesContainer;

    protected LinearLayout ridePart1;
    protected LinearLayout ridePart2;
    protected LinearLayout ridePart3;
    protected LinearLayout ridePart4;
    protected LinearLayout ridePart5;
    protected LinearLayout ridePart6;
    protected LinearLayout ridePart7;
    protected LinearLayout[] ridePartLayouts;

    // model
    protected OrderPresenter controller;
    /**
     * The order whose rides drive this row. It is set only by bindRides, and updateRides and
     * refreshStrikes dereference it without a null check.
     */
    public Order rideGroup;

    public RideCellHolder(View itemView) {
        super(itemView);

        RelativeLayout vContent = itemView.findViewById(R.id.item_order_rides_cell1_vContent);
        countField = itemView.findViewById(R.id.item_order_rides_cell1_txCount);
        ridesContainer = itemView.findViewById(R.id.item_order_rides_cell1_vRides);

        ridePart1 = itemView.findViewById(R.id.item_order_rides_cell1_vRidePart1);
        date1Button = itemView.findViewById(R.id.item_order_rides_cell1_btnDate1);
        value1Field = itemView.findViewById(R.id.item_order_rides_cell1_txValue1);
        delete1Button = itemView.findViewById(R.id.item_order_rides_cell1_btnDelete1);

        ridePart2 = itemView.findViewById(R.id.item_order_rides_cell1_vRidePart2);
        date2Button = itemView.findViewById(R.id.item_order_rides_cell1_btnDate2);
        value2Field = itemView.findViewById(R.id.item_order_rides_cell1_txValue2);
        delete2Button = itemView.findViewById(R.id.item_order_rides_cell1_btnDelete2);

        ridePart3 = itemView.findViewById(R.id.item_order_rides_cell1_vRidePart3);
        date3Button = itemView.findViewById(R.id.item_order_rides_cell1_btnDate3);
        value3Field = itemView.findViewById(R.id.item_order_rides_cell1_txValue3);
        delete3Button = itemView.findViewById(R.id.item_order_rides_cell1_btnDelete3);

        ridePart4 = itemView.findViewById(R.id.item_order_rides_cell1_vRidePart4);
        date4Button = itemView.findViewById(R.id.item_order_rides_cell1_btnDate4);
        value4Field = itemView.findViewById(R.id.item_order_rides_cell1_txValue4);
        delete4Button = itemView.findViewById(R.id.item_order_rides_cell1_btnDelete4);

        ridePart5 = itemView.findViewById(R.id.item_order_rides_cell1_vRidePart5);
        date5Button = itemView.findViewById(R.id.item_order_rides_cell1_btnDate5);
        value5Field = itemView.findViewById(R.id.item_order_rides_cell1_txValue5);
        delete5Button = itemView.findViewById(R.id.item_order_rides_cell1_btnDelete5);

        ridePart6 = itemView.findViewById(R.id.item_order_rides_cell1_vRidePart6);
        date6Button = itemView.findViewById(R.id.item_order_rides_cell1_btnDate6);
        value6Field = itemView.findViewById(R.id.item_order_rides_cell1_txValue6);
        delete6Button = itemView.findViewById(R.id.item_order_rides_cell1_btnDelete6);

        ridePart7 = itemView.findViewById(R.id.item_order_rides_cell1_vRidePart7);
        date7Button = itemView.findViewById(R.id.item_order_rides_cell1_btnDate7);
        value7Field = itemView.findViewById(R.id.item_order_rides_cell1_txValue7);
        delete7Button = itemView.findViewById(R.id.item_order_rides_cell1_btnDelete7);

        focusField = itemView.findViewById(R.id.item_order_rides_cell1_txFocus);

        // Only the characters 1 through 7 can be typed. The tag 1101 comes back as the tag
        // argument of handleItemClick from the count's Done action and from both focus reports.
        countField.editText.setKeyListener(DigitsKeyListener.getInstance("1234567"));
        countField.editText.setTag(1101);
        countField.setLbTitleConstraintWidth(110);

        dateButtons = new Button[] {date1Button, date2Button, date3Button, date4Button, date5Button,
                date6Button, date7Button};
        valueFields = new ViewEditText[] {value1Field, value2Field, value3Field, value4Field,
                value5Field, value6Field, value7Field};
        panels = new View[] {
                itemView.findViewById(R.id.item_order_rides_cell1_panel1),
                itemView.findViewById(R.id.item_order_rides_cell1_panel2),
                itemView.findViewById(R.id.item_order_rides_cell1_panel3),
                itemView.findViewById(R.id.item_order_rides_cell1_panel4),
                itemView.findViewById(R.id.item_order_rides_cell1_panel5),
                itemView.findViewById(R.id.item_order_rides_cell1_panel6),
                itemView.findViewById(R.id.item_order_rides_cell1_panel7)
        };
        deleteButtons = new ImageButton[] {delete1Button, delete2Button, delete3Button, delete4Button,
                delete5Button, delete6Button, delete7Button};

        ridePartLayouts = new LinearLayout[] {ridePart1, ridePart2, ridePart3, ridePart4,
                ridePart5, ridePart6, ridePart7};

        // hide the keyboard shortly after the helper focus field gets focus
        focusField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) {
                    // Posting runs the hide after the current focus change has been dispatched;
                    // the 10 ms delay postpones it slightly further.
                    v.postDelayed(new Runnable() {
                        public void run() {
                            KeyboardUtil.hideKeyboard(v);
                        }
                    }, 10L);
                }
            }
        });


    }

    // error background
    void markError(View panel, Button dateButton) {
        panel.setBackgroundColor(AppPrefs.context.getResources().getColor(R.color.TEXTFIELD_COLOR_BKG_ERROR));
        ViewStyler.applyColors(dateButton, false, R.color.TEXTFIELD_COLOR, 0);
    }

    // normal background
    void markValid(View panel, Button dateButton) {
        panel.setBackgroundColor(AppPrefs.context.getResources().getColor(R.color.TEXTFIELD_COLOR_BKG2));
        ViewStyler.applyColors(dateButton, true, R.color.TEXTFIELD_COLOR, 0);
    }

    /**
     * Applies the given foreground and background to all seven value fields and skips any slot
     * whose view lookup returned null; both callers pass color resource IDs.
     */
    public void setFieldColors(int fg, int bkg) {
        for (int i = 0; i < 7; i++) {
            ViewEditText valueField = valueFields[i];
            if (valueField != null) {
                ViewStyler.applyColors(valueField, true, fg, bkg);
            }
        }
    }

    public void showErrorColors() {
        setFieldColors(R.color.TEXTFIELD_COLOR, R.color.TEXTFIELD_COLOR_BKG_ERROR);
    }

    public void showNormalColors() {
        setFieldColors(R.color.TEXTFIELD_COLOR, R.color.TEXTFIELD_COLOR_BKG2);
    }


    /**
     * Binds the row to the order stored as previous on the item's SyncItem. If that is null, it
     * returns after setting only the controller, and listeners, texts and rideGroup from any
     * earlier bind stay in place. Otherwise it resets every slot's background, tags and listeners,
     * wires the count field, fills the count text, calls updateRides and refreshStrikes, and sets
     * date button enablement last.
     */
    public static void bindRides(final ItemAdapter adapter, final ListItem item, final RideCellHolder holder) {
        SyncItem data = (SyncItem) item.item;

        OrderPresenter controller = (OrderPresenter) adapter.controller;
        holder.controller = controller;

        if (data.previous != null) {
            holder.rideGroup = (Order) data.previous;
        } else return;

        boolean editablePart = controller.orderFragment.canEditItem(holder.rideGroup.id);
        boolean editableNewRide = holder.controller.orderFragment.canEditItem(holder.rideGroup.id);

        // set back color and tag of date button, bind click listeners
        for (int i = 0; i < holder.dateButtons.length; i++) {
            // The reset matters because a reused holder may still show another order's colors;
            // updateRides and refreshStrikes then overwrite the panel colors per slot.
            holder.panels[i].setBackgroundColor(AppPrefs.getColor(R.color.TEXTFIELD_COLOR_BKG2));
            final Button button = holder.dateButtons[i];
            // Date buttons get tags 1110 to 1116; slot index 2, for example, gets 1112. The click
            // passes 0 as the tag argument and the button itself as the last argument, so the slot
            // can be read only from the button's tag.
            button.setTag(i + 1110);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.handleItemClick(item, 0, 95026, button);
                }
            });
        }

        for (int i = 0; i < holder.deleteButtons.length; i++) {
            final ImageButton button = holder.deleteButtons[i];
            // Delete buttons work the same way with tags 1200 to 1206 and action 95027, so slot
            // index 3 carries 1203.
            button.setTag(i + 1200);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.handleItemClick(item, 0, 95027, button);
                }
            });
        }

        // bind click listeners
        holder.countField.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        holder.countField.setEnable(editablePart);

        // On Done, Next, Previous or Enter, the listener hides the keyboard, reports the count
        // with action 95030 and asks the helper field for focus. If that succeeds, the count field
        // loses focus and CountFocusListener also reports 95028. Returning false leaves the
        // default editor handling in place.
        holder.countField.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (KeyboardUtil.isImeDoneNextPreviousOrEnter(actionId, event)) {
                    KeyboardUtil.hideKeyboard(holder.itemView);
                    adapter.handleItemClick(item, (Integer) textView.getTag(), 95030, holder);
                    holder.focusField.requestFocus();
                }
                return false;
            }
        });

        holder.countField.editText.setOnFocusChangeListener(new CountFocusListener(adapter, item, holder));


        for (int i = 0; i < holder.valueFields.length; i++) {
            // A slot with no ride leaves its field disabled. Value fields are tagged 1120 to 1126,
            // so slot index 0 carries 1120.
            Ride ride = holder.rideGroup.rides.getRideAt(i);
            final EditText editText = holder.valueFields[i];
            editText.setBackgroundColor(AppPrefs.getColor(R.color.TEXTFIELD_COLOR_BKG2));
            editText.setTag(1120 + i);
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            if (ride != null) {
                // status 1 marks a deleted ride
                editText.setEnabled((editablePart && ride.status != 1));
            } else {
                editText.setEnabled(false);
            }

            // Unlike the count field, Done on a value field reports 95028 and does not move focus
            // to the helper field, so the field's focus-loss report is not triggered here.
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    if (KeyboardUtil.isImeDoneNextPreviousOrEnter(actionId, event)) {
                        KeyboardUtil.hideKeyboard(holder.itemView);
                        adapter.handleItemClick(item, (Integer) textView.getTag(), 95028, holder);
                    }
                    return false;
                }
            });

            editText.setOnFocusChangeListener(new ValueFocusListener(adapter, item, holder));
        }


        // The count shows the number of rides as plain text, for example "3" for three rides, and
        // is left empty when there are none.
        holder.countField.setText(holder.rideGroup.rides.size() > 0 ? String.format("%d", holder.rideGroup.rides.size()) : "");

        // This order matters. updateRides sets panel colors through markValid or markError, and
        // refreshStrikes then lets markDeleted override them for deleted rides; swapping the calls
        // would paint deleted panels with the normal or error color.
        holder.updateRides(holder);

        holder.refreshStrikes(holder);

        // date buttons are enabled for editable, not deleted rides or when the controller allows a change
        for (int i = 0; i < holder.dateButtons.length; i++) {
            Ride ride = holder.rideGroup.rides.getRideAt(i);
            if (ride != null) {
                Button button = holder.dateButtons[i];
                // Because && binds before ||, this reads as (editablePart or editableNewRide) and
                // not deleted, or canEditRide. A deleted ride with status 1 therefore stays
                // enabled only when the controller's canEditRide returns true.
                button.setEnabled((editablePart || editableNewRide) && ride.status != 1 || holder.controller.canEditRide(ride));
            } else {
                holder.dateButtons[i].setEnabled(false);
            }
        }
    }


    /**
     * Refreshes the visible state from rideGroup. It colors all value fields by whether the ride
     * list is complete, asks the controller to refresh, and hides the rides container when the
     * list is empty. Then, for each of the seven slots, it either fills the date, percent and
     * delete visibility or clears and hides the slot. It reads ridesContainer from this instance
     * and everything else from the argument.
     */
    public void updateRides(final RideCellHolder holder) {
        if (holder.rideGroup.rides.isComplete())
            holder.showNormalColors();
        else
            holder.showErrorColors();

        holder.controller.refreshAll();
        ridesContainer.setVisibility(holder.rideGroup.rides.size() == 0 ? View.GONE : View.VISIBLE);
        for (int i = 0; i < 7; i++) {
            Button button = holder.dateButtons[i];
            View panel = holder.panels[i];
            TextView valueField = holder.valueFields[i];
            LinearLayout ridePartLayout = holder.ridePartLayouts[i];
            ImageButton dButton = holder.deleteButtons[i];

            // set text to active panels and clear text, set invisible to inactive panels
            if (i < holder.rideGroup.rides.size()) {
                Ride ride = holder.rideGroup.rides.getRideAt(i);
                // A null ride inside the list's range skips the slot, so its views keep whatever
                // they showed before.
                if (ride == null) continue;

                if (button != null) {
                    // The date pattern gives the day without padding, a two-digit month and a
                    // four-digit year.
                    button.setText(String.format("%s", TextUtil.formatDate(ride.startTime, "d.MM.yyyy", null)));
                    button.setVisibility(View.VISIBLE);

                    if (ride.enabled) holder.markValid(panel, button);
                    else holder.markError(panel, button);
                }

                if (valueField != null) {
                    // The %% in the format yields a literal percent sign after the formatted
                    // number, separated by a space.
                    valueField.setText(String.format("%s %%", TextUtil.formatNumber(ride.percent, 1)));
                    valueField.setVisibility(View.VISIBLE);
                }

                if (ridePartLayout != null) {
                    ridePartLayout.setVisibility(View.VISIBLE);
                }

                // The delete button appears only when the controller's canEditRideNow allows it
                // for this ride; a later markDeleted hides it again.
                dButton.setVisibility(holder.controller.canEditRideNow(ride) ? View.VISIBLE : View.GONE);
            } else {
                if (button != null) {
                    button.setText("");
                    button.setVisibility(View.GONE);
                }

                if (ridePartLayout != null) {
                    // Unused slots keep their layout space as INVISIBLE, while their date button
                    // and value field are GONE.
                    ridePartLayout.setVisibility(View.INVISIBLE);
                }

                if (valueField != null) {
                    valueField.setText("");
                    valueField.setVisibility(View.GONE);
                }

                dButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Styles slot index as deleted: it gives the date button delete-colored, struck-through text,
     * gives the panel and value field the delete background and value color, and hides the delete
     * button. OR-ing the paint flag makes repeated calls harmless.
     */
    public void markDeleted(int index, RideCellHolder holder) {
        // change editField, button text color and draw line on text
        holder.dateButtons[index].setTextColor(AppPrefs.getColor(R.color.COLOR_DELETE));
        holder.dateButtons[index].setPaintFlags(holder.dateButtons[index].getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.panels[index].setBackgroundColor(AppPrefs.getColor(R.color.COLOR_DELETE_BKG));
        holder.valueFields[index].setTextColor(AppPrefs.getColor(R.color.COLOR_DELETE));
        holder.valueFields[index].setBackgroundColor(AppPrefs.getColor(R.color.COLOR_DELETE_BKG));

        deleteButtons[index].setVisibility(View.GONE);
    }

    public void refreshStrikes(final RideCellHolder holder) {
        // The bound stops at the smaller of the ride count and the seven date buttons; with 9
        // rides, for example, only slots 0 to 6 are styled.
        for (int i = 0; i < rideGroup.rides.size() && i < holder.dateButtons.length; i++) {
            Ride ride = rideGroup.rides.getRideAt(i);

            // Status 1 gets strike-through styling. Any other ride has its strike-through flag
            // cleared, because the holder may have shown a deleted ride before.
            if (ride.status == 1) holder.markDeleted(i, holder);
            else {
                // not deleted for reuse of ViewHolder
                holder.dateButtons[i].setPaintFlags(holder.dateButtons[i].getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }
}
