/*
 * Dialog fragment editing one Reminder: a day picked from the right sidebar plus a from and a to
 * value typed as decimals. Views are bound and styled once the activity exists, the first onResume
 * fills them from a reminder that already has an id, and onPayloadAdded stores the picked day's id
 * and name on dayButton. While a value field has focus its text uses a comma separator, and on
 * losing focus it is reformatted to two decimals. save validates, writes the values into hour,
 * passes it to hourStore.addHour and closes the dialog.
 */
package sk.alsato.tanzanit.controller.person;

import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.classifier.ClassifierPriorityComparator;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.ViewStyler;
import sk.alsato.tanzanit.records.Price;
import sk.alsato.tanzanit.records.Reminder;
import sk.alsato.tanzanit.util.NumberUtils;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewEditText;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;

public class HourFragment extends BaseFragment implements RightFragmentListener {
    /**
     * Reminder being edited; it must be non-null when save runs. An hour of 0 marks a new entry,
     * and after save it equals quote.code.
     */
    Reminder hour;
    /**
     * Stores the reminder through addHour and numbers new ones through hourCount.
     */
    public RegisterEditFragment hourStore;

    private LinearLayout hourLayout;
    private ViewBox1 hourBox;
    private ViewButtonBox1 dayButton;
    private ViewFieldBox1 valueFromField;
    private ViewFieldBox1 valueToField;
    private Button cancelButton;
    private Button confirmButton;

