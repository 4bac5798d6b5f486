/*
 * Lets the user walk down a tree of issue categories fetched from FeedbackApi, with one
 * IssueCategoryFragment per level. When a leaf is picked, the screen either returns the chosen
 * path to the caller or, in direct-submit mode, uploads the attached images and submits the
 * feedback itself. The fragments list and the selectedCategories path grow and shrink together:
 * picking a category with children pushes a new level, and back pops one. The listener returned by
 * getCategoryListener receives each pick. In direct-submit mode, each image is read on a worker
 * thread and uploaded one at a time in order, and the returned ids are sent with the category ids,
 * content and contact.
 */
package com.dratetia.module.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.dratetia.libraries.clui.tips.PageAlertView;
import com.dratetia.libraries.clui.tips.ToastUtil;
import com.dratetia.module.feedback.api.FeedbackApi;
import com.dratetia.module.feedback.api.FeedbackUploadApi;
import com.dratetia.module.feedback.model.ApiResponse;
import com.dratetia.module.feedback.model.IssueCategory;
import com.dratetia.module.feedback.model.SubmitResponse;
import com.dratetia.module.feedback.model.UploadResponse;
import com.dratetia.module.feedback.ui.fragment.IssueCategoryFragment;
import com.dratetia.module.feedback.util.ImageFileReader;
import com.dratetia.module.feedback.widget.LoadingDialog;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.network.CacheManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 问题分类界面
 */
public class FeedbackIssueCategoriesActivity extends BaseActivity {

    /**
     * 分类选择回调
     */
    public interface CategoryListener {
        /**
         * Receives a pick of a category that may have children; the activity appends it to the
         * path and shows its children as a new level.
         */
        void onSubCategorySelected(IssueCategory category);

        /**
         * Receives a pick that ends the walk; the activity either returns the path or starts the
         * upload and submit.
         */
        void onLeafCategorySelected(IssueCategory category);
    }

    /**
     * Opens the screen for a result with request code 103. directSubmit chooses between returning
     * the path and submitting from here. results carries a path picked earlier, and its last id
     * becomes lastCategoryId.
     */
    public static void startForSubmit(Activity activity, boolean directSubmit, String carNum, String content, ArrayList<String> images,
                                      String contact, ArrayList<IssueCategory> results, HashMap<String, String> extraData) {
        Intent intent = new Intent(activity, FeedbackIssueCategoriesActivity.class);
        intent.putExtra("directSubmit", directSubmit);
        intent.putExtra("carNumber", carNum);
        intent.putExtra("content", content);
        intent.putExtra("contact", contact);
        intent.putStringArrayListExtra("images", images);
        intent.putParcelableArrayListExtra("issueCategoryResult", results);
        intent.putExtra("extraData", extraData);
        activity.startActivityForResult(intent, 103);
    }

    private CategoryListener categoryListener;
    private FragmentManager fragmentManager;
    private PageAlertView alertView;

    private boolean directSubmit;     //是否要直接提交反馈
    private String carNumber;
    private String content;
    private String contact;
    private List<String> images;
    /**
     * Path of picked categories from the top level down; entries 0, 1 and 2 are sent as category1
     * to category3.
     */
    private ArrayList<IssueCategory> selectedCategories;
    /**
     * Stack of category levels in display order; pushFragment and popFragment keep only the newest
     * one attached.
     */
    private List<Fragment> fragments;
    /**
     * Index in images of the image to upload next. It is reset to 0 on every failure and after the
     * last upload.
     */
    private int uploadIndex;
    /**
     * Server ids of the images uploaded so far in this attempt. The list is created only in
     * direct-submit mode.
     */
    private ArrayList<String> uploadedImageIds;
    private LoadingDialog loadingDialog;
    private String lastCategoryId;
    private HashMap<String, String> extraData;

    private FeedbackApi feedbackApi;

    /**
     * Created on the main thread, so work posted to it from the image-reading thread runs on the
     * main thread.
     */
    private Handler handler;

