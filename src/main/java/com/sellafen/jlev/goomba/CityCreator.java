/*
 * Builds City objects from a Parcel and sizes City arrays, serving as the Parcelable creator for
 * City.
 */
package com.sellafen.jlev.goomba;

import android.os.Parcel;
import android.os.Parcelable;

final class CityCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel source) {
        return new City(source);
    }

    public final Object[] newArray(int size) {
        return new City[size];
    }
}
