/*
 * While the map is attached, redraws the map image and schedules the map's tickRunnable for the
 * next hour boundary through the map's handler.
 */
package com.sellafen.jlev.goomba;

import android.os.SystemClock;
import android.util.Log;

final class HourlyRefreshRunnable implements Runnable {

    final WorldMap map;

    HourlyRefreshRunnable(WorldMap wm) {
        map = wm;
    }

    public final void run() {
        if (!map.detached) {
            map.updateMapImage();
            map.invalidate();

            long currentTime = SystemClock.uptimeMillis();
            long systemTime = System.currentTimeMillis();
            // Milliseconds left until the next whole hour of System.currentTimeMillis; for
            // example, 30 seconds before the boundary the delay is 30000. It is added to uptime
            // because postAtTime uses the uptime clock.
            long delay = (3600000L - systemTime % 3600000L);
            long nextCallTime = currentTime + delay;

            Log.v(map.TAG, "uptime is " + currentTime);
            Log.v(map.TAG, "systemtime " + systemTime);
            Log.v(map.TAG, "delay will be " + delay);
            Log.v(map.TAG, "Next call to Runnable is " + nextCallTime);

            map.handler.postAtTime(map.tickRunnable, nextCallTime);
        }
    }
}
