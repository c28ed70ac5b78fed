/*
 * A list cell that shows one user's first and last name and a delete button tagged with the user
 * id. The constructor inflates the layout and calls onFinishInflate itself to find the children.
 * bind enables the delete button only when the parent fragment is editable.
 */
package sk.alsato.tanzanit.controller.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.model.calendar.EventDetail;
import d.a.a.util.TextUtil;

public class UserCell extends LinearLayout {

    private TextView nameView;
    private ImageButton deleteButton;
    private OnClickListener clickListener;

    public UserCell(Context context) {
        super(context);
        inflate(context);
    }

    private void inflate(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_cal_event_user_cell, this);
        onFinishInflate();
    }

    public void bind(EventDetail user, CalEventFragment parent) {
        nameView.setText(TextUtil.joinWithSpace(user.userFirstName, null, user.userLastName));

        deleteButton.setEnabled(parent.isEditable());
        // The user id in the tag lets the shared listener tell which user's delete was pressed.
        deleteButton.setTag(user.userId);
        deleteButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) this.findViewById(R.id.item_user_lbName);
        deleteButton = (ImageButton) this.findViewById(R.id.item_user_btnDelete);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // The listener is kept for bind rather than registered on the cell, so it must be set
        // before bind.
        clickListener = onClickListener;
    }
}
