package com.sellafen.jlev.goomba;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

/**
 * This custom view shows the details of a city.
 * 
 * This view is comprised of one column each for:
 * - City name
 * - Country
 * - Timezone
 * - The dial code
 * - A clock for the city's time zone
 */
public class CityDetailView extends LinearLayout {
    TableLayout detailTable;
    TextView cityNameView;
    TextView countryView;
    TextView timeZoneView;
    TextView dialCodeView;
    DetailClock detailClock;
    
    public CityDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout as children, which lets the findViewById
        // calls below find the subviews.
        inflater.inflate(R.layout.city_detail, this);
        
        //find my subviews for later reference.
        detailTable = (TableLayout) findViewById(R.id.detailTable);
        cityNameView = (TextView) findViewById(R.id.cityDetailsName);
        countryView = (TextView) findViewById(R.id.cityDetailsCountry);
        timeZoneView = (TextView) findViewById(R.id.cityDetailsTimeZone);
        dialCodeView = (TextView) findViewById(R.id.cityDetailsDialCode);
        detailClock = (DetailClock) findViewById(R.id.detailClock);
    }

    /**
     * Shows a status message: 0 while loading, 1 when the search timed out, 2 when location access is off.
     */
    public final void setStatusMessage(int messageCode) {
        // Any code other than 0, 1 or 2 leaves the current text unchanged.
        switch (messageCode) {
            case 0: 
            	cityNameView.setText("Loading...");
	            countryView.setText("Searching for local city");
	            timeZoneView.setText("");
	            dialCodeView.setText("");
                break;
            case 1:
                cityNameView.setText("Sorry,");
                countryView.setText("Our search for your location timed out.");
                timeZoneView.setText("");
                dialCodeView.setText("Enable more location services in your device's settings, or try again when you have a better signal.");
                break;
            case 2:
                cityNameView.setText("Sorry,");
                countryView.setText("It seems location access is disabled on your device.");
                timeZoneView.setText("");
                dialCodeView.setText("Enable location services in your device's settings to see local city information.");
                break;
        }
    }

    public final void showCity(City city) {
        //show the city name, country, timezone and dial code...

        cityNameView.setText(city.getName());
        // The city must have a country set, since it is upper-cased here.
        countryView.setText(city.getCountry().toUpperCase());
        timeZoneView.setText(city.getTimeZoneName());
        dialCodeView.setText("DIAL CODE: " + city.getDialCode());
        detailClock.setTimeZone(city.getTimeZoneId());
    }

    /**
     * Shows or hides the detail table (city, country, timezone, etc...)
     * 
     * @param needTable  show the table?
     */
    public final void setDetailTableVisible(boolean needTable) {
        // GONE also frees the table's space in the layout, unlike INVISIBLE.
        if (needTable) 
            detailTable.setVisibility(View.VISIBLE);
        else 
            detailTable.setVisibility(View.GONE);
    }
    
    /**
     * Used to edit whether or not DST is enabled.
     * 
     * @param enabled  enable DST?
     */
    public final void setDstEnabled(boolean enabled) {
    	detailClock.setDst(enabled);
    }
    
    @Override
    public void setBackgroundColor(int color) {
    	// Only the detail table is coloured; this layout's own background stays as it was.
    	detailTable.setBackgroundColor(color);
    }
}
