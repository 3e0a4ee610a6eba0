/*
 * Starts the app the way a user would, from SplashActivity, and follows its started intent into
 * MainActivity with one selected app seeded in Realm. It then checks that the aim pager has two
 * pages, that the first page lists six aims, and that the apps list shows a type-1 row followed by
 * the seeded app as a type-2 row. printScreen writes what is visible to standard output as a
 * readable trace.
 */
package com.obravex.customaim

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.obravex.customaim.model.AppInfo
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start: SplashActivity opens MainActivity with its aim pages and apps list filled. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun splashOpensMainWithAimPagesAndApps() {
        val realm = Realm.getDefaultInstance()
        // Stored apps are cleared first so the seeded game is the only AppInfo, which makes the
        // apps list count of 2 exact.
        realm.executeTransaction {
            it.delete(AppInfo::class.java)
            it.createObject(AppInfo::class.java, "com.example.game").apply {
                appName = "Example game"
                setSelected(true)
            }
        }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.aim_pager)
        val apps = main.findViewById<RecyclerView>(R.id.apps_recycler)
        println("Opened: ${main.javaClass.name}")
        printScreen(main.window.decorView)

        assertEquals(2, pager.adapter!!.count)
        assertEquals(6, (pager.getChildAt(0).findViewById<RecyclerView>(R.id.recycler_view)).adapter!!.itemCount)
        assertEquals(2, apps.adapter!!.itemCount)
        assertEquals(1, apps.adapter!!.getItemViewType(0))
        assertEquals(2, apps.adapter!!.getItemViewType(1))
    }

    /** Prints the texts and list sizes that a person sees on the screen. */
    private fun printScreen(view: View) {
        // A hidden view returns here, before the recursion below, so all its children are skipped
        // too.
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is TextView -> if (view.text.isNotEmpty()) println("  text: ${view.text}")
            is RecyclerView -> println("  list ${view.resources.getResourceEntryName(view.id)}: ${view.adapter?.itemCount} items")
            is ViewPager -> println("  pages ${view.resources.getResourceEntryName(view.id)}: ${view.adapter?.count}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printScreen(view.getChildAt(i))
    }
}
