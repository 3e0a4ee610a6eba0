/*
 * Shows one row for each missing permission (notifications, drawing over other apps and exemption
 * from battery optimization) and hides each row once that permission is held. onCreate fills all
 * three rows. onResume rechecks only the battery row. The notification row is hidden by the
 * runtime-request callback, and the overlay row by the result that comes back from the overlay
 * settings screen. Each grant path ends in finishIfReady, which closes the screen only once
 * allPermissionsGranted reports all three held. The overlay request goes through
 * startActivityForResult with request code 1034, so onActivityResult must match that same number.
 */
package com.obravex.customaim.permission

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.obravex.customaim.R
import com.obravex.customaim.SplashActivity
import databinding.PermissionBinding
import overlay.OverlayHelper
import permissions.PermissionHelper
import permissions.PermissionRequest
import utils.AimUtils
import utils.DialogUtils
import utils.Logger

/**
 * Activity responsible for presenting permission explanations and guiding the user
 * through granting notification, overlay and battery optimization permissions.
 */
class PermissionExplanationActivity : AppCompatActivity() {

    /**
     * Lazy, so inflation waits until layoutInflater is usable; setContentView in onCreate is the
     * first place that touches it.
     */
    private val binding by lazy { PermissionBinding.inflate(layoutInflater) }

    /**
     * Built lazily and launched only from the notification button on TIRAMISU and later. Both
     * denial outcomes fall back to the system notification settings page rather than asking again.
     */
    private val permissionHelper: PermissionRequest by lazy {
        PermissionHelper.createRequest(
            activity = this,
            permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            onPermissionDenied = { openNotificationSettings() },
            onPermissionPermanentlyDenied = { openNotificationSettings() },
            onPermissionGranted = {
                binding.notificationLayout.visibility = View.GONE
                finishIfReady()
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        updateNotificationRow()
        updateBatteryRow()
        updateOverlayRow()
    }

    /**
     * Coming back from the battery settings screen lands here, so the battery row is rechecked and
     * the screen may close. The other two rows are not refreshed on resume.
     */
    override fun onResume() {
        super.onResume()
        updateBatteryRow()
        finishIfReady()
    }

    /**
     * True only on M or later when a PowerManager exists and reports that this package is still
     * battery-optimized. A null PowerManager yields false, because null == false is false.
     */
    private val needsBatteryOptimizationExemption: Boolean
        get() {
            return try {
                val powerManager = getSystemService(POWER_SERVICE) as? PowerManager
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        powerManager?.isIgnoringBatteryOptimizations(packageName) == false
            } catch (e: ActivityNotFoundException) {
                Logger.logException(e, e.message)
                false
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Matches the request code that requestOverlayPermission passes to startActivityForResult.
        if (requestCode == 1034) {
            // On O or later, if overlay permission is still missing, the app launches
            // SplashActivity and ends the process.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !OverlayHelper.hasOverlayPermission(this)) {
                val intent = Intent(this, SplashActivity::class.java)
                Toast.makeText(this, "Restarting", Toast.LENGTH_LONG).show()
                startActivity(intent)
                System.exit(0)
            } else {
                if (!OverlayHelper.hasOverlayPermission(this)) {
                    Toast.makeText(this, R.string.settings_overlay_permission_required, Toast.LENGTH_SHORT)
                        .show()
                } else {
                    // When the permission is held, the dialog callback hides the overlay row and
                    // may close the screen.
                    DialogUtils.showDialog(this) { dialog ->
                            dialog.dismiss()
                            updateOverlayRow()
                            finishIfReady()
                    }
                }
            }
        }
    }
    /**
     * Repeats the exemption check so the system request is sent only while the app is still
     * optimized. The package: URI points the request at this app.
     */
    private fun requestIgnoreBatteryOptimization() {
        val intent = Intent()
        val powerManager = getSystemService(POWER_SERVICE) as? PowerManager
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                powerManager?.isIgnoringBatteryOptimizations(packageName) == false
            ) {
                intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                intent.data = Uri.parse("package:$packageName")
                startActivity(intent)
            }
        } catch (e: ActivityNotFoundException) {
            Logger.logException(e, e.message)
        }
    }



    /**
     * All three must hold. For example, with overlay granted and notifications enabled but the app
     * still battery-optimized, the result is false and the screen stays open.
     */
    private fun allPermissionsGranted(): Boolean =
        OverlayHelper.hasOverlayPermission(this) &&
                !needsBatteryOptimizationExemption &&
                NotificationManagerCompat.from(this).areNotificationsEnabled()

    private fun finishIfReady() {
        if (allPermissionsGranted()) finish()
    }
    private fun openNotificationSettings() {
        // FLAG_ACTIVITY_NEW_TASK plus EXTRA_APP_PACKAGE opens the notification page for this
        // package.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        startActivity(intent)
    }

    private fun requestOverlayPermission() {
        val overlaySettingsIntent =
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    )
                } else null
            } catch (e: Exception) {
                Logger.logException(e, e.message)
                null
            }
        // Below M the intent is null, so the !! throws and the catch passes control to
        // AimUtils.handleError. A missing settings activity also ends up there.
        try {
            startActivityForResult(overlaySettingsIntent!!, 1034)
        } catch (e: Throwable) {
            AimUtils.handleError()
        }
    }

    private fun updateBatteryRow() {
        // Refreshes the row's visibility, and sets the click listener only while it is shown.
        if (!needsBatteryOptimizationExemption) {
            binding.batteryLayout.visibility = View.GONE
        } else {
            binding.batteryLayout.visibility = View.VISIBLE
            binding.batteryButton.setOnClickListener { requestIgnoreBatteryOptimization() }
        }
    }

    private fun updateNotificationRow() {
        val enabled = NotificationManagerCompat.from(this).areNotificationsEnabled()

        // The row is hidden only when notifications are enabled and the device runs O or later.
        // Below O it stays visible even when notifications are enabled.
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding.notificationLayout.visibility = View.GONE
        } else {
            binding.notificationLayout.visibility = View.VISIBLE
            binding.notificationButton.setOnClickListener {
                // Only TIRAMISU and later can request POST_NOTIFICATIONS at runtime; older
                // versions go straight to the settings page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionHelper.launch()
                } else {
                    openNotificationSettings()
                }
            }
        }
    }


    private fun updateOverlayRow() {
        // Hides the row once the overlay permission is held; otherwise the button opens the
        // overlay settings request.
        if (OverlayHelper.hasOverlayPermission(this)) {
            binding.overlayLayout.visibility = View.GONE
        } else {
            binding.overlayLayout.visibility = View.VISIBLE
            binding.overlayButton.setOnClickListener { requestOverlayPermission() }
        }
    }
}
