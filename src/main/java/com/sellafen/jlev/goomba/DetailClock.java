package com.sellafen.jlev.goomba;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A clock view that shows the time in a time zone chosen by the caller.
 * 
 *
 */
public class DetailClock extends RelativeLayout {
    /** order of day, month and year in the system date format */
    private static char[] dateFormatOrder = new char[3];
    /**
     * Static, so updateFormats in any instance changes the date format for all clocks.
     */
    private static String dateFormat = "M/dd/yyyy";
    Runnable tickRunnable;
    String timeFormat;
    Handler handler;

    /** true once the view is detached from its window */
    boolean detached = false;
    private Context context;

    private Calendar calendar;
    private TextView timeView;
    private TextView ampmView;
    private TextView dayOfWeekView;
    private TextView dateView;
    private ImageView dstIcon;
    private TimeChangeObserver settingsObserver;
    private boolean timeZoneSet = false;
    private boolean dstEnabled = true;
    private boolean debug = false;

    public DetailClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        
        //inflate the layout.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.detailclock, this);
        
        //find the textviews for later reference.
        timeView = (TextView) findViewById(R.id.detailClockTime);
        ampmView = (TextView) findViewById(R.id.detailClockAmpm);
        dayOfWeekView = (TextView) findViewById(R.id.detailClockDayOfWeek);
        dateView = (TextView) findViewById(R.id.detailClockDate);
        dstIcon = (ImageView) findViewById(R.id.detailDST);
        dstIcon.setImageResource(R.drawable.icon_dst);      
        
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        
        // Our settings observer, registered while the view is attached to a window.
        settingsObserver = new TimeChangeObserver(this);
        updateFormats();
    }  

    final void refresh() {
        // Until setTimeZone is called, every field is blank and the DST icon is hidden.
        if (!timeZoneSet) {
            //show nothing and log a warning in debug
            timeView.setText("");
            ampmView.setText("");
            dayOfWeekView.setText("");
            dateView.setText("");
            dstIcon.setVisibility(View.GONE);
            if (debug)
                Log.v("DetailClock","timeZoneSet is false");
        } else {
            if (debug)
                Log.v("DetailClock","timeZoneSet is true");
            long now = System.currentTimeMillis();

            //if DST is disabled, then subtract off the DST offset
            int dstOffset = calendar.get(Calendar.DST_OFFSET);
            if(dstEnabled == false) {
                now = now - dstOffset;
            }
            calendar.setTimeInMillis(now);

            // Show the time
            CharSequence newTime = DateFormat.format(timeFormat, calendar);
            timeView.setText(newTime);
            
            // Set AM or PM
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                ampmView.setText("AM");
            } else {
                ampmView.setText("PM");
            }
            // The icon shows only when DST is enabled and the zone currently has a non-zero DST
            // offset.
            if ((dstEnabled == false) || (0 == dstOffset)) {
                if (debug)
                    Log.v("DetailClock", "DST is disabled and/or City does not observe DST");
                dstIcon.setVisibility(View.GONE);
            } else {
                if (debug)
                    Log.v("DetailClock", "DST is enabled and City observes DST");
                dstIcon.setVisibility(View.VISIBLE);
            }
            
            // Show the day of week
            CharSequence weekDay = DateFormat.format("EEEE", calendar);
            dayOfWeekView.setText(weekDay.toString().toUpperCase());
            
            // Show the date
            CharSequence date = DateFormat.format(dateFormat, calendar);
            dateView.setText(date);
        }
        //force a redraw
        this.invalidate();
    }
    
    /**
     * Update the strings for day and time formats, in case the 12/24 hour setting has changed.
     */
    final void updateFormats() {
        //update the time formats for 12 hour or 24 hour
        if (android.text.format.DateFormat.is24HourFormat(this.getContext())) {
            timeFormat = "k:mm";
            setAmPmVisible(false);
        } else {
            timeFormat = "h:mm";
            setAmPmVisible(true);
        }
        
        //update the date format to follow the system order of day, month and year
        dateFormatOrder = android.text.format.DateFormat.getDateFormatOrder(this.getContext());
        // getDateFormatOrder gives the characters 'd', 'M' and 'y' in system order. For example,
        // {'M','d','y'} yields "M/dd/yyyy". Only the first two entries are checked, and the year
        // fills the remaining place.
        if (dateFormatOrder[0] == 'd') {
            if (dateFormatOrder[1] == 'M')
                dateFormat = "d/MM/yyyy";
            else
                dateFormat = "d/yyyy/MM";
        } else if (dateFormatOrder[0] == 'M') {
            if (dateFormatOrder[1] == 'd')
                dateFormat = "M/dd/yyyy";
            else
                dateFormat = "M/yyyy/dd";
        } else {
            if (dateFormatOrder[1] == 'd')
                dateFormat = "yyyy/dd/MM";
            else
                dateFormat = "yyyy/MM/dd";
        }
    }
    
    /**
     * Will set AM/PM visible depending on flag.
     */  
    private void setAmPmVisible(boolean on) {
        if (on) {
            ampmView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the AM/PM space, so the time does not shift when switching to
            // 24-hour format.
            ampmView.setVisibility(View.INVISIBLE);
        }
    }
    
    public final void setTimeZone(String id) {
        calendar.setTimeZone(TimeZone.getTimeZone(id));
        // The flag is set before refresh so the new zone is drawn at once instead of the blank
        // state.
        timeZoneSet = true;
        refresh();
    }
    
    public final void setDst(boolean mode) {
        if (debug)
            Log.v("DetailClock", "setDst is called with mode = " + mode);
        dstEnabled = mode;
        refresh();
    }
    
    @Override
    protected void onAttachedToWindow() {
        // detached is cleared before the tick runnable first runs. A new Handler and runnable are
        // made on each attach, and the runnable is run immediately.
        detached = false;
        super.onAttachedToWindow();
        handler = new Handler();
        // Watches all system settings and their descendants, so a change such as the 12/24 hour
        // switch reaches the observer. The formats are read again for changes made while detached.
        getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        updateFormats();
        tickRunnable = new MinuteTickRunnable(this);
        tickRunnable.run();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        getContext().getContentResolver().unregisterContentObserver(settingsObserver);
    }

}
