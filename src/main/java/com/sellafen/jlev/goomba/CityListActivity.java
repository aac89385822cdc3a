/*
 * Fills a list and an autocomplete search box with the city names taken from the keys of the
 * shared CityStore's cities map. Tapping a list row stores that name in the default shared
 * preferences and finishes the activity, so the choice travels back through preferences rather
 * than through the result Intent. The options menu opens the settings screen or closes the list,
 * and other menu ids log the cities or the stored preferences. onCreate must run first, because it
 * sets up the cache, preferences editor and name list that the other methods read.
 */
package com.sellafen.jlev.goomba;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This activity holds a list of cities, set up as a searchable list.
 * 
 *
 */
public class CityListActivity extends ListActivity {
    /** Our name for logging purposes */
    private final String TAG = "CityListActivity";
    
    /** Global cache */
    private static CityStore cityCache = null;
    
    /** The ArrayList of all city names */
    List<String> cityNames = new ArrayList<String>();
    
    /** Result code returned when everything is okay */
    private final int selectedResultCode = 1;
    
    /** The AutoCompleteTextView for searching... */
    AutoCompleteTextView searchView;
    
    /** This is how we save and load the user's preference. */
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache is static, but it is reassigned on every create; it must be set before the
        // loop below reads its map.
        cityCache = CityStore.getInstance(getApplicationContext());
        
        //initialize the user interface.
        setContentView(R.layout.citylist);

        //load the default shared preferences:
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is kept for the activity's life and reused by every row click, each of which
        // commits it.
        prefsEditor = prefs.edit();

        
        // Names follow the map's key iteration order; the same list backs both the row adapter and
        // the search adapter, so a clicked position indexes straight into cityNames.
        for (String key : cityCache.cities.keySet()) { 
            cityNames.add(key);
        }
        
        setListAdapter(new CityListAdapter(this, cityNames));
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, cityNames);
        searchView = (AutoCompleteTextView) findViewById(R.id.citylist_search);        
        searchView.setAdapter(adapter);
        // With a threshold of 1, suggestions appear as soon as one character is typed.
        searchView.setThreshold(1);
        
        Button searchButton = (Button) findViewById(R.id.citylist_searchButton);
        searchButton.setOnClickListener(new CityListClickListener(this));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The item ids 13 and 11 are the ones onMenuItemSelected switches on; both items share
        // order 11.
        menu.add(Menu.NONE, 13, 11, R.string.back_to_map).setIcon(
                android.R.drawable.ic_menu_mapmode);
        menu.add(Menu.NONE, 11, 11, R.string.app_settings).setIcon(
                android.R.drawable.ic_menu_preferences);
        return true;
    }  
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Log.v(TAG, "Clicked on " + cityNames.get(position));
        // commit writes the preference synchronously, so the value is stored before finish closes
        // the activity.
        prefsEditor.putString("PREF_KEY_LAST_SELECTED_CITY", cityNames.get(position));
        prefsEditor.commit();
        // Close the activity
        finish();
    } 
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean handled;
        Intent intent;
    
        switch (item.getItemId()) {
            case 0:
                // dump all cities to the log
                for (String key : cityCache.cities.keySet()) {
                    cityCache.cities.get(key).dump();
                }
                handled = true;
                break;
            case 11:
                intent = new Intent();
                intent.setClass(this, PrefsActivity.class);
                startActivity(intent);
                handled = true;
                break;
            case 12:
                Map<String, ?> sharedPrefs = prefs.getAll();
                Log.v(TAG, "Dumping all prefs...");
                for (String key : sharedPrefs.keySet()) {
                    Log.v(TAG," " + key + ": " + sharedPrefs.get(key));
                }
                handled = true;
                break;
            case 13:
                finish();
                handled = true;
                break;
            default:
                // Any id not matched above is passed to the superclass, and its answer decides
                // whether the selection counts as handled.
                handled = super.onMenuItemSelected(featureId, item);
        }
    
        return handled;
    }     
    
    /**
     * Called on pause. Sets an empty result.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Set on every pause, including the one that follows finish.
        setResult(RESULT_CANCELED, new Intent());
    }
}
