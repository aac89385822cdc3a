/*
 * Passes location provider callbacks on to the WorldclockActivity it was built with. A new
 * location goes to handleLocationChanged, and a provider turning on or off makes the activity
 * recheck which providers are enabled.
 */
package com.sellafen.jlev.goomba;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

/**
 * LocationUpdateListener forwards location callbacks to WorldclockActivity.
 */

public final class LocationUpdateListener implements LocationListener {

    final WorldclockActivity activity;

    public LocationUpdateListener(WorldclockActivity wcActivity) {
        activity = wcActivity;
    }

    public final void onLocationChanged(Location loc) {
        activity.handleLocationChanged(loc);
    }

    public final void onProviderDisabled(String provider) {
        Log.v(activity.tag, "onProviderDisabled called with provider: " + provider);
        activity.checkProviders();
    }

    public final void onProviderEnabled(String provider) {
        Log.v(activity.tag, "onProviderEnabled called with provider: " + provider);
        activity.checkProviders();
        // Provider states are refreshed first so that requestLocation sees the newly enabled
        // provider.
        activity.requestLocation();
    }

    public final void onStatusChanged(String provider, int s, Bundle e) {
        Log.v(activity.tag, "onStatusChanged called with provider: " + provider);
    }
}