    private String categoryId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        directSubmit = getIntent().getBooleanExtra("directSubmit", false);
        // categoryId is not written by startForSubmit, so it is null unless the caller supplies it
        // another way.
        categoryId = getIntent().getStringExtra("categoryId");
        // A missing list becomes an empty one, so the later size checks and adds never meet null.
        selectedCategories = getIntent().getParcelableArrayListExtra("issueCategoryResult");
        if (selectedCategories == null){
            selectedCategories = new ArrayList<>();
        }
        if (!selectedCategories.isEmpty()){
            // Keeps the id of the deepest category passed in, before loadIssueCategories replaces
            // the path.
            lastCategoryId = selectedCategories.get(selectedCategories.size() - 1).getId();
        }

        if(directSubmit) {
            carNumber = getIntent().getStringExtra("carNumber");
            content = getIntent().getStringExtra("content");
            contact = getIntent().getStringExtra("contact");
            images = getIntent().getStringArrayListExtra("images");
            try {
                // Any exception from reading or casting the extra is swallowed, which leaves
                // extraData null.
                extraData = (HashMap<String, String>) getIntent().getSerializableExtra("extraData");
            }catch (Exception e){
                //ignore
            }
            // onLeafCategorySelected reads this list's size to decide where uploads start.
            uploadedImageIds = new ArrayList<>();
        }

        fragments = new ArrayList<>();
        handler = new Handler();

        fragmentManager = getSupportFragmentManager();
        initToolbar();

        alertView = (PageAlertView) findViewById(R.id.alert_view);
        // loadIssueCategories, called next, shows the loading tip and fetches the top level.
        feedbackApi = CacheManager.get(FeedbackApi.class);
        //init first fragment
        loadIssueCategories();

