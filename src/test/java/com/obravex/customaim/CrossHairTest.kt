/*
 * Robolectric tests for the crosshair overlay: choosing an aim in MainActivity, and
 * CrossHairService, which adds the aim as a window, reacts to broadcast actions and EventBus
 * events, and posts an OverlayStateEvent when it turns off. Aims are seeded into Realm and read
 * back through the shadow window manager's list of added views, where view 0 is the aim and view 1
 * the position panel. Premium state is set directly on the app's reward manager.
 */
package com.obravex.customaim

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.App
import com.obravex.customaim.model.Aim
import com.obravex.customaim.premuim.UpgradeActivity
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import r9.*

@RunWith(RobolectricTestRunner::class)
class CrossHairTest {
    // Records the visibility of every OverlayStateEvent seen while registered.
    class Rec {
        val got = ArrayList<Boolean>()
        @Subscribe fun on(e: OverlayStateEvent) { got.add(e.isVisible()) }
    }

    private val app get() = getApplication()
    private val realm = Realm.getDefaultInstance()
    private val pref get() = App.pref()
    private val bus get() = EventBus.getDefault()

    // The service posts a foreground notification, which needs this permission on newer API
    // levels.
    @Before fun setUp() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    private fun store(vararg names: String) = realm.executeTransaction { r ->
        r.delete(Aim::class.java)
        // Replaces all aims; stored sizes run 60, 61, 62 in argument order, so the third name gets
        // 62.
        names.forEachIndexed { i, n -> r.createObject(Aim::class.java, n).apply { offsetX = 60 + i; offsetY = 60 + i; setEnabled(true) } }
    }

