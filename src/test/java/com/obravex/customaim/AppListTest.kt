/*
 * Robolectric tests for the app picker. They install fake packages into the shadow package
 * manager, open ApplistActivity and check what the grid shows, what is stored as AppInfo in Realm
 * and what the activity returns. Realm is shared between tests, so each test first clears the
 * stored apps, and AsyncTask work runs inline so that a load finishes inside setup. The app under
 * test is installed as well, so its package, me, appears in most lists.
 */
package com.obravex.customaim

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import appselector.AppListAdapter
import appselector.MultiTypeAppAdapter
import com.obravex.customaim.applicationList.ApplistActivity
import com.obravex.customaim.model.AppInfo
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
class AppListTest {
    private val realm = Realm.getDefaultInstance()
    private val pm get() = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    private val me = "com.obravex.customaim"

    @Before
    fun clear() {
        realm.executeTransaction { it.delete(AppInfo::class.java) }
        // Runs each AsyncTask job immediately on the calling thread, so the load completes before
        // open returns; one test replaces this with a queue.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    /**
     * With launch false the package gets no MAIN/LAUNCHER activity, so the loader must leave it
     * out; the label becomes the stored app name.
     */
    private fun install(pkg: String, label: String = pkg, launch: Boolean = true) {
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        if (launch) ComponentName(pkg, "$pkg.Main").let {
            pm.addActivityIfNotPresent(it)
            pm.addIntentFilterForActivity(it, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    private fun open() = Robolectric.buildActivity(ApplistActivity::class.java).setup().get()
    private fun grid(a: Activity) = a.findViewById<RecyclerView>(R.id.applistRecyclerView)
    /**
     * Returns the grid adapter's current data as package names, in display order.
     */
    private fun shown(a: Activity) = (grid(a).adapter as AppListAdapter).data.map { (it as AppInfo).packageName }
    private fun stored(pkg: String) = realm.where(AppInfo::class.java).equalTo("packageName", pkg).findFirst()

    /**
     * Finds the laid-out row at the package's current position and clicks it, the way a user tap
     * would.
     */
    private fun tap(a: Activity, pkg: String) =
        grid(a).findViewHolderForAdapterPosition(shown(a).indexOf(pkg))!!.itemView.performClick()

    @Test
    fun loadsLaunchableAppsIntoGrid() {
        install("z.game", "Zed")
        install("no.launcher", launch = false)
        val a = open()
        // The list is sorted because the order of unranked apps is not under test here; the
        // package without a launcher must be absent.
        assertEquals(listOf(me, "z.game"), shown(a).sorted())
        assertEquals("Zed", stored("z.game")!!.appName)
        assertEquals(4, (grid(a).layoutManager as GridLayoutManager).spanCount)
        val icon = grid(a).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.app_icon)
        // Icons are scaled to 48 dp, for example 96 px wide at density 2.
        assertEquals((48 * a.resources.displayMetrics.density).toInt(), (icon.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun searchFiltersGridByName() {
        install("a.one", "Sniper Game")
        install("a.two", "Chat")
        val a = open()
        val sv = a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.search).actionView as SearchView
        // Passing false sets the query without submitting it, so the grid filters as the user
        // types.
        sv.setQuery("game", false)
        assertEquals(listOf("a.one"), shown(a))
        assertEquals(1, grid(a).adapter!!.itemCount)
    }

    @Test
    fun loadCancelledByLeavingRunsAgainOnReturn() {
        install("a.one")
        val queued = ArrayList<Runnable>()
        // Jobs are queued rather than run, so the first load is still pending while the activity
        // is paused and stopped.
        ShadowPausedAsyncTask.overrideExecutor { queued.add(it) }
        val c = Robolectric.buildActivity(ApplistActivity::class.java).setup().pause().stop().restart().resume()
        // Draining the queue runs both the first load and the one started on return. Afterwards
        // the list must be filled and both dialogs that were shown must be closed.
        while (queued.isNotEmpty()) queued.removeAt(0).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("a.one", me), shown(c.get()).sorted())
        assertEquals(listOf(false, false), ShadowDialog.getShownDialogs().map { it.isShowing })
    }

    @Test
    fun tapSelectsAppAndReturnsIt() {
        install("a.one", "One")
        val a = open()
        tap(a, "a.one")
        // Pairs the stored selected flags of the tapped app and of the test app; only the tapped
        // app is marked.
        assertEquals(true to false, stored("a.one")!!.`realmGet$selected`() to stored(me)!!.`realmGet$selected`())
        val r = shadowOf(a)
        assertEquals(Activity.RESULT_OK, r.resultCode)
        // The picked app comes back as a parcelable under the extra appname, carrying its name,
        // and the picker finishes.
        val back = r.resultIntent.getParcelableExtra<AppInfo>("appname")!!
        assertEquals("a.one" to "One", back.packageName to back.appName)
        assertEquals(true, a.isFinishing)
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun mainAddsPickedAppAndLaunchesIt() {
        install("a.one")
        install("a.sel")
        realm.executeTransaction { it.createObject(AppInfo::class.java, "a.sel").setSelected(true) }
        val m = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val s = shadowOf(m)
        val list = m.findViewById<RecyclerView>(R.id.apps_recycler)
        val ad = list.adapter as MultiTypeAppAdapter
        // Position 0 has type 1 and carries the add button; position 1 is the already selected
        // app, with type 2.
        assertEquals(listOf(1, 2), ad.data.map { (it as AppInfo).itemType })
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.add_app).performClick()
        val req = s.nextStartedActivityForResult
        assertEquals(ApplistActivity::class.java.name, req.intent.component!!.className)
        val a = Robolectric.buildActivity(ApplistActivity::class.java, req.intent).setup().get()
        tap(a, "a.one")
        // The picker's result is fed back to MainActivity by hand because the two activities were
        // built separately.
        s.receiveResult(req.intent, shadowOf(a).resultCode, shadowOf(a).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("a.one", (ad.getItem(2) as AppInfo).packageName)
        s.clearNextStartedActivities()
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Clicking the new row launches the picked package.
        assertEquals("a.one", s.nextStartedActivity.component!!.packageName)
    }

    @Test
    fun ranksFirstThenUnrankedTail() {
        // Three of these package names have fixed ranks; the other two do not.
        for (p in listOf("z.b", "com.rababagames.hajwalah", "a.a", "com.pubg.krmobile", "com.axlebolt.standoff2")) install(p)
        val l = shown(open())
        assertEquals(listOf("com.axlebolt.standoff2", "com.pubg.krmobile", "com.rababagames.hajwalah"), l.take(3))
        assertEquals(setOf("a.a", "z.b", me), l.drop(3).toSet())
        // Ranked apps are stored with orders 1, 6 and 500, and unranked apps with Int.MAX_VALUE,
        // which puts them after the ranked ones.
        assertEquals(listOf(1, 6, 500, Int.MAX_VALUE), listOf(l[0], l[1], l[2], "z.b").map { stored(it)!!.order })
    }

    @Test
    fun storeRebuiltOnlyWhenOutdated() {
        install("a.one")
        install("a.two")
        open()
        // rebuilt writes a marker name into one stored app, reopens the picker and reports whether
        // the marker was overwritten, meaning the store was built again from the package manager.
        fun rebuilt(): Boolean {
            realm.executeTransaction { stored("a.one")!!.appName = "Old" }
            open()
            return stored("a.one")!!.appName != "Old"
        }
        assertEquals(false, rebuilt())
        realm.executeTransaction { stored("a.two")!!.setSelected(true) }
        // Selecting an app does not trigger a rebuild, and the selected app no longer appears in
        // the grid.
        assertEquals(false, rebuilt())
        assertEquals(listOf("a.one", me), shown(open()).sorted())
        // A wrong order value marks the store as outdated, and the rebuild restores Int.MAX_VALUE.
        realm.executeTransaction { stored(me)!!.order = 0 }
        assertEquals(true, rebuilt())
        assertEquals(Int.MAX_VALUE, stored(me)!!.order)
        install("a.three")
        assertEquals(true, rebuilt())
        // Removing one package and adding another keeps the count the same, yet the store is still
        // rebuilt and drops the removed app.
        pm.removePackage("a.three")
        install("a.four")
        assertEquals(true, rebuilt())
        assertEquals(null, stored("a.three"))
    }

    @Test
    fun filterIgnoresCaseAndEmptyRestoresAll() {
        install("a.one", "Sniper GAME")
        install("a.two", "game boost")
        install("a.three", "Chat")
        val a = open()
        val all = shown(a)
        val ad = grid(a).adapter as AppListAdapter
        // Matching ignores case, so GaMe finds both names containing game; zzz leaves zero items,
        // and an empty query restores the full list in its original order.
        ad.filter("GaMe")
        assertEquals(setOf("a.one", "a.two"), shown(a).toSet())
        ad.filter("zzz")
        assertEquals(0, ad.itemCount)
        ad.filter("")
        assertEquals(all, shown(a))
    }

    @Test
    fun itemTypeIsTwoOnlyForSelectedApps() {
        // Only package name a together with selected gives type 2; renaming or deselecting falls
        // back to 1.
        val i = AppInfo().apply { packageName = "a"; setSelected(true) }
        assertEquals(2, i.itemType)
        i.packageName = "no"
        assertEquals(1, i.itemType)
        i.packageName = "a"
        i.setSelected(false)
        assertEquals(1, i.itemType)
    }
}
