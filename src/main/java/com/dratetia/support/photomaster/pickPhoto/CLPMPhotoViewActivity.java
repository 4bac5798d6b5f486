/*
 * Previews a list of photo paths in a ViewPager, with a horizontal thumbnail strip and a toolbar
 * toggle that marks whether the current photo is kept. Every photo starts kept; selectedPaths, the
 * toggle's selected state and the count label change as the user toggles, while photoItems only
 * tracks which thumbnail is highlighted. setupViews runs bindViews, readIntentData, setupToolbar
 * and setupPager in that order, because each step uses views or lists made by the one before. The
 * complete button validates the count against PickOptions and returns the kept selectedPaths under
 * "photoData" with RESULT_OK.
 */
package com.dratetia.support.photomaster.pickPhoto;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dratetia.libraries.clui.tips.ToastUtil;
import com.dratetia.support.imageloader.CallbackMessage;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.photomaster.PickOptions;
import com.dratetia.support.photomaster.R;
import com.dratetia.support.photomaster.base.BaseToolbarActivity;
import com.dratetia.support.photomaster.util.UriUtils;
import com.dratetia.support.photomaster.pickPhoto.adapter.SelectedThumbAdapter;
import com.dratetia.support.photomaster.pickPhoto.model.PhotoItem;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CLPMPhotoViewActivity extends BaseToolbarActivity {
    private ViewPager viewPager;
    private RecyclerView selectedRecycler;
    private TextView completeView;
    private TextView countView;

    private ArrayList<String> photoPaths;
    /**
     * Index of the page being shown, used to index both photoPaths and photoItems; it starts from
     * the "start_position" extra, with 0 as the default.
     */
    private int currentPosition;

    /**
     * Toolbar view of the toggle menu item; its selected state mirrors whether the current path is
     * in selectedPaths.
     */
    private View sureMenuItem;

    /**
     * 图片已选择
     * 仅仅是用来预览
     */
    private List<PhotoItem> photoItems;

    /**
     * Paths the user keeps; it starts as a copy of photoPaths and shrinks or grows through the
     * toolbar toggle.
     */
    private ArrayList<String> selectedPaths;
    private SelectedThumbAdapter previewAdapter;

    private PickOptions pickOptions;

    /**
     * The paths go under "photoData", the same key used to return the kept paths.
     */
    public static void start(Activity activity, ArrayList<String> paths, int position, PickOptions options, int requestCode) {
        Intent intent = new Intent(activity, CLPMPhotoViewActivity.class);
        intent.putStringArrayListExtra("photoData", paths);
        intent.putExtra("pickOptions", options);
        intent.putExtra("start_position", position);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clpm_activity_photo_view;
    }

    private void readIntentData() {
        photoPaths = getIntent().getStringArrayListExtra("photoData");
        currentPosition = getIntent().getIntExtra("start_position", 0);
        pickOptions = getIntent().getParcelableExtra("pickOptions");
        // A missing extra becomes an empty list, so the count shows 0 and setupPager returns
        // early.
        if (photoPaths == null) {
            photoPaths = new ArrayList<>();
        }

        // Relies on bindViews having already found countView and given selectedRecycler its layout
        // manager.
        countView.setText(String.valueOf(photoPaths.size()));

        selectedPaths = new ArrayList<>();
        selectedPaths.addAll(photoPaths);

        photoItems = new ArrayList<>();
        // Builds one unhighlighted PhotoItem per path, in the same order, so pager position i
        // matches thumbnail i.
        for (String path : photoPaths) {
            PhotoItem item = new PhotoItem();
            item.setPath(path);
            item.setSelected(false);
            photoItems.add(item);
        }

        previewAdapter = new SelectedThumbAdapter(this, viewPager);
        previewAdapter.setItems(photoItems);
        selectedRecycler.setAdapter(previewAdapter);

        // This final copy means the kept paths begin as every photo from the intent, in intent
        // order.
        selectedPaths = new ArrayList<>(photoPaths);
    }

    /**
     * Only the complete button is handled; it returns selectedPaths as they stand after any
     * toggles.
     */
    @Override
    public void onClick(View v) {
        if (v == completeView) {
            if (!validateSelection()) {
                return;
            }

            Intent intent = new Intent();
            intent.putStringArrayListExtra("photoData", selectedPaths);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Uses the same bounds as the multi-picker but counts selectedPaths, and a bound of 0 or less
     * is ignored. Example: five kept photos with max 3 fail with the maximum toast until two are
     * unmarked.
     */
    private boolean validateSelection() {
        int selectCount = selectedPaths.size();
        if (pickOptions.getMinCount() > 0 && selectCount < pickOptions.getMinCount()) {
            ToastUtil.showToast(this, "最少需要选择" + pickOptions.getMinCount() + "张图片");
            return false;
        }

        if (pickOptions.getMaxCount() > 0 && selectCount > pickOptions.getMaxCount()) {
            ToastUtil.showToast(this, "最多只能选择" + pickOptions.getMaxCount() + "张图片");
            return false;
        }

        if (pickOptions.getExactCount() > 0 && selectCount != pickOptions.getExactCount()) {
            ToastUtil.showToast(this, "必须选择" + pickOptions.getExactCount() + "张图片");
            return false;
        }

        return true;
    }

    private void bindViews() {
        viewPager = findViewById(R.id.clpm_photo_view_vp);
        selectedRecycler = findViewById(R.id.clpm_selected_photos_rv);
        completeView = findViewById(R.id.clpm_selected_complete_tv);
        countView = findViewById(R.id.clpm_selected_count_tv);
        completeView.setOnClickListener(this);

        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Without an item animator, notifyItemChanged redraws thumbnails with no change animation.
        selectedRecycler.setItemAnimator(null);
    }

    private void setupToolbar() {
        setTitle("图片预览");
        toolbar.inflateMenu(R.menu.clpm_photo_view_menu);
        // The menu view is looked up right after inflating because setupPager and the page
        // listener both need it.
        sureMenuItem = toolbar.findViewById(R.id.clpm_menu_sure);

        toolbar.setOnMenuItemClickListener(this::onSureMenuClick);
    }

    /**
     * Toggles the current photo. A selected view is cleared and its path removed; an unselected
     * view is set and its path added only if absent, so this toggle never stores a path twice. The
     * count is refreshed either way. Example: with three photos kept, toggling off page 1 leaves
     * 2. Both branches return false.
     */
    private boolean onSureMenuClick(MenuItem item) {
        if (item.getItemId() == R.id.clpm_menu_sure) {
            View sureView = toolbar.findViewById(item.getItemId());
            if (sureView.isSelected()) {
                sureView.setSelected(false);
                String currentPath = photoPaths.get(currentPosition);
                selectedPaths.remove(currentPath);
                countView.setText(String.format(Locale.getDefault(), "%d", selectedPaths.size()));
            } else {
                sureView.setSelected(true);
                String currentPath = photoPaths.get(currentPosition);
                if (!selectedPaths.contains(currentPath)) {
                    selectedPaths.add(currentPath);
                }
                countView.setText(String.format(Locale.getDefault(), "%d", selectedPaths.size()));
            }
        }

        return false;
    }

    private void setupPager() {
        // With no paths or nothing kept, the pager gets no adapter or listener, and the toggle
        // keeps its inflated state.
        if (photoPaths.isEmpty() || selectedPaths.isEmpty()) {
            return;
        }
        // Every path starts kept, so the toggle starts set for the opening page.
        sureMenuItem.setSelected(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (selectedPaths.contains(photoPaths.get(i))) {
                    sureMenuItem.setSelected(true);
                } else {
                    sureMenuItem.setSelected(false);
                }

                // 滚动预览列表
                selectedRecycler.smoothScrollToPosition(i);

                // 更新预览列表状态
                photoItems.get(currentPosition).setSelected(false);
                previewAdapter.notifyItemChanged(currentPosition);
                photoItems.get(i).setSelected(true);
                previewAdapter.notifyItemChanged(i);

                currentPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        PhotoPagerAdapter adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        // Switching to currentPosition runs onPageSelected, which does not fire for position 0,
        // so the starting thumbnail is highlighted here.
        photoItems.get(currentPosition).setSelected(true);
        previewAdapter.notifyItemChanged(currentPosition);
        // A start position outside photoPaths would already have thrown at photoItems.get above.
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    protected void setupViews() {
        bindViews();
        readIntentData();
        setupToolbar();
        setupPager();
    }

    /**
     * Builds each page view on demand and removes it when the pager discards it. The view itself
     * is the page key, so isViewFromObject compares by identity and destroyItem can remove the
     * object directly.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoPaths.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            String path = photoPaths.get(position);
            // The ".gif" check ignores case, so "A.GIF" also plays as an animated drawable read
            // from the file path. If the GifDrawable cannot be built, the view is added empty.
            if (!TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".gif")) {
                GifImageView gifView = new GifImageView(container.getContext());
                try {
                    GifDrawable gifDrawable = new GifDrawable(path);
                    gifView.setImageDrawable(gifDrawable);
                } catch (Exception ignored) {
                }
                gifView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                container.addView(gifView);
                return gifView;
            }
            // Other paths become zoomable PhotoViews with a maximum scale of 10. ImageLoader fills
            // them from the path converted to a file URI and shows a placeholder drawable until
            // then.
            PhotoView imageView = new PhotoView(container.getContext());
            imageView.setMaximumScale(10);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            String pathUri = UriUtils.toFileUri(path);
            ImageRequest request = new ImageRequest.ImageRequestBuilder()
                    .url(pathUri)
                    .imageView(imageView)
                    .callbackMessage(CallbackMessage.NONE)
                    .placeholder(R.drawable.clpm_photo_place_holder)
                    .build();
            ImageLoader.display(container.getContext(), request);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
