/*
 * A TextView that rebuilds every non-empty text passed to setText as a SpannableStringBuilder.
 * SpanHelper adds spans in a fixed order: emoji, URL links, keyword highlight, first-character
 * scale, @-mention spans and then link-model spans; a subclass hook runs after that. The setters
 * only store values in fields, so they take effect on the next setText call and must come before
 * it. getTextSize is overridden so that a text level combined with a font level from FontSettings
 * can replace the size. With link style 2, touches go to LinkTouchMovementMethod first.
 */
package com.dratetia.libraries.clui.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewDebug;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.dratetia.libraries.clui.R;
import com.dratetia.libraries.clui.text.emoji.EmojiHandler;
import com.dratetia.libraries.clui.text.model.LinkModel;
import com.dratetia.libraries.clui.text.movement.LinkTouchMovementMethod;
import com.dratetia.libraries.clui.text.setting.FontSettings;
import com.dratetia.libraries.clui.text.util.TextSizeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>彩色富文本扩展</p>
 */
public class RichTextView extends AppCompatTextView {
    /**
     * A value of -1 means no level, and getTextSize then falls back to the platform size.
     */
    private int textLevel = -1;
    private boolean emojiEnabled;
    private int linkUrlStyle;
    private int emojiSize;
    private boolean clickable;
    private LinkTouchMovementMethod touchListener;

    private HashMap<String, String> atSpanMap;

    private ArrayList<LinkModel> linkModels;

    private float firstScale;

    private ArrayList<String> highlightKeywords;

    private int highlightColor;

    public RichTextView(Context context) {
        this(context, null);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public void setTextLevel(int textLevel) {
        this.textLevel = textLevel;
        // Reapplies the size through the overridden getTextSize, so the size computed from the new
        // level is written into the view.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        // touchListener is only set by link style 2. A return value of 1 means the event was
        // consumed; any other result falls through to the platform handling so ordinary clicks
        // still work.
        if (touchListener != null) {
            ret = touchListener.handleTouchEvent(this, SpannableString.valueOf(getText()), event) == 1;
        }
        if (!ret) {
            ret = super.onTouchEvent(event);
        }
        return ret;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // textLevel still holds -1 at this point, so emojiSize is the size set by XML or style,
        // not the level-based size.
        emojiSize = (int) getTextSize();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ForumText);
        textLevel = ta.getInteger(R.styleable.ForumText_textLevel, -1);
        clickable = ta.getBoolean(R.styleable.ForumText_textClick, false);
        linkUrlStyle = ta.getInteger(R.styleable.ForumText_linkUrlStyle, 0);
        emojiEnabled = ta.getBoolean(R.styleable.ForumText_emoji, true);
        ta.recycle();
        // The link style is applied before the size is refreshed, and the size refresh reads the
        // textLevel attribute that was just loaded.
        setLinkUrlStyle(linkUrlStyle);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
    }

    /**
     * Style 0 leaves the movement method as it is. Style 1 uses the platform LinkMovementMethod,
     * and style 2 uses LinkTouchMovementMethod and also keeps it for onTouchEvent. Any other value
     * only stores the number.
     */
    public void setLinkUrlStyle(int linkUrlStyle) {
        this.linkUrlStyle = linkUrlStyle;
        switch (linkUrlStyle) {
            case 0:// 不处理链接
                break;
            case 1:
                setMovementMethodByResetFocus(LinkMovementMethod.getInstance());
                break;
            case 2:
                touchListener = LinkTouchMovementMethod.getInstance();
                setMovementMethodByResetFocus(touchListener);
                break;
        }
    }

    /**
     * The platform setMovementMethod changes the focusable and clickable flags, so they are saved
     * here and restored afterwards to keep the view's own settings.
     */
    private void setMovementMethodByResetFocus(MovementMethod method) {
        final boolean focusable = isFocusable();
        final boolean clickable = isClickable();
        final boolean longClickable = isLongClickable();

        setMovementMethod(method);

        setFocusable(focusable);
        setClickable(clickable);
        setLongClickable(longClickable);
    }

    public void setEmoji(boolean emoji) {
        emojiEnabled = emoji;
    }