        // Set after the request starts. Retrofit delivers the response on the main thread after
        // onCreate returns, so the listener exists before any level is shown.
        categoryListener = new CategoryListener() {
            @Override
            public void onSubCategorySelected(IssueCategory category) {
                selectedCategories.add(category);

                if (category.getSubCategories() != null && !category.getSubCategories().isEmpty()) {
                    // The children become a new level. A category without children still joins the
                    // path but pushes no level.
                    IssueCategoryFragment fragment = IssueCategoryFragment.newInstance((ArrayList) category.getSubCategories());
                    fragments.add(fragment);
                    pushFragment();
                }
            }

            @Override
            public void onLeafCategorySelected(IssueCategory category) {
                // A tap while an upload or submit runs starts nothing more.
                if (directSubmit && loadingDialog != null && loadingDialog.isAdded()) {
                    return;
                }
                // A leaf kept from an earlier try that failed is replaced, not followed.
                int last = selectedCategories.size() - 1;
                if (last >= 0 && (selectedCategories.get(last).getSubCategories() == null || selectedCategories.get(last).getSubCategories().isEmpty())) {
                    selectedCategories.remove(last);
                }
                selectedCategories.add(category);

                // With no images, the feedback is submitted at once. Otherwise, uploadIndex starts
                // at the number of ids already kept.
                if (directSubmit) {
                    if (images.isEmpty()) {
                        submitFeedback();
                    } else {
                        uploadIndex = uploadedImageIds.size();
                        uploadNextImage();
                    }
                } else {
                    // Outside direct-submit mode, the whole path goes back under
                    // selectIssueCategory and the screen closes.
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("selectIssueCategory", selectedCategories);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        };

    }


    /**
     * True for roles 6 and 3. For these roles, loadIssueCategories can open at the children of the
     * category named by categoryId.
     */
    public static boolean isSpecialChannel(){
        return FeedbackGlobals.userRole == 6
                || FeedbackGlobals.userRole == 3;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clfb_activity_issue_category;
    }

    private void initToolbar() {
        toolbar.setTitle(R.string.clfb_feedback);
    }

    @Override
    public void onBackPressed() {
        // Above the first level, back shows the previous level and drops the last fragment and the
        // last path entry. At the first level, back clears both and closes without setting a
        // result.
        if (fragments.size() > 1) {
            // popFragment reads the last two entries, so it must run before the list shrinks.
            popFragment();

            fragments.remove(fragments.size() - 1);
            if (!selectedCategories.isEmpty()) {
                selectedCategories.remove(selectedCategories.size() - 1);
            }
        } else {
            selectedCategories.clear();
            fragments.clear();
            finish();
        }
    }

    //load issue categories
    private void loadIssueCategories() {
        tipDialog.showLoading(getString(R.string.clfb_loading));
        feedbackApi.getIssueCategories().enqueue(new Callback<ApiResponse<IssueCategory>>() {
            @Override
            public void onResponse(Call<ApiResponse<IssueCategory>> call, Response<ApiResponse<IssueCategory>> response) {
                // A response that arrives once isActivityFinished reports true is dropped, so no
                // views of a closing screen are touched.
                if (isActivityFinished()) {
                    return;
                }
                tipDialog.dismiss();
                //主线程返回
                ApiResponse body = response.body();

                if (body != null && body.getCode() == 0) {
                    if (body.getData() != null && !body.getData().isEmpty()) {
                        alertView.hide();
                        // The server list replaces any path passed in, so the path built from here
                        // on starts empty.
                        selectedCategories.clear();
                        ArrayList<IssueCategory> categoryList = (ArrayList<IssueCategory>) body.getData();
                        IssueCategoryFragment fragment = null;
                        // For roles 3 and 6 with a categoryId, the matching top category becomes
                        // the first path entry and its children become the first level. If nothing
                        // matches, or the match has no children, the full top list is shown, but a
                        // found match still stays in the path.
                        if (isSpecialChannel() && !TextUtils.isEmpty(categoryId)) {
                            ArrayList<IssueCategory> temp = new ArrayList<>();
                            for (IssueCategory issueCategory : categoryList) {
                                if (issueCategory == null || TextUtils.isEmpty(issueCategory.getId())) {
                                    continue;
                                }
                                if (issueCategory.getId().equals(categoryId)) {
                                    if (issueCategory.getSubCategories() != null) {
                                        temp.addAll(issueCategory.getSubCategories());
                                    }
                                    selectedCategories.add(issueCategory);
                                    break;
                                }
                            }
                            if (temp.size() == 0) temp.addAll(categoryList);
                            fragment = IssueCategoryFragment.newInstance(temp);
                        } else {
                            fragment = IssueCategoryFragment.newInstance(categoryList);
                        }
                        fragments.add(fragment);
                        pushFragment();
                    } else {
                        // An empty list shows the server message, if there is one, along with the
                        // no-content alert.
                        if (!TextUtils.isEmpty(body.getMsg())) {
                            ToastUtil.showToast(FeedbackIssueCategoriesActivity.this, body.getMsg());
                        }
                        alertView.showAlert(getString(R.string.clfb_no_content), R.drawable.clfb_alert_no_content);
                    }
                } else {
                    // A missing body or a non-zero code shows the failure tip and the same
                    // no-content alert.
                    tipDialog.showFailure();
                    alertView.showAlert(getString(R.string.clfb_no_content), R.drawable.clfb_alert_no_content);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<IssueCategory>> call, Throwable t) {
                if (isActivityFinished()) {
                    return;
                }
                // A network failure shows the failure tip and the network-error alert.
                tipDialog.showFailure();
                alertView.showAlert(getString(R.string.clfb_network_error), R.drawable.clfb_alert_network_error);
            }
        });
    }

    /**
     * Reuses one LoadingDialog and shows it only if it is not already added, so successive uploads
     * and the submit share one dialog. Then it reads the image at uploadIndex off the main thread.
     */
    private void uploadNextImage() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }
        loadingDialog.setMessage(getString(R.string.clfb_uploading_image));
        if (!loadingDialog.isAdded()) {
            loadingDialog.show(getSupportFragmentManager());
        }

        uploadImageFromPath(images.get(uploadIndex));
    }

