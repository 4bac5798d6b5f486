/*
 * Asks for the two storage permissions and reports the outcome through PermissionCallback.
 * requestPermissions stores the callback and starts the system request. If anything is denied, it
 * opens PermissionDialog. That dialog's button re-checks both states and sorts them into a
 * still-requestable list and a denied-forever list. processResults then works through the head of
 * the first non-empty list, showing either a re-request prompt or a prompt that opens system
 * settings. It reports true once both lists are empty, or false when the user refuses a prompt.
 * One shared key listener stops back presses from closing any of these dialogs.
 */
package com.dratetia.garbageclassification.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dratetia.garbageclassification.R;
import com.dratetia.support.common.utils.ActivityUtils;
import com.dratetia.support.permission.PermissionHelper;
import com.dratetia.support.permission.listener.PermissionResultListener;
import com.dratetia.support.permission.listener.PermissionStateListener;
import com.dratetia.support.permission.listener.SinglePermissionListener;
import com.dratetia.support.permission.model.PermissionItem;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {

    /**
     * Shared with PermissionDialog, which reports through this field rather than the method
     * parameter, so a later requestPermissions call replaces the callback that an already open
     * dialog will answer.
     */
    private PermissionCallback callback;
    /**
     * Positions 0 and 1 line up with storageLabels and storageDescriptions; updateStorageHint,
     * getPermissionLabel and getPermissionDescription identify a permission by comparing its name
     * with these two entries.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private String[] storageLabels = new String[]{"存储空间", "存储空间"};
    private String[] storageDescriptions = new String[]{"存储个人信息", "读取已保存数据"};

    /**
     * Starts the system request for both storage permissions; the result arrives later, either
     * directly through permissionCallback or through the dialog chain after a denial.
     */
    public void requestPermissions(@NonNull Activity activity, PermissionCallback permissionCallback) {
        callback = permissionCallback;
        PermissionHelper.requestPermissions(activity, permissions, new PermissionResultListener() {
            @Override
            public void onGranted(String[] permission) {
                // Only a grant whose array covers both requested permissions reports success here;
                // a shorter grant array reports nothing from this branch.
                if (permission != null && permission.length == permissions.length) {
                    if (permissionCallback != null) {
                        //权限已经授予
                        permissionCallback.onResult(true);
                    }
                }
            }

            @Override
            public void onDenied(String[] permission) {
                //权限未授予
                if (permission != null && permission.length != 0) {
                    if (activity != null) {
                        // If ActivityUtils reports the activity finished, no dialog is shown and
                        // no callback is made.
                        if (ActivityUtils.isActivityFinished(activity)) {
                            return;
                        }
                        // Only the denied names are passed, and they decide whether the storage
                        // hint row appears.
                        PermissionDialog permissionDialog = new PermissionDialog(activity, permission);
                        permissionDialog.setOnKeyListener(keyListener);
                        permissionDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Returns true, consuming the event, for back-key events whose repeat count is 0, so a plain
     * back press does not close the dialog it is attached to; any other key is left to default
     * handling. It is used by PermissionDialog and by both follow-up AlertDialogs.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // true表示屏蔽系统的返回键
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    /**
     * Resolves the launcher label through the application's labelRes resource id. If the lookup
     * throws, for example when the label is not a string resource, the stack trace is printed and
     * a fixed default name is returned. The name is inserted into the prompt texts.
     */
    public static String getAppName(Context context) {
        String applicationName;

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo;
            int stringId = applicationInfo.labelRes;
            return context.getResources().getString(stringId);

        } catch (Exception e) {
            e.printStackTrace();
            applicationName = "示例应用";
        }
        return applicationName;
    }

    /**
     * Explanation dialog shown after a denial. It holds the per-state lists that processResults
     * reads and builds the follow-up AlertDialogs on its own activity.
     */
    private class PermissionDialog extends Dialog {

        private LinearLayout storageLayout, storageHintLayout;

        public Activity activity;
        public String[] requestedPermissions;
        private TextView nextButton;
        private String appName;

        public Activity getActivity() {
            return activity;
        }

        public PermissionDialog(@NonNull Activity activity, String[] permission) {
            super(activity, R.style.dialogTipsTheme);
            this.activity = activity;
            this.requestedPermissions = permission;
            this.appName = getAppName(activity);
            initViews();
        }

        private void initViews() {
            View dialogLayout = LayoutInflater.from(getActivity())
                    .inflate(R.layout.dialog_permission_layout, null);
            storageLayout = dialogLayout.findViewById(R.id.tv_eq);
            storageHintLayout = dialogLayout.findViewById(R.id.tv_storage);
            nextButton = dialogLayout.findViewById(R.id.tv_next);
            setContentView(dialogLayout);
            setCanceledOnTouchOutside(false);

            Window dialogWindow = getWindow();
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Width is 72% of the display width, truncated to an int; on a 1080-pixel-wide
            // display, 1080 * 0.72 = 777.6 becomes 777.
            lp.width = (int) (display.getWidth() * 0.72);
            dialogWindow.setAttributes(lp);

            updateStorageHint();

            bindListeners();
        }

        /**
         * Shows the storage hint row when the write-storage permission is among the denied ones;
         * it is never hidden here, so its default visibility comes from the layout.
         */
        private void updateStorageHint() {
            if (requestedPermissions != null && requestedPermissions.length != 0) {
                for (String permission : requestedPermissions) {
                    if (TextUtils.equals(permission, permissions[0])) {
                        storageHintLayout.setVisibility(View.VISIBLE);
                    }

                }
            }
        }

        private void bindListeners() {
            nextButton.setOnClickListener(this::onNextClick);
        }

        /**
         * Closes this dialog, then asks PermissionHelper for fresh states of both permissions. The
         * three state callbacks fill allowedList, requestList and settingsList, and onComplete
         * runs processResults.
         */
        private void onNextClick(View v) {
            dismiss();

            //重新检查权限
            PermissionHelper.requestPermissionStates(getActivity(), permissions, new PermissionStateListener() {
                @Override
                public void onGranted(List<PermissionItem> permissions) {
                    allowedList = permissions;
                }

                @Override
                public void onDenied(List<PermissionItem> permissions) {
                    requestList = permissions;

                }

                @Override
                public void onDeniedForever(List<PermissionItem> permissions) {
                    settingsList = permissions;
                }

                @Override
                public void onComplete() {
                    // Any category whose callback never fired becomes an empty list, so
                    // processResults and the later remove and add calls never meet null.
                    if (allowedList == null) {
                        allowedList = new ArrayList<>();
                    }

                    if (requestList == null) {
                        requestList = new ArrayList<>();
                    }

                    if (settingsList == null) {
                        settingsList = new ArrayList<>();
                    }

                    processResults();
                }
            });
        }

        private List<PermissionItem> allowedList, requestList, settingsList;

        /**
         * Drives the chain: still-requestable permissions are handled before denied-forever ones,
         * and the one shown is always the head of its list. Example: with requestList [WRITE] and
         * settingsList [READ], the request prompt for WRITE is shown first. Once WRITE is granted
         * and removed, the next call shows the settings prompt for READ. When both lists are
         * empty, the callback gets true.
         */
        private void processResults() {
            if (requestList != null && requestList.size() != 0) {
                //显示权限请求
                showRequestDialog();
            } else if (settingsList != null && settingsList.size() != 0) {
                //显示权限设置
                showSettingsDialog();
            } else {
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        }

        public void showRequestDialog() {
            if (ActivityUtils.isActivityFinished(getActivity())) {
                return;
            }
            // Only the first pending item is shown; the others wait for later processResults
            // rounds.
            PermissionItem permission = requestList.get(0);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setOnKeyListener(keyListener);
            builder.setTitle(String.format("请允许获取%s", getPermissionLabel(permission)));
            builder.setMessage(String.format("我们需要获取%s,为您%s;%s。",
                    getPermissionLabel(permission),
                    getPermissionDescription(permission),
                    "否则您将无法正常使用" + appName));
            builder.setNegativeButton("取消", this::onCancelRequest);
            // The lambda captures this item, so the follow-up request and the list edits act on
            // the same object.
            builder.setPositiveButton("去授权", (dialog, which) -> onGrantRequest(permission, dialog, which));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        /**
         * Refusing ends the whole chain with false, even if other permissions are still pending.
         */
        private void onCancelRequest(DialogInterface dialog, int which) {
            if (callback != null) {
                callback.onResult(false);
            }
        }

        private void onGrantRequest(
                PermissionItem permission, DialogInterface dialog, int which) {

            PermissionHelper.requestPermission(
                    getActivity(),
                    permission.name,
                    new SinglePermissionListener() {

                        @Override
                        public void onGranted(PermissionItem result) {
                            // The item is removed only when the result is granted; otherwise it
                            // stays at the head and processResults shows the same prompt again.
                            if (result.granted) {
                                requestList.remove(permission);
                            }
                            processResults();
                        }

                        @Override
                        public void onDenied(PermissionItem result) {
                            // The lists are unchanged, so the same prompt is shown again.
                            processResults();
                        }

                        @Override
                        public void onDeniedForever(PermissionItem result) {
                            // Moves the item from the request list to the end of the settings
                            // list, so it is handled through system settings once no requests
                            // remain.
                            requestList.remove(permission);
                            settingsList.add(permission);
                            processResults();
                        }
                    });
        }

        /**
         * Shows the head of settingsList; it is reached only when requestList is empty.
         */
        public void showSettingsDialog() {
            if (ActivityUtils.isActivityFinished(getActivity())) {
                return;
            }
            PermissionItem permission = settingsList.get(0);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setOnKeyListener(keyListener);
            builder.setTitle(String.format("请允许获取%s", getPermissionLabel(permission)));
            builder.setMessage(
                    String.format(
                            "由于%s无法获取%s的权限，不能正常运行，请开启权限后再使用%s。\n设置路径：系统设置->%s->权限",
                            appName,
                            getPermissionLabel(permission),
                            appName,
                            appName));
            builder.setNegativeButton("拒绝", this::onCancelSettings);
            builder.setPositiveButton("去设置", this::openAppSettings);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        private void onCancelSettings(DialogInterface dialog, int which) {
            if (callback != null) {
                callback.onResult(false);
            }
        }

        /**
         * Opens the system details page for this package. The result for request code 1 goes to
         * the activity, not to this class, and no callback is made from here.
         */
        private void openAppSettings(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            getActivity().startActivityForResult(intent, 1);
        }

        /**
         * Maps a permission name to its display label by comparing it with permissions[0] and
         * permissions[1]; any other name yields an empty string, which then appears blank in the
         * prompt. getPermissionDescription uses the same mapping.
         */
        public String getPermissionLabel(PermissionItem permission) {
            if (TextUtils.equals(permission.name, permissions[0])) {
                return storageLabels[0];
            } else if (TextUtils.equals(permission.name, permissions[1])) {
                return storageLabels[1];
            } else {
                return "";
            }
        }

        public String getPermissionDescription(PermissionItem permission) {
            if (TextUtils.equals(permission.name, permissions[0])) {
                return storageDescriptions[0];
            } else if (TextUtils.equals(permission.name, permissions[1])) {
                return storageDescriptions[1];
            } else {

                return "";
            }
        }
    }

    /**
     * Receives the final outcome: true on a full grant or when the dialog chain empties both
     * lists, false when the user declines a follow-up prompt.
     */
    @FunctionalInterface
    public interface PermissionCallback {
        void onResult(boolean hasPermission);
    }
}
