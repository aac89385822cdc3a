/*
 * Supplies the rows of a city list. Each row is inflated from citylist_row once and then reused,
 * with its CityDetailView kept in a ViewHolder tag. The city name at each position is looked up in
 * the shared CityStore map to fill that view. The DST display setting is read from default
 * preferences once, in the constructor, so an adapter already built does not see later changes.
 */
package com.sellafen.jlev.goomba;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public final class CityListAdapter extends ArrayAdapter {

    private final Context context;
    private final List cityNames;

    private static CityStore store = null;
    private SharedPreferences prefs;
    private boolean dstMode;

    public CityListAdapter(Context c, List cities) {
        super(c, R.layout.citylist_row, cities);
        this.context = c;
        this.cityNames = cities;

        // The first call to getInstance parses the city XML, so the map is filled before getView
        // reads it.
        store = CityStore.getInstance(c);

        /* Retrieve DST setting */
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Defaults to false when the key has never been saved.
        dstMode = prefs.getBoolean("PREF_KEY_DST_MODE", false);
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder = null;

        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder is attached as the tag.
        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.citylist_row, parent, false);

            holder = new ViewHolder();
            holder.detailView = (CityDetailView) rowView.findViewById(R.id.list_detail);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
        }

        holder = (ViewHolder) rowView.getTag();
        // The name must be a key of CityStore.cities; otherwise get returns null and that null is
        // passed to showCity.
        City tempCity = CityStore.cities.get(cityNames.get(position));

        holder.detailView.showCity(tempCity);
        holder.detailView.setDstEnabled(dstMode);

        return rowView;
    }
}
