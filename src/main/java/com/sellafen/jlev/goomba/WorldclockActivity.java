package com.sellafen.jlev.goomba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Main screen: a city spinner, a world map and two detail panes, one for the selected city and one
 * for the city nearest the device.
 */
public class WorldclockActivity extends Activity {

    /* Options menu item IDs and menu orders */
    private static final int TEST_ITEM_ID = 0;
    private static final int SET_DEFAULT_CITY_ITEM_ID = 2;
    private static final int DATELINE_DISPLAY_ITEM_ID = 5;
    private static final int LOCAL_DISPLAY_ITEM_ID = 6;
    private static final int DST_DISPLAY_ITEM_ID = 7;
    private static final int LIST_ITEM_ID = 8;
    private static final int SETDATE_ITEM_ID = 9;
    private static final int CFG_ITEM_ID = 11;
    private static final int DUMPPREF_ITEM_ID = 12;
    private static final int DUMPVARS_ITEM_ID = 14;
    private static final int CITYLIST_MENU_ORDER = 10;
    private static final int SETTINGS_MENU_ORDER = 11;

    /* Starting-city mode stored when the user sets a default city */
    private static final int START_MODE_CUSTOM = 1;

    public final String tag = "WorldclockActivity";
    private Spinner citySpinner;

    /**
     * Static so the touch and selection listeners can reach it through the class. It is set in
     * onCreate from the CityStore singleton.
     */
    static CityStore cityStore = null;
    /* Views for the selected city and the local city */
    CityDetailView detailView, localInfoView;
    WorldMap worldMap;

    City selectedCity;
    private City nearestCity;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private Handler handler;

    /* Preferences-related variables  */
    private String startMode;
    private boolean datelineMode, dstMode, localDisplayMode;

    /* LocationManager-realted stuff */
    LocationManager locationManager;
    private Location lastLocation;
    private Runnable locationTimeout;

    /* Flag for onPause, so we know we need to save last-selected city */
    private boolean wentToNewActivity;

    /* String representations of the city list, and the city last selected */
    private List cityNames = new ArrayList();
    private String lastSelectedCity = null;

    /* String representations for the default city, and the city closest to current location */
    private String defaultCityName = null, userDefaultCity = null;
    /**
     * Package-visible because LocationTimeoutRunnable reads it. It stays null until a location has
     * been matched to a city.
     */
    String nearestCityName = null;

    private String gpsProvider = LocationManager.GPS_PROVIDER;
    private String networkProvider = LocationManager.NETWORK_PROVIDER;
    private boolean gpsEnabled = false, networkEnabled = false;

    /**
     * Overloaded onCreate() handler - configures "UI"
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(tag, "The World CLock is alive and well.");

        cityStore = CityStore.getInstance(getApplicationContext());

        setContentView(R.layout.main);

        citySpinner = (Spinner) findViewById(R.id.citySpinner);
        detailView = (CityDetailView) findViewById(R.id.detail);
        localInfoView = (CityDetailView) findViewById(R.id.localInfo);
        localInfoView.setBackgroundColor(0xFF00BFF3);
        worldMap = (WorldMap) findViewById(R.id.worldMap);

        /* Access preferences defined in previous sessions */
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is kept and reused by the menu handlers, onPause and onStart. Each batch of
        // puts ends with commit().
        prefsEditor = prefs.edit();

        /* Loop through CityStore to build cityNames List */
        for (String key : CityStore.cities.keySet()) {
            // CityStore keeps cities in a TreeMap, so names arrive sorted. selectCity relies on
            // these list indices matching the spinner positions.
            cityNames.add(key);
        }

