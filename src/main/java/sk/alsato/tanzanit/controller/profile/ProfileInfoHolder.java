package sk.alsato.tanzanit.controller.profile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswer;
import sk.alsato.tanzanit.f.questionnaires.RegisterAnswer;

/**
 * Holder for views that hold info items of register or person answers.
 * Other item types are ignored.
 */
public class ProfileInfoHolder extends RecyclerView.ViewHolder {
	protected TextView nameView;
	protected View separatorView;

	public ProfileInfoHolder(View v) {
		super(v);
		nameView = (TextView)v.findViewById(R.id.item_profile2_lbName);
		separatorView = v.findViewById(R.id.item_profile2_ivSeparator);
	}

	/**
	 * Binds item (register or person answer) to holder.
	 * @param adapter Adapter.
	 * @param item Item to bind.
	 * @param holder Holder to bind to.
	 */
	public static void bindInfo(ItemAdapter adapter, ListItem item, ProfileInfoHolder holder) {
		// Items of any other type are left unbound, so a recycled holder keeps the text and
		// separator from its previous item.
		if(item.item instanceof RegisterAnswer) {
			RegisterAnswer regAnswer = (RegisterAnswer)item.item;
			holder.nameView.setText(regAnswer.questionName);
			holder.separatorView.setVisibility(regAnswer.visible ? View.VISIBLE : View.GONE);
		}
		else if(item.item instanceof PersonAnswer) {
			PersonAnswer persAnswer = (PersonAnswer)item.item;
			holder.nameView.setText(persAnswer.questionName);
			holder.separatorView.setVisibility(persAnswer.visible ? View.VISIBLE : View.GONE);
		}
	}
}
