/*
 * A list cell that inflates a calendar-event layout into itself and shows an event's date, name,
 * user name and note. The constructor inflates the layout and then calls onFinishInflate directly,
 * so the label fields are looked up before bind runs. bind hides the delete button every time and
 * does not use its fragment argument. Click listeners set on the cell are discarded because
 * setOnClickListener has an empty body.
 */
package sk.alsato.tanzanit.controller.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.model.calendar.CalendarEvent;
import d.a.a.util.TextUtil;

public class CalEventCell extends LinearLayout {

    private TextView dateView;
    private TextView nameView;
    private TextView userView;
    private TextView noteView;
    private ImageButton deleteButton;

    public CalEventCell(Context context) {
        super(context);
        inflate(context);
    }

    private void inflate(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_cal_event_cell1, this);
        // The framework calls onFinishInflate for views inflated from XML, not for one built with
        // this constructor, so the call is made here; without it every label field would still be
        // null when bind runs.
        onFinishInflate();
    }

    public void bind(CalendarEvent event, Fragment parent) {
        // The date is shown as day without a leading zero and a two-digit month, so the fifth of
        // March shows as 5.03 followed by the year.
        dateView.setText(TextUtil.formatDate(event.date, "d.MM.yyyy", ""));
        nameView.setText(event.name);
        userView.setText(event.userName);
        noteView.setText(event.note);

        deleteButton.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dateView = (TextView) this.findViewById(R.id.cal_event_cell1_lbDate);
        nameView = (TextView) this.findViewById(R.id.cal_event_cell1_lbName);
        userView = (TextView) this.findViewById(R.id.cal_event_cell1_lbUser);
        noteView = (TextView) this.findViewById(R.id.cal_event_cell1_lbNote);

        deleteButton = (ImageButton) this.findViewById(R.id.cal_event_cell1_btnEvent);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
    }
}
