/*
 * Makes the photo entry ask for the camera permission and, once it is granted, start
 * CLPMCameraActivity for a result. Denial shows one toast and permanent denial another. The result
 * returns to the host activity's onActivityResult under REQUEST_CODE, so whatever handles the
 * photo must match that value.
 */
package com.dratetia.garbageclassification.ui.recognition.controller

import android.Manifest
import android.app.Activity
import android.view.View
import com.dratetia.libraries.clui.tips.ToastUtil
import com.dratetia.support.permission.PermissionHelper
import com.dratetia.support.permission.listener.SinglePermissionListener
import com.dratetia.support.permission.model.PermissionItem
import com.dratetia.support.photomaster.CameraOptions
import com.dratetia.support.photomaster.takephoto.CLPMCameraActivity

/**
 * Photo search: with the camera permission, takes one photo; the photo comes back to the host
 * with REQUEST_CODE.
 */
class TakePicController(viewTakePic: View) {

    companion object {
        /**
         * 0x70 is 112 in decimal; it must differ from other request codes the host activity uses.
         */
        const val REQUEST_CODE = 0x70
    }

    init {
        viewTakePic.setOnClickListener {
            // The view must sit in an Activity context, otherwise this cast throws.
            val activity = it.context as Activity
            PermissionHelper.requestPermission(activity, Manifest.permission.CAMERA, object : SinglePermissionListener {
                override fun onGranted(permission: PermissionItem) {
                    CLPMCameraActivity.start(activity, CameraOptions(1), false, REQUEST_CODE)
                }

                override fun onDenied(permission: PermissionItem) {
                    ToastUtil.showToast(activity, "需要相机权限才能拍照识别")
                }

                override fun onDeniedForever(permission: PermissionItem) {
                    ToastUtil.showToast(activity, "请在设置中允许使用相机")
                }
            })
        }
    }
}
