/*
 * A time picker with hours 0 to 23 and minutes in quarter-hour steps, built from the
 * view_time_picker layout. The minute picker holds values 1 to 4, shown as 00, 15, 30 and 45.
 * setMinute and getMinute convert between those positions and real minutes.
 */
package sk.alsato.tanzanit.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import sk.alsato.tanzanit.R;

public class ViewTimePicker extends LinearLayout {
    public NumberPicker hourPicker;
    public NumberPicker minutePicker;

    public ViewTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_time_picker, this ,true);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        hourPicker = (NumberPicker) findViewById(R.id.time_picker_hour);
        minutePicker = (NumberPicker) findViewById(R.id.time_picker_minute);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);

        minutePicker.setMinValue(1);
        minutePicker.setMaxValue(4);

        // The four labels map in order to values 1 to 4, so the min and max must span exactly four
        // values.
        minutePicker.setDisplayedValues(new String[] {"00", "15", "30", "45"});
    }

    public void setHour(int hour) {
        hourPicker.setValue(hour);
    }

    public void setMinute(int minute) {

        // Only exact quarters map to their positions; any other minute, such as 20 or 50, selects
        // position 1, shown as 00.
        switch (minute) {
            case 15: minutePicker.setValue(2);
                break;
            case 30: minutePicker.setValue(3);
                break;
            case 45: minutePicker.setValue(4);
                break;
            default:
                minutePicker.setValue(1);
                break;
        }
    }

    public int getHour() {
        return hourPicker.getValue();
    }

    public int getMinute() {

        int value = minutePicker.getValue();

        // Reverses setMinute: position 3 gives 30, and position 1 gives 0.
        switch (value) {
            case 2: return 15;
            case 3: return 30;
            case 4: return 45;
            default:
                break;
        }

        return 0;
    }


}
