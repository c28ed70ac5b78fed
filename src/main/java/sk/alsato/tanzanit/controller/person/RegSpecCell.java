/*
 * Shows one Task or Position record as a row with a name and edit and delete buttons. The buttons
 * appear only when the record's flag is true, which is done for a Task and primary for a Position.
 * setOnClickListener only stores the listener, and a later bind attaches it to the buttons, so the
 * listener has to be set before bind.
 */
package sk.alsato.tanzanit.controller.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.records.Position;
import sk.alsato.tanzanit.records.Task;

public class RegSpecCell extends LinearLayout {

  private TextView nameLabel;
  private ImageButton editButton;
  private ImageButton deleteButton;
  private View.OnClickListener clickListener;
  /**
   * Kept from the last bind, so an item that is neither Task nor Position leaves it unchanged.
   */
  private boolean showActions;

  public RegSpecCell(Context context) {
    super(context);
    inflateLayout(context);
  }

  private void inflateLayout(Context context) {
    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    li.inflate(R.layout.item_reg_spec_cell, this);
    // Inflating into this row does not run its own onFinishInflate, so it is called here to look
    // up the child views that bind needs.
    onFinishInflate();
  }

  public void bind(BaseRecord item, Fragment parent) {
    int id = 0;
    String name = null;
    boolean showAction = true;
    if (item instanceof Task) {
      id = ((Task) item).typeCode;
      name = ((Task) item).comment;
      showAction = ((Task) item).done;
      showActions = showAction;
    } else if (item instanceof Position) {
      id = ((Position) item).code;
      name = ((Position) item).description;
      showAction = ((Position) item).primary;
      showActions = showAction;
    }
    nameLabel.setText(name);
    // Read-only items hide the edit and delete buttons
    if (!showActions) {
      editButton.setVisibility(GONE);
      deleteButton.setVisibility(GONE);
    } else {
      editButton.setVisibility(VISIBLE);
      deleteButton.setVisibility(VISIBLE);
      // Both buttons carry the same record id and share one listener, which has to tell edit from
      // delete by the view itself.
      editButton.setTag(id);
      deleteButton.setTag(id);
      editButton.setOnClickListener(clickListener);
      deleteButton.setOnClickListener(clickListener);
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    nameLabel = findViewById(R.id.reg_spec_cell_lbName);
    editButton = findViewById(R.id.reg_spec_cell_btnEdit);
    deleteButton = findViewById(R.id.reg_spec_cell_btnDelete);
  }

  @Override
  public void setOnClickListener(View.OnClickListener onClickListener) {
    this.clickListener = onClickListener;
  }
}
