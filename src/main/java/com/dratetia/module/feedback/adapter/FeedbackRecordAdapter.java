/*
 * Shows a flat list of FeedbackItem rows, with each item's getType choosing the record or reply
 * layout, and a caller-supplied load-more view as the last row. setMoreView must be called before
 * the footer is needed. setData swaps the whole list and redraws it. Binding fills the text views
 * directly and lays out a row of 64 dp thumbnails from each item's comma-separated image urls.
 */
package com.dratetia.module.feedback.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.module.feedback.R;
import com.dratetia.module.feedback.model.FeedbackItem;
import com.dratetia.module.feedback.widget.LoadMoreListView;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback records (type 1) each followed by its replies (type 2), then the load-more footer
 * (none while there are no records).
 */
public class FeedbackRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Footer view type. Items supply their own types, where 1 is bound as a record and any other
     * value as a reply.
     */
    private static final int TYPE_FOOTER = 0;
    private final Context context;
    /**
     * Held by reference, not copied, so the caller's later edits show at the next notify.
     */
    private List<FeedbackItem> data = new ArrayList<>();
    private LoadMoreListView moreView;

    public FeedbackRecordAdapter(Context context) {
        this.context = context;
    }

    public void setMoreView(LoadMoreListView moreView) {
        this.moreView = moreView;
    }

    public void setData(List<FeedbackItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 5 items and a more view, there are 6 rows. An empty list gives 0 rows, so the
        // footer is hidden.
        return data.size() + (moreView == null || data.isEmpty() ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the data can only be the footer.
        return position < data.size() ? data.get(position).getType() : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_FOOTER) {
            // One view instance serves as the footer, and a view with a parent cannot be added
            // again, so it is detached from any earlier parent first.
            if (moreView.getParent() != null) {
                ((ViewGroup) moreView.getParent()).removeView(moreView);
            }
            // Replaces any existing params with RecyclerView params, which the list requires of
            // its children.
            moreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view = moreView;
        } else {
            // Type 1 gets the record layout, and every other non-footer type gets the reply
            // layout.
            int layout = viewType == 1 ? R.layout.clfb_item_feedback_record : R.layout.clfb_item_feedback_reply;
            view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
        // An anonymous holder is enough because binding looks its views up with findViewById each
        // time.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer needs no binding.
        if (position >= data.size()) {
            return;
        }
        FeedbackItem item = data.get(position);
        View view = holder.itemView;
        if (item.getType() == 1) {
            StringBuilder category = new StringBuilder();
            for (String part : new String[]{item.getCategoryDesc(), item.getSubCategoryDesc(), item.getSubCategory3Desc()}) {
                if (!TextUtils.isEmpty(part)) {
                    // Joins the non-empty levels with dashes, so category A, an empty sub-category
                    // and C give A-C.
                    category.append(category.length() > 0 ? "-" : "").append(part);
                }
            }
            ((TextView) view.findViewById(R.id.clfb_record_category)).setText(category);
            ((TextView) view.findViewById(R.id.clfb_record_content)).setText(item.getContent());
            ((TextView) view.findViewById(R.id.clfb_record_time)).setText(item.getcTime());
            showImages((LinearLayout) view.findViewById(R.id.clfb_record_images), item.getImageUrl());
        } else {
            ((TextView) view.findViewById(R.id.clfb_reply_name)).setText(item.getUserName());
            ((TextView) view.findViewById(R.id.clfb_reply_content)).setText(item.getContent());
            ((TextView) view.findViewById(R.id.clfb_reply_time)).setText(item.getcTime());
            showImages((LinearLayout) view.findViewById(R.id.clfb_reply_images), item.getImageUrl());
        }
    }

    private void showImages(LinearLayout layout, String imageUrls) {
        // Clears thumbnails left by the item this recycled view showed before.
        layout.removeAllViews();
        if (TextUtils.isEmpty(imageUrls)) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        // Converts 64 dp to px, for example 128 px at density 2.0, with a right gap of one eighth
        // of that, 16 px.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        // Each comma-separated piece becomes one thumbnail, and String.split drops trailing empty
        // pieces.
        for (String url : imageUrls.split(",")) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = size / 8;
            layout.addView(image, params);
            ImageLoader.display(context, new ImageRequest.ImageRequestBuilder().url(url).imageView(image).build());
        }
    }
}
