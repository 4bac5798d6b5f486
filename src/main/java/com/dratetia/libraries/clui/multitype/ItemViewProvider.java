package com.dratetia.libraries.clui.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Creates and binds the rows of one item class.
 */
public abstract class ItemViewProvider<T, VH extends RecyclerView.ViewHolder> {

    /**
     * Called for each new row view; bindItem then fills it for every item shown.
     */
    public abstract VH createViewHolder(LayoutInflater inflater, ViewGroup parent);

    public abstract void bindItem(VH holder, T model);
}
