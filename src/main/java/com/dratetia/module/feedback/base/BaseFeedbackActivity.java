/*
 * Adds photo-picker result handling to the feedback BaseActivity. Subclasses start the picker with
 * REQUEST_PICK_PHOTO and implement addPhotos, showPhotoError and clearPhotos. onActivityResult
 * routes a picked list to addPhotos and a failure to showPhotoError.
 */
package com.dratetia.module.feedback.base;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratetia.libraries.clui.tips.ToastUtil;
import com.dratetia.module.feedback.BaseActivity;
import com.dratetia.module.feedback.R;

import java.util.List;

/**
 * A feedback screen with photos: the photo library answers REQUEST_PICK_PHOTO with 2222 and
 * "photoData", or 4444 and "exception".
 */
public abstract class BaseFeedbackActivity extends BaseActivity {
    public static final int REQUEST_PICK_PHOTO = 102;

    public abstract void addPhotos(@NonNull List<String> photos);

    public abstract void showPhotoError(@Nullable Throwable cause);

    public abstract void clearPhotos();

    protected void showLimitReached() {
        ToastUtil.showToast(this, getString(R.string.clfb_content_limit));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests, or results without an Intent, stop here after super has had
        // them.
        if (requestCode != REQUEST_PICK_PHOTO || data == null) {
            return;
        }
        // Any result code other than 2222 and 4444 is ignored.
        if (resultCode == 2222) {
            List<String> photos = data.getStringArrayListExtra("photoData");
            // A missing or empty list is dropped, so addPhotos always gets at least one path.
            if (photos != null && !photos.isEmpty()) {
                addPhotos(photos);
            }
        } else if (resultCode == 4444) {
            // The cause is null when the extra is missing. An extra that is not a Throwable throws
            // ClassCastException.
            showPhotoError((Throwable) data.getSerializableExtra("exception"));
        }
    }
}
