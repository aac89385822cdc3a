/*
 * Tests the city list as a user reaches it: each test starts the map screen, picks its first menu
 * item and builds the list from the intent that click fired. Wherever the list should close,
 * mapCityAfterList resumes the map screen and returns the city it then shows.
 */
package com.sellafen.jlev.goomba;

import static com.sellafen.jlev.goomba.WorldclockActivityTest.CITIES;
import static com.sellafen.jlev.goomba.WorldclockActivityTest.launch;
import static com.sellafen.jlev.goomba.WorldclockActivityTest.selected;
import static com.sellafen.jlev.goomba.WorldclockActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The city list, opened from the map screen's menu as a user would. */
@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {

    /**
     * Field initializers run again for every test instance, so each test gets its own map screen
     * and list; map must be declared first because openList reads it.
     */
    private final ActivityController<WorldclockActivity> map = launch();
    private final CityListActivity list = openList();

    private CityListActivity openList() {
        // Menu item 0 is City list, so this click records a start intent for the list.
        shadowOf(map.get()).clickMenuItem(shadowOf(map.get()).getOptionsMenu().getItem(0).getItemId());
        map.pause().stop();
        return Robolectric.buildActivity(CityListActivity.class,
                shadowOf(map.get()).getNextStartedActivity()).setup().get();
    }

    /** Back on the map screen once the list has closed. */
    private String mapCityAfterList() {
        // Every path that reports a city must finish the list, or the test fails here instead of
        // reading a stale map.
        assertTrue(list.isFinishing());
        // Restart, start, resume is Android's order for returning to a stopped activity; idling
        // then runs what the map screen posts on return.
        map.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(selected(map.get()), text(map.get().findViewById(R.id.detail), R.id.cityDetailsName));
        return selected(map.get());
    }

    @Test
    public void everyCityHasARowWithItsClockAndTappingOneShowsItOnTheMap() {
        ListView listView = list.getListView();
        ListAdapter adapter = listView.getAdapter();
        assertEquals(CITIES.length, adapter.getCount());
        View recycled = null;
        for (int i = 0; i < CITIES.length; i++) {
            // Passing the previous row back in as the recycled view checks that the adapter
            // rewrites every field of a reused row.
            recycled = adapter.getView(i, recycled, listView);
            assertEquals(CITIES[i], text(recycled, R.id.cityDetailsName));
            assertTrue(text(recycled, R.id.cityDetailsDialCode).startsWith("DIAL CODE: +"));
            assertTrue(text(recycled, R.id.detailClockTime).matches("\\d{1,2}:\\d\\d"));
        }
        assertEquals("AUSTRALIA", text(adapter.getView(10, null, listView), R.id.cityDetailsCountry));

        // Position 6 in CITIES is Moscow.
        listView.performItemClick(adapter.getView(6, null, listView), 6, 6);
        assertEquals("Moscow", mapCityAfterList());
    }

    @Test
    public void searchingAnExactNameShowsItOnTheMapAndAnUnknownOneChangesNothing() {
        AutoCompleteTextView search = list.findViewById(R.id.citylist_search);
        View button = list.findViewById(R.id.citylist_searchButton);

        // Autocomplete filtering runs off the main thread, so the loop idles the looper in 10 ms
        // steps, at most 100 times or one second, until the popup shows.
        search.setText("L");
        for (int i = 0; i < 100 && !search.isPopupShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        assertEquals(2, search.getAdapter().getCount());
        assertEquals("London", search.getAdapter().getItem(0));
        assertEquals("Los Angeles", search.getAdapter().getItem(1));

        // An unknown name and an empty box must both leave the list open without reporting a city.
        search.setText("Atlantis");
        button.performClick();
        search.setText("");
        button.performClick();
        assertFalse(list.isFinishing());

        search.setText("  Rio de Janeiro ");
        button.performClick();
        assertEquals("Rio de Janeiro", mapCityAfterList());
    }

    @Test
    public void menuGoesBackToTheMapOrToSettings() {
        Menu menu = shadowOf(list).getOptionsMenu();
        assertEquals(2, menu.size());
        assertEquals("Back to map", menu.getItem(0).getTitle().toString());
        assertEquals("Settings", menu.getItem(1).getTitle().toString());

        shadowOf(list).clickMenuItem(menu.getItem(1).getItemId());
        assertEquals(PrefsActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertFalse(list.isFinishing());

        // Back to map closes the list without a new choice, so the map screen keeps London, its
        // start city when no preferences are stored.
        shadowOf(list).clickMenuItem(menu.getItem(0).getItemId());
        assertEquals("London", mapCityAfterList());
    }
}
