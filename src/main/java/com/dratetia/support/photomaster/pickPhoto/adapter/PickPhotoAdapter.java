/*
 * Shows a grid of photo paths that switch between picked and unpicked on tap, with a selection
 * limit taken from PickOptions. Picked state lives in selectedPaths, and selectedCount keeps a
 * running count; the tap handler updates both together. The activity is told of every accepted
 * toggle through onPhotoToggled. setPaths replaces the shown paths but leaves the picks in place,
 * so a path picked earlier still shows as picked if it appears again.
 */
package com.dratetia.support.photomaster.pickPhoto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.libraries.clui.tips.ToastUtil;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.photomaster.PickOptions;
import com.dratetia.support.photomaster.R;
import com.dratetia.support.photomaster.pickPhoto.CLPMMultiPhotoPickerActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PickPhotoAdapter extends RecyclerView.Adapter<PickPhotoAdapter.PickPhotoViewHolder> {

    private PickOptions options;
    private List<String> paths;
    private CLPMMultiPhotoPickerActivity activity;
    /**
     * Running number of picks, kept equal to selectedPaths.size() because both change in the same
     * branch of the tap handler.
     */
    private int selectedCount;
    /**
     * The picked paths, so a rebound holder shows its own photo's state.
     */
    private final Set<String> selectedPaths = new HashSet<>();

    public PickPhotoAdapter(CLPMMultiPhotoPickerActivity activity, PickOptions options) {
        this.activity = activity;
        this.options = options;
        paths = new ArrayList<>();
    }

    @NonNull
    @Override
    public PickPhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PickPhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                .clpm_item_pick_multi_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PickPhotoViewHolder holder, int position) {
        String path = paths.get(position);
        ImageRequest request = new ImageRequest.ImageRequestBuilder()
                .url(path)
                .imageView(holder.image)
                .placeholder(R.drawable.clpm_photo_place_holder)
                .build();
        ImageLoader.display(activity, request);
        // Set on every bind because a recycled holder still carries the previous photo's selector
        // state.
        holder.selector.setSelected(selectedPaths.contains(path));
        holder.image.setOnClickListener(v -> {
            // Read at tap time rather than bind time, so the check sees the current state even if
            // the holder has not been rebound since the last toggle.
            final boolean selected = selectedPaths.contains(path);
            if (!selected) {
                // a limit of 0 falls back to the default limit; 0 there means unlimited
                int max = options.getMaxCount() == 0 ? options.getDefaultMaxSelectCount()
                        : options.getMaxCount();
                // With getMaxCount 0 and a default of 9, max is 9; once 9 photos are picked,
                // selectedCount 9 >= 9, so the next pick is refused here and nothing changes.
                if (max != 0 && selectedCount >= max) {
                    ToastUtil.showToast(activity, "最多只能选择" + max + "张图片");
                    return;
                }
                selectedCount++;
                selectedPaths.add(path);
            } else {
                selectedCount--;
                selectedPaths.remove(path);
            }
            // The activity is notified before the selector is redrawn. The selector is updated
            // directly instead of through notifyItemChanged, so the image is not reloaded.
            activity.onPhotoToggled(path, !selected);
            holder.selector.setSelected(!selected);
        });
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public void setPaths(List<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
        notifyDataSetChanged();
    }

    static class PickPhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView selector;

        PickPhotoViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.clpm_image_iv);
            selector = itemView.findViewById(R.id.clpm_selector_iv);
        }
    }
}
