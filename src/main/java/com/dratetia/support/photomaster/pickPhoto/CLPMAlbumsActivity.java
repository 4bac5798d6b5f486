/*
 * Shows a list of albums for the photo picker. setupViews wires the list and loading dialog, sets
 * the title, then subscribes to AlbumViewModel's albums before asking it to refresh. A loading
 * dialog is shown while the list is built and is dismissed when albums arrive. When a screen
 * launched from here returns RESULT_OK under request code 1, the activity passes that data to its
 * own caller with result code 2222 and closes.
 */
package com.dratetia.support.photomaster.pickPhoto;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.RestrictTo;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.libraries.clui.tips.PageAlertView;
import com.dratetia.support.photomaster.PickOptions;
import com.dratetia.support.photomaster.R;
import com.dratetia.support.photomaster.base.BaseToolbarActivity;
import com.dratetia.support.photomaster.pickPhoto.adapter.AlbumAdapter;
import com.dratetia.support.photomaster.pickPhoto.model.AlbumItem;
import com.dratetia.support.photomaster.widget.LoadingDialog;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CLPMAlbumsActivity extends BaseToolbarActivity {
    private PageAlertView alertView;
    private RecyclerView albumsRecycler;
    private LoadingDialog loadingDialog;

    private AlbumAdapter albumsAdapter;

    private PickOptions pickOptions;

    private AlbumViewModel viewModel;

    /**
     * The options go under the "pickOptions" extra, which readIntentExtras reads back; the
     * caller's onActivityResult receives the outcome under requestCode.
     */
    public static void start(Activity activity, PickOptions pickOptions, int requestCode) {
        Intent intent = new Intent(activity, CLPMAlbumsActivity.class);
        intent.putExtra("pickOptions", pickOptions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clpm_activity_albums;
    }

    private void readIntentExtras() {
        pickOptions = getIntent().getParcelableExtra("pickOptions");
        viewModel = ViewModelProviders.of(this).get(AlbumViewModel.class);
    }

    @Override
    protected void setupViews() {
        // readIntentExtras must run first, because setupList hands pickOptions to the AlbumAdapter
        // and observeAlbums needs the view model.
        readIntentExtras();
        setupList();
        setAlbumTitle();
        observeAlbums();
    }

    private void observeAlbums() {
        // The observer is registered before refreshAlbums so the refreshed list is delivered to
        // showAlbums.
        viewModel.getAlbums().observe(this, this::showAlbums);
        viewModel.refreshAlbums();
    }

    /**
     * A null list and an empty list both hide the recycler and show the empty-content alert; any
     * other list goes to the adapter whole. The loading dialog is dismissed in every case.
     */
    private void showAlbums(List<AlbumItem> albumItems) {
        loadingDialog.dismiss();

        if (albumItems == null || albumItems.isEmpty()) {
            albumsRecycler.setVisibility(View.GONE);
            alertView.showAlert("没有图片", R.drawable.clpm_alert_no_content);
            return;
        }

        albumsAdapter.setAlbums(albumItems);
    }

    private void setAlbumTitle() {
        setTitle("相册列表");
    }

    private void setupList() {
        albumsRecycler = findViewById(R.id.clpm_multi_photo_rv);
        alertView = findViewById(R.id.clpm_alert_view);
        albumsRecycler.setLayoutManager(new LinearLayoutManager(this));
        albumsAdapter = new AlbumAdapter(this, pickOptions);
        albumsRecycler.setAdapter(albumsAdapter);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            setResult(2222, data);
            finish();
        }
    }
}
