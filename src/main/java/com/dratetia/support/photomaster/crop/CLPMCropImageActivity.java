/*
 * Activity that walks through the photo paths in CropOptions one at a time, letting the user crop
 * each and returning the cropped file paths. start launches it with the options in the
 * "cropOptions" extra. setupViews validates them, builds the views, listener and mask, then calls
 * cropNext to load the first image. The positive button crops; on success the path is stored and
 * cropNext advances, or finishes with result 2222 and the "photoData" list. Any load or crop error
 * ends with result 4444 carrying a PhotoMasterException under "exception". The cropping flag and
 * the clickable mask block input while an image is loading or being cropped.
 */
package com.dratetia.support.photomaster.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dratetia.support.photomaster.CropOptions;
import com.dratetia.support.photomaster.PhotoMasterException;
import com.dratetia.support.photomaster.R;
import com.dratetia.support.photomaster.base.BaseToolbarActivity;
import com.dratetia.support.photomaster.crop.callback.CropCallback;
import com.dratetia.support.photomaster.crop.widget.CropView;
import com.dratetia.support.photomaster.crop.widget.GestureCropImageView;
import com.dratetia.support.photomaster.crop.widget.OverlayView;
import com.dratetia.support.photomaster.crop.widget.TransformView.CropTransformListener;
import com.dratetia.support.photomaster.util.PhotoFileUtils;
import com.dratetia.support.photomaster.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片裁剪
 */
public class CLPMCropImageActivity extends BaseToolbarActivity {

    private CropView cropView;

    private GestureCropImageView cropImageView;

    private OverlayView overlayView;

    private TextView positiveButton;

    private TextView negativeButton;

    /**
     * Full-size view placed below the title bar; while clickable it consumes touches over the crop
     * area.
     */
    private View maskView;

    private LoadingDialog loadingDialog;

    private CropOptions cropOptions;

    private CropTransformListener cropListener;

    /**
     * One entry per finished crop, in the same order as the input paths.
     */
    private ArrayList<String> resultPaths;

    private int currentIndex;

    /**
     * True while a load or crop is in progress; resetImage ignores the negative button until it
     * clears.
     */
    private boolean cropping;

    /**
     * @param callingActivity the activity which start the crop activity
     * @param cropOptions     the option describe how to crop
     */
    public static void start(Activity callingActivity, CropOptions cropOptions, int requestCode) {
        Intent intent = new Intent(callingActivity, CLPMCropImageActivity.class);
        intent.putExtra("cropOptions", cropOptions);
        callingActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clpm_activity_crop_image;
    }

    private void addMask() {
        attachMask();
    }

    private void applyOverlayOptions() {
        // Fetched again after each cropView.reset in cropNext, so every image gets the overlay
        // settings applied fresh.
        overlayView = cropView.getOverlayView();

        // grid
        overlayView.setShowCropGrid(cropOptions.isShowCropGrid());
        overlayView.setCropGridStrokeWidth(cropOptions.getCropGridStrokeWidth());
        overlayView.setCropGridRowCount(cropOptions.getCropGridRowCount());
        overlayView.setCropGridColumnCount(cropOptions.getCropGridColumnCount());
        overlayView.setCropGridColor(cropOptions.getCropGridColor());

        // frame
        overlayView.setShowCropFrame(cropOptions.isShowCropFrame());
        overlayView.setCropFrameStrokeWidth(cropOptions.getCropFrameStrokeWidth());
        overlayView.setCropFrameColor(cropOptions.getCropFrameColor());
    }

    private void applyCropOptions() {
        cropImageView = cropView.getCropImageView();

        int rotateMode = cropOptions.getAllowMode();
        // bit 2: rotate, bit 1: scale
        if ((rotateMode & 2) == 2) {
            cropImageView.setRotateEnabled(true);
        }
        if ((rotateMode & 1) == 1) {
            cropImageView.setScaleEnabled(true);
        }
        cropImageView.setMaxScaleMultiplier(cropOptions.getMaxScaleMultiplier());

        // Example: ratio 4 and 3 gives 4f / 3f = 1.333. If either value is 0 or below, 0 is passed
        // instead.
        if (cropOptions.getAspectRatioX() > 0 && cropOptions.getAspectRatioY() > 0) {
            cropImageView.setTargetAspectRatio(cropOptions.getAspectRatioX() * 1f
                    / cropOptions.getAspectRatioY() * 1f);
        } else {
            cropImageView.setTargetAspectRatio(0.0f);
        }
        cropImageView.setTransformImageListener(cropListener);
    }

    private void initCropListener() {
        resultPaths = new ArrayList<>();
        // cropNext increments before use, so its first call loads index 0.
        currentIndex = -1;// auto add one time first

        cropListener = new CropTransformListener() {
            @Override
            public void onScale(float currentScale) {

            }

            @Override
            public void onRotate(float currentAngle) {

            }

            @Override
            public void onLoadComplete() {
                // Ends the loading state started in cropNext: the dialog closes, the crop view
                // fades in and the mask stops consuming touches.
                loadingDialog.dismiss();
                cropView.animate().alpha(1f).setDuration(300)
                        .setInterpolator(new AccelerateInterpolator());
                maskView.setClickable(false);
                cropping = false;
            }

            @Override
            public void onLoadFailure(@NonNull Exception e) {
                cropping = false;
                onCropError(e);
                finish();
            }
        };
    }

