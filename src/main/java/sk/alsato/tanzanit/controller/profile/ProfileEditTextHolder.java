package sk.alsato.tanzanit.controller.profile;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.f.questionnaires.Answer;

/**
 * Holder for views that hold Edit/text answers.
 */
public class ProfileEditTextHolder extends RecyclerView.ViewHolder {
	protected ProfileEditFragment profile;
	protected int answerId;
	/**
	 * The watcher reads answerId and profile when text changes, so one watcher per holder follows
	 * each rebinding.
	 */
	public TextWatcher textWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			profile.onInputChanged(answerId, s.toString(), s);
		}
		public void beforeTextChanged(CharSequence s, int begin, int count, int after) {
		}
		public void onTextChanged(CharSequence s, int begin, int before, int count) {
		}
	};
	protected EditText answerEditText;
	protected EditText answerTextView;
	protected View separatorView;

	public ProfileEditTextHolder(View v) {
		super(v);
		answerEditText = (EditText)v.findViewById(R.id.item_profile3_txAnswerText);
		answerTextView = (EditText)v.findViewById(R.id.item_profile3_tvAnswerText);
		separatorView = v.findViewById(R.id.item_profile3_ivSeparator);
	}

	/**
	 * Binds item (one answer) to holder.
	 * Only one of the two edit views is shown, depending on the form input type.
	 * The text watcher is removed before rebinding and added to the visible view again.
	 * @param adapter Adapter (to get controller = the profile fragment).
	 * @param item Item to bind.
	 * @param holder Holder to bind to.
	 */
	public static void bindEditText(ItemAdapter adapter, ListItem item, ProfileEditTextHolder holder) {
		holder.separatorView.setVisibility(item.visible ? View.GONE : View.VISIBLE);
		// The id reported to the fragment is the list item's type, not the answer's id.
		holder.answerId = item.type;
		// Removed from both views before any setText below, so text set during binding is not
		// reported through onInputChanged.
		holder.answerEditText.removeTextChangedListener(holder.textWatcher);
		holder.answerTextView.removeTextChangedListener(holder.textWatcher);
		holder.profile = (ProfileEditFragment)adapter.controller;
		Answer answer = (Answer)item.item;
		// Both views are hidden first; exactly one is shown again below.
		holder.answerEditText.setVisibility(View.GONE);
		holder.answerTextView.setVisibility(View.GONE);
		// Hidden forms show the alternate text instead of the answer text.
		String text = (!answer.form.hidden ? answer.text : answer.personText);
		// input type 4 = text input
		if(answer.form.typeId == 4) {
			// setText is skipped when the text already matches, which keeps the cursor and
			// selection of a view being edited.
			if(!holder.answerEditText.getText().toString().equals(text)) {
				holder.answerEditText.setText(text);
			}
			// The tag carries the question id of the bound answer.
			holder.answerEditText.setTag(answer.form.questionId);
			holder.answerEditText.setVisibility(View.VISIBLE);
			holder.answerEditText.addTextChangedListener(holder.textWatcher);
		}
		else {
			if(!holder.answerTextView.getText().toString().equals(text)) {
				holder.answerTextView.setText(text);
			}
			holder.answerTextView.setTag(answer.form.questionId);
			holder.answerTextView.setVisibility(View.VISIBLE);
			holder.answerTextView.addTextChangedListener(holder.textWatcher);
		}
	}
}
