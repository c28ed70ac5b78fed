/*
 * Row view for one Visit in a person's register list: it inflates its layout into itself and shows
 * the visit's person's first and last name, its note and the person's position titles.
 * setOnClickListener is overridden to store the listener instead of making the row clickable; bind
 * then attaches it only to the person button, tagged with the visit's type, so the listener must
 * be set before bind.
 */
package sk.alsato.tanzanit.controller.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.records.Visit;

public class PersonRegisterCell extends LinearLayout {
  private OnClickListener onClickListener;

  private TextView nameText;
  private TextView jobPositionText;
  private TextView specsText;
  private ImageButton personButton;

  public PersonRegisterCell(Context context) {
    super(context);
    initView(context);
  }

  private void initView(Context c) {
    LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    li.inflate(R.layout.item_person_register_cell, this);
    // Called by hand because a view built in code, not inflated from XML as itself, never receives
    // onFinishInflate, and bind needs these fields filled.
    onFinishInflate();
  }

  public void bind(Visit register, Fragment owner) {
    // The middle name is passed as null, so only first and last name appear.
    nameText.setText(TextUtil.joinWithSpace(register.person.firstName, null, register.person.lastName));
    jobPositionText.setText(register.note);
    specsText.setText(register.person.positionTitles);
    // The click handler reads this tag to know which visit type was pressed.
    personButton.setTag(register.type);
    personButton.setOnClickListener(onClickListener);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    nameText = findViewById(R.id.person_register_cell_lbName);
    jobPositionText = findViewById(R.id.person_register_cell_lbJobPosition);
    specsText = findViewById(R.id.person_register_cell_lbSpecs);
    personButton = findViewById(R.id.person_register_cell_btnPerson);
  }

  @Override
  public void setOnClickListener(OnClickListener l) {
    onClickListener = l;
  }
}
