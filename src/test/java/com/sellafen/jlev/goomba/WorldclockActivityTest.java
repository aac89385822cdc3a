/*
 * Tests the map screen from launch and holds the helpers the other screen tests import: launch
 * builds the screen from the launcher intent and drains the main looper, text and selected read
 * views, iconMargins and expectedIcon cover icon placement, and mapBitmap with shadowForNow cover
 * the map image. Tests store preferences or a location before launch because the screen reads them
 * while starting, and a second launch in one test gives a fresh screen over the same stored
 * preferences.
 */
package com.sellafen.jlev.goomba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The map screen, started from the launcher intent and driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class WorldclockActivityTest {

    /**
     * Alphabetical, the order the spinner and the city list must show; an index here is a spinner
     * position, e.g. 11 is Tokyo.
     */
    static final String[] CITIES = {"Auckland", "Cairo", "Honolulu", "Johannesburg", "London",
            "Los Angeles", "Moscow", "Mumbai", "New York", "Rio de Janeiro", "Sydney", "Tokyo"};

    private final Application app = RuntimeEnvironment.getApplication();

    static ActivityController<WorldclockActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails at once if the launcher intent names another activity, so every test truly starts
        // at the map screen.
        assertEquals(WorldclockActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WorldclockActivity> controller =
                Robolectric.buildActivity(WorldclockActivity.class, intent).setup();
        // Draining the main looper lets work posted during startup finish before callers read
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static String text(View parent, int id) {
        // Throws if the id is absent under parent or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String selected(WorldclockActivity activity) {
        return ((Spinner) activity.findViewById(R.id.citySpinner)).getSelectedItem().toString();
    }

    private void pref(String key, String value) {
        // commit writes at once, so the value is stored before the next launch reads it; a null
        // value removes the key.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    @Test
    public void opensWithEveryCitySortedAndTheDefaultCityInTheDetailPane() {
        WorldclockActivity activity = launch().get();

        Spinner spinner = activity.findViewById(R.id.citySpinner);
        String[] names = new String[spinner.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = spinner.getItemAtPosition(i).toString();
        }
        assertArrayEquals(CITIES, names);
        // With no stored preferences London is the start city, matching the store's default city
        // name checked in CityTest.
        assertEquals("London", selected(activity));

        View detail = activity.findViewById(R.id.detail);
        assertEquals("London", text(detail, R.id.cityDetailsName));
        // Country is shown upper-cased and the dial code with a DIAL CODE: prefix.
        assertEquals("UNITED KINGDOM", text(detail, R.id.cityDetailsCountry));
        assertEquals("Greenwich Mean Time", text(detail, R.id.cityDetailsTimeZone));
        assertEquals("DIAL CODE: +44", text(detail, R.id.cityDetailsDialCode));
        assertTrue(text(detail, R.id.detailClockTime).matches("\\d{1,2}:\\d\\d"));
        assertTrue(text(detail, R.id.detailClockAmpm).matches("AM|PM"));
        // The selected-city icon lives inside the world map view and is shown from the start.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.worldMap).findViewById(R.id.selectedCityIcon).getVisibility());

        View localTable = activity.findViewById(R.id.localInfo).findViewById(R.id.detailTable);
        // The local pane's table is expected to carry exactly this opaque background colour.
        assertEquals(0xFF00BFF3, ((ColorDrawable) localTable.getBackground()).getColor());
    }

    @Test
    public void startCityFollowsTheStartModeRules() {
        // The last selected city comes first.
        pref("PREF_KEY_LAST_SELECTED_CITY", "Tokyo");
        assertEquals("Tokyo", selected(launch().get()));

        // Start mode "current" shows the user's default city.
        pref("PREF_KEY_LAST_SELECTED_CITY", null);
        // Clearing the last city first leaves the choice to the start mode.
        pref("PREF_KEY_DEFAULT_STARTING_CITY_MODE", app.getString(R.string.START_MODE_CURRENT));
        pref("PREF_KEY_USER_DEFAULT_CITY_NAME", "Sydney");
        assertEquals("Sydney", selected(launch().get()));

        // Start mode "last" without a last city falls back to the city nearest the device.
        pref("PREF_KEY_DEFAULT_STARTING_CITY_MODE", app.getString(R.string.START_MODE_LAST));
        // The location is stored before launch because the start city is chosen while the screen
        // starts.
        Location mumbai = new Location(LocationManager.GPS_PROVIDER);
        mumbai.setLatitude(19.2);
        mumbai.setLongitude(72.9);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, mumbai);
        assertEquals("Mumbai", selected(launch().get()));

        // "The city on screen now" binds the last selected city as the user's default.
        pref("PREF_KEY_DEFAULT_STARTING_CITY_MODE", app.getString(R.string.START_MODE_CURRENT_UNSET));
        pref("PREF_KEY_LAST_SELECTED_CITY", "Cairo");
        ActivityController<WorldclockActivity> first = launch();
        assertEquals("Cairo", selected(first.get()));
        // A relaunch would show Cairo anyway, since the last city is still stored, so the mode
        // check below is what proves the binding: the mode must now read START_MODE_CURRENT.
        first.pause().stop().destroy();
        assertEquals("Cairo", selected(launch().get()));
        assertEquals(app.getString(R.string.START_MODE_CURRENT), PreferenceManager
                .getDefaultSharedPreferences(app).getString("PREF_KEY_DEFAULT_STARTING_CITY_MODE", null));
    }

    static int[] iconMargins(WorldclockActivity activity, int iconId) {
        // Icons are placed by RelativeLayout margins inside the world map, so the margins are the
        // icon's position.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)
                activity.findViewById(R.id.worldMap).findViewById(iconId).getLayoutParams();
        return new int[] {p.leftMargin, p.topMargin};
    }

    /** Where WorldMap puts an icon for a city at map pixel (x, y): scaled, then offset. */
    static int[] expectedIcon(WorldclockActivity activity, int x, int y) {
        // The map image's width over 360 gives view pixels per map pixel; e.g. at width 720 the
        // scale is 2 and Tokyo (320, 54) expects margins (633, 97).
        float scale = activity.findViewById(R.id.worldMapImage).getWidth() / 360f;
        // -7 and -11 are the initial offsetX and offsetY of MapIconOffsets, so this helper must
        // follow any change to them.
        return new int[] {Math.round(scale * x) - 7, Math.round(scale * y) - 11};
    }

    @Test
    public void pickingACityInTheSpinnerMovesTheDetailPaneAndTheIcon() {
        WorldclockActivity activity = launch().get();
        Spinner spinner = activity.findViewById(R.id.citySpinner);

        spinner.setSelection(11);
        shadowOf(Looper.getMainLooper()).idle();

        View detail = activity.findViewById(R.id.detail);
        assertEquals("Tokyo", text(detail, R.id.cityDetailsName));
        assertEquals("JAPAN", text(detail, R.id.cityDetailsCountry));
        assertEquals("DIAL CODE: +81", text(detail, R.id.cityDetailsDialCode));
        // Tokyo is at map pixel (320, 54).
        assertArrayEquals(expectedIcon(activity, 320, 54), iconMargins(activity, R.id.selectedCityIcon));
    }

    private static void tap(View view, float x, float y) {
        // A lone ACTION_DOWN without an ACTION_UP is expected to be enough for the map to pick a
        // city.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingTheMapSelectsTheNearestCity() {
        WorldclockActivity activity = launch().get();
        View map = activity.findViewById(R.id.worldMap);
        // Taps are in map pixels times scale, i.e. view pixels, and each lands 2 map pixels off
        // its city on both axes, e.g. (329, 126) against Sydney's (331, 124), so the nearest-city
        // search must pick it, not an exact hit.
        float scale = activity.findViewById(R.id.worldMapImage).getWidth() / 360f;

        // Sydney is at map pixel (331, 124), New York at (106, 49).
        tap(map, 329 * scale, 126 * scale);
        assertEquals("Sydney", selected(activity));
        assertEquals("Sydney", text(activity.findViewById(R.id.detail), R.id.cityDetailsName));

        tap(map, 108 * scale, 47 * scale);
        assertEquals("New York", selected(activity));
    }

    @Test
    public void menuAndLongPressOpenTheCityListAndSettings() {
        WorldclockActivity activity = launch().get();

        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(2, menu.size());
        assertEquals("City list", menu.getItem(0).getTitle().toString());
        assertEquals("Settings", menu.getItem(1).getTitle().toString());

        // Long-pressing the detail pane is another way into the city list.
        activity.findViewById(R.id.detail).performLongClick();
        assertEquals(CityListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(menu.getItem(0).getItemId());
        assertEquals(CityListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(menu.getItem(1).getItemId());
        assertEquals(PrefsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    static Bitmap mapBitmap(WorldclockActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.worldMapImage)).getDrawable()).getBitmap();
    }

    static int shadowForNow() {
        // The GMT hour, 0 to 23, names the drawable, e.g. 14 gives map_shadow_14; getIdentifier
        // returns 0 if there is no such drawable.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("map_shadow_" + hour, "drawable", "com.sellafen.jlev.goomba");
    }

    @Test
    public void datelineShadowFollowsTheGmtHour() {
        // Without the dateline preference the plain base map is shown.
        assertEquals(R.drawable.map_base, shadowOf(mapBitmap(launch().get())).getCreatedFromResId());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("PREF_KEY_DATELINE_MODE", true).commit();
        WorldclockActivity activity = launch().get();
        Bitmap shown = mapBitmap(activity);
        assertEquals(shadowForNow(), shadowOf(shown).getCreatedFromResId());

        // The map is reloaded on the next wall-clock hour, and not before.
        long toNextHour = 3600000L - System.currentTimeMillis() % 3600000L;
        // toNextHour is the milliseconds left until the next whole hour, e.g. 30000 at 10:59:30
        // GMT; idling to 2 s before it must keep the very same bitmap, and 4 s more, 2 s past the
        // hour, must load the new hour's shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(toNextHour - 2000));
        assertSame(shown, mapBitmap(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertNotSame(shown, mapBitmap(activity));
        assertEquals(shadowForNow(), shadowOf(mapBitmap(activity)).getCreatedFromResId());
    }
}
