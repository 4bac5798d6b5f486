/*
 * Carries a fixed maximum and optional minimum and exact counts for the picker. The minimum and
 * exact counts start at 0, meaning unset. All three travel through a Parcel as ints in the order
 * max, min, exact.
 */
package com.dratetia.support.photomaster;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Limits of the photo picker; a count of 0 or less is not set.
 */
public class PickOptions implements Parcelable {
    private final int maxCount;
    private int minCount;
    private int exactCount;

    public PickOptions(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Reads back in the order writeToParcel writes: max, min, exact.
     */
    private PickOptions(Parcel in) {
        maxCount = in.readInt();
        minCount = in.readInt();
        exactCount = in.readInt();
    }

    public int getMinCount() {
        return minCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getExactCount() {
        return exactCount;
    }

    /**
     * The tap limit when no maximum is set: the exact count, else 0 (unlimited).
     */
    public int getDefaultMaxSelectCount() {
        // A negative exact count also yields 0 (for example -2 gives 0), so this never returns a
        // negative limit; an exact count of 3 gives 3.
        return exactCount > 0 ? exactCount : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxCount);
        dest.writeInt(minCount);
        dest.writeInt(exactCount);
    }

    public static final Creator<PickOptions> CREATOR = new Creator<PickOptions>() {
        @Override
        public PickOptions createFromParcel(Parcel in) {
            return new PickOptions(in);
        }

        @Override
        public PickOptions[] newArray(int size) {
            return new PickOptions[size];
        }
    };
}
