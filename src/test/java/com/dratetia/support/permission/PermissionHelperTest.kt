package com.dratetia.support.permission

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import com.dratetia.support.permission.listener.PermissionStateListener
import com.dratetia.support.permission.model.PermissionItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionHelperTest {

    @Test
    fun statesAreSortedIntoGrantedDeniedAndDeniedForeverThenComplete() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        val calls = mutableListOf<String>()
        fun names(list: List<PermissionItem>) = list.joinToString { it.name.substringAfterLast('.') }

        PermissionHelper.requestPermissionStates(activity,
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE),
            object : PermissionStateListener {
                override fun onGranted(permissions: List<PermissionItem>) { calls += "granted " + names(permissions) }
                override fun onDenied(permissions: List<PermissionItem>) { calls += "denied " + names(permissions) }
                override fun onDeniedForever(permissions: List<PermissionItem>) { calls += "forever " + names(permissions) }
                override fun onComplete() { calls += "complete" }
            })

        assertEquals(listOf("granted CAMERA", "denied RECORD_AUDIO", "forever READ_EXTERNAL_STORAGE", "complete"), calls)
    }

    @Test
    fun promptReportsTheAnswerAndCompletes() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = controller.get()
        val calls = mutableListOf<String>()
        PermissionHelper.request(activity, arrayOf(Manifest.permission.CAMERA), object : PermissionStateListener {
            override fun onGranted(permissions: List<PermissionItem>) { calls += "granted" }
            override fun onDenied(permissions: List<PermissionItem>) { calls += "denied" }
            override fun onDeniedForever(permissions: List<PermissionItem>) { calls += "forever" }
            override fun onComplete() { calls += "complete" }
        })
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.supportFragmentManager.fragments.single()
            .onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))

        assertEquals(listOf("granted", "complete"), calls)
    }
}
