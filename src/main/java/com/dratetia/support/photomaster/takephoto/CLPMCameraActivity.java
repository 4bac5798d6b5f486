/*
 * Runs a SurfaceView camera screen on the legacy Camera API. It shoots a configured number of
 * photos one at a time, each with an optional per-shot mask, description and hint, and returns the
 * saved JPEG paths. Setup reads the intent and wires the listeners; the camera is opened in
 * surfaceCreated and released in surfaceDestroyed. Each shot is decoded, cropped to the mask
 * window, rotated and written off the main thread, then reviewed until retake deletes it or
 * complete records it and advances photoIndex. Results use code 2222 with photoData, 5555 for the
 * album and 4444 with an exception extra on camera failure.
 */
package com.dratetia.support.photomaster.takephoto;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RestrictTo;

import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.util.device.DeviceChecker;
import com.dratetia.support.photomaster.CameraOptions;
import com.dratetia.support.photomaster.CompressOptions;
import com.dratetia.support.photomaster.PhotoMasterException;
import com.dratetia.support.photomaster.R;
import com.dratetia.support.photomaster.compress.ImageCompressor2;
import com.dratetia.support.photomaster.base.BaseToolbarActivity;
import com.dratetia.support.photomaster.util.CameraUtils;
import com.dratetia.support.photomaster.util.PhotoFileUtils;
import com.dratetia.support.photomaster.widget.HintBar;
import com.dratetia.support.photomaster.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍摄一张或多张照片，并返回照片路径
 */