    public void setTextClick(boolean isTextClick) {
        clickable = isTextClick;
    }

    public void setmEmojiconSize(int mEmojiconSize) {
        emojiSize = mEmojiconSize;
    }

    /**
     * 设置文字
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null or empty text goes straight to super without any spans.
        if (!TextUtils.isEmpty(text)) {
            SpannableStringBuilder textBuilder = new SpannableStringBuilder(text);
            // 基本的处理部分，emoji + 链接
            EmojiHandler.addEmojis(getContext(), textBuilder, emojiSize, !emojiEnabled);
            SpanHelper.applyLinkify(textBuilder, (int) getTextSize(), linkUrlStyle);
            // 关键字高亮
            SpanHelper.applyHighlight(textBuilder, highlightKeywords, highlightColor);
            // 应用首字缩放逻辑
            SpanHelper.applyFirstScale(textBuilder, firstScale);
            // 应用at关系
            SpanHelper.applyAtSpans(textBuilder, atSpanMap);
            // 应用链接逻辑
            SpanHelper.applyLinkModels(textBuilder, linkModels, false);
            // 后处理
            onTextPrepared(textBuilder);

            // 最后赋值一下
            text = textBuilder;
        }
        super.setText(text, type);
    }

    /**
     * Stores a copy of the map. A null map becomes an empty map, which applyAtSpans skips.
     */
    public void setAtSpan(Map<String, String> map) {
        if (map == null) {
            atSpanMap = new HashMap<>();
        } else {
            atSpanMap = new HashMap<>(map);
        }
    }

    public void setLinkModel(List<LinkModel> list) {
        if (list == null) {
            linkModels = new ArrayList<>();
        } else {
            linkModels = new ArrayList<>(list);
        }
    }

    /**
     * The default of 0, and any value that is not positive, makes applyFirstScale do nothing.
     */
    public void setFirstScale(float firstScale) {
        this.firstScale = firstScale;
    }

    /**
     * Only stores the color, which is used for keyword highlighting in setText; super is not
     * called here.
     */
    @Override
    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setHighlightKeyword(String highlightKeyword) {
        if (!TextUtils.isEmpty(highlightKeyword)) {
            addHighlightKeyword(highlightKeyword, 0xFF008D31);
        }
    }

    /**
     * Keywords build up across calls, but a single color serves all of them. For example, adding
     * "a" with red and then "b" with blue colors both of them blue.
     */
    public void addHighlightKeyword(String highlightKeyword, int color) {
        if (this.highlightKeywords == null) {
            this.highlightKeywords = new ArrayList<>();
        }
        this.highlightKeywords.add(highlightKeyword);
        this.highlightColor = color;
    }

    /**
     * Appends to any keywords already added; it does not replace them.
     */
    public void setHighlightKeyword(List<String> highlightKeywords) {
        addHighlightKeywords(highlightKeywords, 0xFF008D31);
    }

    public void addHighlightKeywords(List<String> highlightKeywords, int color) {
        if (this.highlightKeywords == null) {
            this.highlightKeywords = new ArrayList<>(highlightKeywords);
        } else {
            this.highlightKeywords.addAll(highlightKeywords);
        }
        this.highlightColor = color;
    }

    @Override
    @ViewDebug.ExportedProperty(category = "text")
    public float getTextSize() {
        // Each check falls back to the platform size: when textLevel is -1, when the font level is
        // -1, and when the computed size is not positive. Otherwise it returns the computed size,
        // which applyDimension with the px unit passes through unchanged. For example, if
        // TextSizeUtil gives 16, the result is 16px.
        int level;
        if (textLevel == -1) {
            return super.getTextSize();
        } else if ((level = FontSettings.getFontLevel(getContext())) == -1) {
            return super.getTextSize();
        } else {
            float size = TextSizeUtil.getTextSize(getContext(), level, textLevel);
            if (size <= 0) {
                return super.getTextSize();
            }
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size,
                    getResources().getDisplayMetrics());
        }
    }

    /**
     * A hook for subclasses, called with the builder once all spans are in place and before
     * super.setText. It is not called for empty text.
     */
    protected void onTextPrepared(SpannableStringBuilder textBuilder) {
    }
}
