package sk.alsato.tanzanit.controller.profile;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.f.questionnaires.Answer;

/**
 * Holder for views that hold answers shown as radio button or check box.
 */
public class ProfileSelectHolder extends RecyclerView.ViewHolder {
	protected ProfileEditFragment profile;
	protected int optionId;
	protected int questionId;
	protected CheckBox selectBox;
	protected TextView answerView;
	protected View separatorView;

	public ProfileSelectHolder(View v) {
		super(v);
		selectBox = (CheckBox)v.findViewById(R.id.item_profile_edit2_btnSelect);
		answerView = (TextView)v.findViewById(R.id.item_profile_edit2_lbAnswerText);
		separatorView = v.findViewById(R.id.item_profile_edit2_ivSeparator);
	}

	/**
	 * Binds item for select button.
	 * @param adapter Adapter (to get controller = the profile fragment).
	 * @param item Item to bind.
	 * @param holder Holder to bind to.
	 */
	public static void bindSelect(ItemAdapter adapter, ListItem item, ProfileSelectHolder holder) {
		holder.separatorView.setVisibility(item.visible ? View.GONE : View.VISIBLE);
		// The listener is removed first so setChecked below does not report a click for the
		// recycled item.
		holder.selectBox.setOnCheckedChangeListener(null);
		holder.profile = (ProfileEditFragment)adapter.controller;
		Answer answer = (Answer)item.item;
		holder.questionId = answer.form.questionId;
		holder.optionId = answer.answerTextId;
		// input type 1 = radio button, 2 = check box
		if(answer.form.typeId == 1) {
			holder.selectBox.setButtonDrawable(R.drawable.btn_radio1_selector);
		}
		else if(answer.form.typeId == 2) {
			holder.selectBox.setButtonDrawable(R.drawable.btn_check1_selector);
		}
		// Hidden forms show checkedOther instead of checked.
		holder.selectBox.setChecked(answer.form.hidden ? answer.personChecked : answer.checked);
		holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reports item.type together with the answer id; both are captured for this
				// binding.
				holder.profile.onEntryClicked(item.type, answer.answerTextId);
			}
		});
		// Text is set only for answers with an id above zero; otherwise the view is cleared.
		if(answer.answerTextId>0) {
			holder.answerView.setText(answer.text);
		}
		else {
			holder.answerView.setText("");
		}
	}
}