@SuppressWarnings("deprecation")
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CLPMCameraActivity extends BaseToolbarActivity implements SurfaceHolder.Callback {

    private SurfaceView surfaceView;
    private View splashView;
    private ImageView maskView;
    private TextView bottomDescView;
    private ImageView takeButton;
    private RelativeLayout bottomButtonsLayout;
    private TextView albumTextView;
    private Button retakeButton;
    private Button completeButton;
    private HintBar hintBar;
    private RelativeLayout cameraContentLayout;
    private LinearLayout showLayout;
    private ImageView showImageView;

    /**
     * True from showPhotoTakenState until showPreviewState. surfaceCreated reads it so that a
     * recreated surface does not replace the review screen with the preview controls.
     */
    private boolean photoTaken = false;

    private boolean showAlbum;
    /**
     * Set at the end of initListeners from the mask array. showPreviewState sets it to false for
     * good once photoIndex passes that array's length. pictureCallback reads it when each shot is
     * saved.
     */
    private boolean hasMask;
    private boolean hasDescription;
    private boolean hasHint;

    /**
     * Non-null only between surfaceCreated and surfaceDestroyed. Listeners that use it must
     * tolerate the gap, which is why most calls sit inside try blocks.
     */
    private Camera camera;
    private int cameraId;
    private Animator splashAnimator;

    /**
     * Accepted paths in shooting order. Only the complete button adds to it, and the whole list is
     * returned under photoData.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * Path of the shot currently under review. It is assigned on the main thread after the file is
     * written, and cleared by complete or by a failed save.
     */
    private String photoPath;
    /**
     * One-based number of the shot being taken. It selects descriptions[photoIndex - 1] and
     * maskResIds[photoIndex - 1], and is compared with getPhotoCount to decide between next and
     * finish.
     */
    private int photoIndex;

    private CameraOptions cameraOptions;
    private CompressOptions compressOptions;

    // 预览View的宽高
    private int previewWidth, previewHeight;
    /**
     * Start as the display metrics, but surfaceCreated overwrites them with the content layout
     * size. The crop in pictureCallback therefore scales previewRect from the same coordinate
     * space it was built in.
     */
    private int screenWidth, screenHeight;
    /**
     * Mask window in preview-view pixels, rebuilt on every showPreviewState. Without a mask it
     * covers the whole preview, so the crop step and showImageView layout still have a rectangle.
     */
    private Rect previewRect;
    private LoadingDialog loadingDialog;

    private Camera.AutoFocusCallback autoFocusCallback;
    private Camera.PictureCallback pictureCallback;

    /**
     * Launches without compressOptions, so that extra is null: shots are decoded directly and
     * saved at JPEG quality 100.
     */
    public static void start(Activity activity, CameraOptions cameraOptions, boolean showAlbum, int requestCode) {
        Intent intent = new Intent(activity, CLPMCameraActivity.class);
        intent.putExtra("cameraOptions", cameraOptions);
        intent.putExtra("showAlbum", showAlbum);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * With compressOptions present, unmasked shots go through ImageCompressor2, and every shot is
     * saved at quality 60.
     */
    public static void start(Activity activity, CameraOptions cameraOptions, CompressOptions compressOptions, boolean showAlbum,
                             int requestCode) {
        Intent intent = new Intent(activity, CLPMCameraActivity.class);
        intent.putExtra("cameraOptions", cameraOptions);
        intent.putExtra("compressOptions", compressOptions);
        intent.putExtra("showAlbum", showAlbum);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clpm_activity_take_papers;
    }

    @Override
    protected void setupViews() {
        // When no camera is available, finishes with 4444 and returns before findViews, so no
        // listener or surface callback is ever registered.
        if (!CameraUtils.isCameraAvailable(this)) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("exception", new PhotoMasterException(1, "no camera!"));
            setResult(4444, resultIntent);
            finish();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Order matters. initListeners dereferences cameraOptions, which initOptions loads, and
        // uses views that findViews binds.
        findViews();
        initOptions();
        initListeners();
    }

    private void initOptions() {
        cameraOptions = getIntent().getParcelableExtra("cameraOptions");
        compressOptions = getIntent().getParcelableExtra("compressOptions");
        showAlbum = getIntent().getBooleanExtra("showAlbum", false);
        photoIndex = 1;
        cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

        // Cancels focus as soon as the tap-to-focus pass ends, whether or not it succeeded, so the
        // lock it leaves does not carry over.
        autoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                camera.cancelAutoFocus();
            }
        };
        // Receives the JPEG bytes as the third takePicture callback. The output path is fixed
        // here, before the work moves to a background thread.
        pictureCallback = new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(final byte[] data, final Camera camera) {
                final String path = createPhotoPath();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        Bitmap bitmap2;
                        ByteArrayOutputStream bos = null;
                        FileOutputStream fos = null;
                        try {
                            // ImageCompressor2 is used only when compress options exist and there
                            // is no mask; masked shots are always decoded directly from the bytes.
                            if (compressOptions != null && !hasMask) {
                                bitmap = ImageCompressor2.compress(data);
                            } else {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                            }

                            // 使用Mask时，需要对bitmap进行裁剪
                            if (hasMask) {
                                int top;
                                int left;
                                int width;
                                int height;

                                // 原始图片大小
                                int originWidth = bitmap.getWidth();
                                int originHeight = bitmap.getHeight();
                                // 屏幕大小
                                int fullWidth = screenWidth;
                                int fullHeight = screenHeight;

                                top = previewRect.left * originHeight / fullWidth;
                                left = previewRect.top * originWidth / fullHeight;
                                width = previewRect.width() * originHeight / fullWidth;
                                height = previewRect.height() * originWidth / fullHeight;

                                // 裁剪
                                bitmap2 = Bitmap.createBitmap(bitmap, left, top, height, width);
                            } else {
                                bitmap2 = bitmap;
                            }
                            // rotate the picture by 90 degrees
                            bitmap2 = rotateBitmap(bitmap2, 90);
                            bos = new ByteArrayOutputStream();
                            bitmap2.compress(Bitmap.CompressFormat.JPEG, compressOptions != null ? 60 : 100, bos);
                            // save photo to disk
                            fos = new FileOutputStream(path);
                            fos.write(bos.toByteArray());
                            fos.flush();
                            fos.close();
                            bos.close();
                            bitmap.recycle();
                            // post moves to the main thread, where the runOnUiThread inside runs
                            // at once. photoPath is therefore written on the same thread that
                            // reads it in the button listeners.
                            takeButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    CLPMCameraActivity.this.photoPath = path;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isFinishingOrDestroyed()) {
                                                return;
                                            }

                                            loadingDialog.dismiss();
                                            ImageRequest imageRequest = new ImageRequest.ImageRequestBuilder()
                                                    .url(path)
                                                    .imageView(showImageView)
                                                    .defaultOptions()
                                                    .build();
                                            ImageLoader.display(CLPMCameraActivity.this, imageRequest);
                                            // Turns off tap-to-focus and freezes the preview while
                                            // the saved file is shown for review.
                                            surfaceView.setEnabled(false);
                                            try {
                                                camera.stopPreview();
                                            } catch (Exception ignored) {
                                            }

                                            CLPMCameraActivity.this.showPhotoTakenState();
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            // On a decode, crop or write failure the path is cleared and the
                            // preview comes back for another shot.
                            CLPMCameraActivity.this.photoPath = null;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishingOrDestroyed()) {
                                        return;
                                    }
                                    loadingDialog.dismiss();
                                    surfaceView.setEnabled(true);
                                    try {
                                        camera.startPreview();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        } finally {
                            try {
                                if (bos != null) {
                                    bos.close();
                                }
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (Exception ignored) {
                            }
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                        }
                    }
                }).start();
            }
        };
    }

    private void initListeners() {
        takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps once photoIndex is past getPhotoCount; a count of zero therefore
                // allows no shot at all. The dialog and disabled surface are undone here only if
                // takePicture itself throws.
                if (photoIndex <= cameraOptions.getPhotoCount()) {
                    loadingDialog.show("正在处理照片");
                    surfaceView.setEnabled(false);
                    try {
                        camera.takePicture(null, null, pictureCallback);
                        startSplashAnimation();
                    } catch (Exception ignore) {
                        loadingDialog.dismiss();
                        surfaceView.setEnabled(true);
                    }
                }
            }
        });

        // retake photo
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes only the pending file. photoIndex is unchanged, so showPreviewState
                // brings back the same description and mask for the retake.
                if (!TextUtils.isEmpty(photoPath)) {
                    File photoFile = new File(photoPath);
                    if (photoFile.exists() && photoFile.isFile()) {
                        photoFile.delete();
                    }
                }
                surfaceView.setEnabled(true);
                try {
                    camera.startPreview();
                    showPreviewState();
                } catch (Exception ignore) {
                }
            }
        });

        // complete, take next or finish activity
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the reviewed path before choosing. With a count of 3, completes at index
                // 1 and 2 advance to 2 and 3, and the complete at 3 returns all three paths.
                photoPaths.add(photoPath);
                photoPath = null;
                if (photoIndex == cameraOptions.getPhotoCount()) {
                    // complete, finish activity and return photo paths
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("photoData", photoPaths);
                    setResult(2222, intent);
                    finish();
                } else {
                    photoIndex += 1;
                    surfaceView.setEnabled(true);
                    camera.startPreview();
                    showPreviewState();
                }
            }
        });

        albumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns 5555 with no data, so photos already completed in photoPaths are not
                // handed back.
                setResult(5555);
                finish();
            }
        });

        // The camera is opened from surfaceCreated, not from setupViews, so nothing can be
        // captured until this callback fires.
        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (camera != null) {
                        camera.autoFocus(autoFocusCallback);
                    }
                } catch (Exception ignore) {
                }
            }
        });

        hasDescription = cameraOptions.getDescriptions() != null && cameraOptions.getDescriptions().length > 0;
        if (!TextUtils.isEmpty(cameraOptions.getHint())) {
            hasHint = true;
            hintBar.setVisibility(View.VISIBLE);
            hintBar.setMessage(cameraOptions.getHint());
            hintBar.setLevel(cameraOptions.getHintLevel());
        } else {
            hasHint = false;
            hintBar.setVisibility(View.GONE);
        }
        updateAlbumVisibility();
        // Computed after the listeners are set but before any surface exists, so the first
        // showPreviewState and shot see the final value.
        hasMask = cameraOptions.getMaskResIds() != null && cameraOptions.getMaskResIds().length > 0;
    }

    private void updateAlbumVisibility() {
        if (showAlbum) {
            albumTextView.setVisibility(View.VISIBLE);
        } else {
            albumTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Converts display rotation to degrees and subtracts it from the sensor mounting angle. Sensor
     * 90 at ROTATION_0 gives (90 - 0 + 360) % 360 = 90; at ROTATION_270 it gives 180.
     */
    private void updateCameraOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;

        result = (info.orientation - degrees + 360) % 360;
        try {
            camera.setDisplayOrientation(result);
        } catch (Exception ignore) {
        }
    }

    /**
     * Passes previewHeight before previewWidth because sensor sizes are landscape. The preview
     * size is then chosen from the picture's aspect, and the surface height is stretched to match.
     * Any exception reaches surfaceCreated, which finishes with 4444.
     */
    private void configureCameraParameters() throws Exception {
        Camera.Parameters params = camera.getParameters();
        // set picture size according to preview size
        Camera.Size pictureSize = CameraSizeUtils.findPictureSize(params, previewHeight, previewWidth);
        params.setPictureSize(pictureSize.width, pictureSize.height);
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        Camera.Size previewSize = CameraSizeUtils.findPreviewSize(this, sizes, pictureSize.width / (double) pictureSize.height);
        if (!params.getPreviewSize().equals(previewSize)) {
            params.setPreviewSize(previewSize.width, previewSize.height);
        }
        // Height-over-width ratio of the picture. A 4000x3000 picture gives 0.75, so a 1920-high
        // preview is laid out as (int)(1920 / 0.75) = 2560 high with width unchanged.
        float previewRate = pictureSize.height * 1f / pictureSize.width;
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        layoutParams.width = previewWidth;
        layoutParams.height = (int) (previewHeight / previewRate);
        surfaceView.setLayoutParams(layoutParams);
        setContinuousFocus(params);
        camera.setParameters(params);
    }

    /**
     * Prefers continuous-picture focus, falls back to continuous-video, and otherwise leaves the
     * camera's current mode. It only edits the Parameters object; setParameters applies it
     * afterwards.
     */
    private void setContinuousFocus(Camera.Parameters parameters) {
        List<String> fs = parameters.getSupportedFocusModes();
        if (fs != null && fs.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (fs != null && fs.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
    }

    /**
     * Builds the fade once and restarts it on each shot: the splash view's alpha drops from 1 to 0
     * over 100 ms.
     */
    private void startSplashAnimation() {
        if (splashAnimator == null) {
            splashAnimator = ObjectAnimator.ofFloat(splashView, "alpha", 1f, 0f);
            splashAnimator.setDuration(100);
            splashAnimator.setInterpolator(new AccelerateInterpolator());
        }

        splashAnimator.start();
    }

    // rotates the bitmap; the original is recycled when a new one was created
    private Bitmap rotateBitmap(Bitmap origin, int orientation) {
        // On OutOfMemoryError the original is returned unrotated and not recycled, so the caller
        // still saves a picture.
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        Bitmap newBit = null;
        try {
            newBit = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        } catch (OutOfMemoryError ignore) {
        }
        if (newBit == null) {
            newBit = origin;
        }
        if (origin != newBit) {
            origin.recycle();
        }
        return newBit;
    }

    private void findViews() {
        surfaceView = findViewById(R.id.clpm_camera_sv);
        splashView = findViewById(R.id.clpm_splash_view);
        maskView = findViewById(R.id.clpm_mask_iv);
        bottomDescView = findViewById(R.id.clpm_bottom_desc_tv);
        showImageView = findViewById(R.id.clpm_show_iv);
        takeButton = findViewById(R.id.clpm_take_btn_tv);
        bottomButtonsLayout = findViewById(R.id.clpm_bottom_buttons_rl);
        albumTextView = findViewById(R.id.clpm_album_tv);
        retakeButton = findViewById(R.id.clpm_retake_btn);
        completeButton = findViewById(R.id.clpm_complete_btn);
        hintBar = findViewById(R.id.clpm_hint_bar);
        cameraContentLayout = findViewById(R.id.clpm_camera_content_rl);
        showLayout = findViewById(R.id.clpm_show_ll);
        // The loading dialog is created here, so every later show and dismiss relies on findViews
        // having run.
        loadingDialog = new LoadingDialog(this);
    }

    private void showPhotoTakenState() {
        photoTaken = true;

        takeButton.setVisibility(View.GONE);
        bottomButtonsLayout.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.VISIBLE);
        albumTextView.setVisibility(View.GONE);

        if (hasMask) {
            maskView.setVisibility(View.GONE);
        }
        if (hasDescription) {
            bottomDescView.setVisibility(View.GONE);
        }
        if (hasHint) {
            hintBar.setVisibility(View.GONE);
        }
        // Labels the button by whether this shot is the last one, matching the finish-or-advance
        // choice made in the complete listener.
        if (photoIndex == cameraOptions.getPhotoCount()) {
            completeButton.setText(getString(R.string.clpm_complete));
        } else {
            completeButton.setText(getString(R.string.clpm_next_photo));
        }
    }

    private void showPreviewState() {
        photoTaken = false;

        // Descriptions and masks are optional per shot: an array shorter than getPhotoCount hides
        // that element for the later shots.
        if (hasDescription && cameraOptions.getDescriptions().length >= photoIndex) {
            bottomDescView.setText(Html.fromHtml(cameraOptions.getDescriptions()[photoIndex - 1]));
            bottomDescView.setVisibility(View.VISIBLE);
        } else {
            bottomDescView.setVisibility(View.GONE);
        }

        if (hasMask && cameraOptions.getMaskResIds().length >= photoIndex) {
            maskView.setImageResource(cameraOptions.getMaskResIds()[photoIndex - 1]);
            maskView.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(cameraOptions.getMaskResIds()[photoIndex - 1]);
            int maskHeight = drawable.getIntrinsicHeight();
            int maskWidth = drawable.getIntrinsicWidth();

            // 通过预览宽度、高度来控制mask大小，裁剪后的效果与mask显示保持一致
            int left, top, right, bottom;
            int realMaskHeight, realMaskWidth;
            // Fits the mask's long side to the preview. A 600x400 mask in a 1080x1920 preview gets
            // width 1080 and height (int)(400*1080/600f) = 720, centred at top 600. A 400x600 mask
            // gets height 1920 and width 1280, which overhangs, so left -100 and right 1180 are
            // clamped below.
            if (maskHeight > maskWidth) {
                realMaskHeight = previewHeight;
                realMaskWidth = (int) (maskWidth * realMaskHeight / (float) maskHeight);
            } else {
                realMaskWidth = previewWidth;
                realMaskHeight = (int) (maskHeight * realMaskWidth / (float) maskWidth);
            }

            previewRect = new Rect();

            left = previewWidth / 2 - realMaskWidth / 2;
            top = previewHeight / 2 - realMaskHeight / 2;
            right = previewWidth / 2 + realMaskWidth / 2;
            bottom = previewHeight / 2 + realMaskHeight / 2;

            previewRect.set(
                    left < 0 ? 0 : left,
                    top < 0 ? 0 : top,
                    right > previewWidth ? previewWidth : right,
                    bottom > previewHeight ? previewHeight : bottom);

            // Fills a preview-sized overlay with the background colour, then draws the mask into
            // previewRect with SRC. Mask pixels, alpha included, replace the fill there, so
            // transparent mask areas show the camera through.
            Bitmap tailorBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tailorBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            canvas.drawColor(getResources().getColor(R.color.clpm_camera_backgroud));
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), cameraOptions.getMaskResIds()[photoIndex - 1])
                    , new Rect(0, 0, maskWidth, maskHeight)
                    , previewRect, paint);
            maskView.setImageDrawable(new BitmapDrawable(getResources(), tailorBitmap));
        } else {
            // Clearing hasMask here stops later shots from being cropped and keeps
            // showPhotoTakenState from touching the mask view.
            hasMask = false;
            maskView.setVisibility(View.GONE);
            previewRect = new Rect();
            previewRect.set(0, 0, previewWidth, previewHeight);
        }

        // Places the review image over exactly the mask window, so the cropped photo appears where
        // its outline was.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) showImageView.getLayoutParams();
        layoutParams.width = previewRect.width();
        layoutParams.height = previewRect.height();
        layoutParams.topMargin = previewRect.top;
        layoutParams.leftMargin = previewRect.left;
        showImageView.setLayoutParams(layoutParams);

        takeButton.setVisibility(View.VISIBLE);
        bottomButtonsLayout.setVisibility(View.GONE);
        showLayout.setVisibility(View.INVISIBLE);
        updateAlbumVisibility();

        if (hasHint) {
            hintBar.setVisibility(View.VISIBLE);
        } else {
            hintBar.setVisibility(View.GONE);
        }
    }

    private String createPhotoPath() {
        File photoFile = PhotoFileUtils.cameraFile(this);
        // Creates missing parent folders. The mkdirs result is not checked, so a failure shows up
        // only when the file is opened for writing in pictureCallback.
        if (!photoFile.getParentFile().exists()) {
            photoFile.getParentFile().mkdirs();
        }
        return photoFile.getAbsolutePath();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On the two manufacturers checked, hiding the SurfaceView destroys its surface.
        // surfaceDestroyed then releases the camera, and onResume's show recreates it.
        if (DeviceChecker.isManufacturer("OPPO") || DeviceChecker.isManufacturer("VIVO")) {
            surfaceView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (DeviceChecker.isManufacturer("OPPO") || DeviceChecker.isManufacturer("VIVO")) {
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open(cameraId);
            if (camera == null) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("exception", new PhotoMasterException(1, "cannot get camera!"));
                setResult(4444, resultIntent);
                finish();
            }

            // The content layout size is read only here, after layout. Both
            // configureCameraParameters and showPreviewState need previewWidth and previewHeight
            // set first.
            previewWidth = cameraContentLayout.getWidth();
            previewHeight = cameraContentLayout.getHeight();
            screenHeight = previewHeight;
            screenWidth = previewWidth;

            if (camera == null) return;
            try {
                updateCameraOrientation();
                configureCameraParameters();
                if (!photoTaken) {
                    showPreviewState();
                }
                // Re-enables the shutter that surfaceDestroyed disabled when an earlier surface
                // went away.
                if (!takeButton.isEnabled()) {
                    takeButton.setEnabled(true);
                }
            } catch (Exception e) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("exception", new PhotoMasterException(1, e));
                setResult(4444, resultIntent);
                finish();
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception exp) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("exception", new PhotoMasterException(1, "camera initialize failed!"));
            setResult(4444, resultIntent);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only rebinds the display. With the camera already released the call throws and is
        // ignored.
        if (holder == null) return;
        try {
            camera.setPreviewDisplay(holder);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (camera != null) {
                // Clears the preview callback and stops the preview before release. The field is
                // nulled so other handlers see no camera until surfaceCreated opens a new one.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception ignore) {
        }
        // Keeps the shutter disabled while no camera is open, so takePicture is not called on a
        // released or null camera.
        takeButton.setEnabled(false);
    }
}
