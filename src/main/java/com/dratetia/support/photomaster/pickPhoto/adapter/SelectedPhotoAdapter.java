/*
 * Shows the picked photo paths as a strip of thumbnails. The strip grows and shrinks one item at a
 * time through addPath and removePath, and each call sends a single-item change notice. Tapping a
 * thumbnail opens CLPMPhotoViewActivity with the whole path list, the tapped position and the
 * PickOptions.
 */
package com.dratetia.support.photomaster.pickPhoto.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.photomaster.PickOptions;
import com.dratetia.support.photomaster.R;
import com.dratetia.support.photomaster.pickPhoto.CLPMPhotoViewActivity;

import java.util.ArrayList;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.SelectedPhotoViewHolder> {

    private Activity activity;
    private PickOptions options;
    private ArrayList<String> paths;

    public SelectedPhotoAdapter(Activity activity, PickOptions options) {
        this.activity = activity;
        this.options = options;
        paths = new ArrayList<>();
    }

    @NonNull
    @Override
    public SelectedPhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectedPhotoViewHolder(LayoutInflater.from(activity).inflate(R.layout
                .clpm_item_selected_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedPhotoViewHolder holder, int position) {
        String path = paths.get(position);
        ImageRequest request = new ImageRequest.ImageRequestBuilder()
                .url(path)
                .imageView((ImageView) holder.itemView)
                .placeholder(R.drawable.clpm_photo_place_holder)
                .build();
        ImageLoader.display(activity, request);
        // Every item here is a picked photo, so the selected state is always on.
        holder.itemView.setSelected(true);
        holder.itemView.setOnClickListener(v -> {
            // getAdapterPosition gives the holder's current position, which stays correct after
            // earlier items are removed without a rebind.
            CLPMPhotoViewActivity.start(activity, paths, holder.getAdapterPosition(), options, 1);
        });

    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public void addPath(String path) {
        paths.add(path);
        // After adding to a list of 2, the size is 3, so position 2 is reported as inserted.
        notifyItemInserted(paths.size() - 1);
    }

    public void removePath(String path) {
        // The index is read before removal because the path can no longer be found afterwards.
        // remove(Object) drops the first match, which is the same entry indexOf found.
        int index = paths.indexOf(path);
        paths.remove(path);
        notifyItemRemoved(index);
    }

    static class SelectedPhotoViewHolder extends RecyclerView.ViewHolder {

        SelectedPhotoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
