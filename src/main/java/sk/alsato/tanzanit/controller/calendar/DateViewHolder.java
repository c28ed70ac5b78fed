/*
 * A RecyclerView holder for a day heading row that shows the weekday name and date of the
 * CalendarEvent in a list item. The constructor finds the date label once, and the static bind
 * colours and fills it. The label turns red when compareDays returns 0 against the current time,
 * and dark gray otherwise.
 */
package sk.alsato.tanzanit.controller.calendar;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.model.calendar.CalendarEvent;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.util.StringUtils;
import d.a.a.util.TextUtil;

public class DateViewHolder extends RecyclerView.ViewHolder {

    protected TextView dateView;

    public DateViewHolder(View view) {
        super(view);
        dateView = view.findViewById(R.id.lbDate);
    }

    /**
     * listItem.item must be a CalendarEvent, or the cast throws ClassCastException.
     */
    public static void bind(final ItemAdapter adapter, ListItem listItem, DateViewHolder holder) {
        CalendarEvent event = (CalendarEvent) listItem.item;
        TextView textView = holder.dateView;
        if (DateUtils.compareDays(event.date, new Date()) == 0)
            textView.setTextColor(AppPrefs.context.getResources().getColor(R.color.COLOR_RED1));
        else
            textView.setTextColor(AppPrefs.context.getResources().getColor(R.color.DARK_GRAY));
        // DayNames is split on commas, and the lookup below expects at least seven names in
        // Monday-first order; with fewer names it throws ArrayIndexOutOfBoundsException.
        String[] weekDays = AppPrefs.getStringRes(R.string.DayNames).split(",");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(event.date);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        // week starts on Monday: Monday = 1 ... Sunday = 7
        int weekDay2 = weekDay != 1 ? weekDay - 1 : 7;
        String dayName = StringUtils.capitalize(weekDays[weekDay2 - 1]);
        String str = String.format("%s %s", dayName, TextUtil.formatDate(event.date, "d.MM.yyyy", null));
        holder.dateView.setText(str);
    }

}
