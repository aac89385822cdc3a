package com.sellafen.jlev.goomba;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * This class holds data about a city, including:
 * 
 * - name of the city
 * - the timezone (e.g. "Pacific Daylight Time")
 * - the timezone ID (e.g. "US/Pacific")
 * - Latitude
 * - Longitude
 * - What country (or other political subdivision) the city is in.
 * - the dial code for the above country.
 * - ...and cached copies of the map offsets when the view is at default zoom.
 * 
 *
 */
public class City implements Parcelable {
	/**
	 * Also used as the provider name of the Location made in the no-argument constructor.
	 */
	private String TAG = "City";
	
    private String name;
    private String timeZoneName;    
    private String timeZoneId;
    private Location location;
    private String country;
    private String dialCode;
    private int mapX;
    private int mapY;
	
	/**
	 * Strings start null and map offsets start at 0. Latitude and longitude keep the defaults of a
	 * new Location until set.
	 */
	public City() {
		//make sure that all fields get initialized.
		name = null;
		timeZoneName = null;
		timeZoneId = null;
		
		country = null;
		dialCode = null;
		
		mapX = 0;
		mapY = 0;
		
		//the Location object holds the latitude and longitude.
		location = new Location(TAG);
	}
	
	//Create a city from a parcel
	public City(Parcel in) {
		// Must read fields in exactly the order writeToParcel writes them: name, country,
		// dialCode, timeZoneName, timeZoneId, location, mapX, mapY. Any change to one side must be
		// made to the other.
		name = in.readString();
		country = in.readString();
		dialCode = in.readString();
		timeZoneName = in.readString();
		timeZoneId = in.readString();
		// Location's class loader is passed so the nested Parcelable can be rebuilt.
		location = (Location) in.readParcelable(Location.class.getClassLoader());
		mapX = in.readInt();
		mapY = in.readInt();
	}
	
	public final String getName() {
		return name;
	}

	/**
	 * Latitude and longitude live only inside the Location, so they are parcelled along with it.
	 */
	public final void setLatitude(double lat) {
		location.setLatitude(lat);
	}

	public final void setMapX(int mapXNew) {
		this.mapX = mapXNew;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getTimeZoneId() {
		return timeZoneId;
	}

	public final void setLongitude(double longitude) {
		location.setLongitude(longitude);
	}

	public final void setMapY(int mapY) {
		this.mapY = mapY;
	}

	public final void setTimeZoneName(String timeZoneName) {
		this.timeZoneName = timeZoneName;
	}
	
	/**
	 * Prints out city details to the logger
	 */
    public final void dump() {
        Log.v(TAG,"Begin dump of City data:");
        Log.v(TAG,"  City: " + name);
        Log.v(TAG,"  timezone: " + timeZoneName + " (" + timeZoneId + ")");
        Log.v(TAG,"  Latitude: " + location.getLatitude());
        Log.v(TAG,"  Longitude: " + location.getLongitude());
        Log.v(TAG,"  Country: " + country);
        Log.v(TAG,"  dialCode: " + dialCode);
        Log.v(TAG,"  map coordinates: " + Integer.toString(mapX) + ", " + Integer.toString(mapY));
        Log.v(TAG,"  ");
    }

	public final void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}
	
	public final String getCountry() {
		return country;
	}

	public final void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Parcelable method.  Right now it returns 0 because there is nothing special about this parcelable.
	 */
	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}


	public final String getTimeZoneName() {
		return timeZoneName;
	}

	public final void setDialCode(String dialCode) {
		this.dialCode = dialCode;
	}

	public final int getMapX() {
		return mapX;
	}

	public final int getMapY() {
		return mapY;
	}

	public final String getDialCode() {
		return dialCode;
	}

	public final double getLatitude() {
    	return location.getLatitude();
	}
	
	public final double getLongitude() {
    	return location.getLongitude();
	}
		
	/**
	 * Part of Parcelable: writes the object to the parcel.
	 * 
	 * @param dest  the parcel to write this city to.
	 * @param flags the flags as specified for {@link Parcelable#writeToParcel(Parcel, int)}
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is mirrored by City(Parcel); keep both in step.
		dest.writeString(name);
		dest.writeString(country);
		dest.writeString(dialCode);
		dest.writeString(timeZoneName);
		dest.writeString(timeZoneId);
		dest.writeParcelable(location, 0);
		dest.writeInt(mapX);
		dest.writeInt(mapY);
	}
	
	
	/**
	 * This parcelable creator is how Parcelables get recreated after being "parceled".
	 */
	public static final Parcelable.Creator CREATOR = new CityCreator();

}
