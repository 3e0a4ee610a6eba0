/*
 * Plain immutable payload classes. Each carries one change (an aim, an offset, a colour, a size or
 * the overlay's visibility) from the poster to its subscribers.
 */
package r9

import com.obravex.customaim.model.Aim

/** Events between the editing screen and the crosshair service, posted on the EventBus. */
class AimChangeEvent(val aim: Aim)

class AxisOffsetEvent(val x: Int, val y: Int)

class ColorChangeEvent(val color: Int)

class OverlayStateEvent(private val visible: Boolean) {
    fun isVisible() = visible
}

class SizeChangeEvent(val width: Int, val height: Int, val exact: Boolean)
