/*
 * Builds and shows the overlay-permission-granted alert in one call and returns the shown dialog,
 * so callers can keep a handle to it. JvmStatic lets Java code call it without going through the
 * object instance.
 */
package utils

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.obravex.customaim.R

object DialogUtils {
    /**
     * Tells the user the overlay permission is granted. The dialog cannot be cancelled: it closes
     * only through OK, which passes the dialog to [onConfirm].
     */
    @JvmStatic
    fun showDialog(activity: Activity, onConfirm: (DialogInterface) -> Unit): AlertDialog =
        AlertDialog.Builder(activity)
            .setTitle(R.string.permission_granted_title)
            .setMessage(R.string.permission_granted_message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> onConfirm(dialog) }
            .show()
}
