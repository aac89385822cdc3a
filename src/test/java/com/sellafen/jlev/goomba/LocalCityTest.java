/*
 * Tests the local pane and local-city icon, which show the city nearest the device, by setting
 * cached locations, simulating new ones and switching providers through Robolectric's location
 * shadow. Each case checks the pane text, the icon's margins and visibility, and whether any
 * location listener is still registered.
 */
package com.sellafen.jlev.goomba;

import static com.sellafen.jlev.goomba.WorldclockActivityTest.expectedIcon;
import static com.sellafen.jlev.goomba.WorldclockActivityTest.iconMargins;
import static com.sellafen.jlev.goomba.WorldclockActivityTest.launch;
import static com.sellafen.jlev.goomba.WorldclockActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** The local pane and icon, fed by Robolectric's location providers. */
@RunWith(RobolectricTestRunner.class)
public class LocalCityTest {

    /**
     * The application's LocationManager; locations and provider states set through its shadow are
     * what the screen receives.
     */
    private final LocationManager manager = (LocationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    private final ShadowLocationManager providers = shadowOf(manager);

    /**
     * Builds a bare Location: only provider and coordinates are set, while time and accuracy keep
     * their defaults.
     */
    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static void assertLocalCity(WorldclockActivity activity, String name, int x, int y) {
        assertEquals(name, text(activity.findViewById(R.id.localInfo), R.id.cityDetailsName));
        // Margins are compared with expectedIcon's scaled and offset position for the given map
        // pixel.
        assertArrayEquals(expectedIcon(activity, x, y), iconMargins(activity, R.id.localCityIcon));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.localCityIcon).getVisibility());
    }

    @Test
    public void aCachedFixShowsTheNearestCityAtOnceAndGpsWins() {
        // GPS holds a cached location near Tokyo and the network provider one near London; Tokyo
        // must win, so the GPS location takes precedence.
        providers.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        providers.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix("gps", 35.0, 139.0));
        providers.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix("network", 51.0, 0.0));

        // Tokyo is at map pixel (320, 54).
        assertLocalCity(launch().get(), "Tokyo", 320, 54);
    }

    @Test
    public void aFixDeliveredLaterShowsTheNearestCityAndStopsUpdates() {
        WorldclockActivity activity = launch().get();
        View local = activity.findViewById(R.id.localInfo);
        // Before any location arrives the pane shows placeholder text.
        assertEquals("Loading...", text(local, R.id.cityDetailsName));
        assertEquals("Searching for local city", text(local, R.id.cityDetailsCountry));

        // -34, 151 lies nearest Sydney, stored at -33.87, 151.21.
        providers.simulateLocation(fix("gps", -34.0, 151.0));
        shadowOf(Looper.getMainLooper()).idle();
        // Sydney is at map pixel (331, 124).
        assertLocalCity(activity, "Sydney", 331, 124);
        // After one location the screen must have removed its listener.
        assertTrue(providers.getLocationUpdateListeners().isEmpty());

        // A fresh request on the next start finds the next place.
        activity = launch().get();
        providers.simulateLocation(fix("gps", 21.0, -158.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertLocalCity(activity, "Honolulu", 22, 69);
    }

    @Test
    public void withoutAFixTheSearchTimesOutAfterTwentySeconds() {
        WorldclockActivity activity = launch().get();
        View local = activity.findViewById(R.id.localInfo);

        // At 19 seconds it is still searching; two more pass the 20-second limit, after which the
        // pane reports the timeout and no listener remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals("Loading...", text(local, R.id.cityDetailsName));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Our search for your location timed out.", text(local, R.id.cityDetailsCountry));
        assertTrue(providers.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withProvidersOffTheLocalPaneSaysSoAndSwitchingOneOnRequestsAgain() {
        // GPS is switched off and the network provider is not enabled in this test, so no provider
        // is available at start.
        providers.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        WorldclockActivity activity = launch().get();
        assertEquals("It seems location access is disabled on your device.",
                text(activity.findViewById(R.id.localInfo), R.id.cityDetailsCountry));
        assertTrue(providers.getLocationUpdateListeners().isEmpty());

        // With GPS on and no fix yet, the network provider comes on and GPS goes off and on again.
        providers.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity = launch().get();
        // Network coming on must add exactly one network listener; GPS going off and on again must
        // not add another, and the pane keeps waiting.
        providers.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        providers.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        providers.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, providers.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        assertEquals("Loading...", text(activity.findViewById(R.id.localInfo), R.id.cityDetailsName));
    }
}
