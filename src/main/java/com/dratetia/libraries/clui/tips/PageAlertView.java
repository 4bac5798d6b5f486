/*
 * A relative layout that inflates a fixed alert layout holding one image and one text, and starts
 * hidden. Callers fill it and reveal it with showAlert, which makes it visible and then sets the
 * image resource and text. hide uses GONE, so the hidden alert takes no space in its parent.
 */
package com.dratetia.libraries.clui.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratetia.libraries.clui.R;

public class PageAlertView extends RelativeLayout {

    private ImageView imageView;
    private TextView contentView;

    public PageAlertView(Context context) {
        super(context);
        initView(context);
    }

    public PageAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with no root, then added as the single child, so the image and text lookups
        // below search only this inflated tree.
        View mInflate = LayoutInflater.from(context).inflate(R.layout.clui_page_alert_view, null);
        addView(mInflate);
        imageView = (ImageView) mInflate.findViewById(R.id.clui_alert_img);
        contentView = (TextView) mInflate.findViewById(R.id.clui_alert_content);
        hide();
    }

    public void setAlertContent(String content, int resId) {
        imageView.setImageResource(resId);
        contentView.setText(content);
    }

    public void show(){
        setVisibility(View.VISIBLE);
    }

    public void showAlert(String content, int resId){
        show();
        setAlertContent(content, resId);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
