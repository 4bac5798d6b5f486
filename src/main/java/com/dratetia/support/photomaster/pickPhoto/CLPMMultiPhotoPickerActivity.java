/*
 * Lets the user pick several photos from one album, shown as a four-column grid with a horizontal
 * strip of chosen photos below it. setupViews binds the views, builds the adapters and attaches
 * them, then asks AlbumViewModel for the album whose id came in the intent; onAlbumLoaded fills
 * the grid and title or shows the empty alert. onPhotoToggled keeps selectedPaths, the strip
 * adapter and the count label in step. The complete button checks the count against PickOptions
 * and, if it passes, returns selectedPaths under "photoData" with RESULT_OK; a RESULT_OK from a
 * child screen under request code 1 is passed straight back.
 */
package com.dratetia.support.photomaster.pickPhoto;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RestrictTo;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.libraries.clui.tips.PageAlertView;
import com.dratetia.libraries.clui.tips.ToastUtil;
import com.dratetia.support.photomaster.PickOptions;
import com.dratetia.support.photomaster.R;
import com.dratetia.support.photomaster.base.BaseToolbarActivity;
import com.dratetia.support.photomaster.pickPhoto.adapter.PickPhotoAdapter;
import com.dratetia.support.photomaster.pickPhoto.adapter.SelectedPhotoAdapter;
import com.dratetia.support.photomaster.pickPhoto.model.AlbumItem;
import com.dratetia.support.photomaster.widget.LoadingDialog;

import java.util.ArrayList;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CLPMMultiPhotoPickerActivity extends BaseToolbarActivity {
    private PageAlertView alertView;
    private LoadingDialog loadingDialog;

    private RecyclerView photosRecycler;
    private RecyclerView selectedRecycler;
    private TextView completeView;
    private TextView countView;

    private String albumId;
    private PickPhotoAdapter photosAdapter;
    /**
     * Paths in the order they were selected; this is the list returned to the caller, while
     * validateSelection counts the grid adapter's selection instead.
     */
    private ArrayList<String> selectedPaths;
    private SelectedPhotoAdapter selectedAdapter;

    private PickOptions pickOptions;
    private AlbumViewModel viewModel;

    /**
     * albumId is read back by readIntentExtras and handed to the view model's selectAlbum.
     */
    public static void start(Activity activity, String albumId, PickOptions pickOptions, int requestCode) {
        Intent intent = new Intent(activity, CLPMMultiPhotoPickerActivity.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("pickOptions", pickOptions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clpm_activity_pick_multi_photo;
    }

    private void readIntentExtras() {
        albumId = getIntent().getStringExtra("albumId");
        pickOptions = getIntent().getParcelableExtra("pickOptions");
        viewModel = ViewModelProviders.of(this).get(AlbumViewModel.class);

        selectedPaths = new ArrayList<>();
        photosAdapter = new PickPhotoAdapter(this, pickOptions);

        selectedAdapter = new SelectedPhotoAdapter(this, pickOptions);
    }

    private void setupRecyclers() {
        photosRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        photosRecycler.setAdapter(photosAdapter);

        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedRecycler.setAdapter(selectedAdapter);
    }

    private void observePhotos() {
        viewModel.getSelectedAlbum().observe(this, this::onAlbumLoaded);
        // The observer is registered before selectAlbum so the loaded album reaches onAlbumLoaded.
        viewModel.selectAlbum(albumId);
    }

    /**
     * A null album leaves the grid empty and shows the alert; otherwise the alert is hidden and
     * the album's photo paths and name replace the grid contents and the title.
     */
    private void onAlbumLoaded(AlbumItem albumItem) {
        loadingDialog.dismiss();

        if (albumItem != null) {
            alertView.hide();
            photosAdapter.setPaths(albumItem.getPhotos());
            setTitle(albumItem.getName());
        } else {
            alertView.showAlert("没有图片", R.drawable.clpm_alert_no_content);
        }
    }

    private void onCompleteClick(View v) {
        if (!validateSelection()) {
            return;
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra("photoData", selectedPaths);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Each bound applies only when its option is above 0, and the first failing check shows its
     * toast and stops. Example: with min 2, max 9 and exact 0, one selected photo fails the
     * minimum check; three pass min and max, and the exact check is skipped.
     */
    private boolean validateSelection() {
        int selectCount = photosAdapter.getSelectedCount();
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
        photosRecycler = findViewById(R.id.clpm_pick_photo_photos_rv);
        selectedRecycler = findViewById(R.id.clpm_selected_photos_rv);
        completeView = findViewById(R.id.clpm_selected_complete_tv);
        countView = findViewById(R.id.clpm_selected_count_tv);
        alertView = findViewById(R.id.clpm_alert_view);
        completeView.setOnClickListener(this::onCompleteClick);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    /**
     * A true flag appends the path to selectedPaths and the strip, then scrolls the strip to its
     * last position; a false flag removes the first equal entry. Reporting the same path as
     * selected twice adds it twice to selectedPaths, since ArrayList.add does not check for
     * duplicates.
     */
    public void onPhotoToggled(String path, boolean selected) {
        if (selected) {
            selectedPaths.add(path);
            selectedAdapter.addPath(path);
            selectedRecycler.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);
        } else {
            selectedPaths.remove(path);
            selectedAdapter.removePath(path);
        }

        updateCount();
    }

    private void updateCount() {
        // Shows selectedPaths.size(), not the grid adapter's count that validateSelection uses.
        countView.setText(String.valueOf(selectedPaths.size()));
    }

    @Override
    protected void setupViews() {
        // bindViews must come first because it finds the recyclers and creates the loading dialog.
        // readIntentExtras must come before setupRecyclers, since it builds the adapters that
        // setupRecyclers attaches.
        bindViews();
        readIntentExtras();
        setupRecyclers();
        observePhotos();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
