/*
 * Row view for one Customer in the person's registers list: it shows the customer's email with an
 * address built from the contract's number, issuer, street and city, and the phone below. Its
 * delete button calls removeRegister on the owning ViewPersonRegisters with the customer's count,
 * which is the same value openRegisterSelector copies into each Registration's stage.
 */
package sk.alsato.tanzanit.controller.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.records.Customer;
import sk.alsato.tanzanit.view.register.ViewPersonRegisters;

public class PersonRegistersCell extends LinearLayout {
  private TextView nameText;
  private TextView userText;
  private ImageButton deleteButton;

  public PersonRegistersCell(Context context) {
    super(context);
    initView(context);
  }

  private void initView(Context c) {
    LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    li.inflate(R.layout.item_person_registers_cell, this);
    // A view built in code does not get onFinishInflate from the framework, so it is called here
    // to look up the child views before bind.
    onFinishInflate();
  }

  public void bind(Customer register, ViewPersonRegisters owner) {
    // nullToEmpty keeps a null number or issuer from being printed as the word null by
    // String.format.
    String addressStr = String.format("%s %s", TextUtil.nullToEmpty(register.contract.number), TextUtil.nullToEmpty(register.contract.issuer));
    addressStr = TextUtil.formatAddress(addressStr, register.contract.street, register.contract.city, null);

    nameText.setText(String.format("%s, %s", register.email, addressStr));
    userText.setText(register.phone);

    // A new listener is attached on each bind, and it captures this register and owner, so a
    // rebound cell deletes the register it now shows.
    deleteButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        owner.removeRegister(register.count);
      }
    });
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    nameText = findViewById(R.id.item_person_registers_lbName);
    userText = findViewById(R.id.item_person_registers_lbUser);
    deleteButton = findViewById(R.id.item_person_registers_btnDelete);
  }
}
