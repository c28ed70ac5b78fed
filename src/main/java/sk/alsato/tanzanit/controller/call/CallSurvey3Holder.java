/*
 * Holds a recycled text-entry row bound to a Report. Binding resets the field, shows report.title
 * and adds a watcher. On every change the watcher writes the trimmed text back into the same
 * Report and reports action 95004 to the adapter.
 */
package sk.alsato.tanzanit.controller.call;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.model4.Report;
import sk.alsato.tanzanit.view.common.ViewEditText;

public class CallSurvey3Holder extends RecyclerView.ViewHolder {

    protected ViewEditText textInput;

    public CallSurvey3Holder(final View view) {
        super(view);
        textInput = view.findViewById(R.id.item_call_survay3_txText);
    }

    public static void bindTextInput(final ItemAdapter adapter, final ListItem item, final CallSurvey3Holder holder) {
        final Report report = (Report) item.item;
        // reset() runs before the new text is set and before a new watcher is added on each bind.
        holder.textInput.reset();
        holder.textInput.setText(report.title);
        holder.textInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        holder.textInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(final Editable s) {
            }

            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                ((Report) item.item).title = s.toString().trim();
                // Sends action 95004 with position 0 and no data for every keystroke.
                adapter.notifyItemAction(item, 0, 95004, null);
            }
        });
    }
}
