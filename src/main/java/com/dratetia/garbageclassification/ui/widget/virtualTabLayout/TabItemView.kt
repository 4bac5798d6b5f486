/*
 * Builds one tab from the tab_base_item layout: a title, a large icon, an indicator bar and a
 * GradientView tint, all recoloured from the TabTitle colours as the checked state changes.
 * setTitle and setIcon swap the stored model and rebind. A null argument keeps the current model
 * but still rebinds. Padding goes to the title instead of the tab. The background is the theme's
 * selectable-item drawable unless setTabBackground chooses otherwise.
 */
package com.dratetia.garbageclassification.ui.widget.virtualTabLayout

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Px
import androidx.annotation.RequiresApi
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.ui.widget.virtualTabLayout.ITabView.TabIcon
import com.dratetia.garbageclassification.ui.widget.virtualTabLayout.ITabView.TabTitle
import com.dratetia.support.common.utils.DimenUtils
import com.dratetia.support.image.ImageLoader
import com.dratetia.support.image.ImageRequest

class TabItemView : TabItemView2 {

    private lateinit var mTitle: TextView
    private lateinit var mBigIcon: ImageView
    private lateinit var indicator: View
    private lateinit var gradientView: GradientView
    private var isChecked: Boolean = false
    private var icon: TabIcon = TabIcon.Builder().build()
    private var tabTitle: TabTitle = TabTitle.Builder().build()
    /**
     * Theme drawable read once in the constructor; restoreBackground puts this same instance back.
     */
    private val defaultBackground: Drawable?

