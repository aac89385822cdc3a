package com.sellafen.jlev.goomba;

import static com.sellafen.jlev.goomba.DetailClockTest.assertClock;
import static com.sellafen.jlev.goomba.DetailClockTest.cityInDst;
import static com.sellafen.jlev.goomba.DetailClockTest.showCity;
import static com.sellafen.jlev.goomba.DetailClockTest.zone;
import static com.sellafen.jlev.goomba.WorldclockActivityTest.launch;
import static com.sellafen.jlev.goomba.WorldclockActivityTest.selected;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen, opened from the map screen's menu; the map screen applies it on return. */
@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {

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
        assertEquals(4, list.getAdapter().getCount());

        tap(list, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // the city on screen now
        tap(list, 1); // DST display off
        tap(list, 2); // local display off
        tap(list, 3); // dateline shadow on
        settings.pause().stop().destroy();
        map.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        View detail = map.get().findViewById(R.id.detail);
        assertEquals(View.GONE, detail.findViewById(R.id.detailDST).getVisibility());
        assertClock("h:mm", zone(city), zone(city).getDSTSavings(), detail, R.id.detailClockTime);
        assertEquals(View.INVISIBLE, map.get().findViewById(R.id.localCityIcon).getVisibility());
        assertEquals(View.GONE, map.get().findViewById(R.id.localInfo).findViewById(R.id.detailTable).getVisibility());
        ImageView image = map.get().findViewById(R.id.worldMapImage);
        int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        assertEquals(map.get().getResources().getIdentifier("map_shadow_" + hour, "drawable", map.get().getPackageName()),
                shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId());

        // The city on screen became the user's default city: the next start shows it.
        assertEquals(city, PreferenceManager.getDefaultSharedPreferences(map.get())
                .getString("PREF_KEY_USER_DEFAULT_CITY_NAME", null));
        map.pause().stop().destroy();
        assertEquals(city, selected(launch().get()));
    }
}