    /**
     * Posts the bytes as a multipart body. Each success adds the returned temp id and moves
     * uploadIndex on until it equals images.size(). For example, with 3 images the third success
     * makes it 3, resets it to 0 and calls submitFeedback.
     */
    private void uploadImage(byte[] data) {
        // A failed file read ends the upload like a refused one.
        if (data == null) {
            ToastUtil.showToast(FeedbackIssueCategoriesActivity.this, "图片上传失败，请重新尝试");
            uploadIndex = 0;
            uploadedImageIds.clear();
            loadingDialog.dismiss();
            return;
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), data);
        CacheManager.get(FeedbackUploadApi.class)
                .uploadImage(5, requestBody)
                .enqueue(new Callback<UploadResponse>() {
                    @Override
                    public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                        if (isActivityFinished()) {
                            return;
                        }
                        UploadResponse body = response.body();
                        if (body != null) {
                            // A refusal, a missing id or a missing body resets the index and the
                            // ids, so the next leaf pick uploads again from the first image.
                            if (body.getCode() != 0) {
                                ToastUtil.showToast(FeedbackIssueCategoriesActivity.this, "图片上传失败，请重新尝试");
                                uploadIndex = 0;
                                uploadedImageIds.clear();
                                loadingDialog.dismiss();
                                return;
                            }
                            String id = (String) body.getData().get("temp");
                            if (!TextUtils.isEmpty(id)) {
                                uploadedImageIds.add(id);

                                uploadIndex++;
                                if (uploadIndex == images.size()) {
                                    uploadIndex = 0;
                                    loadingDialog.dismiss();
                                    // submitFeedback reuses the same dialog and shows the
                                    // submitting text.
                                    submitFeedback();
                                } else {
                                    uploadNextImage();
                                }
                            } else {
                                ToastUtil.showToast(FeedbackIssueCategoriesActivity.this, "图片上传失败，请重新尝试");
                                uploadIndex = 0;
                                uploadedImageIds.clear();
                                loadingDialog.dismiss();
                            }
                        } else {
                            ToastUtil.showToast(FeedbackIssueCategoriesActivity.this, "图片上传失败，请重新尝试");
                            uploadIndex = 0;
                            uploadedImageIds.clear();
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<UploadResponse> call, Throwable t) {
                        if (isActivityFinished()) {
                            return;
                        }
                        // A network failure resets the upload state in the same way as a refusal.
                        loadingDialog.dismiss();
                        ToastUtil.showToast(FeedbackIssueCategoriesActivity.this, "网络异常，请稍后重试");
                        uploadIndex = 0;
                        uploadedImageIds.clear();
                    }
                });
    }

    /**
     * Reads the file on a new thread so that file IO stays off the main thread. The bytes,
     * possibly null, are passed back through handler to uploadImage.
     */
    private void uploadImageFromPath(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] data = ImageFileReader.readImageBytes(FeedbackIssueCategoriesActivity.this, path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadImage(data);
                    }
                });
            }
        }).start();
    }

    /**
     * Joins the image ids with commas, so ids a, b and c become "a,b,c" and an empty list gives an
     * empty string. Path entries past the third are not sent, and missing levels are sent as null.
     */
    private void submitFeedback() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }
        loadingDialog.setMessage(getString(R.string.clfb_submitting));
        if (!loadingDialog.isAdded()) {
            loadingDialog.show(getSupportFragmentManager());
        }

        StringBuilder picIdsBuilder = new StringBuilder();
        Iterator<String> it = uploadedImageIds.iterator();
        while (it.hasNext()) {
            String imageId = it.next();
            picIdsBuilder.append(imageId);
            if (it.hasNext()) {
                picIdsBuilder.append(",");
            }
        }
        String category1 = null;
        String category2 = null;
        String category3 = null;
        if (selectedCategories.size() > 0) {
            category1 = selectedCategories.get(0).getId();
        }
        if (selectedCategories.size() > 1) {
            category2 = selectedCategories.get(1).getId();
        }
        if (selectedCategories.size() > 2) {
            category3 = selectedCategories.get(2).getId();
        }
        String phone = null;
        // A phone is sent only for roles 6, 3 and 4: the typed contact if there is one, otherwise
        // the host app's feedback phone. Other roles send null.
        if(FeedbackGlobals.userRole == 6 || FeedbackGlobals.userRole == 3 || FeedbackGlobals.userRole == 4) {
            if(!TextUtils.isEmpty(contact)){
                phone = contact;
            }else{
                AppCourierClient appCourierClient = Courier.getInstance().getClient(AppCourierClient.class);
                if(appCourierClient != null){
                    phone = appCourierClient.getFeedbackPhone();
                }
            }
        }

        // extraData is sent as JSON text; when it is null, Gson produces the text null.
        feedbackApi.submitFeedback(carNumber, category1, category2, category3, content, phone, picIdsBuilder.toString(), new Gson().toJson(extraData))
                .enqueue(new Callback<SubmitResponse>() {
                    @Override
                    public void onResponse(Call<SubmitResponse> call, Response<SubmitResponse> response) {
                        if (isActivityFinished()) {
                            return;
                        }
                        SubmitResponse body = response.body();
                        loadingDialog.dismiss();
                        // Success needs code 0 and data; it opens the records screen and finishes
                        // with RESULT_OK. On any other result the screen stays open with its path,
                        // so the user can pick a leaf again.
                        if (body != null) {
                            if (body.getCode() == 0 && body.getData() != null) {
                                body.getData().getId();
                                ToastUtil.showToast(FeedbackIssueCategoriesActivity.this, getString(R.string.clfb_submit_done));
                                Intent intent = new Intent(FeedbackIssueCategoriesActivity.this, FeedbackRecordsActivity.class);
                                startActivity(intent);

                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtil.showToast(FeedbackIssueCategoriesActivity.this, "反馈提交失败，请稍后重试");
                            }
                        } else {
                            ToastUtil.showToast(FeedbackIssueCategoriesActivity.this, "反馈提交失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onFailure(Call<SubmitResponse> call, Throwable t) {
                        if (isActivityFinished()) {
                            return;
                        }
                        loadingDialog.dismiss();
                        ToastUtil.showToast(FeedbackIssueCategoriesActivity.this, "网络异常");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any error from dismissing the dialog during teardown is ignored.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            //ignore
        }
    }

    //fragment operations
    private void popFragment() {
        // Detaches the top level and adds back the level below it. commitAllowingStateLoss lets
        // this run even after the state is saved, but the change may then be lost if the state is
        // restored.
        Fragment removedFragment = fragments.get(fragments.size() - 1);
        Fragment fragment = fragments.get(fragments.size() - 2);
        fragmentManager.beginTransaction().remove(removedFragment).add(R.id.fb_issue_category_fl, fragment).commitAllowingStateLoss();
    }

    /**
     * Only the newest level is attached: the previous one is removed, not hidden, and popFragment
     * adds it back.
     */
    private void pushFragment() {
        FragmentTransaction action = fragmentManager.beginTransaction();
        if (fragments.size() > 1) {
            Fragment f0 = fragments.get(fragments.size() - 2);
            Fragment f1 = fragments.get(fragments.size() - 1);
            action.remove(f0).add(R.id.fb_issue_category_fl, f1);
        } else {
            action.add(R.id.fb_issue_category_fl, fragments.get(0));
        }

        action.commitAllowingStateLoss();
    }

    /**
     * The last id of the path passed in when the screen started, or null if no path was passed.
     */
    public String getLastCategoryId() {
        return lastCategoryId;
    }

    /**
     * Null until onCreate has run.
     */
    public CategoryListener getCategoryListener() {
        return categoryListener;
    }
}
