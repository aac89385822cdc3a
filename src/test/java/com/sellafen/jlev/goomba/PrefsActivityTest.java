/*
 * Tests the settings round trip: it selects a DST city, opens settings from the map screen's
 * second menu item, flips all four preferences by tapping rows, closes settings and resumes the
 * map screen. It then checks every change on screen and that the chosen start city was stored and
 * survives a new launch.
 */
package com.sellafen.jlev.goomba;

import static com.sellafen.jlev.goomba.DetailClockTest.assertClock;
import static com.sellafen.jlev.goomba.DetailClockTest.cityInDst;
import static com.sellafen.jlev.goomba.DetailClockTest.showCity;
import static com.sellafen.jlev.goomba.DetailClockTest.zone;
import static com.sellafen.jlev.goomba.WorldclockActivityTest.launch;
import static com.sellafen.jlev.goomba.WorldclockActivityTest.mapBitmap;
import static com.sellafen.jlev.goomba.WorldclockActivityTest.selected;
import static com.sellafen.jlev.goomba.WorldclockActivityTest.shadowForNow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen, opened from the map screen's menu; the map screen applies it on return. */
@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {

    /**
     * Clicks a row as a user would; idling lets a dialog open or a change apply before the next
     * step.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsChangeWhatTheMapScreenShows() {
        ActivityController<WorldclockActivity> map = launch();
        String city = cityInDst();
        showCity(map.get(), city);

        shadowOf(map.get()).clickMenuItem(shadowOf(map.get()).getOptionsMenu().getItem(1).getItemId());
        map.pause().stop();
        ActivityController<PrefsActivity> settings = Robolectric.buildActivity(PrefsActivity.class,
                shadowOf(map.get()).getNextStartedActivity()).setup();
        ListView list = settings.get().getListView();
        // Exactly four rows; the taps below go by position.
        assertEquals(4, list.getAdapter().getCount());

        tap(list, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // the city on screen now
        tap(list, 1); // DST display off
        tap(list, 2); // local display off
        tap(list, 3); // dateline shadow on
        // Settings is destroyed before the map screen restarts, so the map reads preferences
        // already committed.
        settings.pause().stop().destroy();
        map.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        View detail = map.get().findViewById(R.id.detail);
        assertEquals(View.GONE, detail.findViewById(R.id.detailDST).getVisibility());
        // With DST display off the clock is expected one DST saving behind real local time, e.g.
        // an hour for a zone saving 3600000 ms.
        assertClock("h:mm", zone(city), zone(city).getDSTSavings(), detail, R.id.detailClockTime);
        assertEquals(View.INVISIBLE, map.get().findViewById(R.id.localCityIcon).getVisibility());
        assertEquals(View.GONE, map.get().findViewById(R.id.localInfo).findViewById(R.id.detailTable).getVisibility());
        // Dateline shadow on replaces the base map with the shadow drawable for the current GMT
        // hour.
        assertEquals(shadowForNow(), shadowOf(mapBitmap(map.get())).getCreatedFromResId());

        // The city on screen became the user's default city: the next start shows it.
        assertEquals(city, PreferenceManager.getDefaultSharedPreferences(map.get())
                .getString("PREF_KEY_USER_DEFAULT_CITY_NAME", null));
        // A fresh launch after destroy shows the stored default city.
        map.pause().stop().destroy();
        assertEquals(city, selected(launch().get()));
    }
}
