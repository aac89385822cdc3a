/*
 * Confirms the city typed in the activity's search field. Only an exact match of the trimmed text
 * in the activity's city-name list is saved as the last selected city and closes the activity; any
 * other input is ignored.
 */
package com.sellafen.jlev.goomba;

import android.view.View;

final class CityListClickListener implements View.OnClickListener {

    final CityListActivity activity;

    CityListClickListener(CityListActivity cl) {
        activity = cl;
    }

    public final void onClick(View v) {
        String cityName = activity.searchView.getText().toString().trim();
        int indexOfInput = activity.cityNames.indexOf(cityName);

        if (indexOfInput != -1) {
            activity.prefsEditor.putString("PREF_KEY_LAST_SELECTED_CITY", cityName);
            activity.prefsEditor.commit();
            activity.finish();
        }
    }
}
