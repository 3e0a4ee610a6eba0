/*
 * Writes each event as one info line tagged EventLogger, such as "MainActivity: open screen=main",
 * starting with the calling context's class name.
 */
package l9

import android.content.Context
import android.util.Log

/**
 * Records a user event with one parameter. The analytics server can't be reached from here, so
 * events go to the Android log.
 */
object EventLogger {
    fun logEvent(context: Context, name: String, param: Pair<String, String>) {
        Log.i("EventLogger", "${context.javaClass.simpleName}: $name ${param.first}=${param.second}")
    }
}
