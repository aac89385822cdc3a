/*
 * Makes the clock recompute its formats when the observed content changes, with callbacks
 * delivered on the looper of the constructing thread.
 */
package com.sellafen.jlev.goomba;

import android.database.ContentObserver;
import android.os.Handler;

final class TimeChangeObserver extends ContentObserver {

    final DetailClock clock;

    public TimeChangeObserver(DetailClock dc) {
        super(new Handler());
        clock = dc;
    }

    @Override
    public final void onChange(boolean selfChange) {
        clock.updateFormats();
    }
}
