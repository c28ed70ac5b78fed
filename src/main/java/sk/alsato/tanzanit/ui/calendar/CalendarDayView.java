/*
 * A calendar day cell: the constructor inflates view_cal_day1 into the cell itself and keeps
 * references to its title and name labels. date and endDate are public fields that callers set,
 * and nothing here reads them.
 */
package sk.alsato.tanzanit.ui.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import sk.alsato.tanzanit.R;

public class CalendarDayView extends LinearLayout {

    public Date date;
    public Date endDate;

    public TextView dayTitleLabel;
    public TextView dayNameLabel;


    public CalendarDayView(Context ctx){
        super(ctx);

        initViews(ctx);
    }


    private void initViews(Context ctx){

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) ctx.getSystemService(infService);
        // Passing this as the root attaches the inflated children to this LinearLayout, so the
        // findViewById calls below find them.
        li.inflate(R.layout.view_cal_day1, this);

        dayTitleLabel = (TextView)findViewById(R.id.call_day_lbTitleDay);
        dayNameLabel = (TextView)findViewById(R.id.call_day_lbNameDay);
    }


    @Override
    protected void onFinishInflate (){
        super.onFinishInflate();
    }

}
