/*
 * Fills one sidebar list cell from a ListItem whose code decides whether item.item is read as a
 * Person, a Registration or a Classifier. The static bind first resets every label, visibility and
 * extra address row, because RecyclerView reuses holders. It then hands the record's fields to
 * helpers that draw the progress bar and its two labels, a last-call date, an address counter, a
 * distance and one row per extra document. targetId and registerId, set during bind, tie the
 * holder to its record, so that updateAddressChecks, given an AddressRowView, can send check
 * changes to the RightFragment controller and redraw the counter.
 */
package sk.alsato.tanzanit.controller.sidebar;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.records.DocumentList;
import sk.alsato.tanzanit.records.Person;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.model.invoice.Invoice;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.view.register.AddressRowView;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.util.NumberUtils;

public class RegisterViewHolder extends RecyclerView.ViewHolder {
    protected RelativeLayout contentView;
    protected View chartView;
    protected View chartValueView;

    protected TextView nameLabel;
    protected TextView addressLabel;

    protected TextView targetNameLabel;
    protected TextView targetValueLabel;

    protected TextView addressCountLabel;
    protected TextView distanceLabel;

    protected CheckBox addressAllCheckBox;
    protected Button addressAllLayoutButton;
    protected Button addressAllButton;

    protected LinearLayout addressesLayout;

    /**
     * Holds personId when the cell shows a Person, while registerId holds stage for a
     * Registration; bind zeroes both first, so at most one is nonzero and both stay 0 for a
     * Classifier, which is how updateAddressChecks chooses which controller calls to make.
     */
    protected int targetId;
    protected int registerId;

    /**
     * Replaced on every bind; updateAddressChecks reads adapter.controller from it and casts that
     * to RightFragment.
     */
    protected ItemAdapter adapter;

    /**
     * Looks up each child view once; the casts require the cell layout to hold these ids with
     * exactly these widget types.
     */
    public RegisterViewHolder(View itemView) {
        super(itemView);
        contentView = (RelativeLayout) itemView.findViewById(R.id.right_register_cell_vContent);
        chartView = itemView.findViewById(R.id.right_register_cell_vChart);
        chartValueView = itemView.findViewById(R.id.right_register_cell_vChartValue);

        nameLabel = (TextView) itemView.findViewById(R.id.right_register_cell_lbName);
        addressLabel = (TextView) itemView.findViewById(R.id.right_register_cell_lbAddress);
        addressCountLabel = (TextView) itemView.findViewById(R.id.right_register_cell_lbCountAddress);
        distanceLabel = (TextView) itemView.findViewById(R.id.right_register_cell_lbDistance);

        addressAllCheckBox = (CheckBox) itemView.findViewById(R.id.right_register_cell_btnAddressAllIcon);
        addressAllLayoutButton = (Button) itemView.findViewById(R.id.right_register_cell_vAddressAll);
        addressAllButton = (Button) itemView.findViewById(R.id.right_register_cell_btnAddressAll);
        addressesLayout = (LinearLayout) itemView.findViewById(R.id.right_register_cell_vAddresses);

        targetNameLabel = (TextView) itemView.findViewById(R.id.right_register_cell_lbTargetName);
        targetValueLabel = (TextView) itemView.findViewById(R.id.right_register_cell_lbTargetValue);
    }

