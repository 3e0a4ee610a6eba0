/*
 * Robolectric tests drive the crosshair editor end to end. Each test opens the activity through
 * open, with or without an Aim extra, and acts on its views. It then checks what was stored in
 * Realm, which service intent was started, and which events Rec collected from the default
 * EventBus. setUp empties the Aim table before registering rec, and tearDown closes every
 * controller recorded in cs before unregistering it, so stored aims and events do not carry over
 * from one test to the next. Work posted to the main looper only runs when a test calls idle.
 */
package com.obravex.customaim

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.*
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import app.App
import com.obravex.customaim.model.Aim
import com.obravex.customaim.util.ColorPickerView
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import r9.*
import utils.AimUtils
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class EditCrossHairTest {
    /**
     * Collects every colour, size and aim event posted on the default bus in arrival order, so one
     * list comparison checks both which events came and their order; a size event is stored as the
     * list of width, height and exact.
     */
    class Rec {
        val got = ArrayList<Any>()
        @Subscribe fun color(e: ColorChangeEvent) { got.add(e.color) }
        @Subscribe fun size(e: SizeChangeEvent) { got.add(listOf(e.width, e.height, e.exact)) }
        @Subscribe fun aim(e: AimChangeEvent) { got.add(e.aim) }
    }

    /**
     * One Realm instance per test object is used both to empty the Aim table and to read back what
     * a save stored.
     */
    private val realm = Realm.getDefaultInstance()
    private val rec = Rec()
    /**
     * Every controller built by open is kept here so tearDown can close it, including the second
     * editor opened in the cancel test.
     */
    private val cs = ArrayList<ActivityController<*>>()

    @Before fun setUp() {
        realm.executeTransaction { it.delete(Aim::class.java) }
        EventBus.getDefault().register(rec)
    }

    @After fun tearDown() {
        cs.forEach { it.close() }
        EventBus.getDefault().unregister(rec)
    }

    /**
     * Puts the aim under "extra.aim" and runs the full create, start and resume setup before
     * returning the activity. With a null aim the image comes from the "lastAdd" preference, as
     * the save tests show.
     */
    private fun open(aim: Aim?) = Robolectric.buildActivity(EditCrossHairActivity::class.java,
        Intent(getApplication(), EditCrossHairActivity::class.java).putExtra("extra.aim", aim)).also { cs.add(it) }.setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    @Test
    fun saveStoresNewAimAndStartsService() {
        // The seeded preference names the image of the new aim, so ic_3 is expected both in the
        // stored row and in the service intent.
        App.pref().putString("lastAdd", "ic_3")
        val a = open(null)
        val bar = a.findViewById<SeekBar>(R.id.size_seekbar)
        // For a new aim the size bar spans 0 to 400 and starts at 100.
        assertEquals(listOf(400, 100), listOf(bar.max, bar.progress))
        bar.progress = 150
        // The label shows a whole percent of the maximum: 150 of 400 is 37.5, shown as 37.
        assertEquals("Size: 37%", a.findViewById<TextView>(R.id.size_label).text)
        click(a, R.id.save)
        val s = realm.where(Aim::class.java).findFirst()!!
        // The progress is saved as both offsetX and offsetY, and type 0 is the colour when none
        // was picked.
        assertEquals(listOf("ic_3", 150, 150, 0), listOf(s.imageName, s.offsetX, s.offsetY, s.type))
        val i = shadowOf(getApplication()).nextStartedService
        assertEquals(CrossHairService::class.java.name, i.component!!.className)
        // The colour extra is read with a default of 9, so a missing extra cannot pass as 0; the
        // size extra carries the raw progress, 150.
        assertEquals(listOf("ic_3", AimUtils.getImageRes("ic_3"), 0, 150), listOf(i.getStringExtra("extra.string"),
            i.getIntExtra("extra.img", 0), i.getIntExtra("extra.color", 9), i.getIntExtra("extra.size", 0)))
        assertTrue(a.isFinishing)
        assertEquals(RESULT_OK, shadowOf(a).resultCode)
    }

    @Test
    fun runningServiceGetsSizeAndAimEvents() {
        lateinit var stored: Aim
        // The stored ic_2 aim has offsetX 80, and lastAdd names it, so the editor starts its bar
        // at 80 rather than 100.
        realm.executeTransaction { stored = it.createObject(Aim::class.java, "ic_2").apply { offsetX = 80; type = Color.RED } }
        // Reporting CrossHairService as running changes what save does: instead of starting the
        // service it posts events, and the last assertion checks that no service was started.
        shadowOf(getApplication().getSystemService(ActivityManager::class.java)).setServices(listOf(ActivityManager.RunningServiceInfo()
            .apply { service = ComponentName(getApplication(), CrossHairService::class.java) }))
        App.pref().putString("lastAdd", "ic_2")
        val bar = open(null).findViewById<SeekBar>(R.id.size_seekbar)
        assertEquals(80, bar.progress)
        bar.progress = 120
        bar.rootView.findViewById<View>(R.id.save).performClick()
        // Save posts one size event with width and height 120 and exact true, then an aim event
        // whose aim equals stored.
        assertEquals(listOf(listOf(120, 120, true), stored), rec.got)
        // The existing row is updated in place: both offsets take the new progress and the red
        // colour is kept.
        assertEquals(listOf(120, 120, Color.RED), listOf(stored.offsetX, stored.offsetY, stored.type))
        assertNull(shadowOf(getApplication()).nextStartedService)
    }

    @Test
    fun wheelDialogAndHidePostColours() {
        val a = open(Aim("ic_1").apply { type = Color.GREEN })
        val wheel = a.findViewById<ColorPickerView>(R.id.colorPickerView)
        // A touch at the wheel's left edge, half way down, gives Color.CYAN as the first colour
        // event.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, wheel.height / 2f, 0))
        click(a, R.id.colorWheel)
        idle()
        // The colour dialog is a framework fragment tagged "d". Clicking the second child of its
        // last child group posts Color.RED.
        val d = a.fragmentManager.findFragmentByTag("d").view as ViewGroup
        (d.getChildAt(d.childCount - 1) as ViewGroup).getChildAt(1).performClick()
        val hide = a.findViewById<SwitchCompat>(R.id.hideOverlay)
        // Turning hide on hides the wheel and posts colour 0, and turning it off posts the aim's
        // green again, which gives the expected list CYAN, RED, 0, GREEN.
        hide.isChecked = true
        assertEquals(View.INVISIBLE, wheel.visibility)
        hide.isChecked = false
        assertEquals(listOf(Color.CYAN, Color.RED, 0, Color.GREEN), rec.got)
        click(a, R.id.save)
        // The stored type is GREEN, the last colour posted.
        assertEquals(Color.GREEN, realm.where(Aim::class.java).findFirst()!!.type)
    }

    @Test
    fun backgroundsCycleOneToTenThroughGlide() {
        val a = open(Aim("ic_1"))
        val bg = a.findViewById<ImageView>(R.id.crossBg)
        // The top-left pixel of each backg_1 to backg_10 image, decoded straight from resources,
        // serves as that background's fingerprint.
        val refs = (1..10).map { BitmapFactory.decodeResource(a.resources, AimUtils.getResId("backg_$it")).getPixel(0, 0) }
        // Clicks, then polls up to 500 times, draining the looper and sleeping 10 ms while the
        // image view has no bitmap. Once a bitmap appears it returns the 1-based index of the
        // fingerprint nearest in summed red, green and blue differences (shifts 0, 8 and 16), or 0
        // after about 5 seconds without one.
        fun shown(id: Int): Int {
            click(a, id)
            repeat(500) {
                idle()
                val c = (bg.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0) ?: return@repeat Thread.sleep(10)
                return 1 + refs.indices.minBy { i -> listOf(0, 8, 16).sumOf { abs((refs[i] shr it and 255) - (c shr it and 255)) } }
            }
            return 0
        }
        // The expected list implies the editor opens on background 6. Previous steps down and
        // wraps from 1 to 10, and next wraps from 10 back to 1.
        assertEquals(listOf(5, 4, 3, 2, 1, 10, 1), List(6) { shown(R.id.previous) } + shown(R.id.next))
    }

    @Test
    fun cancelDialogAndHiddenOverlayEndEdit() {
        val a = open(Aim("ic_1"))
        val tb = a.findViewById<Toolbar>(R.id.toolbar)
        // Clicks the toolbar's navigation ImageButton, which opens a confirmation AlertDialog,
        // then presses the given button and drains the looper.
        fun answer(button: Int): AlertDialog {
            (0 until tb.childCount).map(tb::getChildAt).first { it is ImageButton }.performClick()
            return (ShadowDialog.getLatestDialog() as AlertDialog).also { it.getButton(button).performClick(); idle() }
        }
        // The negative button closes the dialog and keeps the editor open.
        assertFalse(answer(BUTTON_NEGATIVE).isShowing || a.isFinishing)
        answer(BUTTON_POSITIVE)
        assertTrue(a.isFinishing)
        // The positive button finishes the editor with RESULT_CANCELED.
        assertEquals(RESULT_CANCELED, shadowOf(a).resultCode)
        val b = open(Aim("ic_1"))
        // An overlay event with true leaves a freshly opened editor alone, while false finishes
        // it.
        EventBus.getDefault().post(OverlayStateEvent(true))
        assertFalse(b.isFinishing)
        EventBus.getDefault().post(OverlayStateEvent(false))
        assertTrue(b.isFinishing)
    }
}
