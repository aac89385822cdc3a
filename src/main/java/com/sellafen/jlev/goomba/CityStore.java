/*
 * Loads every city from the city_config XML resource into a static, name-sorted map on the first
 * getInstance call, and records which city the file flags as the default starting point. Parsing
 * walks start tags: each city tag commits the City being filled and opens a new one, while the
 * typed child tags (int, string, boolean) set fields on the current City according to their name
 * attribute. A defaultStartingPoint flag read among a city's children is applied when addCity
 * commits that city. Any caught parse error is logged and ends the parse, and cities already added
 * stay in the map.
 */
package com.sellafen.jlev.goomba;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.location.Location;
import android.util.Log;

import com.sellafen.jlev.goomba.xml.XmlUtils;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * CityStore is a singleton holding every city parsed from the city_config XML resource.
 */
public final class CityStore {

    private final String logTag = "CityListStore";
    /* Instance - the big ticket item of stuff */
    private static CityStore instance;
    /* Map of all cities in city_config.xml */
    public static Map<String, City> cities = new TreeMap<String, City>();
    /* Contexts */
    private Context context = null;
    /* Flags and helper vars for XML parsing, and default city key of cityList Map */
    boolean nextIsDefault;
    /**
     * Stays null unless some city carries a true defaultStartingPoint flag.
     */
    private String defaultCityName = null;

    /**
     * Instantiation and singleton methods
     */
    private CityStore(Context c) {
        context = c;
        defaultCityName = null;

        parseCityXml();
    }

    /**
     * The Context from the first call is the one used for parsing; later calls return the same
     * instance and ignore their argument.
     */
    public static CityStore getInstance(Context c) {
        if (instance == null) {
            instance = new CityStore(c);
        }

        return instance;
    }

    /**
     * Private method - adds a city to the Map, remembering it as default city if flagged
     */
    private void addCity(City city) {
        String cityName = city.getName();

        /* If last city was parsed as defaultStartingPoint, then cityName = defaultStartingPoint */
        if (nextIsDefault) {
            defaultCityName = cityName;
            Log.v(logTag, defaultCityName + " is the OEM Default City");
        }

        // The map is keyed by name, so a later city with the same name replaces the earlier one.
        cities.put(cityName, city);

        // Reset so the flag applies only to the city just committed.
        nextIsDefault = false;
    }

    private void parseCityXml() {
        /* Parsing-related vars */
        City city = null;
        String elementName = null, attributeValue = null, attributeName = null;
        String cityText = null;
        boolean justStartedCity = true;

        /* XML File resource */
        XmlResourceParser xmlParser = context.getResources().getXml(R.xml.city_config);

        try {
            int eventType = xmlParser.next();

            // Skips leading events such as the document start and comments until the first element
            // appears; a document with no element throws, and the exception is caught below.
            while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
                eventType = xmlParser.next();
            }

            if (eventType != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }

            elementName = xmlParser.getName();

            // The root element must be city_config; any other root ends parsing with no cities
            // added.
            if (!elementName.equals("city_config")) {
                throw new XmlPullParserException(
                        "Unexpected start tag: found " + elementName + ", expected city_config");
            }

            nextIsDefault = false;

            String cityTag = null;

            while (true) {
                XmlUtils.skipToStartTag(xmlParser);

                cityTag = xmlParser.getName();

                // A null tag name is treated as the end of input, and the city still being filled
                // is committed before the loop ends.
                if (cityTag == null) {
                    addCity(city);
                    break;
                } else if ("city".equals(cityTag)) {
                    // The first city tag has no earlier City to commit; each later one commits the
                    // city filled so far.
                    if (!justStartedCity) {
                        addCity(city);
                    } else {
                        justStartedCity = false;
                    }

                    city = new City();

                    continue;
                }

                // Only the first attribute is read, so name must be the first attribute on each
                // data tag.
                attributeName = xmlParser.getAttributeName(0);
                attributeValue = xmlParser.getAttributeValue(0);
                // Advances to the element's text; an element with no text gives null. For example,
                // <string name="cityName">Paris</string> gives attributeName name, attributeValue
                // cityName and cityText Paris, which leads to setName("Paris").
                cityText = xmlParser.next() == XmlPullParser.TEXT ? xmlParser.getText() : null;

                /* Check if name matches one of our possible <data> attributes
                 * value can be type "int", "string", or "boolean" apparently
                 */
                if ("name".equalsIgnoreCase(attributeName)) {
                    if ("int".equals(cityTag)) {
                        if ("xCoord".equalsIgnoreCase(attributeValue)) {
                            // Missing or non-numeric text makes parseInt throw
                            // NumberFormatException, which ends the whole parse.
                            city.setMapX(Integer.parseInt(cityText));
                        } else if ("yCoord".equalsIgnoreCase(attributeValue)) {
                            city.setMapY(Integer.parseInt(cityText));
                        }
                    } else if ("string".equals(cityTag)) {

                        if ("cityName".equalsIgnoreCase(attributeValue)) {
                            city.setName(cityText);
                        } else if ("timeZone".equalsIgnoreCase(attributeValue)) {
                            city.setTimeZoneName(cityText);
                        } else if ("timeZoneOlsen".equalsIgnoreCase(attributeValue)) {
                            city.setTimeZoneId(cityText);
                        } else if ("latitude".equalsIgnoreCase(attributeValue)) {
                            // Location.convert accepts decimal degrees or colon-separated forms,
                            // for example "48.85" or "48:51:00".
                            city.setLatitude(Location.convert(cityText));
                        } else if ("longitude".equalsIgnoreCase(attributeValue)) {
                            city.setLongitude(Location.convert(cityText));
                        } else if ("locale".equalsIgnoreCase(attributeValue)) {
                            city.setCountry(cityText);
                        } else if ("dialCode".equalsIgnoreCase(attributeValue)) {
                            city.setDialCode(cityText);
                        }
                    } else if ("boolean".equals(cityTag)) {
                        if ("defaultStartingPoint".equalsIgnoreCase(attributeValue)) {
                            // Any text other than true, in any letter case, clears the flag.
                            nextIsDefault = "true".equalsIgnoreCase(cityText);
                        }
                    }
                }
            }
        } catch (XmlPullParserException e) {
            Log.e("CityListStore", "parseCityXml caught ", e);
        } catch (NumberFormatException e) {
            Log.e("CityListStore", "parseCityXml caught ", e);
        } catch (IOException e) {
            Log.e("CityListStore", "parseCityXml caught ", e);
        } finally {

            // Runs on both normal and caught-exception exits, so the resource parser is always
            // closed.
            try {
                xmlParser.close();
            } catch (Exception e) {
                /* Likely already closed/null */
            }
        }
    }

    /**
     * Other public methods
     */
    public final String getDefaultCityName() {
        return defaultCityName;
    }
}
