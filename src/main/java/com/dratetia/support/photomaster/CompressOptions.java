/*
 * A Parcelable that holds no state: writeToParcel writes nothing and CREATOR builds a new default
 * instance. Sending it through a Parcel therefore carries only the fact that an instance was sent.
 */
package com.dratetia.support.photomaster;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks the camera to compress its shots (JPEG quality 60, long side capped).
 */
public class CompressOptions implements Parcelable {

    public CompressOptions() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<CompressOptions> CREATOR = new Creator<CompressOptions>() {
        @Override
        public CompressOptions createFromParcel(Parcel in) {
            // Nothing was written, so nothing is read; every received instance is a fresh one.
            return new CompressOptions();
        }

        @Override
        public CompressOptions[] newArray(int size) {
            return new CompressOptions[size];
        }
    };
}
