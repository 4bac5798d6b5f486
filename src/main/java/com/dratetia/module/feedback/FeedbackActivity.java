/*
 * Shows the help and feedback entry screen, which has a question-and-answer WebView page, a button
 * that opens FillFeedbackActivity and a toolbar item that opens FeedbackRecordsActivity. onCreate
 * builds the toolbar before the views so that recordsMenuItem exists. Each onResume asks
 * FeedbackApi whether there are unread records and toggles a badge on that item. The page address
 * comes from ConfigManager when it returns a config, and from FeedbackGlobals.userRole otherwise.
 * Only the first page load stays in the WebView; later links go to the host app's AppCourierClient
 * when one is registered.
 */
package com.dratetia.module.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.dratetia.garbageclassification.permission.EventTracker;
import com.dratetia.module.feedback.api.FeedbackApi;
import com.dratetia.module.feedback.model.FeedbackConfig;
import com.dratetia.module.feedback.model.UnreadResponse;
import com.dratetia.module.feedback.util.ConfigManager;
import com.dratetia.module.feedback.widget.menu.MenuBadgeHelper;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.network.CacheManager;

/**
 * 功能：反馈入口
 */

public class FeedbackActivity extends BaseActivity {

    /**
     * Starts the screen with a plain Intent; this class reads no extras from it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    private WebView webView;
    private TextView feedbackBtn;
    private ProgressBar progressBar;
    /**
     * Assigned in initToolbar and read by the unread-status callbacks, which show or hide its
     * badge.
     */
    private MenuItem recordsMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.INSTANCE.logEvent(this, "612_redian", null);
        // initToolbar runs first so that recordsMenuItem is set before onResume starts
        // loadUnreadStatus.
        initToolbar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Asked again on every resume, so the badge is refreshed after the user comes back from
        // another screen, such as the records screen.
        loadUnreadStatus();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clfb_activity_enterance;
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.fb_qa_webview);
        feedbackBtn = (TextView) findViewById(R.id.clfb_feedback_btn);
        progressBar = (ProgressBar) findViewById(R.id.fb_qa_loading_pb);


        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(FeedbackActivity.this, FillFeedbackActivity.class);
                startActivity(intent);

            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The spinner hides once the page is half loaded. For example, progress 60 hides
                // it and progress 30 shows it.
                if (newProgress >= 50) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        // Colour 0 is fully transparent ARGB, so the layout behind the WebView shows through.
        webView.setBackgroundColor(0);

        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new WebViewClient() {

            private boolean isFirstLoad = true;

            @Override
            public void onPageFinished(WebView view, String url) {
                // Applied again after each page finishes, so every load keeps the transparent,
                // software-layered look.
                webView.setBackgroundColor(0);
                webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 首次加载交给 WebView，之后的链接交给宿主应用打开
                if (isFirstLoad) {
                    isFirstLoad = false;
                    return false;
                } else {
                    AppCourierClient appCourierClient = Courier.getInstance().getClient(AppCourierClient.class);
                    if(appCourierClient != null){
                        appCourierClient.openUrl(FeedbackActivity.this, url, null);
                        // Returning true tells the WebView that the link was handled, so the
                        // WebView does not navigate.
                        return true;
                    }
                }

                // When no AppCourierClient is registered, the WebView opens the link itself.
                return false;
            }
        });

        // The address is picked in this order: the config's qaUrl, or a fixed fallback when that
        // is empty. With no config, the user role picks the address; roles 3 and 6 keep the
        // initial default, and any unlisted role clears it.
        FeedbackConfig feedbackConfig = ConfigManager.getConfig();
        String qaUrl = "https://dratetia.com/url/wbGuEX";
        if (feedbackConfig != null) {
            qaUrl = feedbackConfig.homeConfig.qaUrl;
            if (TextUtils.isEmpty(qaUrl)) {
                qaUrl = "https://dratetia.com/url/Sq2uAS";
            }
        } else {
            switch (FeedbackGlobals.userRole) {
                case 1:
                    qaUrl = "https://dratetia.com/url/Sq2uAS";
                    break;
                case 2:
                    qaUrl = "https://dratetia.com/url/qyGuEp";
                    break;
                case 4:
                    qaUrl = "https://dratetia.com/url/dW8uEg";
                    break;
                case 3:
                case 6:
                    break;
                default:
                    qaUrl = "";
                    break;
            }
        }
        // An empty address, such as one from an unlisted role, loads the fixed fallback page
        // instead.
        if (!TextUtils.isEmpty(qaUrl)) {
            webView.loadUrl(qaUrl);
        } else {
            webView.loadUrl("https://dratetia.com/url/Sq2uAS");
        }
    }

    private void loadUnreadStatus() {
        FeedbackApi api = CacheManager.get(FeedbackApi.class);
        // Retrofit runs this call asynchronously. Every outcome sets the badge: a missing body, a
        // non-zero code, missing data, the hasUnread check or a network failure.
        api.getUnreadStatus().enqueue(new Callback<UnreadResponse>() {
            @Override
            public void onResponse(Call<UnreadResponse> call, Response<UnreadResponse> response) {
                UnreadResponse body = response.body();
                if (body == null || body.getCode() != 0 || body.getData() == null) {
                    MenuBadgeHelper.setBadgeVisible(recordsMenuItem, false);
                    return;
                }
                // The badge is shown only when hasUnread is the literal string "true"; any other
                // value, including null, clears it.
                if (TextUtils.equals(body.getData().getHasUnread(), "true")) {
                    MenuBadgeHelper.setBadgeVisible(recordsMenuItem, true);
                } else {
                    MenuBadgeHelper.setBadgeVisible(recordsMenuItem, false);
                }
            }

            @Override
            public void onFailure(Call<UnreadResponse> call, Throwable t) {
                MenuBadgeHelper.setBadgeVisible(recordsMenuItem, false);
            }
        });
    }

    private void initToolbar() {
        toolbar.setTitle(R.string.clfb_help_and_feedback);
        // Creates the records item through MenuBadgeHelper and keeps it for badge updates; the
        // listener below matches clicks on item id 1.
        recordsMenuItem = MenuBadgeHelper.addMenuItem(toolbar.getMenu(), this, 0, 1, 1, "反馈记录");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        Intent intent = new Intent(FeedbackActivity.this, FeedbackRecordsActivity.class);
                        startActivity(intent);
                        break;
                }
                return false;
            }
        });
    }

}
