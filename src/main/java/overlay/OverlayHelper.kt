/*
 * Answers whether overlay windows may be drawn. The runtime setting is checked only on API 23 and
 * above, where Settings.canDrawOverlays exists.
 */
package overlay

import android.content.Context
import android.os.Build
import android.provider.Settings

object OverlayHelper {
    /** Whether the app may draw over other apps. Below API 23 the install-time grant is enough. */
    @JvmStatic
    fun hasOverlayPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
}
