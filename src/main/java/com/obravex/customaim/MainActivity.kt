/*
 * Builds the start screen from Realm data and sends taps on to other screens. Aims fill two pager
 * pages, free ones first, then pro. A pro aim opens the upgrade screen unless premium or a coin
 * reward is active, and any other aim opens the crosshair editor. The apps list starts with an add
 * row followed by the stored apps; the add row opens the app picker, and onActivityResult appends
 * the picked app. On every creation the overlay permission is checked, and the explanation screen
 * is opened when it is missing.
 */
package com.obravex.customaim

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.App
import appselector.CardPagerAdapter
import appselector.MultiTypeAppAdapter
import com.obravex.customaim.applicationList.ApplistActivity
import com.obravex.customaim.model.Aim
import com.obravex.customaim.model.AppInfo
import com.obravex.customaim.permission.PermissionExplanationActivity
import com.obravex.customaim.premuim.UpgradeActivity
import com.obravex.customaim.rewards.RewardsActivity
import database.RealmAimQueries
import io.realm.Realm
import overlay.OverlayHelper
import premium.PremiumStatus

/**
 * The main screen: pages of aims to pick from, and the user's games with a row to add one.
 */
class MainActivity : BaseActivity() {

    /**
     * One list of aims per pager page, in the order the pages were added, so pager.currentItem
     * indexes it.
     */
    private val pages = ArrayList<ArrayList<Aim>>()
    private lateinit var pager: ViewPager
    private lateinit var appsAdapter: MultiTypeAppAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupAimPages()
        setupApps()
        if (!OverlayHelper.hasOverlayPermission(this)) {
            startActivity(Intent(this, PermissionExplanationActivity::class.java))
        }
    }

    private fun setupAimPages() {
        pager = findViewById(R.id.aim_pager)
        val cardAdapter = CardPagerAdapter()
        // One listener is shared by both pages and finds the aim through the current page, because
        // the position it receives counts within a single page.
        val listener = CardPagerAdapter.SelectionListener { position, _ ->
            onAimSelected(pages[pager.currentItem][position])
        }
        val realm = Realm.getDefaultInstance()
        // Free aims first; the "pro" page shows its badge.
        for (pro in listOf(false, true)) {
            // The name decides the page. For example, ic_pro_1 contains pro and lands on the
            // second page, while ic_3 lands on the first.
            val aims = AIM_NAMES.filter { it.contains("pro") == pro }.mapTo(ArrayList()) { name ->
                realm.where(Aim::class.java).equalTo(Aim.IMAGE_NAME_KEY, name).findFirst() ?: Aim(name)
            }
            pages.add(aims)
            cardAdapter.addPage(aims, pro, listener)
        }
        realm.close()
        pager.adapter = cardAdapter
    }

    private fun onAimSelected(aim: Aim) {
        // Either store premium or a running coin premium period unlocks pro aims. Pro aims are
        // recognised by the substring pro in the image name, the same rule that splits the pages.
        if (aim.imageName.contains("pro") && !PremiumStatus.isPremium() &&
            !App.get().userRewardManager.hasReward()
        ) {
            startActivity(Intent(this, UpgradeActivity::class.java))
        } else {
            EditCrossHairActivity.start(this, aim, false)
        }
    }

    private fun setupApps() {
        val realm = Realm.getDefaultInstance()
        val apps = ArrayList<AppInfo>()
        // The add row comes first, so apps added later follow it.
        apps.add(AppInfo().apply {
            packageName = "no"
            appName = getString(R.string.add_app)
        })
        apps.addAll(RealmAimQueries.getAppInfos(realm))
        realm.close()
        appsAdapter = MultiTypeAppAdapter(apps) { adapter, _, position ->
            val appInfo = adapter.getItem(position) as AppInfo
            // Rows of item type 1 open the app picker. Other rows launch their package, and
            // nothing happens when the package has no launch intent, for example once it is
            // uninstalled.
            if (appInfo.itemType == 1) {
                // REQUEST_APP is the code onActivityResult checks to recognise the result of this
                // picker.
                startActivityForResult(Intent(this, ApplistActivity::class.java), REQUEST_APP)
            } else {
                packageManager.getLaunchIntentForPackage(appInfo.packageName)?.let { startActivity(it) }
            }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.apps_recycler)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = appsAdapter
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_APP && resultCode == RESULT_OK) {
            // Only an OK result carrying an AppInfo under the appname extra is added. A cancelled
            // pick or a missing extra changes nothing.
            data?.getParcelableExtra<AppInfo>("appname")?.let { appsAdapter.addAppInfo(it) }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Items not listed here return the superclass result without starting a screen.
        val screen = when (item.itemId) {
            R.id.menu_upgrade -> UpgradeActivity::class.java
            R.id.menu_rewards -> RewardsActivity::class.java
            R.id.menu_video -> NonSkippableVideActivity::class.java
            else -> return super.onOptionsItemSelected(item)
        }
        startActivity(Intent(this, screen))
        return true
    }

    companion object {
        private const val REQUEST_APP = 7
        private val AIM_NAMES = listOf("ic_1", "ic_2", "ic_3", "ic_4", "ic_5", "ic_6", "ic_pro_1", "ic_pro_2")
    }
}
