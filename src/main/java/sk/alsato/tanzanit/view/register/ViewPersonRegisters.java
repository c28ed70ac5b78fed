/*
 * Shows and edits the registrations linked to one owner id. setupList must run after inflation: it
 * stores the owner id, configures the list box's first button and header columns, and loads saved
 * rows through PersonRegisterDao. addRegisters takes one Registration or a list of them, inserts
 * or updates a Customer record for each and appends it to registers and to the visible list.
 * removeRegister deletes the record and its row. A click on the first button asks the controller
 * fragment to open a picker.
 */
package sk.alsato.tanzanit.view.register;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import d.a.a.util.KeyboardUtil;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.call.CallGeneralFragment;
import sk.alsato.tanzanit.controller.person.PersonFragment;
import sk.alsato.tanzanit.controller.person.PersonRegistersCell;
import sk.alsato.tanzanit.f.base.BaseList;
import sk.alsato.tanzanit.records.Customer;
import sk.alsato.tanzanit.records.ItemList;
import sk.alsato.tanzanit.records.PointList;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.records.Tariff2;
import sk.alsato.tanzanit.dao2.PersonRegisterDao;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.view.common.ViewListBox1;

public class ViewPersonRegisters extends LinearLayout {

    /**
     * Used to hide the keyboard on removal and to choose which fragment opens the picker.
     */
    public BaseFragment controller;
    public int ownerId;
    public ViewListBox1 registerList;
    /**
     * Assigned in loadRegisters; addRegisters, removeRegister and refreshRegisters use it
     * directly, so it must be loaded first.
     */
    public PointList registers;
    public Button listButton;

    public ViewPersonRegisters(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_person_registers, this);
        // The inflater does not call onFinishInflate for a layout inflated into this view from
        // code, so it is called here to look up the list box.
        onFinishInflate();
    }

    private void findViews() {
        registerList = (ViewListBox1) findViewById(R.id.view_person_registers_boxRegisters);
    }

    public void addRegisters(Object object) {
        ArrayList<Registration> regList = new ItemList();
        // A BaseList is read as a ListItemList whose items each wrap a Registration; any other
        // object is cast to a single Registration.
        if (object instanceof BaseList) {
            for (ListItem item : (ListItemList) object) {
                regList.add((Registration) item.item);
            }
        } else {
            regList.add((Registration) object);
        }

        PersonRegisterDao dao = new PersonRegisterDao();
        for (Registration reg : regList) {
            boolean insert = false;
            // An existing record for this owner and registration stage is updated; if none is
            // found, a new one is inserted.
            Customer register = dao.findByIds(ownerId, reg.stage);
            if (register == null) {
                insert = true;
                register = new Customer();
            }

            // Field mapping: kind holds the owner, count the registration stage (also the row
            // tag), code the current user id, email the label, and stage is reset to 0.
            register.kind = ownerId;
            register.count = reg.stage;
            register.code = AppPrefs.userId;
            register.stage = 0;
            register.email = reg.label;
            register.contract = reg.contract;
            // The user name is looked up from the current user id stored in code just above.
            String desc = SettingsHelper.getUserName(register.code);
            register.phone = desc;

            if (insert) dao.insertRow(register);
            else dao.updateRow(register);

            registers.add(register);
            addRegisterView(register);
        }
    }

    public void addRegisterView(Customer register) {
        PersonRegistersCell rowView = new PersonRegistersCell(getContext());
        rowView.bind(register, this);
        // The row is tagged with register.count, the same value removeRegister later passes to
        // removeRowByTag.
        registerList.addRow(rowView, register.count);
    }

    public void removeRegister(int id) {
        KeyboardUtil.hideKeyboardFragment(controller);
        // A negative index means no record matches this owner and id, and the call does nothing.
        int index = registers.findIndex(ownerId, id);
        if (index >= 0) {
            final Customer register = registers.getOrNull(index);
            // The database row is removed before the in-memory entry, and the list is rebuilt only
            // when removeRowByTag reports that a row was removed.
            register.removeInTransaction();
            registers.remove(index);
            if (registerList.removeRowByTag(id))
                refreshRegisters();
        }
    }

    public void setupList(int ownerId) {
        this.ownerId = ownerId;
        registerList.box.configureButton(registerList.firstButton, 2);
        // Kept so the click listener can tell which list box button was pressed.
        listButton = registerList.firstButton;

        registerList.titleHeader.addColumn(R.string.Pharmacy, false, 0, 0, 0);
        registerList.titleHeader.addColumn(R.string.User, true, 160, 25, 1);
        registerList.setOnClickListener(itemClickListener);

        // An owner id of 0 or below skips loading.
        if (this.ownerId > 0)
            loadRegisters();
    }

    public void loadRegisters() {
        if (registerList != null) {
            PersonRegisterDao dao = new PersonRegisterDao();
            // The DAO filter carries the owner id in minAge, with version set to 0.
            Tariff2 filter = new Tariff2();
            filter.minAge = ownerId;
            filter.version = 0;
            registers = dao.findByFilter(filter);
            refreshRegisters();
        }
    }

    public void refreshRegisters() {
        if (registerList != null) {
            // All rows are cleared before they are added again, so a refresh never shows
            // duplicates.
            registerList.dataContainer.removeAllViews();
            for (Customer register : registers)
                addRegisterView(register);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    public OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_person_registers_boxRegisters:
                    // The list box reports clicks with its own id and puts the pressed button's id
                    // in the tag; only the first button reacts.
                    int buttonId = (int) view.getTag();
                    if (buttonId == listButton.getId()) {
                        if (controller instanceof CallGeneralFragment) {
                            CallGeneralFragment f = (CallGeneralFragment) controller;
                            f.openRegistersPicker();
                        } else if (controller instanceof PersonFragment) {
                            PersonFragment f = (PersonFragment) controller;
                            f.openRegisterSelector();
                        }
                    }
                    break;
            }
        }
    };
}
