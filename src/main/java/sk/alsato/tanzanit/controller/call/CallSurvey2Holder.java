/*
 * Holds an answer row with a radio button, a text and an image. bindAnswer takes a Report and sets
 * the radio from printed, the text from title and whether the image shows.
 */
package sk.alsato.tanzanit.controller.call;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.model4.Report;

public class CallSurvey2Holder extends RecyclerView.ViewHolder {

    protected TextView answerText;
    protected RadioButton selectRadio;
    protected ImageView answerImage;

    public CallSurvey2Holder(final View view) {
        super(view);
        selectRadio = view.findViewById(R.id.item_call_survay2_btnSelect);
        answerText = view.findViewById(R.id.item_call_survay2_btnAnswerText);
        answerImage = view.findViewById(R.id.item_call_survay2_btnAnswers);
    }

    public static void bindAnswer(final ItemAdapter adapter, final ListItem item, final CallSurvey2Holder holder) {
        final Report report = (Report) item.item;
        holder.selectRadio.setChecked(report.printed);
        // Clears the text first, because holders are reused; without this, a row with reportId ≤ 0
        // would show the previous row's title.
        holder.answerText.setText(null);
        if (report.reportId > 0) holder.answerText.setText(report.title);
        // For example, reportId 7 with printed false makes the image visible. Printed true, or
        // reportId 0, hides it.
        final int visibility = (report.reportId > 0) && !report.printed ? View.VISIBLE : View.GONE;
        holder.answerImage.setVisibility(visibility);
    }
}
