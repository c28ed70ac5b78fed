/*
 * Holds the name label and content layout of one list row and fills them from a ListItem, showing
 * a classifier name and switching the background between a selected and a plain drawable.
 */
package sk.alsato.tanzanit.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.classifier.Classifier;

public class CodeItemHolder extends RecyclerView.ViewHolder {

	private TextView nameView;
	private RelativeLayout contentLayout;
	
	public CodeItemHolder(View convertView) {
		super(convertView);
		nameView = (TextView) convertView.findViewById(R.id.lbName);
		contentLayout = (RelativeLayout) convertView.findViewById(R.id.code_list_vContent);
	}
	
	/**
	 * When codeItem is null the name is read from item, which must then be a Classifier or the
	 * cast throws ClassCastException.
	 */
	public static void bindCodeItem(ListItem item, CodeItemHolder holder) {
		
		if (item.codeItem != null) {
			holder.nameView.setText(item.codeItem.name);
		} else {
			holder.nameView.setText(((Classifier)item.item).name);
		}
		
		if (item.selected) {
			holder.contentLayout.setBackgroundResource(R.drawable.item_corner6_selected);
		} else {
			holder.contentLayout.setBackgroundResource(R.drawable.item_corner6_white);
		}

	}
	
}
