/*
 * Static helpers that add spans to Spannable text. URLs are found with TextPatterns.WEB_URL and
 * get a normalized scheme; @-mentions and link models get clickable spans by literal text search;
 * keywords get case-insensitive coloring; the first character can be scaled. Each public method
 * returns early on empty input, so RichTextView can pass fields that were never set. linkify first
 * removes the link spans and inserted content from an earlier pass, so calling it again on the
 * same text does not stack links. The three click handlers start as openTarget.
 */
package com.dratetia.libraries.clui.text;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.util.Linkify;
import android.view.View;

import com.dratetia.libraries.clui.text.model.LinkModel;
import com.dratetia.libraries.clui.text.span.ClickableTextSpan;
import com.dratetia.libraries.clui.text.span.LinkReplacementSpan;
import com.dratetia.libraries.clui.text.span.LinkUrlSpan;
import com.dratetia.libraries.clui.text.span.UrlClickSpan;
import com.dratetia.libraries.clui.text.span.helper.UrlSpanHelper;
import com.dratetia.libraries.clui.text.span.listener.OnLinkClickListener;
import com.dratetia.libraries.clui.text.util.TextPatterns;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanHelper {
    /**
     * Opens the clicked span's target with the app that views it.
     */
    private static final OnLinkClickListener openTarget = new OnLinkClickListener() {
        @Override
        public void onLinkClick(View widget, String target) {
            Context context = widget.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // If no app can handle the URI, the click is silently ignored.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    };
    /**
     * These static handlers are shared by every span that this class creates in the process.
     */
    private static OnLinkClickListener tagClickHandler = openTarget;
    private static OnLinkClickListener atClickHandler = openTarget;
    private static OnLinkClickListener linkClickHandler = openTarget;

    private static final Pattern urlPattern = TextPatterns.WEB_URL;
    /**
     * The first entry also serves as the default scheme in prependScheme.
     */
    private static final String[] urlPrefixes = new String[]{
            "http://", "https://", "rtsp://", "dratetia://", "autopaiwz://",
            "newenergycar://", "cltransfer://"
    };

    private static final Linkify.MatchFilter atFilter = new Linkify.MatchFilter() {
        @Override
        public final boolean acceptMatch(CharSequence s, int start, int end) {
            // Rejects a match whose preceding character is '@'. A match at index 0 has no
            // preceding character and is accepted.
            return start == 0 || s.charAt(start - 1) != '@';
        }
    };

    public static void applyLinkify(SpannableStringBuilder text, int linkTextSize, int linkStyle) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        SpanHelper.linkifyInternal(text, linkTextSize, linkStyle);
    }

    /**
     * 给@ 的名字添加点击事件
     * 支持一段文字中多个人名的情况，同一个名字的每次出现都会添加
     *
     * @param text  文字信息
     * @param atMap {@link Map<String,String>} 表示匹配关系 key 表示跳转的key如uid
     *              value 表示文本中的显示的人名,如 "@name"
     */
    public static void applyAtSpans(Spannable text, Map<String, String> atMap) {
        applyAtSpansInternal(text, atMap);
    }

    private static void applyAtSpansInternal(Spannable text, Map<String, String> atMap) {
        if (atMap == null || atMap.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, String>> entries = atMap.entrySet();
        // Each entry is searched from the start of the text on its own.
        for (Map.Entry<String, String> entry : entries) {
            int index = 0;
            applyAtSpan(text, entry, index);
        }
    }


    private static void applyAtSpan(Spannable text, Map.Entry<String, String> entry, int index) {
        // An empty value would match at the same index forever.
        if (TextUtils.isEmpty(entry.getValue())) {
            return;
        }
        int startIndex = text.toString().indexOf(entry.getValue(), index);
        if (startIndex >= 0) {
            ClickableTextSpan span = new ClickableTextSpan();

            span.setTarget(entry.getKey());

            final String atContent = entry.getValue();
            span.setRawText(atContent);
            // 处理谁是谁
            String content = atContent.trim();
            if (content.startsWith("@")) {
                content = content.substring(1);
            }
            span.setName(content);
            span.setOnLinkClickListener(atClickHandler);
            text.setSpan(span, startIndex, startIndex + span.getRawText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            applyAtSpan(text, entry, startIndex + span.getRawText().length());
        }
    }

    /**
     * Marks only the first occurrence unless recursiveRequired is true, which RichTextView does
     * not pass.
     */
    private static void applyLinkSpan(Spannable text, LinkModel linkModel, int index, boolean recursiveRequired) {
        String string = text.toString();
        if (linkModel == null || TextUtils.isEmpty(linkModel.getText())) {
            return;
        }
        int startIndex = string.indexOf(linkModel.getText(), index);
        if (startIndex >= 0) {
            ClickableTextSpan span = new ClickableTextSpan(0xFF3D6698);
            span.setTarget(linkModel.getTarget());

            final String linkText = linkModel.getText();
            span.setRawText(linkText);
            // 处理谁是谁
            String content = linkText;
            span.setName(content);
            span.setOnLinkClickListener(linkClickHandler);
            text.setSpan(span, startIndex, startIndex + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (recursiveRequired) {
                applyLinkSpan(text, linkModel, startIndex + linkText.length(), recursiveRequired);
            }
        }
    }

    /**
     * 链接 和 at 的处理思路是一致的
     *
     * @param text              {@link Spannable}
     * @param linkModels        链接模型
     * @param recursiveRequired 递归是为了处理相同文本，是否需要递归
     */
    public static void applyLinkModels(Spannable text, List<LinkModel> linkModels, boolean recursiveRequired) {
        applyLinkModelsInternal(text, linkModels, recursiveRequired);
    }

    private static void applyLinkModelsInternal(Spannable text, List<LinkModel> linkModels, boolean recursiveRequired) {
        if (linkModels == null || linkModels.isEmpty()) {
            return;
        }

        for (LinkModel linkModel : linkModels) {
            applyLinkSpan(text, linkModel, 0, recursiveRequired);
        }
    }

    /**
     * 仅仅处理首字大小
     *
     * @param text  {@link Spannable}
     * @param scale 缩放比例
     */
    public static void applyFirstScale(Spannable text, float scale) {
        // The negated comparison also rejects NaN along with zero and negative values.
        if (TextUtils.isEmpty(text) || !(scale > 0)) {
            return;
        }
        applyFirstScaleInternal(text, scale);
    }

    private static void applyFirstScaleInternal(Spannable text, float scale) {
        // 先清
        RelativeSizeSpan[] spans = text.getSpans(0, 1, RelativeSizeSpan.class);
        for (RelativeSizeSpan span : spans) {
            text.removeSpan(span);
        }
        // 后设置
        RelativeSizeSpan span = new RelativeSizeSpan(scale);
        // Inclusive at the start, so text inserted at position 0 joins the scaled span.
        text.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    public static void applyHighlight(Spannable spannable, ArrayList<String> keywords, int color) {
        if (TextUtils.isEmpty(spannable)){
            return;
        }
        if (keywords == null || keywords.isEmpty()) {
            return;
        }
        applyHighlightInternal(spannable, keywords, color);
    }

    private static void applyHighlightInternal(Spannable spannable, ArrayList<String> keywords, int color) {
        ForegroundColorSpan[] highlightSpanArray;

        // This removes every ForegroundColorSpan in the text, not just those from an earlier
        // highlight.
        highlightSpanArray = spannable.getSpans(0, spannable.length(), ForegroundColorSpan.class);

        for (ForegroundColorSpan foregroundColorSpan : highlightSpanArray) {
            spannable.removeSpan(foregroundColorSpan);
        }
        for (String keyword : keywords) {
            if (TextUtils.isEmpty(keyword)) {
                continue;
            }
            // Quoting treats the keyword literally, so "c++" matches as written. Case-insensitive
            // matching lets "Apple" match "apple", and every occurrence is colored.
            Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(spannable);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }


    private static void linkifyInternal(SpannableStringBuilder text, int linkTextSize, int urlStyle) {
        // Style 0 means no URL handling. Text shorter than 5 characters is also skipped.
        if (urlStyle == 0) {
            return;
        }
        if (text.length() < 5) {
            return;
        }
        // 1、移除已有的链接 span
        int length = text.length();
        UrlClickSpan[] tagSpans = text.getSpans(0, length, UrlClickSpan.class);
        for (UrlClickSpan span : tagSpans) {
            text.removeSpan(span);
        }
        // 2、移除已插入的链接内容
        LinkReplacementSpan[] imageLinks = text.getSpans(0, length, LinkReplacementSpan.class);
        for (LinkReplacementSpan imageSpan : imageLinks) {
            // The span's bounds are read before removeSpan, after which the span no longer has a
            // position.
            int spanStart = text.getSpanStart(imageSpan);
            int spanEnd = text.getSpanEnd(imageSpan);
            text.removeSpan(imageSpan);
            text.replace(spanStart, spanEnd, "");
        }
        // 3、处理链接
        int offSet = 0;
        // Matched on an unchanged copy: style 2 inserts icons into the text while the matcher runs.
        String source = text.toString();
        Matcher matcher = urlPattern.matcher(source);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();

            // 移除该范围内已有的 URL span
            LinkUrlSpan[] urlSpans = text.getSpans(start + offSet, end + offSet, LinkUrlSpan.class);
            for (LinkUrlSpan urlSpan : urlSpans) {
                text.removeSpan(urlSpan);
            }
            // The filter checks the unchanged copy, with positions taken from that copy.
            if (atFilter.acceptMatch(source, start, end)) {
                String url = matcher.group(0);
                url = prependScheme(url, urlPrefixes);
                if (urlStyle == 2) {
                    offSet = UrlSpanHelper.applyUrlSpan(text, start, end, tagClickHandler, linkTextSize, url);
                } else if (urlStyle == 1) {
                    UrlClickSpan span = new UrlClickSpan(url);
                    span.setOnLinkClickListener(tagClickHandler);
                    text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    private static String prependScheme(String url, String[] prefixes) {
        boolean schemePresent = false;
        for (String prefix : prefixes) {
            if (url.regionMatches(true, 0, prefix, 0, prefix.length())) {
                schemePresent = true;
                if (!url.regionMatches(false, 0, prefix, 0, prefix.length())) {
                    url = prefix + url.substring(prefix.length());
                }
                break;
            }
        }

        return !schemePresent ? prefixes[0] + url : url;
    }
}
