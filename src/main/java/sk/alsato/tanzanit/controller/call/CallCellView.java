/*
 * Row view for a call list that inflates its own layout and fills date, number and title from a
 * Call. The listener given to setOnClickListener is kept for the call button instead of being set
 * on the row, so it has to be set before bind runs.
 */
package sk.alsato.tanzanit.controller.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.calendar.CalEventFragment1;
import sk.alsato.tanzanit.model2.Call;

public class CallCellView extends LinearLayout {

    private TextView dateLabel;
    private TextView userLabel;
    private TextView noteLabel;

    private ImageButton callButton;
    private OnClickListener clickListener;

    public CallCellView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The layout is inflated with this view as its parent, so the children are added directly to
     * this LinearLayout.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_call_cell1, this);
        // onFinishInflate is not called for a view built in code, so it is called here to look up
        // the child views.
        onFinishInflate();
    }

    public void bind(final Call item, Fragment fragment) {
        dateLabel.setText(TextUtil.formatDate(item.updatedDate, "d.MM.yyyy", ""));
        userLabel.setText(item.number);
        noteLabel.setText(item.title);
        // The call button is shown only inside CalEventFragment1; there it is enabled, tagged with
        // the call id and given the stored listener only when item.deleted is true, and any other
        // fragment hides it.
        if (fragment instanceof CalEventFragment1) {
            callButton.setEnabled(item.deleted);
            if (item.deleted) {
                callButton.setTag(item.id);
                callButton.setOnClickListener(clickListener);
            }
        } else {
            callButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dateLabel = findViewById(R.id.call_cell1_lbDate);
        userLabel = findViewById(R.id.call_cell1_lbUser);
        noteLabel = findViewById(R.id.call_cell1_lbNote);
        callButton = findViewById(R.id.call_cell1_btnCall);
    }

    /**
     * Stores the listener for the call button and does not attach it to this row.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

}
