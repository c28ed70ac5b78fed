/*
 * A list cell that shows an event link's name together with its category's number, issuer and
 * city, plus a delete button. The constructor inflates the layout and calls onFinishInflate itself
 * to find the children. bind enables the delete button only when the parent is editable and tags
 * it with the register id.
 */
package sk.alsato.tanzanit.controller.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.model.calendar.EventLink;
import d.a.a.util.TextUtil;

public class RegisterCell extends LinearLayout {

    private TextView nameView;
    private ImageButton deleteButton;
    private OnClickListener clickListener;

    public RegisterCell(Context context) {
        super(context);
        inflate(context);
    }

    private void inflate(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_cal_event_register_cell, this);
        onFinishInflate();
    }

    public void bind(EventLink el, CalEventFragment parent) {
        // el.category must be non-null. trim removes the edge space when number or issuer is an
        // empty string.
        String docName = String.format("%s %s", el.category.number, el.category.issuer);
        nameView.setText(String.format("%s, %s", el.name, TextUtil.formatAddress(docName.trim(), null, el.category.city, null)));

        deleteButton.setEnabled(parent.isEditable());
        // The register id in the tag lets the shared listener tell which link's delete was
        // pressed.
        deleteButton.setTag(el.registerId);
        deleteButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) this.findViewById(R.id.item_register_lbName);
        deleteButton = (ImageButton) this.findViewById(R.id.item_register_btnDelete);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // The listener is kept for bind rather than registered on the cell, so it must be set
        // before bind.
        clickListener = onClickListener;
    }
}
