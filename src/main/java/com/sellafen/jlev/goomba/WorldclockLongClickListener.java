/*
 * A long press opens the city list through the activity, and returning true consumes the press so
 * that no click follows.
 */
package com.sellafen.jlev.goomba;

import android.view.View;

final class WorldclockLongClickListener implements View.OnLongClickListener {

    final WorldclockActivity activity;

    WorldclockLongClickListener(WorldclockActivity wcActivity) {
        activity = wcActivity;
    }

    public final boolean onLongClick(View v) {
        activity.openCityList();
        return true;
    }
}