    constructor(mContext: Context) : super(mContext) {
        initViews()
        // The borderless attribute exists only from API 21, so older versions use the bordered
        // one. The TypedArray is recycled right after index 0 is read.
        val tintTypedArray = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mContext.theme.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackgroundBorderless))
        } else {
            mContext.theme.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
        }
        defaultBackground = tintTypedArray.getDrawable(0)
        tintTypedArray.recycle()
        restoreBackground()
    }

    private fun initViews() {
        val view = View.inflate(context, R.layout.tab_base_item, this)
        minimumHeight = DimenUtils.dpToPx(25f) // 限制item的最小高度
        mTitle = view.findViewById(R.id.garbage_text)
        mBigIcon = view.findViewById(R.id.garbage_big)
        indicator = view.findViewById(R.id.indicator)
        gradientView = view.findViewById(R.id.background)
        bindTitle()
        bindIcon()
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    override fun setPaddingRelative(@Px start: Int, @Px top: Int, @Px end: Int, @Px bottom: Int) {
        // Like setPadding, relative padding is applied to the title, not to this tab.
        mTitle.setPaddingRelative(start, top, end, bottom)
    }

    /**
     * 目前只针对TextView进行边界微调
     */
    override fun setPadding(@Px left: Int, @Px top: Int, @Px right: Int, @Px bottom: Int) {
        mTitle.setPadding(left, top, right, bottom)
    }

    private fun bindTitle() {
        mTitle.setTextColor(if (isChecked()) tabTitle.getColorSelected() else tabTitle.getColorNormal())

        // 设置选中和未选中状态的效果
        indicator.setBackgroundColor(if (isChecked()) tabTitle.getColorSelected() else Color.WHITE)
        // White makes GradientView fully transparent, so only a checked tab shows the tint.
        gradientView.setColor(if (isChecked()) tabTitle.getColorSelected() else Color.WHITE)

        // The TextView textSize setter works in sp, so getTitleTextSize is taken as sp.
        mTitle.textSize = tabTitle.getTitleTextSize().toFloat()
        mTitle.text = tabTitle.getContent()
        mTitle.gravity = Gravity.CENTER
        mTitle.ellipsize = TextUtils.TruncateAt.END
        updateTitleMargin()
    }

    private fun bindIcon() {
        // A null or blank URL uses the local resource. Otherwise the image loads asynchronously
        // and replaces the current one only when it arrives.
        if (icon.getIconUrl().isNullOrBlank()) {
            mBigIcon.setImageResource(icon.getIconRes())
        } else {
            ImageLoader.display(context, ImageRequest.ImageRequestBuilder()
                    .url(icon.getIconUrl())
                    .into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(drawable: Drawable?, glideAnimation: GlideAnimation<in Drawable>) {
                            drawable?.apply {
                                // A width or height of -1 keeps the drawable's intrinsic size:
                                // width 48 and height -1 give bounds of 48 by intrinsicHeight.
                                setBounds(0, 0,
                                        if (icon.getIconWidth() != -1) icon.getIconWidth() else intrinsicWidth,
                                        if (icon.getIconHeight() != -1) icon.getIconHeight() else intrinsicHeight)
                                mBigIcon.setImageDrawable(this)
                            }
                        }
                    }).build())
        }
    }

    /**
     * 更新标题的间距
     */
    private fun updateTitleMargin() {
        // With no icon URL, or a URL but no title, the title gets an 8 dp top margin. With both,
        // it gets icon.getMargin(), unless compoundDrawablePadding already equals that value; then
        // the margin is left as it is.
        if (!TextUtils.isEmpty(icon.getIconUrl())) {
            if (!TextUtils.isEmpty(tabTitle.getContent()) && mTitle.compoundDrawablePadding != icon.getMargin()) {
                val layoutParams = mTitle.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = icon.getMargin()
                mTitle.layoutParams = layoutParams
            } else if (TextUtils.isEmpty(tabTitle.getContent())) {
                val layoutParams = mTitle.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = DimenUtils.dpToPx(8f)
                mTitle.layoutParams = layoutParams
            }
        } else {
            val layoutParams = mTitle.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = DimenUtils.dpToPx(8f)
            mTitle.layoutParams = layoutParams
        }
    }

    /**
     * A null icon keeps the current one but still rebinds it; returns this for chaining.
     */
    fun setIcon(icon: TabIcon?): TabItemView {
        if (icon != null) {
            this.icon = icon
        }
        bindIcon()
        return this
    }

    fun setTitle(tabTitle: TabTitle?): TabItemView {
        if (tabTitle != null) {
            this.tabTitle = tabTitle
        }
        bindTitle()
        return this
    }

    fun setTabBackground(resid: Int): TabItemView {
        // 0 restores the theme default and a negative value clears the background. A positive id
        // goes through super, because this class's own setBackgroundResource ignores calls.
        if (resid == 0) {
            restoreBackground()
        } else if (resid <= 0) {
            background = null
        } else {
            super.setBackgroundResource(resid)
        }
        return this
    }

    fun getIcon(): TabIcon {
        return icon
    }

    fun getTitle(): TabTitle {
        return tabTitle
    }

    override fun getIconView(): ImageView? {
        return null
    }

    override fun getTitleView(): TextView? {
        return mTitle
    }

    /**
     * Outside calls are ignored so the tab keeps its own background; setTabBackground is the way
     * to change it.
     */
    override fun setBackgroundResource(resid: Int) {
        // no use
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(background)
    }

    private fun restoreBackground() {
        val curBackground = background
        // Compared by reference, so the background is reassigned only after another drawable has
        // replaced the default.
        if (curBackground !== defaultBackground) {
            background = defaultBackground
        }
    }

    override fun setChecked(checked: Boolean) {
        isChecked = checked
        // Setting isSelected and refreshing the drawable state lets state-aware drawables pick up
        // the new selection.
        isSelected = checked
        refreshDrawableState()
        mTitle.setTextColor(if (checked) tabTitle.getColorSelected() else tabTitle.getColorNormal())

        // 设置选中和未选中状态的效果
        indicator.setBackgroundColor(if (isChecked()) tabTitle.getColorSelected() else Color.WHITE)
        gradientView.setColor(if (isChecked()) tabTitle.getColorSelected() else Color.WHITE)

        // Only colours are reapplied here, not text size or margins. The icon is bound again,
        // which starts another load when it has a URL.
        bindIcon()
    }

    override fun isChecked(): Boolean {
        return isChecked
    }

    override fun toggle() {
        setChecked(!isChecked)
    }
}
