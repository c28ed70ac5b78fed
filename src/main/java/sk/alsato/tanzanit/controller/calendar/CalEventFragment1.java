/*
 * A CalEventFragment variant that differs from its base only in the layout it inflates,
 * fragment_cal_event1, without attaching it to the parent at inflate time.
 */
package sk.alsato.tanzanit.controller.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sk.alsato.tanzanit.R;

public class CalEventFragment1 extends CalEventFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cal_event1, parent, false);
	}

}
