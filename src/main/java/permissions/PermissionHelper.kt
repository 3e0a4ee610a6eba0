/*
 * Builds PermissionRequest objects for code outside the module, since the request's constructor is
 * internal. The callbacks are passed in the order denied, permanently denied, granted, and exactly
 * one of them runs for each launch that gets an answer.
 */
package permissions

import androidx.activity.ComponentActivity

object PermissionHelper {
    /**
     * Builds a request for [permissions]. Nothing is registered until [PermissionRequest.launch],
     * so the request may be created at any point of the activity's life, for example on a click.
     */
    fun createRequest(
        activity: ComponentActivity,
        permissions: Array<String>,
        onPermissionDenied: () -> Unit,
        onPermissionPermanentlyDenied: () -> Unit,
        onPermissionGranted: () -> Unit,
    ): PermissionRequest = PermissionRequest(
        activity, permissions, onPermissionDenied, onPermissionPermanentlyDenied, onPermissionGranted
    )
}
