/*
 * Collects a feedback form (an optional car plate, an issue category path, an optional contact, up
 * to 300 characters of text, and photos) and sends it in two stages: the photos are uploaded one
 * at a time, then the form is posted with the returned values joined by commas. onCreate loads the
 * server form config, then initViews builds the rows, the text watcher and the photo list, and
 * readIntentExtras fills in prefilled text, photos and category. readIntentExtras must run after
 * initViews because it uses photoPaths and photoAdapter. When content is present but no category
 * has been chosen, submit hands the whole form to FeedbackIssueCategoriesActivity instead, while
 * uploadIndex and uploadedPhotoUrls carry upload progress across callbacks so that a later submit
 * can resume.
 */
package com.dratetia.module.feedback;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.dratetia.libraries.clui.tips.ToastUtil;
import com.dratetia.garbageclassification.permission.EventTracker;
import com.dratetia.module.feedback.adapter.PhotoAdapter;
import com.dratetia.module.feedback.api.FeedbackApi;
import com.dratetia.module.feedback.api.FeedbackUploadApi;
import com.dratetia.module.feedback.base.BaseFeedbackActivity;
import com.dratetia.module.feedback.model.ApiResponse;
import com.dratetia.module.feedback.model.FeedbackConfig;
import com.dratetia.module.feedback.model.IssueCategory;
import com.dratetia.module.feedback.model.SubmitResponse;
import com.dratetia.module.feedback.model.UnreadResponse;
import com.dratetia.module.feedback.model.UploadResponse;
import com.dratetia.module.feedback.util.ConfigManager;
import com.dratetia.module.feedback.util.PermissionHelper;
import com.dratetia.module.feedback.widget.LoadingDialog;
import com.dratetia.module.feedback.widget.menu.MenuBadgeHelper;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.network.CacheManager;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 填写反馈页
 */
public class FillFeedbackActivity extends BaseFeedbackActivity implements View.OnClickListener {