    @Override
    public String getTitle() {
        return AppPrefs.getStringRes(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reg_hour, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews(getView());
        setupViews();
    }

    public void bindViews(View view) {
        hourLayout = view.findViewById(R.id.reg_hour_vHour);
        hourBox = view.findViewById(R.id.reg_hour_boxHour);
        dayButton = view.findViewById(R.id.reg_hour_btnDay);
        valueFromField = view.findViewById(R.id.reg_hour_txValueFrom);
        valueToField = view.findViewById(R.id.reg_hour_txValueTo);
    }

    public void setupViews() {
        this.cancelButton = hourBox.cancelButton;
        this.confirmButton = hourBox.okButton;

        ViewGroup.LayoutParams params = hourLayout.getLayoutParams();
        // The dialog is 60 percent of the smaller screen side wide, for example 1000 px gives 600.
        params.width = (int) (AppPrefs.smallerScreenSide * 0.6);

        hourBox.setButtonStyle(cancelButton, 12);
        hourBox.setButtonStyle(confirmButton, 8);

        // Only digits and both decimal separators can be typed, with no minus sign.
        valueFromField.editText.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        valueToField.editText.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        // Both fields share the reformatting listener defined at the end of the class.
        valueFromField.editText.setOnFocusChangeListener(focusChangeListener);
        valueToField.editText.setOnFocusChangeListener(focusChangeListener);
        dayButton.setOnClickListener(this);
        hourBox.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only on the first resume, so later resumes keep the user's picks.
        if (!initialized) {
            initialized = true;

            // A reminder with an id fills the fields. Otherwise the tag is set to 0, meaning no
            // day, which save rejects.
            if (hour != null && hour.hour != 0) {
                fillFields();
            }else{
                dayButton.setTag(0);
            }
        }
    }

    public void fillFields() {
        // quote.count holds the picked day's classifier id and message holds its name, as save
        // writes them.
        dayButton.setTag(hour.quote.count);
        dayButton.setText(hour.message);
        // "." becomes ",", so the field shows a comma whatever the locale, for example 7.5 shows
        // as "7,50".
        valueFromField.setText(String.format("%2.2f", hour.quote.price).replace(".", ","));
        valueToField.setText(String.format("%2.2f", hour.quote.value).replace(".", ","));
    }

    private void pickDay() {
        ViewStyler.applyColors(dayButton.textView, false, 0, R.color.TRANSPARENT_COLOR);
        Booking booking = new Booking();
        // kind 1 routes the picked day back to dayButton in onPayloadAdded.
        booking.kind = 1;
        booking.titleRes = R.string.Right_TitleDays;

        ClassifierExtra owner = new ClassifierExtra();
        // The day list is ordered by ClassifierPriorityComparator.
        owner.sorter = new ClassifierPriorityComparator();
        booking.owner = owner;
        booking.classifierType = 36;
        setupRightSidebar(17, booking, this);
    }

    @Override
    public void onPayloadRemoved(RightFragment fragment, Payload payload) {
    }

    @Override
    public void onPayloadAdded(RightFragment fragment, Payload payload) {
        if (payload == null) {
            return;
        }
        // Only the kind 1 day picker is opened here, so other payload types are ignored.
        if (payload.type == 1) {
            Classifier classifier = (Classifier) payload.value;
            dayButton.setTag(classifier.id);
            dayButton.setText(classifier.name);
        }
    }

    public void save() {
        KeyboardUtil.hideKeyboardFragment(this);
        View focusable = null;
        // Both value fields are cleared of error marks and then checked trimmed. Each failure is
        // marked, and focusable only flags that one occurred.
        ViewStyler.applyColors(valueToField.editText, true, 0, R.color.TRANSPARENT_COLOR);
        ViewStyler.applyColors(valueFromField.editText, true, 0, R.color.TRANSPARENT_COLOR);
        if (TextUtil.isEmpty(valueToField.getText().trim())) {
            ViewStyler.applyColors(valueToField.editText, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focusable = valueToField.editText;
        }if (TextUtil.isEmpty(valueFromField.getText().trim())) {
            ViewStyler.applyColors(valueFromField.editText, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focusable = valueFromField.editText;
        }
        if ((Integer)dayButton.getTag() == 0) {
            ViewStyler.applyColors(dayButton.textView, false, 0, R.color.TEXTFIELD_COLOR_BKG_ERROR);
            focusable = dayButton.textView;
        }
        if (focusable != null) {
            return;
        }

        // A new Price is created for a reminder with no id, no quote, or a quote whose quantity is
        // not 0x03. Its code comes from hourStore.hourCount(): a count of 5 sets code 5 and hour
        // 5, and a later save keeps this quote.
        if (hour.hour == 0 ||
                hour.quote == null ||
                hour.quote.quantity != 0x03) {
            hour.quote = new Price();
            hour.quote.code = hourStore.hourCount();

            hour.quote.quantity = 0x03;
            hour.hour = hour.quote.code;
        }
        hour.message = dayButton.getText();
        hour.quote.count = (Integer)dayButton.getTag();
        // "." is turned into "," before parsing, and text that does not parse is stored as 0.
        hour.quote.price = NumberUtils.parseFloat(valueFromField.getText().trim().replace(".", ","), 0);
        hour.quote.value = NumberUtils.parseFloat(valueToField.getText().trim().replace(".", ","), 0);
        hourStore.addHour(hour);
        FragmentNavigator.hideDialog(getAppCompatActivity());
    }

    @Override
    public boolean onItemClick(int id, Object item) {
        switch (id) {
            case R.id.reg_hour_boxHour: {
                View view = (View) item;
                // The box passes the clicked view, whose tag holds that button's id.
                int tag = (int) view.getTag();
                if (tag == confirmButton.getId()) {
                    save();
                } else if (tag == cancelButton.getId()) {
                    KeyboardUtil.hideKeyboardFragment(this);
                    FragmentNavigator.hideDialog(getAppCompatActivity());
                }
            }
            // Box clicks are consumed even when the tag matches neither button.
            return true;
            case R.id.reg_hour_btnDay:
                pickDay();
                return true;
            default:
                return false;
        }
    }

    /**
     * Shared by both value fields; the view must be a ViewEditText.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ViewEditText editText = (ViewEditText) v;
            float value;
            // Gaining focus only trims the text and switches to a comma separator.
            if (hasFocus) {
                String text = editText.getText().toString().trim().replace(".", ",");
                editText.setText(text);
                return;
            }

            // -1 is the parse default, and the digit-only keys cannot type a minus sign, so text
            // that does not parse is left as typed.
            value = NumberUtils.parseFloat(editText.getText().toString().replace(".", ","), -1);
            if (value == -1) {
                return;
            }
            // A parsed value is rewritten with two decimals by TextUtil.formatNumber.
            String text = TextUtil.formatNumber(value, 2);
            editText.setText(text);
        }
    };
}
