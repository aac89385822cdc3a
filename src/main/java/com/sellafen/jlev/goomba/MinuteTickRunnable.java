/*
 * While the clock is attached, refreshes it and schedules its tickRunnable for the next minute
 * boundary.
 */
package com.sellafen.jlev.goomba;

import android.os.SystemClock;

final class MinuteTickRunnable implements Runnable {

    final DetailClock clock;

    MinuteTickRunnable(DetailClock dc) {
        clock = dc;
    }

    public final void run() {
        if (!clock.detached) {
            clock.refresh();

            // Delay to the next whole minute, for example 15000 at 45 seconds past, added to
            // uptime for postAtTime.
            long currentTime = SystemClock.uptimeMillis(),
                    delay = 60000L - System.currentTimeMillis() % 60000L, nextCallTime = currentTime + delay;

            clock.handler.postAtTime(clock.tickRunnable, nextCallTime);
        }
    }
}