    private RelativeLayout carNumberRow;
    private EditText carNumberText;
    private RelativeLayout issueCategoryRow;
    private EditText issueCategoryText;
    private RelativeLayout contactRow;
    private EditText contactInput;
    private EditText contentInput;
    private TextView contentCountText;
    private RecyclerView photoList;
    private TextView submitButton;
    /**
     * Null until a plate list is loaded or the user picks one; it is sent as is, so null reaches
     * the submit call whenever the car row stays hidden.
     */
    private String selectedCarNumber = null;
    /**
     * Stays null in the branches of readIntentExtras that never query the client for plates.
     */
    private List<String> carNumbers;
    private PhotoAdapter photoAdapter;
    /**
     * Local photo paths in display order; the upload loop reads them by uploadIndex.
     */
    private ArrayList<String> photoPaths;
    private MenuItem recordsMenuItem;
    private Handler handler;
    /**
     * The chosen category path, root first; only the first three levels reach the server.
     */
    private ArrayList<IssueCategory> issueCategories;
    private String prefilledContent;
    private String prefilledCategoryId;
    private LoadingDialog uploadDialog;
    /**
     * Position in photoPaths of the photo being uploaded; it is reset to 0 after the last upload
     * and after any failure.
     */
    private int uploadIndex;
    /**
     * Server values for the first photoPaths entries, in the same order; it is cleared whenever
     * that match could break, on a removed photo or a failed upload.
     */
    private ArrayList<String> uploadedPhotoUrls;
    /**
     * Set by updateSubmitState when content exists but issueCategories is empty; submit then goes
     * through the category screen.
     */
    private boolean categoryMissing = false;
    /**
     * Extra key/value pairs from the launching intent, sent as JSON with the submission.
     */
    private HashMap<String, String> extraData;
    /**
     * Server form config; when it or its fillFeedbackConfig is null, row visibility falls back to
     * FeedbackGlobals.userRole.
     */
    private FeedbackConfig formConfig;
    private String contactPhone;//contactRow状态为VISIBLE时此值才有效


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before initViews and readIntentExtras, because both branch on it.
        formConfig = ConfigManager.getConfig();
        initToolbar();
        initViews();
        readIntentExtras();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clfb_activity_fill_feedback;
    }

    private void initToolbar() {
        toolbar.setTitle(R.string.clfb_feedback);
        // The returned item is kept so loadUnreadStatus can toggle its badge; the listener below
        // opens the records screen for item id 1.
        recordsMenuItem = MenuBadgeHelper.addMenuItem(toolbar.getMenu(), this, 0, 1, 1, "反馈记录");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    Intent intent = new Intent(FillFeedbackActivity.this, FeedbackRecordsActivity.class);
                    startActivity(intent);
                }
                return false;
            }
        });
    }

    private void initViews() {
        carNumberRow = (RelativeLayout) findViewById(R.id.fb_feedback_car_number_rl);
        carNumberText = (EditText) findViewById(R.id.fb_feedback_car_number);
        issueCategoryRow = (RelativeLayout) findViewById(R.id.fb_feedback_issue_category_rl);
        issueCategoryText = (EditText) findViewById(R.id.fb_feedback_issue_category_text);
        contactRow = (RelativeLayout) findViewById(R.id.fb_feedback_contact_rl);
        contactInput = (EditText) findViewById(R.id.fb_feedback_contact_et);
        contentInput = (EditText) findViewById(R.id.fb_feedback_content);
        contentCountText = (TextView) findViewById(R.id.fb_feedback_content_count);
        photoList = (RecyclerView) findViewById(R.id.fb_feedback_photos);
        submitButton = (TextView) findViewById(R.id.fb_submit_feedback_tv);

        carNumberRow.setOnClickListener(this);
        issueCategoryRow.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        //没有后台配置时按用户角色判断
        if (formConfig != null && formConfig.fillFeedbackConfig != null) {
            // With config, the contact row follows showContact, and a stored feedback phone is
            // prefilled and kept in contactPhone as the fallback used at submit.
            if (formConfig.fillFeedbackConfig.showContact) {
                contactRow.setVisibility(View.VISIBLE);
                contactPhone = Courier.getInstance().getClient(AppCourierClient.class).getFeedbackPhone();
                if (!TextUtils.isEmpty(contactPhone)) {
                    contactInput.setText(contactPhone);
                }
            } else {
                contactRow.setVisibility(View.GONE);
            }
            //问题分类是否显示
            if (formConfig.fillFeedbackConfig.showIssueCategory) {
                issueCategoryRow.setVisibility(View.VISIBLE);
            } else {
                issueCategoryRow.setVisibility(View.GONE);
            }
        } else {
            // Without config, only roles 6, 3 and 4 get the contact row, and the category row is
            // always shown.
            if (FeedbackGlobals.userRole == 6 || FeedbackGlobals.userRole == 3 || FeedbackGlobals.userRole == 4) {
                contactRow.setVisibility(View.VISIBLE);
                AppCourierClient appCourierClient = Courier.getInstance().getClient(AppCourierClient.class);
                if (appCourierClient != null) {
                    contactPhone = appCourierClient.getFeedbackPhone();
                    if (!TextUtils.isEmpty(contactPhone)) {
                        contactInput.setText(contactPhone);
                    }
                }
            } else {
                contactRow.setVisibility(View.GONE);
            }
            //问题分类是否显示
            issueCategoryRow.setVisibility(View.VISIBLE);
        }

        // The counter starts at 0/300 before any text; the watcher below keeps it current.
        contentCountText.setText(getString(R.string.clfb_feedback_editor_number, 0, 300));
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // At exactly 300 characters the limit hint shows and the count still updates.
                // Above 300 the text is cut to its first 300 characters; for example, pasting up
                // to 305 triggers a nested pass at 300.
                if (s.length() >= 300) {
                    showLimitReached();
                    if (s.length() > 300) {
                        contentInput.setText(s.toString().substring(0, 300));
                        // The nested call has counted the cut text; s still holds the long one.
                        return;
                    }
                }
                contentCountText.setText(getString(R.string.clfb_feedback_editor_number, s.length(), 300));

                // Each edit re-checks whether submit is enabled and whether a category is missing.
                updateSubmitState();
            }
        });

        photoAdapter = new PhotoAdapter(this);
        // A capacity of 4 only sizes the backing array and does not cap how many photos are held;
        // the grid below lays them out four to a row.
        photoPaths = new ArrayList<>(4);
        photoAdapter.attachTo(photoList);
        photoAdapter.setListener(new PhotoListener() {
            @Override
            public void onPhotosAdded(List<String> photos) {
                // Appending keeps uploadedPhotoUrls a valid prefix, so only the new photos are
                // uploaded on the next submit.
                photoPaths.addAll(photos);
                photoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPhotoRemoved(String photo) {
                photoPaths.remove(photo);
                // Values uploaded before no longer match the photos in order.
                uploadedPhotoUrls.clear();
                photoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPhotoAdded(String photo) {
                photoPaths.add(photo);
                photoAdapter.notifyDataSetChanged();
            }
        });

        photoList.setLayoutManager(new GridLayoutManager(this, 4));
        photoList.setAdapter(photoAdapter);

        issueCategories = new ArrayList<>();

        // READ_EXTERNAL_STORAGE exists from API 16, so the request is made only from there on; the
        // outcome arrives in onRequestPermissionsResult under code 201.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            requestStoragePermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the button state is re-derived after the
        // category or records screen closes; this also re-enables it after the category hand-off
        // left it disabled.
        updateSubmitState();

        loadUnreadStatus();
    }

    /**
     * Re-queried on each onResume, so the badge follows the server state every time the screen
     * comes back.
     */
    private void loadUnreadStatus() {
        CacheManager.get(FeedbackApi.class)
                .getUnreadStatus()
                .enqueue(new Callback<UnreadResponse>() {
                    @Override
                    public void onResponse(Call<UnreadResponse> call, Response<UnreadResponse> response) {
                        UnreadResponse unread = response.body();
                        if (unread != null && unread.getCode() == 0 && unread.getData() != null) {
                            // The badge is shown when the server reports hasUnread as the string
                            // "true", and hidden otherwise. Any error or failure also hides it.
                            if (TextUtils.equals(unread.getData().getHasUnread(), "true")) {
                                MenuBadgeHelper.setBadgeVisible(recordsMenuItem, true);
                            } else {
                                MenuBadgeHelper.setBadgeVisible(recordsMenuItem, false);
                            }
                        } else {
                            MenuBadgeHelper.setBadgeVisible(recordsMenuItem, false);
                        }
                    }

                    @Override
                    public void onFailure(Call<UnreadResponse> call, Throwable t) {
                        MenuBadgeHelper.setBadgeVisible(recordsMenuItem, false);
                    }
                });
    }

    private void readIntentExtras() {
        try {
            // This is an unchecked cast. A missing extra leaves extraData null, and any exception
            // is swallowed, which also leaves it null; Gson later writes null as the text null.
            extraData = (HashMap<String, String>) getIntent().getSerializableExtra("extraData");
        } catch (Exception e) {
        }
        prefilledContent = getIntent().getStringExtra("content");
        prefilledCategoryId = getIntent().getStringExtra("categoryId");
        // Prefilled local photos are appended before the adapter gets the list, so they display
        // and upload like picked ones.
        ArrayList<String> images = getIntent().getStringArrayListExtra("extraPicture");
        if (images != null) {
            photoPaths.addAll(images);
        }

        photoAdapter.setPhotos(photoPaths);


        handler = new Handler();
        // Created here, after initViews, yet read by the photo-removal callback and by submit,
        // which both fire only after onCreate returns.
        uploadedPhotoUrls = new ArrayList<>();

        //没有后台配置时按用户角色判断
        if (formConfig != null && formConfig.fillFeedbackConfig != null) {
            //车牌号码是否显示
            if (formConfig.fillFeedbackConfig.showCarNumber) {
                // With config, the car row appears only when showCarNumber is set and the client
                // returns at least one plate; the first plate is preselected.
                AppCourierClient appCourierClient = Courier.getInstance().getClient(AppCourierClient.class);
                carNumbers = appCourierClient.getCarNumber();
                if (carNumbers == null || carNumbers.isEmpty()) {
                    carNumberRow.setVisibility(View.GONE);
                } else {
                    carNumberRow.setVisibility(View.VISIBLE);
                    selectedCarNumber = carNumbers.get(0);
                    carNumberText.setText(selectedCarNumber);
                }
            } else {
                carNumberRow.setVisibility(View.GONE);
            }
        } else {
            // Without config, only role 1 gets the car row, and only when the client exists and
            // has plates.
            if (FeedbackGlobals.userRole == 1) {
                AppCourierClient appCourierClient = Courier.getInstance().getClient(AppCourierClient.class);
                if (appCourierClient != null) {
                    carNumbers = appCourierClient.getCarNumber();
                    if (carNumbers == null || carNumbers.isEmpty()) {
                        carNumberRow.setVisibility(View.GONE);
                    } else {
                        carNumberRow.setVisibility(View.VISIBLE);
                        selectedCarNumber = carNumbers.get(0);
                        carNumberText.setText(selectedCarNumber);
                    }
                } else {
                    carNumberRow.setVisibility(View.GONE);
                }
            } else {
                carNumberRow.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(prefilledContent)) {
            // setText fires the TextWatcher, so the counter, the 300-character cut and the submit
            // state all apply to prefilled text.
            contentInput.setText(prefilledContent);
        }

        if (!TextUtils.isEmpty(prefilledCategoryId)) {
            // Only an id arrives, so the full tree is fetched to rebuild the path from the root
            // down to that id.
            loadCategories(prefilledCategoryId);
        }
    }

    private void loadCategories(final String categoryId) {
        // The loading state is dismissed in both callbacks before any result is shown.
        tipDialog.showLoading(getString(R.string.clfb_loading));
        FeedbackApi service = CacheManager.get(FeedbackApi.class);
        service.getIssueCategories()
                .enqueue(new Callback<ApiResponse<IssueCategory>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<IssueCategory>> call, Response<ApiResponse<IssueCategory>> response) {
                        if (isActivityFinished()) return;
                        tipDialog.dismiss();
                        ApiResponse<IssueCategory> body = response.body();
                        if (body == null) {
                            tipDialog.showEmpty();
                            return;
                        }
                        if (body.getCode() == 0) {
                            if (body.getData() != null && !body.getData().isEmpty()) {
                                ArrayList<IssueCategory> pathCategory = new ArrayList<>();
                                findCategoryPath(body.getData(), pathCategory, categoryId);
                                // findCategoryPath fills the list leaf first, so reversing puts
                                // the root first. If the id is absent, the empty list clears
                                // issueCategories and leaves the label text as it was.
                                Collections.reverse(pathCategory);
                                onCategoriesSelected(pathCategory);
                            } else {
                                tipDialog.showEmpty();
                            }
                        } else {
                            // On a server error, the server message is shown as a toast when there
                            // is one, otherwise the empty state.
                            if (!TextUtils.isEmpty(body.getMsg())) {
                                ToastUtil.showToast(FillFeedbackActivity.this, body.getMsg());
                            } else {
                                tipDialog.showEmpty();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<IssueCategory>> call, Throwable t) {
                        if (isActivityFinished()) return;
                        tipDialog.dismiss();
                        tipDialog.showEmpty();
                    }
                });
    }

    /**
     * Searches depth first and returns true as soon as categoryId is found, adding the match and
     * then each ancestor as the recursion unwinds. For example, with A containing B containing C
     * and the id of C, the list becomes C, B, A. An item's own id is checked before its children,
     * so with repeated ids the first in that order wins. pathCategory is untouched when the id is
     * absent.
     */
    private boolean findCategoryPath(List<IssueCategory> data, List<IssueCategory> pathCategory, String categoryId) {
        for (IssueCategory category : data) {
            if (!TextUtils.equals(category.getId(), categoryId)) {
                if (category.getSubCategories() != null && !category.getSubCategories().isEmpty()) {
                    if (findCategoryPath(category.getSubCategories(), pathCategory, categoryId)) {
                        pathCategory.add(category);
                        return true;
                    }
                }
            } else {
                pathCategory.add(category);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fb_feedback_car_number_rl) {
            showCarNumberDialog();
        } else if (v.getId() == R.id.fb_feedback_issue_category_rl) {
            // The current path and the prefilled id go to the picker; its RESULT_OK under request
            // 101 replaces the selection in onActivityResult.
            Intent intent = new Intent(this, FeedbackIssueCategoriesActivity.class);
            intent.putParcelableArrayListExtra("issueCategoryResult", issueCategories);
            intent.putExtra("categoryId", prefilledCategoryId);
            startActivityForResult(intent, 101);
        } else if (v.getId() == R.id.fb_submit_feedback_tv) {
            EventTracker.INSTANCE.logEvent(this, "612_fankui", null);
            // Disabled first so a second tap cannot start more work; the failure callbacks and the
            // submit response re-enable it, and for the hand-off branch onResume does.
            submitButton.setEnabled(false);
            if (categoryMissing) {
                // With no category yet, the whole form is passed to the category screen with the
                // submit flag true, and nothing is uploaded here.
                FeedbackIssueCategoriesActivity.startForSubmit(this, true, selectedCarNumber, contentInput.getText().toString(), photoPaths, contactInput.getText().toString(), issueCategories, extraData);
            } else {
                // 全部图片已上传过时直接提交
                if (photoPaths.isEmpty() || uploadedPhotoUrls.size() >= photoPaths.size()) {
                    submitFeedback();
                } else {
                    // Resumes after the photos already uploaded. For example, two photos are
                    // uploaded before a failed submit and a third is then added: uploadIndex
                    // starts at 2 and only the third is sent.
                    uploadIndex = uploadedPhotoUrls.size();
                    uploadNextPhoto();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {
        // Request code 201 matches the check in onRequestPermissionsResult.
        PermissionHelper.requestPermissions(this, 201, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        });
    }

    private void showCarNumberDialog() {
        // Reached only from the car row, which readIntentExtras shows only when carNumbers has
        // entries.
        if (carNumbers.isEmpty()) {
            Toast.makeText(this, getString(R.string.clfb_feedback_no_car_toast), Toast.LENGTH_SHORT).show();
        } else {
            final List<String> carNumberList = new ArrayList<>();
            // The copy fixes the items for the dialog's lifetime.
            carNumberList.addAll(carNumbers);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // A checked position of -1 preselects no row. Rows are plain simple_list_item_1 text
            // views, and a tap stores the plate, shows it and closes the dialog.
            builder.setSingleChoiceItems(
                    new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, carNumberList) {
                        @Nullable
                        @Override
                        public String getItem(int position) {
                            return itemAt(position);
                        }

                        @Nullable
                        public String itemAt(int position) {
                            return carNumberList.get(position);
                        }

                        @NonNull
                        @Override
                        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                            if (convertView == null) {
                                convertView = LayoutInflater.from(FillFeedbackActivity.this).inflate(android.R.layout.simple_list_item_1, parent, false);
                            }

                            String item = itemAt(position);
                            TextView text = (TextView) convertView;
                            text.setText(item);
                            return convertView;
                        }
                    }
                    , -1
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedCarNumber = carNumberList.get(which);
                            carNumberText.setText(selectedCarNumber);
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Enables submit only for non-empty content; categoryMissing is recomputed only in that case
     * and otherwise keeps its last value.
     */
    private void updateSubmitState() {
        boolean contentEmpty = TextUtils.isEmpty(contentInput.getText().toString());
        if (!contentEmpty) {
            submitButton.setEnabled(true);
            categoryMissing = issueCategories == null || issueCategories.isEmpty();
        } else {
            submitButton.setEnabled(false);
        }
    }


    /**
     * Reuses one LoadingDialog for uploading and submitting and shows it only if it is not already
     * added. It then uploads photoPaths at uploadIndex, which must be below photoPaths.size().
     */
    private void uploadNextPhoto() {
        if (uploadDialog == null) {
            uploadDialog = new LoadingDialog();
        }
        uploadDialog.setMessage(getString(R.string.clfb_uploading_image));
        if (!uploadDialog.isAdded()) {
            uploadDialog.show(getSupportFragmentManager());
        }
        uploadPhoto(photoPaths.get(uploadIndex));
    }

    private void uploadPhoto(@NonNull String photo) {
        // The whole file is sent as the body under a multipart/form-data media type.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), new File(photo));
        FeedbackUploadApi requestApi = CacheManager.get(FeedbackUploadApi.class);
        requestApi.uploadImage(5, body)
                .enqueue(new Callback<UploadResponse>() {
                    @Override
                    public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                        if (isActivityFinished()) return;
                        UploadResponse body = response.body();
                        if (body != null) {
                            if (body.getCode() == 0) {
                                // The server value under the key temp is recorded in photo order;
                                // an empty value counts as a failed upload.
                                String temp = body.getData().get("temp");
                                if (!TextUtils.isEmpty(temp)) {
                                    uploadedPhotoUrls.add(temp);
                                    uploadIndex++;
                                    // After the last photo, for example index 2 of 2, progress
                                    // resets and submitFeedback sends the collected values.
                                    // Otherwise the next upload starts from this callback, so only
                                    // one upload runs at a time.
                                    if (uploadIndex == photoPaths.size()) {
                                        uploadIndex = 0;
                                        uploadDialog.dismiss();
                                        submitFeedback();
                                    } else {
                                        uploadNextPhoto();
                                    }
                                } else {
                                    ToastUtil.showToast(FillFeedbackActivity.this, "图片上传失败，请重新尝试");
                                    uploadIndex = 0;    //上传失败后，全部清0，本地图片继续显示
                                    uploadedPhotoUrls.clear();  //上传失败后，清空已上传被记录的image
                                    submitButton.setEnabled(true);
                                    uploadDialog.dismiss();
                                }
                            } else {
                                // A non-zero code and a null body take the same reset path, so the
                                // next submit restarts from the first photo with the local photos
                                // still shown.
                                ToastUtil.showToast(FillFeedbackActivity.this, "图片上传失败，请重新尝试");
                                uploadIndex = 0;
                                uploadedPhotoUrls.clear();
                                submitButton.setEnabled(true);
                                uploadDialog.dismiss();
                            }
                        } else {
                            ToastUtil.showToast(FillFeedbackActivity.this, "图片上传失败，请重新尝试");
                            uploadIndex = 0;
                            uploadedPhotoUrls.clear();
                            submitButton.setEnabled(true);
                            uploadDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<UploadResponse> call, Throwable t) {
                        if (isActivityFinished()) return;
                        // A network failure resets progress the same way.
                        uploadDialog.dismiss();
                        ToastUtil.showToast(FillFeedbackActivity.this, "网络异常，请稍后重试");
                        uploadIndex = 0;
                        uploadedPhotoUrls.clear();
                        submitButton.setEnabled(true);
                    }
                });
    }

    /**
     * Posts the form from the fields and uploadedPhotoUrls. It disables submit and shows the
     * dialog in submitting mode itself, because onClick can call it directly without the upload
     * loop.
     */
    private void submitFeedback() {
        submitButton.setEnabled(false);
        if (uploadDialog == null) {
            uploadDialog = new LoadingDialog();
        }
        uploadDialog.setMessage(getString(R.string.clfb_submitting));
        if (!uploadDialog.isAdded()) {
            uploadDialog.show(getSupportFragmentManager());
        }

        Call<SubmitResponse> request;
        FeedbackApi feedbackApi = CacheManager.get(FeedbackApi.class);
        StringBuilder pictureUrls = new StringBuilder();
        // Joins the values in photo order, for example a and b as a,b; with no photos the result
        // is an empty string.
        for (Iterator<String> iterator = uploadedPhotoUrls.iterator(); iterator.hasNext(); ) {
            String url = iterator.next();
            pictureUrls.append(url);
            if (iterator.hasNext()) {
                pictureUrls.append(",");
            }
        }
        String firstIssueType = null;
        String secondIssueType = null;
        String thirdIssueType = null;
        // Up to three levels fill the three issue-type parameters in root-first order; missing
        // levels stay null and deeper levels are not sent.
        if (issueCategories.size() > 0) {
            firstIssueType = issueCategories.get(0).getId();
        }
        if (issueCategories.size() > 1) {
            secondIssueType = issueCategories.get(1).getId();
        }
        if (issueCategories.size() > 2) {
            thirdIssueType = issueCategories.get(2).getId();
        }
        // An empty contact field falls back to contactPhone, which holds a value only if it was
        // read while the contact row was shown.
        request = feedbackApi.submitFeedback(selectedCarNumber,
                firstIssueType,
                secondIssueType,
                thirdIssueType,
                contentInput.getText().toString(),
                contactInput.getText().length() == 0 ? contactPhone : contactInput.getText().toString(),
                pictureUrls.toString(),
                new Gson().toJson(extraData));

        request.enqueue(new Callback<SubmitResponse>() {
            @Override
            public void onResponse(Call<SubmitResponse> call, Response<SubmitResponse> response) {
                if (isActivityFinished()) return;
                SubmitResponse body = response.body();
                // The dialog is dismissed and submit re-enabled before the result is checked, so
                // every failure leaves the form ready for a retry. Uploaded values are kept, so a
                // retry posts again without re-uploading; success opens the records screen and
                // closes this one.
                uploadDialog.dismiss();
                submitButton.setEnabled(true);
                if (body != null) {
                    if (body.getCode() == 0 && body.getData() != null) {
                        String id = body.getData().getId();
                        ToastUtil.showToast(FillFeedbackActivity.this, getString(R.string.clfb_submit_done));

                        Intent intent = new Intent(FillFeedbackActivity.this, FeedbackRecordsActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showToast(FillFeedbackActivity.this, "反馈提交失败，请稍后重试");
                    }
                } else {
                    ToastUtil.showToast(FillFeedbackActivity.this, "反馈提交失败，请稍后重试");
                }
            }

            @Override
            public void onFailure(Call<SubmitResponse> call, Throwable t) {
                if (isActivityFinished()) return;
                uploadDialog.dismiss();
                submitButton.setEnabled(true);
                ToastUtil.showToast(FillFeedbackActivity.this, "网络异常");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The picker's path replaces the current selection.
            if (requestCode == 101) {
                onCategoriesSelected(data.<IssueCategory>getParcelableArrayListExtra("selectIssueCategory"));
            }

            // A RESULT_OK under request 103 closes this screen as well.
            if (requestCode == 103) {
                finish();
            }
        }
    }

    /**
     * Replaces the selection and shows the names joined with "-", for example Vehicle and Brakes
     * as Vehicle-Brakes. A null list leaves everything as it was; an empty list clears the
     * selection but keeps the old label text.
     */
    private void onCategoriesSelected(List<IssueCategory> categories) {
        if (categories != null) {
            issueCategories.clear();
            issueCategories.addAll(categories);
            StringBuilder text = new StringBuilder();
            for (Iterator<IssueCategory> iterator = issueCategories.iterator(); iterator.hasNext(); ) {
                IssueCategory category = iterator.next();
                text.append(category.getName());
                if (iterator.hasNext()) {
                    text.append("-");
                }
            }
            String issueTypes = text.toString();
            if (!TextUtils.isEmpty(issueTypes)) {
                issueCategoryText.setText(issueTypes);
                // The label is blanked here, yet issueCategories keeps that one entry, so with
                // content present categoryMissing becomes false and only the first issue type is
                // sent.
                if (FeedbackIssueCategoriesActivity.isSpecialChannel() && categories.size() == 1 && categories.get(0).getSubCategories() != null && categories.get(0).getSubCategories().size() > 0) {
                    //如果问题类别只有第一层（没有填写后面的层），那么文本应该为空
                    issueCategoryText.setText("");
                }
            }
            // Recomputes categoryMissing against the new selection.
            updateSubmitState();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any denial only shows a toast. An empty grantResults array leaves granted true.
        if (requestCode == 201) {
            boolean granted = true;
            for (int r : grantResults) {
                if (r == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    break;
                }
            }

            if (!granted) {
                Toast.makeText(this, "请授权相应的权限，以便我们为您提供更好的服务", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception thrown while dismissing the dialog during teardown is ignored.
        try {
            if (uploadDialog != null) {
                uploadDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Delegates to the adapter; within this class, photoPaths itself changes only in
     * readIntentExtras and the PhotoListener callbacks.
     */
    @Override
    public void addPhotos(@NonNull List<String> photos) {
        photoAdapter.setPhotos(photos);
    }

    @Override
    public void showPhotoError(@Nullable Throwable cause) {
        photoAdapter.showError(cause);
    }

    @Override
    public void clearPhotos() {
        photoAdapter.clear();
    }

    /**
     * Callbacks through which the adapter reports picks and removals, so the activity can keep
     * photoPaths in step.
     */
    public interface PhotoListener {

        void onPhotosAdded(List<String> photos);

        void onPhotoRemoved(String photo);

        void onPhotoAdded(String item);
    }

    /**
     * Puts the same keys that readIntentExtras reads. No extraPicture list is added, so the photos
     * start empty.
     */
    public static void start(Context context, String categoryId, String content, HashMap<String, String> extraData) {
        Intent intent = new Intent(context, FillFeedbackActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("content", content);
        intent.putExtra("extraData", extraData);
        context.startActivity(intent);
    }
}
