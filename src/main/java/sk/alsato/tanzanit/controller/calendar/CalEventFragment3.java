/*
 * A CalEventFragment variant that inflates fragment_cal_event3 and, once the base setupViews has
 * finished, calls setEnable(false) on the inherited noneFieldBox so this layout keeps that box
 * off.
 */
package sk.alsato.tanzanit.controller.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sk.alsato.tanzanit.R;

public class CalEventFragment3 extends CalEventFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cal_event3, parent, false);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        this.noneFieldBox.setEnable(false);
    }

}