    private void cropNext() {
        // With 3 paths, the check fails for indexes -1, 0 and 1; once index 2 has been cropped, 2
        // <= 2 holds and the collected paths are returned.
        if (cropOptions.getPhotoPaths().size() - 1 <= currentIndex) {
            // finished
            Intent intent = new Intent();
            intent.putExtra("photoData", resultPaths);
            setResult(2222, intent);
            finish();
            return;
        }
        currentIndex++;

        cropView.reset();

        applyOverlayOptions();
        applyCropOptions();

        // Crop box resources apply by index; a shorter array falls back to 0 for the remaining
        // images.
        if (cropOptions.getCropBoxResources().length > currentIndex) {
            cropImageView.setCropBoxResource(cropOptions.getCropBoxResources()[currentIndex]);
        } else {
            cropImageView.setCropBoxResource(0);
        }

        // update complete text
        if (currentIndex >= cropOptions.getPhotoPaths().size() - 1) {
            positiveButton.setText(getString(R.string.clpm_complete));
        } else {
            positiveButton.setText(getString(R.string.clpm_next_photo));
        }

        // update title
        if (cropOptions.getTitles().length > currentIndex && !TextUtils.isEmpty(cropOptions.getTitles()[currentIndex])) {
            setTitle(cropOptions.getTitles()[currentIndex]);
        } else {
            setTitle("裁剪");
        }

        String sourcePath = cropOptions.getPhotoPaths().get(currentIndex);
        Uri originUri = Uri.fromFile(new File(sourcePath));
        // A fresh timestamped file is made under the crop cache for every image.
        Uri targetUri = createOutputUri();
        try {
            // The dialog is shown before loading, and onLoadComplete or onCropError dismisses it.
            loadingDialog.show();
            cropImageView.setImageUri(originUri, targetUri);
        } catch (Exception e) {
            onCropError(e);
            finish();
        }
    }

    private Uri createOutputUri() {
        File tmpFile = PhotoFileUtils.cropFile(this);
        if (!tmpFile.getParentFile().exists()) {
            tmpFile.getParentFile().mkdirs();
        }
        return Uri.fromFile(tmpFile);
    }

    private void performCrop() {
        // The mask and the flag block further input until the crop callback clears them.
        maskView.setClickable(true);
        cropping = true;
        loadingDialog.show();
        cropImageView.cropAndSaveImage(new CropCallback() {
            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                cropping = false;
                maskView.setClickable(false);
                loadingDialog.dismiss();
                addResult(resultUri);
                // Success stores the path and then advances, so each crop chains directly into
                // loading the next image.
                cropNext();
            }

            @Override
            public void onCropFailure(@NonNull Throwable t) {
                cropping = false;
                // A failed crop ends the activity through onCropError, discarding earlier results.
                onCropError(t);
            }
        });
    }

    private void addResult(@NonNull Uri uri) {
        // Stores the file system path, not the URI string.
        resultPaths.add(uri.getPath());
    }

    @Override
    public void onClick(View view) {
        if (view == positiveButton) {
            performCrop();
        } else if (view == negativeButton) {
            resetImage();
        }
    }

    private void resetImage() {
        if (cropping) {
            return;
        }
        if (cropImageView != null) {
            cropImageView.resetImage();
        }
    }

    private void initViews() {
        cropView = findViewById(R.id.clpm_crop_view);
        positiveButton = findViewById(R.id.clpm_crop_positive_tv);
        negativeButton = findViewById(R.id.clpm_crop_negative_tv);
        loadingDialog = new LoadingDialog(this);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    private void attachMask() {
        // The mask view is created once and reused; each call adds it to the root layout.
        if (maskView == null) {
            maskView = new View(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // Placed below the title bar, so the toolbar's back navigation stays usable while the
            // mask blocks the crop area.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.clpm_title_bar);
            maskView.setLayoutParams(layoutParams);
            maskView.setClickable(true);
        }
        RelativeLayout layout = findViewById(R.id.clpm_crop_root);
        layout.addView(maskView);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the image view's resources whenever the screen stops.
        if (cropImageView != null) {
            cropImageView.release();
        }
    }

    @Override
    protected void setupViews() {
        cropOptions = getIntent().getParcelableExtra("cropOptions");
        // A missing extra or an empty path list ends the activity at once with an error result.
        if (cropOptions == null || cropOptions.getPhotoPaths().isEmpty()) {
            onCropError(new PhotoMasterException(2, "no inputs"));
            finish();
            return;
        }
        initViews();
        initCropListener();
        addMask();
        cropNext();
    }

    private void onCropError(Throwable throwable) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        Intent intent = new Intent();
        if (throwable instanceof PhotoMasterException) {
            intent.putExtra("exception", throwable);
        } else {
            // Other throwables are wrapped in a PhotoMasterException with code 5, so callers
            // always receive that type under "exception".
            intent.putExtra("exception", new PhotoMasterException(5, throwable));
        }
        setResult(4444, intent);
        finish();
    }

}
