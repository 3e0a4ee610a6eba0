/*
 * Wraps one runtime-permission request around a launcher that is registered anew for each launch.
 * launch registers a callback under a fresh key and starts the system dialog. The callback
 * unregisters, clears launcher and calls deliver, which maps the per-permission answers onto one
 * of the three callbacks. launcher also serves as the in-flight flag, so a new launch only
 * proceeds once the previous result has arrived.
 */
package permissions

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks for a set of runtime permissions and reports one outcome per launch: granted when all are
 * granted; permanently denied when one is denied and the system would no longer show a rationale
 * for it (the dialog will not appear again); denied otherwise, including an interrupted request
 * that returns no answers.
 *
 * Each launch registers with the activity's ActivityResultRegistry without a LifecycleOwner (that
 * form may be used after onCreate, unlike registerForActivityResult) and unregisters when the
 * result arrives.
 */
class PermissionRequest internal constructor(
    private val activity: ComponentActivity,
    private val permissions: Array<String>,
    private val onPermissionDenied: () -> Unit,
    private val onPermissionPermanentlyDenied: () -> Unit,
    private val onPermissionGranted: () -> Unit,
) {
    /**
     * Non-null from registration until the result arrives.
     */
    private var launcher: ActivityResultLauncher<Array<String>>? = null

    /** Shows the system permission dialog. Ignored while an earlier launch is still waiting. */
    fun launch() {
        if (launcher != null) return
        // A process-wide counter makes each key unique, so several requests never share a registry
        // entry; the keys end in 0, 1, 2 and so on.
        val key = "permissions.PermissionRequest#" + nextKey.getAndIncrement()
        val registered = activity.activityResultRegistry.register(
            key, ActivityResultContracts.RequestMultiplePermissions()
        ) { result: Map<String, Boolean> ->
            launcher?.unregister()
            // Cleared before deliver runs, so a callback may call launch again straight away.
            launcher = null
            deliver(result)
        }
        launcher = registered
        registered.launch(permissions)
    }

    private fun deliver(result: Map<String, Boolean>) {
        // A permission missing from the map counts as denied, just like an explicit false.
        val denied = permissions.filter { result[it] != true }
        when {
            denied.isEmpty() -> onPermissionGranted()
            // An empty map means an interrupted request. It is checked before the rationale test,
            // so an interrupted request is never treated as a permanent denial.
            result.isEmpty() -> onPermissionDenied()
            // Example: a permission denied with "don't ask again" makes
            // shouldShowRequestPermissionRationale return false, so the permanent branch wins even
            // if another denied permission could still be asked for.
            denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
                onPermissionPermanentlyDenied()
            else -> onPermissionDenied()
        }
    }

    private companion object {
        val nextKey = AtomicInteger()
    }
}
