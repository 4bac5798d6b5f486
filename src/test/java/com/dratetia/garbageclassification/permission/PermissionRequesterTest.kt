/*
 * Drives MainActivity's storage permission flow through a denial, an explanation dialog, a
 * re-request and a grant, checking each step. answer builds the permission result Intent and calls
 * Activity's private dispatchRequestPermissionsResult by reflection. The activity thus receives
 * results for the last requested code.
 */
package com.dratetia.garbageclassification.permission

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.app.AlertDialog
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionRequesterTest {

    @Test
    fun aDenialExplainsThenAsksAgainThenLeadsToTheSettingsPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val write = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // With a rationale reported as allowed, the denial below must show the explanation dialog.
        shadowOf(main.packageManager).setShouldShowRequestPermissionRationale(write, true)
        // The system's answer, as Android hands it to the activity.
        fun answer(vararg results: Int) {
            val request = shadowOf(main).lastRequestedPermission
            val data = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results)
            Activity::class.java.getDeclaredMethod("dispatchRequestPermissionsResult", Int::class.java, Intent::class.java)
                .apply { isAccessible = true }.invoke(main, request.requestCode, data)
        }
        // -1 is PackageManager.PERMISSION_DENIED for both results; the later 0 is
        // PERMISSION_GRANTED.
        answer(-1, -1)

        val explain = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, explain.findViewById<View>(R.id.tv_storage).visibility)
        explain.findViewById<View>(R.id.tv_next).performClick()
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the posted re-request, so lastRequestedPermission reflects it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(write), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())

        // After the grant, the positive button of the dialog that follows must open the app
        // details settings screen through startActivityForResult.
        shadowOf(main.application).grantPermissions(write)
        answer(0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).nextStartedActivityForResult.intent.action)
    }
}
