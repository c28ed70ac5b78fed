package sk.alsato.tanzanit.controller.profile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswerText;
import sk.alsato.tanzanit.f.questionnaires.RegisterAnswerText;

/**
 * Holder for views that hold answer text items of register or person answers.
 * Other item types are ignored.
 */
public class ProfileAnswerHolder extends RecyclerView.ViewHolder {
	protected TextView answerView;
	protected TextView userView;
	protected View separatorView;

	public ProfileAnswerHolder(View v) {
		super(v);
		answerView = (TextView)v.findViewById(R.id.item_profile3_lbAnswerText);
		userView = (TextView)v.findViewById(R.id.item_profile3_lbUser);
		separatorView = v.findViewById(R.id.item_profile3_ivSeparator);
	}

	/**
	 * Binds item (one answer) to holder.
	 * Selected text is shown for answers with id, plain text otherwise.
	 * @param adapter Adapter.
	 * @param item Item to bind.
	 * @param holder Holder to bind to.
	 */
	public static void bindAnswer(ItemAdapter adapter, ListItem item, ProfileAnswerHolder holder) {
		// Only these two types are bound. For any other type the recycled holder keeps its
		// previous answer, user and separator.
		if(item.item instanceof RegisterAnswerText) {
			RegisterAnswerText regAnswer = (RegisterAnswerText)item.item;
			// An id above zero means a selected option, so the selected text is shown; zero or
			// less shows the free text.
			holder.answerView.setText(regAnswer.answerTextId > 0 ? regAnswer.answerAnswerText : regAnswer.answerText);
			holder.userView.setText(regAnswer.userName);
			holder.separatorView.setVisibility(regAnswer.visible ? View.VISIBLE : View.GONE);
		}
		else if(item.item instanceof PersonAnswerText) {
			PersonAnswerText persAnswer = (PersonAnswerText)item.item;
			holder.answerView.setText(persAnswer.answerTextId > 0 ? persAnswer.answerAnswerText : persAnswer.answerText);
			holder.userView.setText(persAnswer.userName);
			holder.separatorView.setVisibility(persAnswer.visible ? View.VISIBLE : View.GONE);
		}
	}
}
