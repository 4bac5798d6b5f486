/*
 * A process-wide singleton that decodes bitmaps from files under the EmojiFiles root path and
 * caches them by path. It also builds a web icon drawable scaled to a text height. setContext must
 * be called before loadDrawable, and getWebIconDrawable returns null until then.
 */
package com.dratetia.libraries.clui.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dratetia.libraries.clui.R;
import com.dratetia.libraries.clui.text.emoji.EmojiFiles;
import com.dratetia.support.utils.log.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ui模块中图片加载器
 *
 */
public final class TextImageLoader {
    private static TextImageLoader instance = null;
    /**
     * The map starts with capacity 180, uses load factor 0.7 and keeps access order, so each get
     * moves an entry to the end. Once the size passes 120 (24*5), the least recently used bitmap
     * is dropped.
     */
    private static final Map<String, Bitmap> bitmapCache = new LinkedHashMap<String, Bitmap>(24 * 15 / 2, 0.7f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            // 超过容量时移除最久未使用的图片
            return size() > 24 * 5;
        }
    };
    private static final Object instanceLock = new Object();
    private Context context;

    private TextImageLoader() {
    }

    public static TextImageLoader getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new TextImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context that loading needs.
     */
    public void setContext(Context context) {
        // Keeping the application context instead of the caller's means this long-lived singleton
        // holds no Activity.
        this.context = context.getApplicationContext();
    }

    public Drawable loadDrawable(String path) {
        Bitmap bitmap = loadBitmap(path);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Synchronized because the cache is shared and even get changes an access-ordered map. Failed
     * decodes are not cached, so the same path is retried on the next call.
     */
    private synchronized Bitmap loadBitmap(String path) {
        String key = "res-" + path;
        if (bitmapCache.containsKey(key)) {
            return bitmapCache.get(key);
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(EmojiFiles.getRootPath(context) + path);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
        if (bitmap != null) {
            bitmapCache.put(key, bitmap);
        }
        return bitmap;
    }

    public Drawable getWebIconDrawable(int textSize) {
        Resources resources = context != null ? context.getResources() : null;
        if (resources == null) {
            return null;
        }
        Drawable drawable = resources.getDrawable(R.drawable.clui_text_web_icon);
        //Scale drawable spans
        try {
            int intrinsicHeight = drawable.getIntrinsicHeight();
            // Width keeps the aspect ratio at a height of textSize. For example, a 48x32 icon at
            // textSize 16 becomes 24x16. An intrinsic height of 0 throws, and the drawable is then
            // returned without bounds set.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * textSize
                    / intrinsicHeight, textSize);
        } catch (Exception ignore) {
        }
        return drawable;
    }
}
