/*
 * A footer view that calls its listener for the next page when the attached RecyclerView scrolls.
 * It only does so while the footer has a parent, no load is running, and the end has not been
 * reached. The loading and noMore flags form a small cycle. startLoading sets loading. The caller
 * must then end it in one of three ways: setNoMore(false) when more pages remain, setNoMore() at
 * the end, or showRetry after a failure. Each of these clears loading, and until one is called,
 * scrolling starts no new load.
 */
package com.dratetia.module.feedback.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.module.feedback.R;

/**
 * The footer of a list that loads the next page when it scrolls into view, until there is no
 * more.
 */
public class LoadMoreListView extends FrameLayout {
    private final ProgressBar progress;
    private final TextView text;
    private OnMoreListener listener;
    /**
     * Set for the whole time a request is running. Without it, every scroll event during a load
     * would call onMore again.
     */
    private boolean loading;
    /**
     * Once true, scrolling never loads again until setNoMore(false) clears it.
     */
    private boolean noMore;

    public interface OnMoreListener {
        void onMore();
    }

    public LoadMoreListView(Context context, @DrawableRes int background) {
        super(context);
        setBackgroundResource(background);
        LayoutInflater.from(context).inflate(R.layout.clfb_widget_load_more, this);
        progress = findViewById(R.id.clfb_load_more_pb);
        text = findViewById(R.id.clfb_load_more_tv);
    }

    public void setOnMoreListener(OnMoreListener listener) {
        this.listener = listener;
    }

    public void setListView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Any scroll by any amount can trigger a load, not only reaching the bottom. The
                // footer counts as shown as soon as it has a parent.
                if (getParent() != null && !loading && !noMore && listener != null) {
                    startLoading();
                }
            }
        });
    }

    private void startLoading() {
        loading = true;
        progress.setVisibility(VISIBLE);
        text.setText(R.string.clfb_loading);
        // Removes any retry click handler, so tapping cannot start a second load while this one
        // runs.
        setOnClickListener(null);
        listener.onMore();
    }

    public void setNoMore() {
        setNoMore(true);
    }

    /**
     * Clears loading in both cases. Passing false also empties the text and lets scrolling trigger
     * loads again, as needed after a refresh.
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loading = false;
        progress.setVisibility(GONE);
        text.setText(noMore ? getContext().getString(R.string.clfb_no_more) : "");
    }

    /**
     * noMore is left as it is and loading is cleared. So even with clickable false, the next
     * scroll tries again; clickable only decides whether a tap can as well.
     */
    public void showRetry(String retryText, boolean clickable) {
        loading = false;
        progress.setVisibility(GONE);
        text.setText(retryText);
        setOnClickListener(clickable ? new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    startLoading();
                }
            }
        } : null);
    }
}
