/*
 * Checks that CityStore loads every city with all its fields, using Sydney as the sample, and that
 * a City read back from a Parcel keeps every field. Each test calls getInstance before reading the
 * static cities map.
 */
package com.sellafen.jlev.goomba;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cities that CityStore reads from city_config.xml, and City as a Parcelable. */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

    private static void assertSydney(City city) {
        assertEquals("Sydney", city.getName());
        assertEquals("Australia", city.getCountry());
        assertEquals("Australian Eastern Standard Time", city.getTimeZoneName());
        assertEquals("Australia/Sydney", city.getTimeZoneId());
        // A 1e-9 tolerance means any precision lost on the way, for example through a float,
        // fails.
        assertEquals(-33.87, city.getLatitude(), 1e-9);
        assertEquals(151.21, city.getLongitude(), 1e-9);
        assertEquals("+61", city.getDialCode());
        assertEquals(331, city.getMapX());
        assertEquals(124, city.getMapY());
    }

    @Test
    public void theStoreReadsEveryCityWithAllItsFields() {
        CityStore store = CityStore.getInstance(RuntimeEnvironment.getApplication());
        // CITIES lists every city exactly once.
        assertEquals(WorldclockActivityTest.CITIES.length, CityStore.cities.size());
        assertEquals("London", store.getDefaultCityName());
        assertSydney(CityStore.cities.get("Sydney"));
    }

    @Test
    public void aParcelledCityComesBackWithEveryField() {
        CityStore.getInstance(RuntimeEnvironment.getApplication());
        Parcel parcel = Parcel.obtain();
        CityStore.cities.get("Sydney").writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the first written field.
        parcel.setDataPosition(0);
        assertSydney((City) City.CREATOR.createFromParcel(parcel));
    }
}
