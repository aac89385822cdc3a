/*
 * Tests the detail pane's clock by choosing a city in the spinner and comparing each field with
 * DateFormat output for the current time in that city's zone. The static helpers are shared with
 * PrefsActivityTest.
 */
package com.sellafen.jlev.goomba;

import static com.sellafen.jlev.goomba.WorldclockActivityTest.CITIES;
import static com.sellafen.jlev.goomba.WorldclockActivityTest.launch;
import static com.sellafen.jlev.goomba.WorldclockActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Spinner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** The detail pane's clock as the map screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class DetailClockTest {

    static TimeZone zone(String city) {
        return TimeZone.getTimeZone(CityStore.cities.get(city).getTimeZoneId());
    }

    /** A city whose zone is in daylight saving time now. */
    static String cityInDst() {
        // Returns the first city in CITIES whose zone observes DST at this instant, and fails the
        // test if none does.
        for (String city : CITIES) {
            if (zone(city).inDaylightTime(new Date())) {
                return city;
            }
        }
        throw new AssertionError("no city in DST");
    }

    static WorldclockActivity showCity(WorldclockActivity activity, String city) {
        ((Spinner) activity.findViewById(R.id.citySpinner)).setSelection(Arrays.asList(CITIES).indexOf(city));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The clock was drawn a moment ago: the text is that of now, or of a few seconds back. */
    static void assertClock(String pattern, TimeZone zone, long shift, View pane, int id) {
        Calendar calendar = Calendar.getInstance(zone);
        String shown = text(pane, id);
        // shift moves the expected time back, e.g. 3600000 expects the clock one hour behind real
        // time.
        calendar.setTimeInMillis(System.currentTimeMillis() - shift);
        // The pane's text is upper case, so the expected text is too.
        String now = DateFormat.format(pattern, calendar).toString().toUpperCase();
        // A sample 5000 ms earlier covers a minute change between drawing and checking, e.g. drawn
        // at 10:59:58 and checked at 11:00:01.
        calendar.setTimeInMillis(calendar.getTimeInMillis() - 5000);
        String before = DateFormat.format(pattern, calendar).toString().toUpperCase();
        assertTrue(shown + " is neither " + now + " nor " + before, shown.equals(now) || shown.equals(before));
    }

    @Test
    public void showsTheCityTimeWeekdayDateAndDstIcon() {
        WorldclockActivity activity = launch().get();
        View detail = activity.findViewById(R.id.detail);
        for (String city : new String[] {cityInDst(), "Tokyo"}) {
            showCity(activity, city);
            assertClock("h:mm", zone(city), 0, detail, R.id.detailClockTime);
            assertClock("a", zone(city), 0, detail, R.id.detailClockAmpm);
            assertClock("EEEE", zone(city), 0, detail, R.id.detailClockDayOfWeek);
            assertClock("M/dd/yyyy", zone(city), 0, detail, R.id.detailClockDate);
            // Tokyo has no DST, so its DST icon must be gone, while the DST city shows it.
            assertEquals(city.equals("Tokyo") ? View.GONE : View.VISIBLE,
                    detail.findViewById(R.id.detailDST).getVisibility());
        }
    }

    @Test
    public void the24HourSettingShowsAtTheNextMinute() {
        WorldclockActivity activity = launch().get();
        View detail = activity.findViewById(R.id.detail);
        // A city where 12-hour and 24-hour times differ now.
        String afternoon = null;
        for (String city : CITIES) {
            // Keeps the last city whose local hour is 13 or later, where 12-hour and 24-hour text
            // differ, e.g. 3:20 and 15:20.
            if (Calendar.getInstance(zone(city)).get(Calendar.HOUR_OF_DAY) >= 13) {
                afternoon = city;
            }
        }
        showCity(activity, afternoon);

        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "24");
        // Writing the system setting notifies observers; idling lets the map screen react, and
        // AM/PM must hide at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.detailClockAmpm).getVisibility());

        // The time text is expected to switch on the next minute tick, so a full minute passes
        // before checking the k:mm form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertClock("k:mm", zone(afternoon), 0, detail, R.id.detailClockTime);
    }

    @Test
    public void aClosedScreenStopsWatchingTheSettings() {
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        launch().pause().stop().destroy();
        // After destroy no observer may remain on the Settings.System URI, or later setting
        // changes would still reach the closed screen.
        assertEquals(0, resolver.getContentObservers(Settings.System.CONTENT_URI).size());
    }

    @Test
    public void theDateFollowsTheSystemOrder() {
        // The locale is set before each launch; the date must then follow that locale's order, day
        // first for de and year first for ja.
        RuntimeEnvironment.setQualifiers("de");
        assertClock("d/MM/yyyy", zone("London"), 0, launch().get().findViewById(R.id.detail), R.id.detailClockDate);
        RuntimeEnvironment.setQualifiers("ja");
        assertClock("yyyy/MM/dd", zone("London"), 0, launch().get().findViewById(R.id.detail), R.id.detailClockDate);
    }
}
