/*
 * Robolectric tests for the permission explanation screen, which shows one row for each missing
 * grant (notifications, battery optimisation exemption, drawing over other apps) and finishes once
 * none is missing. grant sets all three through Robolectric shadows, and start builds and resumes
 * the activity. The screen reads the grants again on resume, so a test can change them and run
 * pause then resume to see rows disappear. Permission answers and settings screens go through the
 * shadow activity's queue of started intents and receiveResult.
 */
package com.obravex.customaim.permission

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.obravex.customaim.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    /**
     * Reads the application each time it is used instead of caching it.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Changes only the reported state, so it must run before start, or before a resume, for the
     * screen to see it.
     */
    private fun grant(notify: Boolean, battery: Boolean, overlay: Boolean) {
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(notify)
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager)
            .setIgnoringBatteryOptimizations(app.packageName, battery)
        ShadowSettings.setCanDrawOverlays(overlay)
    }

    private fun start() = Robolectric.buildActivity(PermissionExplanationActivity::class.java).setup()
    private fun Activity.vis(id: Int) = findViewById<View>(id).visibility

    @Test
    fun rowsFollowGrantedStateAndScreenFinishesWhenAllGranted() {
        // With only notifications granted, that row is GONE, the other two stay VISIBLE and the
        // screen stays open.
        grant(notify = true, battery = false, overlay = false)
        val c = start()
        val a = c.get()
        assertEquals(View.GONE, a.vis(R.id.notification_layout))
        assertEquals(View.VISIBLE, a.vis(R.id.battery_layout))
        assertEquals(View.VISIBLE, a.vis(R.id.overlay_layout))
        assertFalse(a.isFinishing)
        grant(notify = true, battery = true, overlay = true)
        // The resume re-checks the grants, hides the battery row and, with nothing missing,
        // finishes.
        c.pause().resume()
        assertEquals(View.GONE, a.vis(R.id.battery_layout))
        assertTrue(a.isFinishing)

        // A second screen, with only notifications missing.
        grant(notify = false, battery = true, overlay = true)
        val b = start().get()
        assertEquals(View.VISIBLE, b.vis(R.id.notification_layout))
        assertFalse(b.isFinishing)
        val nav = b.findViewById<Toolbar>(R.id.toolbar).let { t ->
            (0 until t.childCount).map { t.getChildAt(it) }.first { it is ImageButton }
        }
        // The navigation button finishes the screen even though a grant is still missing.
        nav.performClick()
        assertTrue(b.isFinishing)
    }

    @Test
    fun notificationGrantHidesRowDenialOpensSettings() {
        grant(notify = false, battery = false, overlay = false)
        val a = start().get()
        val sa = shadowOf(a)
        // Clicking the notification button starts the runtime permission request for a result.
        // Replying with the PackageManager name and result extras for POST_NOTIFICATIONS plays the
        // user's choice.
        fun answer(result: Int) {
            a.findViewById<View>(R.id.notification_button).performClick()
            val req = sa.nextStartedActivityForResult.intent
            sa.receiveResult(req, Activity.RESULT_OK, Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(Manifest.permission.POST_NOTIFICATIONS))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result)))
        }
        answer(PackageManager.PERMISSION_DENIED)
        // A denial sends the user to the app's notification settings and leaves the row shown.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, sa.nextStartedActivity.action)
        assertEquals(View.VISIBLE, a.vis(R.id.notification_layout))
        answer(PackageManager.PERMISSION_GRANTED)
        // A grant hides the row, but the screen stays open because battery and overlay are still
        // missing.
        assertEquals(View.GONE, a.vis(R.id.notification_layout))
        assertFalse(a.isFinishing)
    }

    @Test
    fun overlayResultWithPermissionShowsDialogThatFinishes() {
        grant(notify = true, battery = true, overlay = false)
        val a = start().get()
        val sa = shadowOf(a)
        a.findViewById<View>(R.id.overlay_button).performClick()
        val started = sa.nextStartedActivityForResult
        // The overlay button starts the overlay settings screen for a result under request code
        // 1034.
        assertEquals(1034, started.requestCode)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.intent.action)
        // The grant is set before the result comes back, so the result handler sees it. The screen
        // then shows a dialog instead of finishing at once, and only the dialog's positive button
        // hides the row and finishes.
        ShadowSettings.setCanDrawOverlays(true)
        sa.receiveResult(started.intent, Activity.RESULT_OK, null)
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(a.isFinishing)
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, a.vis(R.id.overlay_layout))
        assertTrue(a.isFinishing)
    }
}
