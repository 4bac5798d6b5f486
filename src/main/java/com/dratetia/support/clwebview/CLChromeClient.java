/*
 * A WebChromeClient that hands browser callbacks to one optional listener and uses window.prompt
 * as a channel from page script. A prompt starting with one of the two prefixes is parsed as JSON
 * after the prefix. The init form becomes menu and title bar settings. The share form becomes a
 * JsResult with one block per channel, plus a CallbackMessage. These prompts are always confirmed
 * with an empty string, even when parsing fails, so no prompt dialog appears. Any other prompt, or
 * any prompt when no listener is set, gets the default handling.
 */
package com.dratetia.support.clwebview;

import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Forwards progress, title and permission requests to the WebEventListener, and reads the JS
 * bridge's prompts: "__CL__JSBridge__init|{json}" (page menu) and "__CL__JSBridge__doShare|{json}"
 * (share).
 */
public class CLChromeClient extends WebChromeClient {
    private static final String INIT = "__CL__JSBridge__init|";
    private static final String DO_SHARE = "__CL__JSBridge__doShare|";
    /**
     * Null until setEventListener runs. Each callback checks it before use.
     */
    private CLWebView.WebEventListener eventListener;

    public CLChromeClient() {
    }

    public void setEventListener(CLWebView.WebEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (eventListener != null) {
            eventListener.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (eventListener != null) {
            // What reaches onUrlChanged here is the page title, not a URL.
            eventListener.onUrlChanged(view, title);
        }
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (eventListener != null) {
            eventListener.onPermissionRequest(request);
        } else {
            // With no listener, a web permission request is denied at once rather than left
            // waiting.
            request.deny();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // With no listener, the geolocation callback is never called.
        if (eventListener != null) {
            eventListener.onGeolocationPermission(origin, callback);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returns false when there is no listener, which tells WebView that no file chooser is
        // shown.
        return eventListener != null && eventListener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The prefix check comes before any parsing, so ordinary page prompts keep their normal
        // behaviour.
        if (message == null || eventListener == null || !(message.startsWith(INIT) || message.startsWith(DO_SHARE))) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        try {
            if (message.startsWith(INIT)) {
                JSONObject json = new JSONObject(message.substring(INIT.length()));
                JSONArray items = json.optJSONArray("menuItem");
                // Stays null when menuItem is missing, so the listener can tell a missing list
                // from an empty one. optString turns each element, whatever its type, into its
                // text.
                ArrayList<String> menuItems = null;
                if (items != null) {
                    menuItems = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        menuItems.add(items.optString(i));
                    }
                }
                // optBoolean gives false for each missing key. For example,
                // "__CL__JSBridge__init|{}" passes false, null, false and false.
                eventListener.setPermissionsState(json.optBoolean("menuShow"), menuItems,
                        json.optBoolean("titleBarShow"), json.optBoolean("backToClose"));
            } else {
                JSONObject json = new JSONObject(message.substring(DO_SHARE.length()));
                String callbackId = json.optString("callbackId");
                // optString gives "" for a missing callbackId, and that "" becomes null here.
                CallbackMessage callback = new CallbackMessage(callbackId.isEmpty() ? null : callbackId);
                JsResult jsResult = new JsResult();
                jsResult.type = json.optString("channel");
                // A block is null when the page leaves out its channel, and the same holds for the
                // five lines below.
                jsResult.share = block(json.optJSONObject("defaultMessage"));
                jsResult.wxMessage = block(json.optJSONObject("wxMessage"));
                jsResult.wxTimeline = block(json.optJSONObject("wxTimeline"));
                jsResult.qq = block(json.optJSONObject("qq"));
                jsResult.sina = block(json.optJSONObject("sina"));
                jsResult.sms = block(json.optJSONObject("sms"));
                eventListener.onCallbackWithResult(callback, jsResult);
            }
        } catch (Exception ignore) {
        }
        // Also reached after a parse failure, because the catch above swallows the exception.
        // Confirming ends the page's waiting prompt call.
        result.confirm("");
        return true;
    }

    private static JsResult.Block block(JSONObject json) {
        if (json == null) {
            return null;
        }
        JsResult.Block block = new JsResult.Block();
        // Using a null fallback keeps a missing key as null instead of turning it into "" as plain
        // optString would.
        block.title = json.optString("title", null);
        block.desc = json.optString("desc", null);
        block.imgUrl = json.optString("imgUrl", null);
        block.link = json.optString("link", null);
        block.style = json.optString("style", null);
        block.miniProgramId = json.optString("miniProgramId", null);
        block.miniProgramPath = json.optString("miniProgramPath", null);
        return block;
    }
}
