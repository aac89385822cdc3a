/*
 * On each touch-down on the world map, selects the city whose map coordinates lie nearest the
 * touch point. The touch position is divided by the map's scale, compared by straight-line
 * distance with every city in the store, and the closest key is passed to selectCity.
 */
package com.sellafen.jlev.goomba;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

final class WorldMapTouchListener implements View.OnTouchListener {
    final WorldclockActivity activity;

    WorldMapTouchListener(WorldclockActivity wcActivity) {
        activity = wcActivity;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int touchX = (int) event.getX(), touchY = (int) event.getY();
            String closestCity = null;
            double minDist = 0;

            Log.v(activity.tag, "Touch coordinates : " + String.valueOf(event.getX()) + "x" +
                    String.valueOf(event.getY()));
            Log.v(activity.tag, "Touch coordinates (int form) : " + touchX + "x" + touchY);

            float mapScale = activity.worldMap.getScale();

            /* Convert the touch point to unscaled map coordinates */
            double mapX = (double) touchX / mapScale;
            // For example, a touch at 300 with a scale of 1.5 maps to 200 in city coordinates.
            double mapY = (double) touchY / mapScale;

            for (String key : WorldclockActivity.cityStore.cities.keySet()) {
                City tempCity = WorldclockActivity.cityStore.cities.get(key);

                double distance = 0, x = mapX - tempCity.getMapX(),
                        y = mapY - tempCity.getMapY();

                distance = Math.sqrt(x * x + y * y);

                // The first city is always taken; later ones win only when strictly closer, so a
                // tie keeps the name that comes earlier in key order.
                closestCity = closestCity == null || distance < minDist ? key : closestCity;
                // The identity check holds exactly when the line above picked key, so minDist
                // tracks the current winner.
                minDist = closestCity == key ? distance : minDist;
            }

            Log.v(activity.tag, "Closest city is " + closestCity + " with a distance of " + minDist);

            activity.selectCity(closestCity);
        }

        // Must return true or will act as if just got DOWN
        return true;
    }
}
