/*
 * Shows picked photo paths as square cells a quarter of the list width wide, plus a trailing add
 * cell while fewer than four photos are shown. Apart from clear, the adapter leaves the list to
 * its owner. It reports later picks and delete taps to the FillFeedbackActivity.PhotoListener and
 * renders the list first passed to setPhotos. The add cell starts the album picker for the free
 * slots, using the request code BaseFeedbackActivity handles.
 */
package com.dratetia.module.feedback.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.libraries.clui.tips.ToastUtil;
import com.dratetia.module.feedback.FillFeedbackActivity;
import com.dratetia.module.feedback.R;
import com.dratetia.module.feedback.base.BaseFeedbackActivity;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.photomaster.PickOptions;
import com.dratetia.support.photomaster.pickPhoto.CLPMAlbumsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to four photos in square cells, each with a delete button, and an "add" cell that opens the
 * photo library while there is room.
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int MAX_PHOTOS = 4;
    private final Context context;
    private RecyclerView recyclerView;
    private FillFeedbackActivity.PhotoListener listener;
    private List<String> photos = new ArrayList<>();
    /**
     * Records that the shown list has been taken, so later setPhotos calls count as new picks.
     */
    private boolean photosSet;

    public PhotoAdapter(Context context) {
        this.context = context;
    }

    public void attachTo(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setListener(FillFeedbackActivity.PhotoListener listener) {
        this.listener = listener;
    }

    /**
     * The first list is the one shown; later lists (picked photos) are handed to the listener to
     * add to it.
     */
    public void setPhotos(List<String> photos) {
        if (!photosSet) {
            photosSet = true;
            this.photos = photos;
            notifyDataSetChanged();
        } else if (photos != this.photos && listener != null) {
            listener.onPhotosAdded(photos);
        }
    }

    public void showError(Throwable cause) {
        // Appends the cause's message after a colon only when there is one.
        ToastUtil.showToast(context, "图片获取失败" + (cause == null || cause.getMessage() == null ? "" : "：" + cause.getMessage()));
    }

    public void clear() {
        // Empties the shown list itself, which is the same instance the owner passed in.
        photos.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Two photos give 3 cells; four give 4 cells and no add cell.
        return photos.size() < MAX_PHOTOS ? photos.size() + 1 : photos.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.clfb_item_photo, parent, false);
        // A 1080 px list gives 270 px cells. Before the list is attached or measured, the layout's
        // own height is used for both sides.
        int size = recyclerView != null && recyclerView.getWidth() > 0 ? recyclerView.getWidth() / MAX_PHOTOS : view.getLayoutParams().height;
        view.getLayoutParams().width = size;
        view.getLayoutParams().height = size;
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageView image = holder.itemView.findViewById(R.id.clfb_photo_iv);
        View delete = holder.itemView.findViewById(R.id.clfb_photo_delete_iv);
        // The add cell is the one just past the photos, and it exists only while below the limit.
        if (position == photos.size()) {
            image.setTag(null);
            image.setImageResource(R.drawable.clfb_ic_add_photo);
            delete.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the picker only for the free slots, so 1 photo allows 3 more. The
                    // result returns through the activity's onActivityResult, and the cast needs
                    // an Activity context.
                    CLPMAlbumsActivity.start((Activity) context, new PickOptions(MAX_PHOTOS - photos.size()),
                            BaseFeedbackActivity.REQUEST_PICK_PHOTO);
                }
            });
            return;
        }
        final String photo = photos.get(position);
        ImageLoader.display(context, new ImageRequest.ImageRequestBuilder().url(photo).imageView(image).build());
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends the path captured at bind time rather than a position that may have
                    // shifted.
                    listener.onPhotoRemoved(photo);
                }
            }
        });
        // Removes the add cell's click handler, which a recycled cell could still carry.
        holder.itemView.setOnClickListener(null);
    }
}
