/*
 * A Parcelable that carries no data: writeToParcel writes nothing and CREATOR returns a new empty
 * instance without reading the parcel. Because the constructor is private, instances come only
 * from CREATOR.
 */
package com.mivorio.dev337735.app647422;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem
        implements
        Parcelable
{

    private AudioItem() {
    }

    public final static Creator<AudioItem> CREATOR = new Creator<AudioItem>() {

        @Override
        public final AudioItem createFromParcel(final Parcel in) {
            return new AudioItem();
        }

        @Override
        public final AudioItem[] newArray(final int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel out, final int flags) {
    }
}