    /**
     * Resets the cell, then fills it by item.code; any code other than 5014, 5013 or 5015 leaves
     * only the background and the click listener set.
     */
    public static void bind(final ItemAdapter adapter, final ListItem item, final RegisterViewHolder vh) {
        vh.adapter = adapter;
        // Cleared so a reused holder never keeps the id of the record it showed before, which
        // would send address-row checks to the wrong record.
        vh.targetId = 0;
        vh.registerId = 0;

        // The record's own selected flag below can only switch the background to selected, never
        // back to white.
        int resId = item.selected ? R.drawable.item_corner6_selected : R.drawable.item_corner6_white;
        vh.contentView.setBackgroundResource(resId);
        vh.chartView.setVisibility(View.GONE);

        vh.nameLabel.setText(null);
        vh.addressLabel.setText(null);
        vh.targetNameLabel.setText(null);
        vh.targetValueLabel.setText(null);
        vh.addressCountLabel.setText(null);
        vh.distanceLabel.setText(null);

        vh.addressAllCheckBox.setVisibility(View.INVISIBLE);
        vh.addressAllLayoutButton.setVisibility(View.INVISIBLE);
        vh.addressAllButton.setVisibility(View.INVISIBLE);
        // Drops the rows addAddresses built for the previous record bound to this holder.
        vh.addressesLayout.removeAllViews();

        switch (item.code) {
            case 5014: {
                Person person = (Person) item.item;
                if (person.selected) vh.contentView.setBackgroundResource(R.drawable.item_corner6_selected);
                vh.targetId = person.personId;
                // Name parts are joined with spaces, and non-empty spec codes are appended in
                // parentheses, giving for example "A B C (X1)".
                String nameText = TextUtil.joinWithSpace(person.firstName, person.middleName, person.lastName);
                if (!TextUtil.isEmpty(person.specCodes)) {
                    String specCodes = person.specCodes;
                    nameText += String.format(" (%s)", specCodes);
                }

                vh.nameLabel.setText(nameText);
                // Without a nonzero personId and a document, only the name is shown and every
                // other part stays as the reset left it.
                if (person.personId != 0 && person.document != null) {
                    String addrText = String.format("%s %s", person.document.number, person.document.issuer);
                    vh.addressLabel.setText(
                            String.format("%s - %s", person.typeName,
                                    TextUtil.formatAddress(addrText, null,
                                            person.document.city, null)));
                    // With an invoice, its lines, vatRate and discount plus person.balance as the
                    // rate drive the bar; without one, the null lines hide the bar and the target
                    // labels.
                    if(person.photo!=null) {
                        Invoice invoice = person.photo;
                        updateTargetProgress(invoice.lines, invoice.vatRate,
                                person.balance, invoice.discount,
                                person.rating, vh);
                    }
                    else
                        updateTargetProgress(null, 0, 0.0f, 0,
                            person.rating, vh);
                    // Runs only when there is no invoice, putting the last-call date into the
                    // target labels; an invoice with an empty lines list leaves those labels
                    // hidden.
                    if(person.photo==null)
                        updateLastCall(person.rating, vh);
                    // Must come before addAddresses, because it unchecks the all-checkbox and
                    // addAddresses checks it again when it adds rows.
                    updateAddressCount(person.status, person.documents, vh);
                    updateDistance(person.document.total, vh);
                    // Extra address rows are built only for active persons.
                    if(person.active)
                        addAddresses(person.documents, vh);
                }
                break;
            }
            case 5013: {
                Registration pharmacy = (Registration) item.item;
                if (pharmacy.selected) vh.contentView.setBackgroundResource(R.drawable.item_corner6_selected);

                // Only registerId is set here; targetId stays 0 from the reset.
                vh.registerId = pharmacy.stage;
                vh.nameLabel.setText(pharmacy.label);
                if(pharmacy.stage!=0 && pharmacy.contract!=null) {
                    String addrText = String.format("%s %s", pharmacy.contract.number, pharmacy.contract.issuer);
                    vh.addressLabel.setText(
                            String.format("%s - %s", pharmacy.remark,
                                    TextUtil.formatAddress(addrText, null,
                                            pharmacy.contract.city, null)));
                    // Same pattern as the Person case: period supplies lines, vatRate and
                    // discount, rate is the bar value and limit is the yyyyMMdd value.
                    if(pharmacy.period!=null)
                        updateTargetProgress(pharmacy.period.lines, pharmacy.period.vatRate,
                            pharmacy.rate, pharmacy.period.discount,
                            pharmacy.limit, vh);
                    else
                        updateTargetProgress(null, 0, 0.0f, 0,
                                pharmacy.limit, vh);
                    if(pharmacy.period==null)
                        updateLastCall(pharmacy.limit, vh);
                    updateAddressCount(pharmacy.units, pharmacy.slots, vh);
                    updateDistance(pharmacy.contract.total, vh);
                    // The archived flag gates the extra rows in this case.
                    if(pharmacy.archived)
                        addAddresses(pharmacy.slots, vh);
                }
                break;
            }
            case 5015: {
                Classifier item1 = (Classifier) item.item;
                vh.nameLabel.setText(item1.name);

                // A subtitle is shown only for a positive id: the alias, followed by " - " and the
                // note when the note is non-empty, so alias "X" with note "Y" gives "X - Y" and
                // with an empty note just "X".
                if (item1.id > 0) {
                    String subText = String.format("%s%s%s", item1.alias,
                            !TextUtil.isEmpty(item1.note) ? " - " : "",
                            !TextUtil.isEmpty(item1.note) ? item1.note : "");
                    vh.addressLabel.setText(subText);
                    // Null lines take the hidden branch, which also resets the target label
                    // colours to gray.
                    updateTargetProgress(null, 0, 0.0f, 0,
                            0, vh);
                }
                break;
            }
        }

        // Set again on each bind so the listener captures the item now shown, not one from an
        // earlier bind; it passes that item with the fixed arguments 0, 95008 and null.
        vh.addressAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.handleItemClick(item, 0, 95008, null);
            }
        });
    }

    public static void addAddresses(DocumentList docs, RegisterViewHolder vh) {
        // With zero or one document nothing is added and the all-checkbox keeps the state
        // updateAddressCount gave it.
        if(docs!=null && docs.size()>1) {
            vh.addressAllCheckBox.setChecked(true);

            // the first document is the main address, only the others get their own rows
            for (int i = 1; i < docs.size(); i++) {
                Document doc = docs.getDocumentAt(i);

                // Each row keeps the holder so updateAddressChecks can reach its ids and adapter;
                // the tag holds doc.kind, which updateAddressChecks reads back with an Integer
                // cast, and the check state starts from doc.paid.
                AddressRowView view = new AddressRowView(vh.addressesLayout.getContext());
                view.viewHolder = vh;
                view.setTag(doc.kind);
                view.setChecked(doc.paid);
                vh.addressesLayout.addView(view);

                view.bindAddress(doc);
            }
        }
    }

    /**
     * Acts only when status is above 1, showing the count and the all-address controls; for 0 or 1
     * everything stays hidden with empty text, as bind reset it.
     */
    public static void updateAddressCount(int status, DocumentList docs, RegisterViewHolder vh) {
        if(status > 1) {
            vh.addressCountLabel.setTextColor(AppPrefs.getColor(R.color.COLOR_BLACK1));
            vh.addressCountLabel.setText(String.format("%s", status));

            // The count turns red if any document is paid and stays black otherwise; for example,
            // status 3 with one paid document shows a red "3".
            if(docs!=null && docs.size() > 0) {
                for (Document doc : docs) {
                    if (doc.paid) {
                        vh.addressCountLabel.setTextColor(AppPrefs.getColor(R.color.COLOR_RED1));
                        break;
                    }
                }
            }

            vh.addressAllCheckBox.setChecked(false);
            vh.addressAllCheckBox.setVisibility(View.VISIBLE);
            vh.addressAllLayoutButton.setVisibility(View.VISIBLE);
            vh.addressAllButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A total of zero or less leaves the label as it was, which is empty after bind.
     */
    public static void updateDistance(double total, RegisterViewHolder vh) {
        if(total > 0) {
            vh.distanceLabel.setText(TextUtil.formatDistance(total, null));
        }
    }

    /**
     * Starts by hiding both target labels in gray, so they stay hidden unless rating parses as a
     * date.
     */
    public static void updateLastCall(int rating, RegisterViewHolder vh) {
        int colorId = R.color.COLOR_GRAY3;

        vh.targetNameLabel.setTextColor(AppPrefs.getColor(colorId));
        vh.targetValueLabel.setTextColor(AppPrefs.getColor(colorId));

        vh.targetNameLabel.setText("");
        vh.targetNameLabel.setVisibility(View.GONE);

        vh.targetValueLabel.setText("");
        vh.targetValueLabel.setVisibility(View.GONE);

        if(rating > 0) {
            // the value holds a date in yyyyMMdd form
            String ratingText = String.format("%s", rating);
            // Only 8-digit values pass; the digits split 4, 2, 2 into year, month and day, and the
            // month is lowered by one because Calendar months start at zero, while the time of day
            // stays the current one.
            if(!TextUtil.isEmpty(ratingText) && ratingText.length() == 8) {
                Calendar calRating = Calendar.getInstance();
                calRating.set(Integer.valueOf(ratingText.substring(0, 4)),
                        Integer.valueOf(ratingText.substring(4, 6)) - 1,
                        Integer.valueOf(ratingText.substring(6, 8)));

                // The value label reads "days / dd-MM-yyyy", with days counted by
                // DateUtils.daysBetween from that date to now.
                int days = DateUtils.daysBetween(calRating.getTime(), new Date());
                vh.targetNameLabel.setText(AppPrefs.getStringRes(R.string.TitleLastCall));
                vh.targetNameLabel.setVisibility(View.VISIBLE);
                vh.targetValueLabel.setText(String.format("%d / %s", days, TextUtil.formatDate(calRating.getTime(), "dd-MM-yyyy", "")));
                vh.targetValueLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With a non-empty lineNames list, shows the bar and both labels with rate as a percentage;
     * otherwise hides all three. The bar height is rate percent of the chart height, capped at
     * that height, so rate 50 on a 200 px chart gives 100 px and rate 150 gives 200 px.
     */
    public static void updateTargetProgress(ArrayList<String> lineNames, int vatRate, float rate,
                                            int discount, int rating, final RegisterViewHolder vh) {
        int colorId = R.color.COLOR_GRAY3;

        if(lineNames!=null && lineNames.size() > 0) {
            // Final copy of rate for the layout listener below.
            final float complete = rate;

            vh.targetNameLabel.setText(String.format("T: %s", TextUtils.join(", ", lineNames)));
            vh.targetValueLabel.setText("");
            vh.targetNameLabel.setVisibility(View.VISIBLE);
            vh.targetValueLabel.setVisibility(View.VISIBLE);

            int days = 0;
            // Same yyyyMMdd parse as updateLastCall; days stays 0 when rating is not an 8-digit
            // value.
            if(rating > 0) {
                String ratingText = String.format("%s", rating);
                if(!TextUtil.isEmpty(ratingText) && ratingText.length() == 8) {
                    Calendar calRating = Calendar.getInstance();
                    calRating.set(Integer.valueOf(ratingText.substring(0, 4)),
                            Integer.valueOf(ratingText.substring(4, 6)) - 1,
                            Integer.valueOf(ratingText.substring(6, 8)));

                    days = DateUtils.daysBetween(calRating.getTime(), new Date());
                }
            }

            // the bar colour follows the rate, the label colour also depends on discount and days
            int textColorId = R.color.COLOR_GREEN1;
            // Below 80 the bar is red, and the labels turn red too when discount is 0 or less,
            // there is no rating, or discount is below days: discount 10 with days 14 gives red,
            // discount 20 with days 14 keeps them green. Above 120 both are green; from 80 to 120
            // both are gray.
            if(rate < 80) {
                colorId = R.color.COLOR_RED1;
                if((discount <= 0) || (rating <= 0) || (discount < days)) {
                    textColorId = R.color.COLOR_RED1;
                }
            }
            else if(rate > 120) {
                colorId = R.color.COLOR_GREEN1;
            }
            else {
                textColorId = R.color.COLOR_GRAY3;
            }

            vh.chartView.setVisibility(View.VISIBLE);

            // Cleared so a reused holder shows no bar left from the previous record until the new
            // height is set.
            vh.chartValueView.getLayoutParams().height = 0;
            vh.chartValueView.setBackgroundColor(AppPrefs.getColor(colorId));

            // A height of 0 means the chart has not been laid out yet, for example just after it
            // turned visible from GONE, so the height is computed after the next layout pass
            // instead.
            float chartHeight = vh.chartView.getHeight();
            if(chartHeight > 0) {
                float height = rate * chartHeight / 100.0f;
                height = NumberUtils.roundFloat(height);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vh.chartValueView.getLayoutParams();
                layoutParams.height = (int) ((height < chartHeight) ? height : chartHeight);
                vh.chartValueView.setLayoutParams(layoutParams);
            }
            else {
                vh.chartView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so the listener runs only once per bind.
                        vh.chartView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        float chartHeight = vh.chartView.getHeight();
                        float height = complete * chartHeight / 100.0f;
                        height = NumberUtils.roundFloat(height);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vh.chartValueView.getLayoutParams();
                        layoutParams.height = (int) ((height < chartHeight) ? height : chartHeight);
                        vh.chartValueView.setLayoutParams(layoutParams);
                    }
                });
            }

            // With a rating this reads, for example, "14 / 75.00 %"; without one, just "75.00 %".
            if(rating > 0)
                vh.targetValueLabel.setText(String.format("%d / %.2f %%", days, rate));
            else
                vh.targetValueLabel.setText(String.format("%.2f %%", rate));

            // The labels take the text colour, while the bar keeps the colour already applied
            // above.
            colorId = textColorId;
        }
        else {
            vh.chartView.setVisibility(View.GONE);

            vh.targetNameLabel.setText("");
            vh.targetNameLabel.setVisibility(View.GONE);

            vh.targetValueLabel.setText("");
            vh.targetValueLabel.setVisibility(View.GONE);
        }

        vh.targetNameLabel.setTextColor(AppPrefs.getColor(colorId));
        vh.targetValueLabel.setTextColor(AppPrefs.getColor(colorId));
    }

    /**
     * Unchecks every sibling row of addressView, leaving that row's own state. For each row, it
     * sends the row's tag and check state to the controller for the holder's record, reloads the
     * record and redraws the counter. Rows whose holder has neither id skip the controller calls.
     */
    public static void updateAddressChecks(AddressRowView addressView, Button addressAllButton) {
        LinearLayout addressesLayout = (LinearLayout) addressView.getParent();
        if(addressesLayout!=null) {
            for (int i = 0; i < addressesLayout.getChildCount(); i++) {
                // The cast relies on the layout holding only AddressRowView children, which is all
                // that addAddresses adds.
                AddressRowView viewChild = (AddressRowView) addressesLayout.getChildAt(i);
                if (viewChild != addressView) {
                    viewChild.setChecked(false);
                }
                // The holder comes from addressView, so every pass of the loop works on the same
                // record.
                RegisterViewHolder viewHolder = (RegisterViewHolder) addressView.viewHolder;
                RightFragment controller = (RightFragment) viewHolder.adapter.controller;
                int status = 0;
                DocumentList documents = null;

                // registerId is tested first; bind leaves at most one of the two ids nonzero.
                if(viewHolder.registerId!=0) {
                    controller.setPharmacyChecked(viewHolder.registerId, (Integer) viewChild.getTag(), viewChild.selectCheckBox.isChecked());
                    Registration pharmacy = controller.findPharmacyItem(viewHolder.registerId);
                    // When the controller no longer has the record, the counter is left unchanged
                    // for this row.
                    if(pharmacy==null) continue;
                    status = pharmacy.units;
                    documents = pharmacy.slots;
                }
                else if(viewHolder.targetId!=0) {
                    controller.setRegisterChecked(viewHolder.targetId, (Integer) viewChild.getTag(), viewChild.selectCheckBox.isChecked());
                    Person target = controller.findRegisterItem(viewHolder.targetId);
                    if(target==null) continue;
                    status = target.status;
                    documents = target.documents;
                }
                else continue;
                updateAddressCount(status, documents, viewHolder);
            }
        }
    }
}
