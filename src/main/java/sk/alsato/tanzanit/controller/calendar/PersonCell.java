/*
 * A list cell that shows one event person and hands clicks on its delete button and its panel to
 * one listener held by the cell. The constructor inflates the layout and calls onFinishInflate
 * itself to find the child views. bind writes the name and enables the delete button only when the
 * parent fragment is editable.
 */
package sk.alsato.tanzanit.controller.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.model.calendar.EventPerson;
import d.a.a.util.TextUtil;

public class PersonCell extends LinearLayout {

    private TextView nameView;
    private ImageButton deleteButton;
    private RelativeLayout panel;
    private View.OnClickListener clickListener;

    public PersonCell(Context context) {
        super(context);
        inflate(context);
    }

    private void inflate(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_cal_event_person_cell, this);
        // onFinishInflate is not called for a view built in code, so the call is made here to find
        // the children before bind.
        onFinishInflate();
    }

    public void bind(EventPerson ep, CalEventFragment parent) {
        // A nonzero personId means the name comes from a document and is followed by the
        // document's number, issuer and city.
        if (ep.personId != 0) {
            // trim removes the edge space when the number or issuer is an empty string. When
            // personId is nonzero, ep.document must be non-null.
            String docName = String.format("%s %s", ep.document.number, ep.document.issuer);
            nameView.setText(String.format("%s, %s", TextUtil.joinFiveWithSpace(ep.titleBefore, ep.personFirstName, null, ep.personLastName, ep.titleAfter), TextUtil.formatAddress(docName.trim(), null, ep.document.city, null)));
        } else {
            nameView.setText(TextUtil.joinFiveWithSpace(ep.titleBefore, ep.firstName, null, ep.lastName, ep.titleAfter));
        }

        deleteButton.setEnabled(parent.isEditable());
        // The delete button and the panel carry the same person id tag and share one listener, so
        // the listener has to tell them apart by the view itself.
        deleteButton.setTag(ep.id);
        deleteButton.setOnClickListener(clickListener);
        panel.setTag(ep.id);
        panel.setOnClickListener(clickListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) this.findViewById(R.id.item_person_lbName);
        deleteButton = (ImageButton) this.findViewById(R.id.item_person_btnDelete);
        panel = (RelativeLayout) this.findViewById(R.id.item_person_panel);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // The listener is stored, not registered on the cell, and bind passes it to the children,
        // so it must be set before bind to take effect.
        clickListener = onClickListener;
    }
}
