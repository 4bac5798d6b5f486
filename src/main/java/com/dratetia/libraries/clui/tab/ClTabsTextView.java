/*
 * A TextView for tabs that switches text color and pixel text size between a selected pair and an
 * unselected pair when setChecked is called. The constructors seed both pairs from the size and
 * color the view starts with. setChecked compares the requested state with the stored previous
 * state: on a real transition it starts the matching animator set, if one exists, instead of
 * setting the size directly.
 */
package com.dratetia.libraries.clui.tab;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

/**
 * <p>论坛中的TAB</p>
 */
public class ClTabsTextView extends TextView {

    public ClTabsTextView(Context context) {
        // Chains to the two-argument constructor, which passes textViewStyle as the default style
        // attribute so the theme's TextView styling still applies.
        this(context, null);
    }

    private int selectedTextSize;
    private int unselectedTextSize;// 不在选中状态时的字号
    private int selectedColor; // 在选中状态下的颜色
    private int unselectedColor;// 不在选中状态时的颜色

    private AnimatorSet selectedAnimator;


    /**
     * Holds the previous state that setChecked compares against. It starts false, so the first
     * setChecked(true) counts as a transition.
     */
    private boolean checkedState = false;//检查状态,选中true，未选中false
    private AnimatorSet unselectedAnimator;

    public ClTabsTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ClTabsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both states start with the size and color the view was given.
        selectedTextSize = unselectedTextSize = (int) getTextSize();
        selectedColor = unselectedColor = getCurrentTextColor();
    }

    @RequiresApi(api = 21)
    public ClTabsTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Seeds both states the same way as the three-argument constructor.
        selectedTextSize = unselectedTextSize = (int) getTextSize();
        selectedColor = unselectedColor = getCurrentTextColor();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * The color is always set directly. The size goes through an animator only when that animator
     * is non-null and the state really flips; for example, calling setChecked(true) twice sets the
     * size directly on the second call.
     */
    public void setChecked(boolean checkedState) {
        if (checkedState) {//选中
            setTextColor(selectedColor);
            if (selectedAnimator != null && !this.checkedState) {//由未选中变为选中时播放动画
                selectedAnimator.start();
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            }
        } else {//未选中
            setTextColor(unselectedColor);
            if (unselectedAnimator != null && this.checkedState) {//由选中变为未选中时播放动画
                unselectedAnimator.start();
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize);
            }
        }

        // The field is updated last so that the transition checks above see the old state.
        this.checkedState = checkedState;
    }

}
