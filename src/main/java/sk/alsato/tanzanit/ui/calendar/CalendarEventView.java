/*
 * A calendar event box, plus the static code that builds and stores events. createEvent fills a
 * CalendarEvent from a Registration or Person record and hands it to prepareEvent, which inserts
 * it under a new id or updates it. An instance inflates view_cal_event1; applyStyle then colours
 * the panel by event type and state and fills the title, street and city labels, and setChartValue
 * tints and sizes a bar. Touches go to a GestureDetector whose listener forwards taps to the
 * CalendarEventListener. The event field must be set before updateTitle runs or setChartValue gets
 * a non-negative percent, and applyStyle does nothing while it is null.
 */
package sk.alsato.tanzanit.ui.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model.calendar.CalendarEvent;
import sk.alsato.tanzanit.model.calendar.EventLink;
import sk.alsato.tanzanit.model.calendar.EventLinkCollection;
import sk.alsato.tanzanit.model.calendar.EventPerson;
import sk.alsato.tanzanit.model.calendar.EventPersonList;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.records.Person;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.util.IdGenerator;
import sk.alsato.tanzanit.util.NumberUtils;
import sk.alsato.tanzanit.util.ViewUtils;

public class CalendarEventView extends LinearLayout {

    private RelativeLayout panel;
    private TextView nameLabel;
    private TextView streetLabel;
    private TextView cityLabel;
    private View chartView;
    private View chartValueView;

    public ImageView overlayImage;

    public CalendarEvent event;
    public int slot;

    private CalendarEventListener listener;

    /**
     * Package-private; built in initViews and fed every touch by onTouchEvent.
     */
    GestureDetector gestureDetector;


    public CalendarEventView(Context ctx){
        super(ctx);

        initViews(ctx);
    }


    /**
     * Builds a type 1, state 2 event for day, with timeTo 30 minutes later. Ordinal -1 keeps
     * updateTitle from adding a number prefix. Records other than Registration or Person keep only
     * these defaults.
     */
    public static CalendarEvent createEvent(BaseRecord rec, Date day){

        CalendarEvent event = new CalendarEvent();
        // default data
        event.userId = AppPrefs.userId;
        event.type = 1;
        event.state = 2;
        event.date = day;
        // day serves as both the start (date) and the base of the half-hour end time.
        event.timeTo = DateUtils.addMinutes(day, 30);
        event.ordinal = -1;
        if (rec instanceof Registration) {

            Registration reg = (Registration)rec;
            // The registration's stage fills both registerId and the registerId of the single
            // register link.
            event.registerId = reg.stage;
            event.label = reg.label;

            event.copyFromBest(reg.contract, reg.slots);

            EventLink eventLink;
            if (event.registers != null)
                event.registers.clear();
            else
                event.registers = new EventLinkCollection();

            eventLink = new EventLink();
            eventLink.registerId = reg.stage;
            event.registers.add(eventLink);

        } else if (rec instanceof Person){

            Person per = (Person) rec;
            event.personId = per.personId;
            event.label = TextUtil.joinWithSpace(per.firstName, per.middleName, per.lastName);
            event.positionNames = per.specCodes;

            event.copyFromBest(per.document, per.documents);


            EventPerson eventPer;
            // As with registers, persons ends up holding only the one new entry, which gets its
            // own id.
            if (event.persons != null)
                event.persons.clear();
            else
                event.persons = new EventPersonList();

            eventPer = new EventPerson();
            // IdGenerator is keyed by table name, so this id comes from the EventPerson table's
            // sequence, not from the event's.
            eventPer.id = IdGenerator.nextId(eventPer.getTableName());
            eventPer.personId = per.personId;
            eventPer.typeId = per.typeId;
            event.persons.add(eventPer);

        }
        // the visit is named as its box is titled (the register's name, the person's full name)
        event.name = event.label;


        // createEvent always persists before returning; prepareEvent inserts the event if its id
        // is still 0 at this point.
        prepareEvent(event);

        return event;
    }



    private void initViews(Context ctx)
    {

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) ctx.getSystemService(infService);
        li.inflate(R.layout.view_cal_event1, this);

        panel =  (RelativeLayout)findViewById(R.id.call_event1_panel);
        nameLabel = (TextView)findViewById(R.id.call_event1_lbName);
        streetLabel = (TextView)findViewById(R.id.call_event1_lbStreet);
        cityLabel = (TextView)findViewById(R.id.call_event1_lbCity);

