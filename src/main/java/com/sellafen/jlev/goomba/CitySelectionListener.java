package com.sellafen.jlev.goomba;

import android.view.View;
import android.widget.AdapterView;

public final class CitySelectionListener implements AdapterView.OnItemSelectedListener {

    final WorldclockActivity activity;

    public CitySelectionListener(WorldclockActivity wcActivity) {
        activity = wcActivity;
    }

    /* Update selectedCity, the detail pane and the map icon to match the item selected in the
     * spinner */
    public final void onItemSelected(AdapterView parent, View v, int pos, long id) {
        // Spinner items are city names, which are CityStore keys, so this lookup finds the City.
        activity.selectedCity = WorldclockActivity.cityStore.cities.get(
                parent.getItemAtPosition(pos).toString());

        // Update the Info pane below
        activity.detailView.showCity(activity.selectedCity);

        // Update icon position on the WorldMap
        activity.worldMap.setIconPosition(0,
                activity.selectedCity.getMapX(), activity.selectedCity.getMapY());
    }

    public final void onNothingSelected(AdapterView parent) {
        // Do nothing.
    }
}
