/*
 * Holds the crop screen's settings and the list of photos to crop, with defaults set in the field
 * initializers. Only getters are shown, so an instance built from a path list keeps these
 * defaults. A received instance takes whatever values the sender wrote. The Parcel constructor and
 * writeToParcel must read and write the fields in the same order, or every later field is read
 * into the wrong member.
 */
package com.dratetia.support.photomaster;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos to crop, one after the other, and how the crop screen looks.
 */
public class CropOptions implements Parcelable {
    /**
     * Held as passed in and returned as-is by getPhotoPaths, so changes made to the caller's list
     * show through here.
     */
    private final ArrayList<String> photoPaths;
    private boolean showCropGrid;
    private int cropGridStrokeWidth = 1;
    private int cropGridRowCount = 2;
    private int cropGridColumnCount = 2;
    /**
     * ARGB colour int: white with alpha 0x80, about half transparent.
     */
    private int cropGridColor = 0x80FFFFFF;
    private boolean showCropFrame = true;
    private int cropFrameStrokeWidth = 3;
    private int cropFrameColor = Color.WHITE;
    private int allowMode = 1;
    private float maxScaleMultiplier = 4f;
    private int aspectRatioX;
    private int aspectRatioY;
    /**
     * Non-null empty defaults, so writeIntArray and writeStringArray send real arrays and the
     * getters return arrays rather than null after a round trip.
     */
    private int[] cropBoxResources = new int[0];
    private String[] titles = new String[0];

    public CropOptions(ArrayList<String> photoPaths) {
        this.photoPaths = photoPaths;
    }

    /**
     * Must mirror writeToParcel field for field: string list, then the ints and one float in
     * declaration order, then the two arrays.
     */
    private CropOptions(Parcel in) {
        photoPaths = in.createStringArrayList();
        // Booleans travel as 1 or 0; any other value reads as false.
        showCropGrid = in.readInt() == 1;
        cropGridStrokeWidth = in.readInt();
        cropGridRowCount = in.readInt();
        cropGridColumnCount = in.readInt();
        cropGridColor = in.readInt();
        showCropFrame = in.readInt() == 1;
        cropFrameStrokeWidth = in.readInt();
        cropFrameColor = in.readInt();
        allowMode = in.readInt();
        maxScaleMultiplier = in.readFloat();
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        cropBoxResources = in.createIntArray();
        titles = in.createStringArray();
    }

    public boolean isShowCropGrid() {
        return showCropGrid;
    }

    public int getCropGridStrokeWidth() {
        return cropGridStrokeWidth;
    }

    public int getCropGridRowCount() {
        return cropGridRowCount;
    }

    public int getCropGridColumnCount() {
        return cropGridColumnCount;
    }

    public int getCropGridColor() {
        return cropGridColor;
    }

    public boolean isShowCropFrame() {
        return showCropFrame;
    }

    public int getCropFrameStrokeWidth() {
        return cropFrameStrokeWidth;
    }

    public int getCropFrameColor() {
        return cropFrameColor;
    }

    /**
     * Bit 1 allows scaling, bit 2 rotating.
     */
    public int getAllowMode() {
        return allowMode;
    }

    public float getMaxScaleMultiplier() {
        return maxScaleMultiplier;
    }

    public int getAspectRatioX() {
        return aspectRatioX;
    }

    public int getAspectRatioY() {
        return aspectRatioY;
    }

    public List<String> getPhotoPaths() {
        return photoPaths;
    }

    public int[] getCropBoxResources() {
        return cropBoxResources;
    }

    public String[] getTitles() {
        return titles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means writing it here and reading it at the same position in the Parcel
        // constructor.
        dest.writeStringList(photoPaths);
        dest.writeInt(showCropGrid ? 1 : 0);
        dest.writeInt(cropGridStrokeWidth);
        dest.writeInt(cropGridRowCount);
        dest.writeInt(cropGridColumnCount);
        dest.writeInt(cropGridColor);
        dest.writeInt(showCropFrame ? 1 : 0);
        dest.writeInt(cropFrameStrokeWidth);
        dest.writeInt(cropFrameColor);
        dest.writeInt(allowMode);
        dest.writeFloat(maxScaleMultiplier);
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
        dest.writeIntArray(cropBoxResources);
        dest.writeStringArray(titles);
    }

    /**
     * Parcelable requires this static CREATOR; it rebuilds instances through the private Parcel
     * constructor.
     */
    public static final Creator<CropOptions> CREATOR = new Creator<CropOptions>() {
        @Override
        public CropOptions createFromParcel(Parcel in) {
            return new CropOptions(in);
        }

        @Override
        public CropOptions[] newArray(int size) {
            return new CropOptions[size];
        }
    };
}
