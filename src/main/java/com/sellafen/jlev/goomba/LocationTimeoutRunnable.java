package com.sellafen.jlev.goomba;

final class LocationTimeoutRunnable implements Runnable {

    final WorldclockActivity activity;

    LocationTimeoutRunnable(WorldclockActivity wc) {
        activity = wc;
    }

    /**
     * Runs 20 s after requestLocation and ends updates even if no fix arrived.
     */
    public final void run() {
        activity.locationManager.removeUpdates(activity.gpsListener);
        activity.locationManager.removeUpdates(activity.networkListener);

        /* If after the timeout, nothing's been assigned to nearestCityName...
         * then show the timed-out status on localInfoView
         */

        if (activity.nearestCityName == null) {
            activity.localInfoView.setStatusMessage(1);
        }
    }
}
