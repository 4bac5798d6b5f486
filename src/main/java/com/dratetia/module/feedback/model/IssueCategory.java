/*
 * A Parcelable tree node, so a category list and all its nested levels can travel in a Bundle.
 * IssueCategoryFragment passes such a list through putParcelableArrayList. The Parcel constructor
 * and writeToParcel must use the same order: id, then name, then the typed sub-list.
 */
package com.dratetia.module.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A feedback category and its sub-categories.
 */
public class IssueCategory implements Parcelable {
    private String id;
    private String name;
    private ArrayList<IssueCategory> subCategories;

    /**
     * This is the only constructor, so every instance comes from a Parcel.
     */
    protected IssueCategory(Parcel in) {
        id = in.readString();
        name = in.readString();
        // Reads the children with this same CREATOR, going down one level at a time. A null list
        // written by writeTypedList comes back as null, not as an empty list.
        subCategories = in.createTypedArrayList(CREATOR);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<IssueCategory> getSubCategories() {
        return subCategories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeTypedList(subCategories);
    }

    public static final Creator<IssueCategory> CREATOR = new Creator<IssueCategory>() {
        @Override
        public IssueCategory createFromParcel(Parcel in) {
            return new IssueCategory(in);
        }

        @Override
        public IssueCategory[] newArray(int size) {
            return new IssueCategory[size];
        }
    };
}
