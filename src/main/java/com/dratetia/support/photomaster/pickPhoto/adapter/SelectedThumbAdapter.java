/*
 * Shows a row of PhotoItem thumbnails tied to a ViewPager. Each thumbnail shows its item's
 * selected flag, and tapping one moves the pager to the same index. It reuses
 * SelectedPhotoAdapter's view holder and item layout, so both strips look alike. setItems replaces
 * the list and redraws it, and the list order must match the pager's page order for a tap to reach
 * the right page.
 */
package com.dratetia.support.photomaster.pickPhoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.photomaster.R;
import com.dratetia.support.photomaster.pickPhoto.model.PhotoItem;

import java.util.ArrayList;
import java.util.List;

public class SelectedThumbAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter
        .SelectedPhotoViewHolder> {

    private Context context;
    private List<PhotoItem> items;
    private ViewPager pager;

    public SelectedThumbAdapter(Context context, ViewPager pager) {
        this.context = context;
        this.pager = pager;
        items = new ArrayList<>();
    }

    @Override
    public SelectedPhotoAdapter.SelectedPhotoViewHolder onCreateViewHolder(ViewGroup parent,
                                                                           int viewType) {
        return new SelectedPhotoAdapter.SelectedPhotoViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.clpm_item_selected_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectedPhotoAdapter.SelectedPhotoViewHolder holder, int
            position) {
        final PhotoItem item = items.get(position);
        ImageRequest request = new ImageRequest.ImageRequestBuilder()
                .url(item.getPath())
                .imageView((ImageView) holder.itemView)
                .placeholder(R.drawable.clpm_photo_place_holder)
                .build();
        ImageLoader.display(context, request);
        // Both branches set the state, so a recycled holder never keeps the previous item's
        // highlight.
        if (item.isSelected()) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is used as the page index, so tapping the third
                // thumbnail selects page 2.
                pager.setCurrentItem(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<PhotoItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
