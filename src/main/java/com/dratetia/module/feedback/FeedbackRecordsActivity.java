/*
 * Shows the user's feedback history as a paged list in which each feedback entry is followed by
 * its replies. onCreate builds the views, shows a loading tip and fetches page 1. Pull-to-refresh
 * resets to page 1 and the load-more footer advances the page, and both go through loadRecords.
 * Responses are appended to the raw records list, and buildItems then flattens records into the
 * items list the adapter displays, so the two lists must be rebuilt together. The page field is
 * the one counter that both triggers and both callbacks read to choose between full-page alerts
 * and footer states.
 */
package com.dratetia.module.feedback;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.dratetia.libraries.clui.tips.PageAlertView;
import com.dratetia.module.feedback.adapter.FeedbackRecordAdapter;
import com.dratetia.module.feedback.api.FeedbackApi;
import com.dratetia.module.feedback.model.FeedbackItem;
import com.dratetia.module.feedback.model.FeedbackListResponse;
import com.dratetia.module.feedback.model.FeedbackRecord;
import com.dratetia.module.feedback.widget.LoadMoreListView;
import com.dratetia.module.feedback.widget.RefreshHeaderView;
import com.dratetia.support.network.CacheManager;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FeedbackRecordsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LoadMoreListView moreListView;
    private PtrFrameLayout refreshLayout;
    private PageAlertView alertView;

    private FeedbackRecordAdapter adapter;
    /**
     * Raw records accumulated across pages; the items list below is derived from it by buildItems
     * and is what the adapter receives.
     */
    private List<FeedbackRecord> records = new ArrayList<>();
    private List<FeedbackItem> items = new ArrayList<>();
    /**
     * One-based page number sent to the server; page 1 also marks the case where an empty or
     * failed result replaces the whole screen with an alert.
     */
    private int page = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.clfb_activity_feedback_records;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitle();
        initViews();
        loadRecords();
    }

    private void setupTitle() {
        setTitle(getString(R.string.clfb_feedback_records));
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.fb_feedback_records_rv);
        alertView = (PageAlertView) findViewById(R.id.fb_alert);

        refreshLayout = (PtrFrameLayout) findViewById(R.id.ptr_frame_layout);
        RefreshHeaderView refreshHeaderView = new RefreshHeaderView(this);
        refreshLayout.setHeaderView(refreshHeaderView);
        refreshLayout.addPtrUIHandler(refreshHeaderView);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh restarts from page 1 and drops old records before the request, so the
                // new response is not appended after stale data; items is left alone until
                // buildItems runs in a callback.
                page = 1;
                records.clear();
                loadRecords();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh starts only when the content is scrolled to its top, so pulling inside a
                // scrolled list scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        moreListView = new LoadMoreListView(this, R.drawable.clfb_selector_shape_list_item_white_bg);
        moreListView.setOnMoreListener(new LoadMoreListView.OnMoreListener() {
            @Override
            public void onMore() {
                // The page is increased before the request and lowered again on failure, so the
                // retry loads the page that failed.
                page++;
                loadRecords();
            }
        });
        moreListView.setListView(recyclerView);

        // The adapter gets the footer and the items list; buildItems refills that same list
        // instance in place and calls notifyDataSetChanged rather than passing a new list.
        adapter = new FeedbackRecordAdapter(this);
        adapter.setMoreView(moreListView);
        adapter.setData(items);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The loading tip stays up until the first response or failure, each of which dismisses
        // it.
        tipDialog.showLoading(getString(R.string.clfb_loading));
    }

    private void loadRecords() {
        // requests pages of 10 records
        CacheManager.get(FeedbackApi.class)
                .getRecords(String.valueOf(page), String.valueOf(10))
                .enqueue(new Callback<FeedbackListResponse>() {
                    @Override
                    public void onResponse(Call<FeedbackListResponse> call, Response<FeedbackListResponse> response) {
                        // Callbacks can arrive after the screen has closed; returning early keeps
                        // them from touching the views and dialog of a finished activity.
                        if (isActivityFinished()) return;
                        tipDialog.dismiss();
                        // Ending the refresh animation here covers both pull-to-refresh and
                        // load-more requests, since both use this callback.
                        refreshLayout.refreshComplete();

                        FeedbackListResponse feedbackResponse = response.body();
                        if (feedbackResponse != null) {
                            if (feedbackResponse.getData() != null && feedbackResponse.getData().getList() != null) {
                                if (!feedbackResponse.getData().getList().isEmpty()) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    records.addAll(feedbackResponse.getData().getList());
                                    alertView.hide();

                                    // A short page means the server has no more: with 23 records,
                                    // pages 1 and 2 return 10 each and keep load-more on, and page
                                    // 3 returns 3 and turns it off. A total that is an exact
                                    // multiple of 10 needs one more request that comes back empty,
                                    // which the branch below handles.
                                    if (feedbackResponse.getData().getList().size() < 10) {
                                        moreListView.setNoMore();
                                    } else {
                                        moreListView.setNoMore(false);
                                    }
                                    buildItems();
                                } else {
                                    // An empty page after page 1 leaves the list as it was and ends
                                    // load-more.
                                    moreListView.setNoMore();
                                    if (feedbackResponse.getData().getList().isEmpty() && page == 1) {
                                        moreListView.setNoMore();
                                        alertView.showAlert("没有反馈", R.drawable.clfb_alert_no_content);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // A body with no data or no list is treated like an empty page:
                                // load-more ends and only page 1 shows the no-content alert.
                                moreListView.setNoMore();
                                if (page == 1) {
                                    recyclerView.setVisibility(View.GONE);
                                    alertView.showAlert("没有反馈", R.drawable.clfb_alert_no_content);
                                }
                            }
                        } else {
                            // A later page that fails keeps the records already shown.
                            moreListView.setNoMore();
                            if (page == 1) {
                                recyclerView.setVisibility(View.GONE);
                                alertView.showAlert("没有反馈", R.drawable.clfb_alert_no_content);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<FeedbackListResponse> call, Throwable t) {
                        if (isActivityFinished()) return;
                        tipDialog.dismiss();
                        refreshLayout.refreshComplete();
                        // Only a first-page failure drops the records and shows the full-page
                        // error; later pages keep the list and show a retry in the load-more footer.
                        if (page == 1) {
                            records.clear();
                            alertView.showAlert(getString(R.string.clfb_network_error), R.drawable.clfb_alert_network_error);
                        } else {
                            // Undoing the increment from onMore keeps page pointing at the last
                            // page that loaded, so tapping the retry footer requests the failed
                            // page again.
                            page--;
                            moreListView.showRetry("点击重新加载", true);
                            alertView.hide();
                        }
                        // Rebuilding after a page-1 failure empties the visible list to match the
                        // cleared records; after a later failure it redraws the existing items
                        // unchanged.
                        buildItems();
                    }
                });
    }

    private void buildItems() {
        // Items is rebuilt from scratch each time, so the flattened order is always each record
        // followed directly by its replies; for example, a record with two replies yields three
        // rows.
        items.clear();
        for (FeedbackRecord record : records) {
            items.add(toItem(record));
            // The reply list is iterated without a null check, so each record must carry a list,
            // empty when there are no replies.
            for (FeedbackRecord.FeedbackReply reply : record.getReplyList()) {
                items.add(toReplyItem(reply));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies the record's own fields into a display row; replies become separate rows through
     * toReplyItem rather than being stored on this item.
     */
    private FeedbackItem toItem(FeedbackRecord raw) {
        FeedbackItem item = new FeedbackItem();
        // type 1: feedback entry
        item.setType(1);
        item.setId(raw.getId());
        item.setUid(raw.getUid());
        item.setUserName(raw.getUserName());
        item.setPhone(raw.getPhone());
        item.setCarNumber(raw.getCarNumber());
        item.setCategory(raw.getCategory());
        item.setSubCategory(raw.getSubCategory());
        item.setSubCategory3(raw.getSubCategory3());
        item.setCategoryDesc(raw.getCategoryDesc());
        item.setSubCategoryDesc(raw.getSubCategoryDesc());
        item.setSubCategory3Desc(raw.getSubCategory3Desc());
        item.setContent(raw.getContent());
        item.setImageUrl(raw.getImageUrl());
        item.setOpenUDID(raw.getOpenUDID());
        item.setcTime(raw.getcTime());
        return item;
    }

    /**
     * Reply rows take only fid, image, content, time and author name from the reply; the category
     * and contact fields filled for entries are not set here.
     */
    private FeedbackItem toReplyItem(FeedbackRecord.FeedbackReply raw) {
        FeedbackItem item = new FeedbackItem();
        // type 2: reply entry
        item.setType(2);
        item.setFid(raw.getFid());
        item.setImageUrl(raw.getImageUrl());
        item.setContent(raw.getContent());
        item.setcTime(raw.getcTime());
        item.setUserName(raw.getUserName());
        return item;
    }

}