        // Instantiate the myAdapter adapter which is associated to the cityNames array
        ArrayAdapter myAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, cityNames);

        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        citySpinner.setAdapter(myAdapter);
        citySpinner.setOnItemSelectedListener(new CitySelectionListener(this));

        worldMap.setOnTouchListener(new WorldMapTouchListener(this));
        detailView.setOnLongClickListener(new WorldclockLongClickListener(this));

        /* onStart() will be fired after this, so we will do the rest there */

        /* Set up LocationManager */
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Fills gpsEnabled and networkEnabled. A provider absent from the device leaves its flag
        // false.
        checkProviders();

        /* Save GPS and Network location provider states */
        try {
            gpsEnabled = locationManager.isProviderEnabled(gpsProvider);
        } catch (Exception e) {
            /* The GPS Location Provider isn't on the system */
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(networkProvider);
        } catch (Exception e) {
            /* The Network Location Provider isn't on the system */
        }

    }

    /**
     * Re-reads both provider flags. isProviderEnabled can throw for a provider the device lacks;
     * the exception is swallowed and that flag keeps its previous value.
     */
    final void checkProviders() {
        /* Save GPS and Network location provider states */
        try {
            gpsEnabled = locationManager.isProviderEnabled(gpsProvider);
        } catch (Exception e) {
            /* The GPS Location Provider isn't on the system */
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(networkProvider);
        } catch (Exception e) {
            /* The Network Location Provider isn't on the system */
        }

    }

    /**
     * Overloaded onCreateOptionsMenu() handler for
     * building the options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // Menu orders 10 and 11 place the city list before the settings item.
        menu.add(Menu.NONE, LIST_ITEM_ID, CITYLIST_MENU_ORDER, R.string.city_list)
                .setIcon(android.R.drawable.ic_menu_sort_alphabetically);
        menu.add(Menu.NONE, CFG_ITEM_ID, SETTINGS_MENU_ORDER, R.string.app_settings)
                .setIcon(android.R.drawable.ic_menu_preferences);

        return true;
    }

    /**
     * Handles the options menu item selections.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Any ID not matched below goes to the superclass, and its result is returned.
        boolean handled = true;

        switch (item.getItemId()) {
            case TEST_ITEM_ID:
                for (String key : CityStore.cities.keySet()) {
                    CityStore.cities.get(key).dump();
                }

                break;

            case 1:
                prefsEditor.putInt("PREF_KEY_DEFAULT_STARTING_CITY_MODE", 0);
                prefsEditor.commit();

                break;

            // Location updates use 0 ms and 0 m thresholds, so every fix is delivered until
            // handleLocationChanged or the timeout removes the listeners.
            case 4:
                prefsEditor.putInt("PREF_KEY_DEFAULT_STARTING_CITY_MODE", 3);
                prefsEditor.commit();
                /* Start listening on both location providers */
                locationManager.requestLocationUpdates(gpsProvider, 0L, 0.0F, gpsListener);
                locationManager.requestLocationUpdates(networkProvider, 0L, 0.0F, networkListener);

                break;
            // selectedCity is set only by CitySelectionListener, so it is null until the spinner
            // has reported a selection.
            case SET_DEFAULT_CITY_ITEM_ID:
                /* Retrieve current City selected, and set as default */
                String selectedByMenu = selectedCity.getName();

                prefsEditor.putString("PREF_KEY_USER_DEFAULT_CITY_NAME", selectedByMenu);
                prefsEditor.putInt("PREF_KEY_DEFAULT_STARTING_CITY_MODE", START_MODE_CUSTOM);
                prefsEditor.commit();

                break;

            case 3:
                prefsEditor.putInt("PREF_KEY_DEFAULT_STARTING_CITY_MODE", 2);
                prefsEditor.commit();

                break;
            case LOCAL_DISPLAY_ITEM_ID:
                localDisplayMode = !localDisplayMode;
                applyLocalDisplayMode(localDisplayMode);
                break;
            case DST_DISPLAY_ITEM_ID:
                dstMode = !dstMode;

                detailView.setDstEnabled(dstMode);
                localInfoView.setDstEnabled(dstMode);
                break;
            case DATELINE_DISPLAY_ITEM_ID:
                datelineMode = !datelineMode;
                worldMap.setDatelineEnabled(datelineMode);
                break;
            case LIST_ITEM_ID:
                /* Open new activity for using city list */
                openCityList();
                break;

            case CFG_ITEM_ID:
                // Makes onPause store the selected city before leaving for settings.
                wentToNewActivity = true;
                Intent cfg = new Intent();
                cfg.setClass(this, PrefsActivity.class);
                startActivity(cfg);
                break;
            case SETDATE_ITEM_ID:
                wentToNewActivity = true;
                startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                break;
            case DUMPPREF_ITEM_ID:
                Map<String, ?> keys = prefs.getAll();

                Log.v(tag, "Dumping all prefs...");

                for (String key : keys.keySet()) {
                    Log.v(tag, " " + key + ": " + keys.get(key));
                }

                break;

            case DUMPVARS_ITEM_ID:
                Log.v(tag, "Dumping relevant variables...");
                Log.v(tag, "gpsLocationEnabled is:     " + gpsEnabled);
                Log.v(tag, "networkLocationEnabled is: " + networkEnabled);
                Log.v(tag, "wentToNewActivity is:      " + wentToNewActivity);
                break;
            default:
                handled = super.onMenuItemSelected(featureId, item);
        }

        return handled;
    }

    /**
     * Overloaded onPause() handler, so we can save app settings
     */
    @Override
    public void onPause() {
        super.onPause();

        /* If we left for another activity, or START_MODE_LAST is the start mode,
         * then set LAST_SELECTED_CITY to selectedCity
         *
         * We do this in onPause(), in case user hit "back" or "home" key
         * instead of hitting the "Back" button in CityListActivity
         *
         * Need to do this *before* we clear SELECTED_FROM_LIST
         */

        if (wentToNewActivity || startMode.equals(getString(R.string.START_MODE_LAST))) {
            /* Put the current-selected City into preferences */
            prefsEditor.putString("PREF_KEY_LAST_SELECTED_CITY", selectedCity.getName());

            /* Don't alter START_MODE_LAST in any way! */
            wentToNewActivity = false;
        }
        /* Otherwise, don't remember last city selected */
        else {
            // With the key removed, onStart finds no last city and falls back to the start-mode
            // rules.
            prefsEditor.remove("PREF_KEY_LAST_SELECTED_CITY");
        }

        /* Save all our display mode settings */
        prefsEditor.putBoolean("PREF_KEY_DATELINE_MODE", datelineMode);
        prefsEditor.putBoolean("PREF_KEY_LOCAL_DISPLAY_MODE", localDisplayMode);
        prefsEditor.putBoolean("PREF_KEY_DST_MODE", dstMode);

        /* Don't need to keep SELECTED_FROM_LIST around */
        prefsEditor.putString("PREF_KEY_SELECTED_FROM_LIST", null);
        // A single commit writes the last-city choice, the three display flags and the cleared
        // list selection together.
        prefsEditor.commit();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Provider settings may have changed while the activity was stopped, so the flags are
        // re-read before requestLocation uses them.
        checkProviders();

        /* Load preferences.  If not found, defaults are used */
        dstMode = prefs.getBoolean("PREF_KEY_DST_MODE", true);
        localDisplayMode = prefs.getBoolean("PREF_KEY_LOCAL_DISPLAY_MODE", true);
        datelineMode = prefs.getBoolean("PREF_KEY_DATELINE_MODE", false);

        startMode = prefs.getString("PREF_KEY_DEFAULT_STARTING_CITY_MODE", getString(R.string.START_MODE_DEFAULT));
        userDefaultCity = prefs.getString("PREF_KEY_USER_DEFAULT_CITY_NAME", null);
        lastSelectedCity = prefs.getString("PREF_KEY_LAST_SELECTED_CITY", null);

        String cityToSelect = null;

        /* Now, let's apply all our display/task settings */
        applyLocalDisplayMode(localDisplayMode);

        worldMap.setDatelineEnabled(datelineMode);
        detailView.setDstEnabled(dstMode);
        localInfoView.setDstEnabled(dstMode);

        // This must run before the start city is chosen. A cached fix sets nearestCityName
        // synchronously, and that name is the last fallback below.
        requestLocation();

        // Null when no city in the XML is flagged as the default.
        this.defaultCityName = cityStore.getDefaultCityName();

        // Priority: the last selected city, then the user's default city, then the XML default,
        // then the nearest city.
        if (null != lastSelectedCity) {
            cityToSelect = lastSelectedCity;

            //------------------------------------------------------------
            // If a city is saved, but no default start mode is set, then
            // set it as the user's default city
            //------------------------------------------------------------
            if (startMode.equals(getString(R.string.START_MODE_CURRENT_UNSET))) {
                prefsEditor.putString(getString(R.string.PREF_KEY_USER_DEFAULT_CITY_NAME), lastSelectedCity);
                prefsEditor.putString(getString(R.string.PREF_KEY_DEFAULT_STARTING_CITY_MODE),
                        getString(R.string.START_MODE_CURRENT));
                prefsEditor.commit();

                startMode = getString(R.string.START_MODE_CURRENT);
            }
        } else if (startMode.equals(getString(R.string.START_MODE_CURRENT)) && userDefaultCity != null) {
            cityToSelect = userDefaultCity;
        } else if (startMode.equals(getString(R.string.START_MODE_DEFAULT)) && defaultCityName != null) {
            cityToSelect = defaultCityName;
        } else if (nearestCityName != null) {
            cityToSelect = nearestCityName;
        }

        // When every source is null, nothing is selected and the spinner keeps its current
        // position.
        if (cityToSelect != null) {
            selectCity(cityToSelect);
        }
    }


    /**
     * openCityList launches the CityListActivity using an Intent.
     */
    protected void openCityList() {
        // Tells onPause to save the selected city so it is restored on return.
        wentToNewActivity = true;
        Intent cityListIntent = new Intent();
        cityListIntent.setClass(this, CityListActivity.class);
        startActivity(cityListIntent);
    }

    /**
     * Null, and names not in cityNames, are ignored.
     */
    void selectCity(String input) {
        if (input != null) {
            int indexOfInput = cityNames.indexOf(input);

            if (indexOfInput != -1) {
                citySpinner.setSelection(indexOfInput);
            }
        }
    }

    private void updateNearestCity(Location loc) {
        if (loc != null) {
            // shortest is in meters from Location.distanceBetween. The first city always sets it
            // because shortestName starts null.
            float shortest = 0;
            String shortestName = null;

            for (String key : cityStore.cities.keySet()) {
                City tempCity = cityStore.cities.get(key);
                float results[] = new float[1];
                Location.distanceBetween(loc.getLatitude(), loc.getLongitude(),
                        tempCity.getLatitude(), tempCity.getLongitude(), results);

                /* Take the first city, then keep whichever is closer */
                if (shortestName == null || results[0] < shortest) {
                    shortest = results[0];
                    shortestName = key;
                }
            }

            Log.v(tag, "Closest city is " + shortestName + " with a distance of "
                    + shortest);

            nearestCityName = shortestName;
            nearestCity = cityStore.cities.get(shortestName);

            worldMap.setLocalIconAllowed(true);
            // Map icon index 1 marks the local city; CitySelectionListener uses index 0 for the
            // selected city.
            worldMap.setIconPosition(1,
                    nearestCity.getMapX(), nearestCity.getMapY());
            localInfoView.showCity(nearestCity);
        }
    }

    /**
     * Registers listeners on the enabled providers, shows a cached fix at once, and arms a 20 s
     * timeout that removes the listeners. With both providers off, only status message 2 is set
     * and no timeout is armed.
     */
    final void requestLocation() {
        Location gpsLastKnown = null, networkLastKnown = null;

        /* If both providers are off... */
        if (!gpsEnabled && !networkEnabled) {
            localInfoView.setStatusMessage(2);
        } else {
            if (gpsEnabled) {
                locationManager.requestLocationUpdates(gpsProvider, 0L, 0L, gpsListener);
                gpsLastKnown = locationManager.getLastKnownLocation(gpsProvider);
            }

            if (networkEnabled) {
                locationManager.requestLocationUpdates(networkProvider, 0L, 0L, networkListener);
                networkLastKnown = locationManager.getLastKnownLocation(networkProvider);
            }

            // A GPS fix is preferred over a network fix whenever both exist, whatever their age.
            if (gpsLastKnown != null) {
                lastLocation = gpsLastKnown;
            } else if (networkLastKnown != null) {
                lastLocation = networkLastKnown;
            } else {
                lastLocation = null;
            }

            if (lastLocation != null) {
                updateNearestCity(lastLocation);
            } else {
                Log.v(tag, "getLastKnownLocation was null");

                localInfoView.setStatusMessage(0);
                worldMap.setLocalIconAllowed(false);
            }

            /* Set timeout Runnable - 20 seconds (20000ms) */
            handler = new Handler();
            locationTimeout = new LocationTimeoutRunnable(this);

            long currentTime = SystemClock.uptimeMillis();

            // postAtTime uses the uptime clock, so the deadline is computed from
            // SystemClock.uptimeMillis() rather than wall time.
            handler.postAtTime(locationTimeout, currentTime + 20000L);
        }
    }

    /**
     * Shows or hides the local map icon and the local detail table together.
     */
    private void applyLocalDisplayMode(boolean on) {
        worldMap.setLocalIconVisible(on);
        localInfoView.setDetailTableVisible(on);
    }

    /**
     * Called by the LocationUpdateListener instances when a location arrives
     */
    public final void handleLocationChanged(Location loc) {
        // The first fix from either provider stops updates on both. Later fixes arrive only after
        // another requestLocation.
        Log.v(tag, "onLocationChanged() called with: " + loc.toString());

        updateNearestCity(loc);

        locationManager.removeUpdates(gpsListener);
        locationManager.removeUpdates(networkListener);
    }

    // --------------------------------------------------------------------
    // LocationListener callbacks
    // --------------------------------------------------------------------

    LocationUpdateListener gpsListener = new LocationUpdateListener(this);
    LocationUpdateListener networkListener = new LocationUpdateListener(this);

}
