/*
 * Checks that PermissionHelper asks Android for exactly the requested permission and, once the
 * user grants it, calls the listener's onGranted and then onComplete. Robolectric records the
 * request on the activity's shadow. The test grants the permission on the application shadow, then
 * delivers the answer to the fragment that the helper put on the activity.
 */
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
        // single() fails unless the helper added exactly one fragment; result 0 is
        // PackageManager.PERMISSION_GRANTED.
        activity.supportFragmentManager.fragments.single()
            .onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))

        // The order matters: granted must come before complete, and neither denied callback may
        // fire.
        assertEquals(listOf("granted", "complete"), calls)
    }
}
