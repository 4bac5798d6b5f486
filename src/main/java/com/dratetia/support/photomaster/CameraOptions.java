/*
 * Carries the camera's shot count plus optional descriptions, mask resource ids, a hint and a hint
 * level as a Parcelable.
 */
package com.dratetia.support.photomaster;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How many shots the camera takes; descriptions, masks and the hint are optional.
 */
public class CameraOptions implements Parcelable {
    private final int photoCount;
    private String[] descriptions;
    private int[] maskResIds;
    private String hint;
    private int hintLevel;

    public CameraOptions(int photoCount) {
        this.photoCount = photoCount;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the two must change
     * together, or values shift into the wrong fields.
     */
    private CameraOptions(Parcel in) {
        photoCount = in.readInt();
        // createStringArray and createIntArray return null for a null array written by the
        // matching write calls, so unset options survive the round trip.
        descriptions = in.createStringArray();
        maskResIds = in.createIntArray();
        hint = in.readString();
        hintLevel = in.readInt();
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public String[] getDescriptions() {
        return descriptions;
    }

    public int[] getMaskResIds() {
        return maskResIds;
    }

    public String getHint() {
        return hint;
    }

    public int getHintLevel() {
        return hintLevel;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(photoCount);
        dest.writeStringArray(descriptions);
        dest.writeIntArray(maskResIds);
        dest.writeString(hint);
        dest.writeInt(hintLevel);
    }

    public static final Creator<CameraOptions> CREATOR = new Creator<CameraOptions>() {
        @Override
        public CameraOptions createFromParcel(Parcel in) {
            return new CameraOptions(in);
        }

        @Override
        public CameraOptions[] newArray(int size) {
            return new CameraOptions[size];
        }
    };
}