    // The started aim carries offsetY 50 and type red, which the first assertions see as a 50 px
    // window and a red tint. The service is then built from the intent that launchService started.
    private fun start(name: String) = CrossHairService.launchService(app, Aim(name).apply { offsetY = 50; type = Color.RED }).let {
        Robolectric.buildService(CrossHairService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
    }

    private fun views(s: CrossHairService) = (shadowOf(s.getSystemService(WindowManager::class.java)) as ShadowWindowManagerImpl).views

    private fun lp(s: CrossHairService) = views(s)[0].layoutParams as WindowManager.LayoutParams

    private fun icon(s: CrossHairService) = views(s)[0] as ImageView

    private fun tint(c: Int) = PorterDuffColorFilter(c, PorterDuff.Mode.SRC_IN)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun send(action: Int) {
        // setPackage keeps the broadcast inside this app, and idling the main looper lets the
        // receiver run before the asserts.
        app.sendBroadcast(Intent(app.getString(action)).setPackage(app.packageName))
        idle()
    }

    // Passes only if exactly one OverlayStateEvent with visibility false is posted during run.
    private fun offOnly(run: () -> Unit) = Rec().also { bus.register(it); run(); bus.unregister(it); assertEquals(listOf(false), it.got) }

    @Test
    fun pickingAimOpensEditorOrUpgrade() {
        realm.executeTransaction { it.delete(Aim::class.java) }
        ShadowSettings.setCanDrawOverlays(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.aim_pager)
        fun pick(page: Int): Intent {
            pager.currentItem = page
            idle()
            // Clicks the second aim of the given page; page 0 holds free aims and page 1 pro aims.
            pager.getChildAt(page).findViewById<RecyclerView>(R.id.recycler_view).getChildAt(1).performClick()
            return shadowOf(main).nextStartedActivity
        }
        val edit = pick(0)
        assertEquals(EditCrossHairActivity::class.java.name, edit.component!!.className)
        assertEquals("ic_2", edit.getParcelableExtra<Aim>("extra.aim")!!.imageName)
        assertEquals(UpgradeActivity::class.java.name, pick(1).component!!.className)
        // Setting premium a minute ahead unlocks the pro page, so the same click now opens the
        // editor with the pro aim.
        App.get().userRewardManager.premiumUntil = System.currentTimeMillis() + 60000
        assertEquals("ic_pro_2", pick(1).getParcelableExtra<Aim>("extra.aim")!!.imageName)
    }

    @Test
    fun serviceShowsAimCyclesRecentAimsAndTurnsOff() {
        store("ic_1", "ic_pro_1", "ic_2")
        // The saved x offset of 5 shows up as the window's x, while y stays 0.
        pref.putInt("x-axis.final", 5)
        val s = start("ic_1").startCommand(0, 2).get()
        assertEquals(listOf(1, 50, 50, 5, 0), lp(s).run { listOf(views(s).size, width, height, x, y) })
        assertEquals(tint(Color.RED), icon(s).colorFilter)
        // Without premium, the pro aim is left out of the recent list.
        assertEquals(listOf("ic_1", "ic_2"), s.recentAims.map { it.imageName })
        assertEquals(788241284, shadowOf(s).lastForegroundNotificationId)
        // The notification's tap intent is the off action broadcast.
        assertEquals(app.getString(R.string.off_action), shadowOf(shadowOf(s).lastForegroundNotification.contentIntent).savedIntent.action)
        val seen = listOf(R.string.change_left, R.string.change_right, R.string.change_right).map {
            send(it)
            listOf(pref.getString("lastAdd"), views(s).size, lp(s).width)
        }
        // Left from ic_1 wraps to ic_2 and right steps back. Each switch reuses the single overlay
        // and takes the stored size, 62 or 60.
        assertEquals(listOf(listOf("ic_2", 1, 62), listOf("ic_1", 1, 60), listOf("ic_2", 1, 62)), seen)
        // After a switch the tint is white instead of the started aim's red.
        assertEquals(tint(Color.WHITE), icon(s).colorFilter)
        offOnly { send(R.string.off_action) }
        // Turning off removes the overlay, stops the service and its foreground state, and opens
        // MainActivity; a later broadcast adds nothing.
        assertTrue(views(s).isEmpty() && shadowOf(s).isStoppedBySelf && shadowOf(s).isForegroundStopped)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        send(R.string.change_right)
        assertTrue(views(s).isEmpty())
    }

    // Native graphics give real text measuring, so the steps label's line count is meaningful.
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun positionPanelStepsMovesAndSizes() {
        store("ic_1")
        val c = start("ic_1")
        val s = c.get()
        send(R.string.change_position)
        val p = views(s)[1]
        val m = app.resources.displayMetrics
        // Measuring and laying out against the screen size gives the panel real dimensions before
        // its text is checked.
        p.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.AT_MOST))
        p.layout(0, 0, p.measuredWidth, p.measuredHeight)
        val steps = ArrayList<View>().also { p.findViewsWithText(it, app.getString(R.string.edit_steps), View.FIND_VIEWS_WITH_TEXT) }
        assertEquals(1, (steps[0] as TextView).lineCount)
        fun tap(vararg ids: Int) = ids.forEach { p.findViewById<View>(it).performClick() }
        tap(R.id.decrement)
        // Steps start at 1, so decrementing is refused with a toast; two increments and one
        // decrement leave 2.
        assertEquals("Minimum step is 1", ShadowToast.getTextOfLatestToast())
        tap(R.id.increment, R.id.increment, R.id.decrement)
        assertEquals("2", p.findViewById<TextView>(R.id.steps_input).text.toString())
        val moves = listOf(R.id.posman_btn_x_plus, R.id.posman_btn_y_plus, R.id.posman_btn_x_minus, R.id.posman_btn_y_minus).map {
            tap(it)
            listOf(lp(s).x, lp(s).y, pref.getInt("x-axis.final", 9), pref.getInt("y-axis.final", 9))
        }
        // Each move shifts by 2 and saves that axis; the y key still reads its default of 9 until
        // y is first moved.
        assertEquals(listOf(listOf(2, 0, 2, 9), listOf(2, -2, 2, -2), listOf(0, -2, 0, -2), listOf(0, 0, 0, 0)), moves)
        val bar = p.findViewById<SeekBar>(R.id.floatingSeekBar)
        // The size slider goes up to 400 and starts at the aim's size of 50.
        assertEquals(listOf(400, 50), listOf(bar.max, bar.progress))
        bar.progress = 150
        val aim = realm.where(Aim::class.java).findFirst()!!
        // Dragging resizes the window live, but the stored aim keeps 60 until tracking stops; then
        // both stored sizes become 150.
        assertEquals(listOf(150, 150, 60), listOf(lp(s).width, lp(s).height, aim.offsetX))
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        assertEquals(listOf(150, 150), listOf(aim.offsetX, aim.offsetY))
        tap(R.id.close)
        assertEquals(1, views(s).size)
        // The action toggles the panel, so two sends open and close it again, leaving only the
        // aim.
        send(R.string.change_position)
        send(R.string.change_position)
        assertEquals(1, views(s).size)
        c.destroy()
    }

    @Test
    fun eventsRestyleOverlayAndCleanupRemovesIt() {
        store("ic_1", "ic_2")
        val c = start("ic_1")
        val s = c.get()
        bus.post(ColorChangeEvent(Color.BLUE))
        assertEquals(tint(Color.BLUE), icon(s).colorFilter)
        // Colour 0 falls back to a white tint.
        bus.post(ColorChangeEvent(0))
        assertEquals(tint(Color.WHITE), icon(s).colorFilter)
        bus.post(SizeChangeEvent(80, 90, true))
        assertEquals(listOf(80, 90), listOf(lp(s).width, lp(s).height))
        // A zero size with the flag false sets the window to 100 by 100.
        bus.post(SizeChangeEvent(0, 0, false))
        assertEquals(listOf(100, 100), listOf(lp(s).width, lp(s).height))
        bus.post(AxisOffsetEvent(7, 8))
        assertEquals(listOf(7, 8), listOf(lp(s).x, lp(s).y))
        bus.post(AimChangeEvent(realm.where(Aim::class.java).equalTo(Aim.IMAGE_NAME_KEY, "ic_2").findFirst()!!))
        idle()
        // Switching to ic_2 through the event takes its stored size of 61 and records it as the
        // last aim.
        assertEquals(listOf("ic_2", 1, 61), listOf(pref.getString("lastAdd"), views(s).size, lp(s).width))
        offOnly { c.destroy() }
        // Destroying the service also unregisters it from EventBus and from every broadcast
        // receiver.
        assertTrue(views(s).isEmpty() && !bus.isRegistered(s) && shadowOf(app).registeredReceivers.isEmpty())
        val t = start("ic_1").get()
        idle()
        // Removing the task also turns the overlay off and stops the service.
        offOnly { t.onTaskRemoved(Intent()) }
        assertTrue(views(t).isEmpty() && shadowOf(t).isStoppedBySelf && !bus.isRegistered(t))
    }

    @Test
    fun proAimsStayWithRewardAndUnknownStartNextPicksFirst() {
        store("ic_pro_1")
        val free = start("ic_1")
        send(R.string.change_right)
        send(R.string.change_left)
        // Without premium the service never switches to the only stored aim, a pro one, so ic_1
        // stays.
        assertEquals(listOf("ic_1", 1), listOf(pref.getString("lastAdd"), views(free.get()).size))
        free.destroy()
        store("ic_pro_1", "ic_1")
        App.get().userRewardManager.premiumUntil = System.currentTimeMillis() + 60000
        val c = start("ic_3")
        // When started with ic_3, which is not stored, the recent list holds the stored aims in
        // order and the next step goes to the first of them.
        assertEquals(listOf("ic_pro_1", "ic_1"), c.get().recentAims.map { it.imageName })
        send(R.string.change_right)
        assertEquals("ic_pro_1", pref.getString("lastAdd"))
        c.destroy()
    }
}
