/*
 * Shows albums in a RecyclerView, with each row giving the album's name, its photo count and its
 * first photo as a cover image. The hosting CLPMAlbumsActivity supplies the inflater context and
 * string resources. The activity fills the adapter through setAlbums, which replaces the whole
 * list and redraws it. Tapping a row opens CLPMMultiPhotoPickerActivity with the album's cover
 * value and the PickOptions given at construction.
 */
package com.dratetia.support.photomaster.pickPhoto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.photomaster.PickOptions;
import com.dratetia.support.photomaster.R;
import com.dratetia.support.photomaster.pickPhoto.CLPMAlbumsActivity;
import com.dratetia.support.photomaster.pickPhoto.CLPMMultiPhotoPickerActivity;
import com.dratetia.support.photomaster.pickPhoto.model.AlbumItem;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private PickOptions options;
    private List<AlbumItem> albums;
    private CLPMAlbumsActivity activity;

    public AlbumAdapter(CLPMAlbumsActivity activity, PickOptions options) {
        this.activity = activity;
        this.options = options;
        // Starts empty, so getItemCount is 0 until setAlbums is called.
        albums = new ArrayList<>();
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(activity).inflate(R.layout.clpm_item_album,
                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        AlbumItem item = albums.get(position);
        // The clpm_album_name format receives two values, the album name and the number of photos,
        // so an album holding 12 photos passes 12 as the second value.
        holder.name.setText(activity.getString(R.string.clpm_album_name, item.getName(),
                item.getPhotos().size()));
        // The first photo path is used as the cover, so each album must hold at least one photo;
        // an empty list throws IndexOutOfBoundsException here.
        ImageRequest request = new ImageRequest.ImageRequestBuilder()
                .url(item.getPhotos().get(0))
                .imageView(holder.cover)
                .placeholder(R.drawable.clpm_photo_place_holder)
                .build();
        ImageLoader.display(activity, request);
        holder.itemView.setOnClickListener(v -> {
            CLPMMultiPhotoPickerActivity.start(activity, item.getCover(), options, 1);
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public void setAlbums(List<AlbumItem> albums) {
        // Copies the given entries into the adapter's own list rather than keeping the caller's
        // list.
        this.albums.clear();
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        TextView name;

        AlbumViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.clpm_album_cover_iv);
            name = itemView.findViewById(R.id.clpm_album_name_tv);
        }
    }
}