        chartView = findViewById(R.id.call_event1_vChart);
        chartValueView = findViewById(R.id.call_event1_vChartValue);

        overlayImage = (ImageView)findViewById(R.id.call_event1_ivOverlay);

        // touch handler
        gestureDetector = new GestureDetector(ctx, new GestureListener());

    }


    // new events get an id, existing ones are updated
    public static void prepareEvent (CalendarEvent event){
        // An id of 0 marks an unsaved event; the id is assigned before insertInTransaction runs,
        // so the insert already sees it.
        if (event.id == 0) {
            event.id = IdGenerator.nextId(event.getTableName());
            event.insertInTransaction();
        } else {
            // update existing
            event.updateInTransaction();
        }
    }


    @Override
    protected void onFinishInflate (){

        super.onFinishInflate();

        // applyStyle returns at once while event is null, so an event assigned later needs another
        // applyStyle call to be styled.
        applyStyle();
    }

    public void applyStyle() {

        if (event == null || panel == null)
            return;

        // size
        float chartHeight = AppPrefs.smallerScreenSide * 0.5f;
        RelativeLayout.LayoutParams chartParams = (RelativeLayout.LayoutParams)chartView.getLayoutParams();
        // Worked: smallerScreenSide 1080 gives 540, then 108; with top and bottom margins of 4
        // each the height is 108 - 8 - 8 = 92 px. The margins count twice, and the float is
        // truncated to int before they are subtracted.
        chartHeight /= 5;
        chartHeight = (int)chartHeight - chartParams.topMargin*2 - chartParams.bottomMargin * 2;

        chartParams.height = (int)chartHeight;
        chartView.setLayoutParams(chartParams);
        // The bar stays hidden until setChartValue gets a non-negative percent.
        chartView.setVisibility(View.GONE);

        // text colors
        nameLabel.setTextColor(0xffffffff);
        streetLabel.setTextColor(0xffffffff);
        cityLabel.setTextColor(0xffffffff);


        // background colors, according to event type
        if (event.id != 0) {
            // Only saved events (id not 0) get a type colour, and unsaved ones keep the layout's
            // own background. Types 10 to 99 share one style, and any other type, such as 0 or 100
            // and above, gets the default. State 3 then dims the background to alpha 155 out of
            // 255.
            if (event.type == 1) {
                panel.setBackgroundResource(R.drawable.event_color_cal_bkg_plan);
                overlayImage.setBackgroundResource(R.drawable.event_color_overlay_plan);
            } else if (event.type == 2) {
                panel.setBackgroundResource(R.drawable.event_color_cal_bkg_call);
                overlayImage.setBackgroundResource(R.drawable.event_color_overlay_call);
            } else if (event.type >= 10 && event.type < 100) {
                panel.setBackgroundResource(R.drawable.event_color_cal_bkg_2);
                overlayImage.setBackgroundResource(R.drawable.event_color_overlay_2);
            } else {

                // default style
                panel.setBackgroundResource(R.drawable.event_color_cal_bkg_3);
                overlayImage.setBackgroundResource(R.drawable.event_color_overlay_3);

            }

            // status
            panel.getBackground().setAlpha(event.state == 3 ? 155 : 255);
        }

        updateTitle();

        // street
        String street = String.format("%s %s", TextUtil.nullToEmpty(event.street), TextUtil.nullToEmpty(event.streetNumber));
        streetLabel.setText( street);

        // city
        cityLabel.setText(event.city);


    }

    public void updateTitle(){
        // title
        int plannedCount = AppPrefs.getNextCall();
        String title ="";
        // The "(n) " prefix needs type 1 or 2, a positive AppPrefs.getNextCall() and ordinal
        // within 0 to that count. Ordinal 0 also needs a registerId or personId. A full title reads
        // "(3) Label (Name, Positions)".
        if ((event.type == 1 || event.type == 2) && plannedCount >0 &&
                event.ordinal >= 0 && event.ordinal <= plannedCount  &&
                ( event.registerId != 0 || event.personId != 0 || event.ordinal > 0)
                )
            title += String.format("(%s) ", event.ordinal);

        // The label follows any prefix directly, and an empty label leaves only the prefix.
        title += !TextUtil.isEmpty(event.label) ? event.label : "";

        // Person and position names share one bracket, separated by a comma, and the bracket is
        // left out when both are empty.
        List<String> additional = new ArrayList<>();
        if (!TextUtil.isEmpty(event.personName))
            additional.add(event.personName);

        if (!TextUtil.isEmpty(event.positionNames))
            additional.add(event.positionNames);

        if (additional.size() > 0){
            title += String.format(" (%s)", TextUtils.join(", ", additional));
        }

        nameLabel.setText(title);
    }

    /**
     * A percent below 0 hides the bar. Otherwise values under 80 are red, values over 120 are
     * green and 80 to 120 are gray, and name is used as the person name when the event has none.
     */
    public void setChartValue (float percent, String name){

        if (percent >= 0){

            // color
            int colorId;
            if (percent < 80)
                colorId = R.color.COLOR_RED1;
            else if (percent > 120)
                colorId = R.color.COLOR_GREEN1;
             else
                colorId = R.color.COLOR_GRAY3;

            chartValueView.setBackgroundColor(AppPrefs.getColor(colorId));

            // size
            final float fpercent = percent;
            // A height of 0 means chartView has not been laid out yet, so sizing waits for the
            // next global layout pass.
            float chartHeight = chartView.getHeight();
            if (chartHeight > 0){

                // Worked: 50% of a 92 px chart gives 46, minus 2 dp (2 px at density 1) gives 44.
                // The result is capped at the chart height, so 150% gives 136, which is cut to 92.
                float progressSize = NumberUtils.roundFloat(fpercent *chartHeight/100.0f);
                progressSize -= ViewUtils.dpToPx(2, this.getContext());

                RelativeLayout.LayoutParams chartParams = (RelativeLayout.LayoutParams)chartValueView.getLayoutParams();
                chartParams.height = (int)(progressSize < chartHeight ? progressSize : chartHeight);
                chartValueView.setLayoutParams(chartParams);

            } else {
                chartView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                // unregister listener
                                chartView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                // Same calculation as above, now that layout has given chartView
                                // its height.
                                float chartHeight = chartView.getHeight();
                                float progressSize = NumberUtils.roundFloat(fpercent *chartHeight/100.0f);
                                progressSize -= ViewUtils.dpToPx(2, CalendarEventView.this.getContext());

                                RelativeLayout.LayoutParams chartParams = (RelativeLayout.LayoutParams)chartValueView.getLayoutParams();
                                chartParams.height = (int)(progressSize < chartHeight ? progressSize : chartHeight);
                                chartValueView.setLayoutParams(chartParams);

                            }
                        });
            }


            // Shown in both branches, even before the deferred sizing has run.
            chartView.setVisibility(View.VISIBLE);

            // tp title
            if (TextUtil.isEmpty(event.personName) && !TextUtil.isEmpty(name)){
                // personName is filled only once, and a later name does not replace it; the title
                // is rebuilt so that the bracket shows the name.
                event.personName = name;
                updateTitle();
            }

        }
        else
            // hide
            chartView.setVisibility(View.GONE);

    }


    public void refreshTitle(){

        updateTitle();

    }



    /**
     * Every touch goes to the detector and its result is returned; because onDown returns true,
     * the view keeps receiving the rest of each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


    /**
     * Only one listener is held: a later call replaces it, and null stops taps from being
     * forwarded.
     */
    public void setOnCalEventClickListenr (CalendarEventListener listenr){
        this.listener = listenr;
    }



    /**
     * Forwards taps on this view's event; single taps are throttled, and double taps are not.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Time of the last forwarded single tap; the starting value of 0 lets the first tap
         * through.
         */
        long lastTapTime=0;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // event when single tap occurs
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // A single tap within 1000 ms of the last forwarded one is consumed without calling
            // the listener; taps at 0 s and 0.6 s forward only the first.
            long time = System.currentTimeMillis();
            if ((time - lastTapTime) < 1000)
                return true;
            lastTapTime = time;

            if (listener != null)
                listener.onEventSingleTap(event);
            return true;
        }



        @Override
        public boolean onDoubleTap(MotionEvent e) {

            // Double taps always reach the listener and leave lastTapTime unchanged.
            if (listener != null)
                listener.onEventDoubleTap(event);
            return true;
        }
    }


}
