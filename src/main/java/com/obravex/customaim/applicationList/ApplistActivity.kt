/*
 * Shows the launchable apps on the device in a searchable four-column grid and returns the one the
 * user taps to the calling screen. On creation the activity starts AppLoadTask, which opens its
 * own Realm on a background thread and compares the stored AppInfo records with what
 * PackageManager reports. When the stored list is empty or stale, the task rebuilds the records
 * with a rank taken from PACKAGE_RANKS. When the task finishes without being cancelled, it calls
 * showAppList on the UI thread, which opens the activity's own Realm and binds the adapter. That
 * Realm is later used by the item click handler and closed in onDestroy. onStop cancels a running
 * load and onRestart starts a fresh one, and the task's progress dialog stays up from onPreExecute
 * until the result is shown or the task is cancelled.
 */
package com.obravex.customaim.applicationList

import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.obravex.customaim.R
import com.obravex.customaim.BaseActivity
import com.obravex.customaim.model.AppInfo
import appselector.AppListAdapter
import io.realm.Realm
import java.lang.ref.WeakReference
import l9.EventLogger
import recycler.RecyclerAdapter
import database.RealmAimQueries
import utils.ListUtils
import utils.Logger

/**
 * The activity is its own search listener, so every query from the toolbar SearchView goes
 * straight to the adapter's filter.
 */
class ApplistActivity : BaseActivity() , SearchView.OnQueryTextListener  {

    /**
     * Looked up in onCreate, but given a layout manager, an adapter and visibility only in
     * showAppList, once the load has finished.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Stays null until showAppList runs, so search input typed before the load completes is
     * ignored through the safe calls.
     */
    private var adapter: AppListAdapter? = null
    /**
     * The UI-thread Realm that showAppList opens; onAppItemClick reads and writes through it, and
     * onDestroy closes it when it is still open.
     */
    private var realm: Realm? = null
    /**
     * The current load; onStop cancels it and onRestart replaces it only when it was cancelled.
     */
    private var loadTask: AppLoadTask? = null


    /**
     * Toolbar navigation simply runs the normal back behaviour; the clicked view is not used.
     */
    private fun navigateBack(activity: ApplistActivity, view: View) {
        activity.onBackPressed()
    }

    /**
     * Turns a tapped grid position into the activity's result: it logs the choice, marks the
     * stored record as selected, returns that record under the "appname" extra with RESULT_OK, and
     * closes the screen.
     */
    private fun onAppItemClick(activity: ApplistActivity, adapter: RecyclerAdapter<*>, view: View, i: Int) {
        // The analytics event is sent only for a position that has an item, and it uses an empty
        // package name when the item has none.
        if (adapter.getItem(i) != null) {
            EventLogger.logEvent(activity, "Apps", Pair("appname", (adapter.getItem(i) as AppInfo?)?.packageName ?: ""))
        }

        // The record is looked up again by package name in this activity's Realm, so the write
        // below goes to the stored object for that package.
        val appInfo = realm?.where(AppInfo::class.java)?.equalTo("packageName", (adapter.getItem(i) as AppInfo?)?.packageName)?.findFirst()
        // Realm only allows changes inside a transaction, so the selected flag is set within
        // executeTransaction, which commits it before the intent is built.
        realm?.executeTransaction {
            appInfo!!.setSelected(true)
        }

        // The same record that was just flagged is the one handed back, so the caller receives it
        // with selected already set to true.
        val intent = Intent()
        intent.putExtra("appname", appInfo)
        activity.setResult(RESULT_OK, intent)
        activity.finish()
    }

    /**
     * Runs on the UI thread from the task's result step, after the background thread has written
     * any changes, so reading the records here shows the updated list.
     */
    fun showAppList() {

        // Realm instances are bound to the thread that opens them, so the UI thread opens its own
        // instance rather than using the task's. The task's instance is closed before it returns.
        realm = Realm.getDefaultInstance()
        val applist = RealmAimQueries.getAllAppInfos(realm!!)
        // preload values

        for (x in applist.indices) {
            // The value returned by getIcon is discarded; the call is made for its effect on each
            // item, in list order, before the adapter exists.
            applist[x].getIcon(this)
        }
        // The click lambda captures this activity and passes the adapter, view and position
        // through to onAppItemClick.
        adapter = AppListAdapter(applist,applicationContext, { itemAdapter, view, i ->
            onAppItemClick(this, itemAdapter, view, i)
        })
        // Four columns per row; the grid is only made visible once the data is bound.
        recyclerView!!.layoutManager = GridLayoutManager(this, 4)
        recyclerView!!.adapter = adapter
        recyclerView!!.visibility = View.VISIBLE
    }

    /**
     * Submitting filters the same way as typing, and returning true marks the event as handled by
     * the activity.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        adapter?.filter(query)
        return true
    }

    /**
     * Filtering on every change narrows the grid as each character is typed.
     */
    override fun onQueryTextChange(query: String): Boolean {
        adapter?.filter(query)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the toolbar and recycler lookups below, or findViewById
        // would not find them.
        this.setContentView(R.layout.activity_applist)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Navigation clicks go through navigateBack, so the toolbar arrow acts like the system
        // back button.
        toolbar.setNavigationOnClickListener { view: View -> navigateBack(this, view) }
        recyclerView = findViewById(R.id.applistRecyclerView)
        // A new load task starts on every creation, including after a configuration change, and
        // on a return to a screen whose load was cancelled when it stopped.
        loadTask = AppLoadTask(this)
        // The Logger is passed only to fill AsyncTask's parameter list; doInBackground never reads
        // its params.
        loadTask?.execute(Logger())
    }

    /**
     * Wires the search action view from the menu to this activity's query callbacks; returning
     * true shows the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.searchmenulay, menu)
        val item = menu.findItem(R.id.search)
        // The search item's action view must be an androidx SearchView, or this cast throws when
        // the menu is created.
        val searchView = MenuItemCompat.getActionView(item) as SearchView
        searchView.setOnQueryTextListener(this)
        return true
    }

    /**
     * Releases the UI-thread Realm opened by showAppList. That field is still null when the list
     * was never shown, for example after a load that was cancelled before it finished.
     */
    override fun onDestroy() {
        if (realm != null) {
            if (!realm!!.isClosed) {
                // A failure while closing is sent to Crashlytics and printed rather than thrown,
                // so super.onDestroy still runs.
                try {
                    realm!!.close()
                } catch (t: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(t)
                    t.printStackTrace()
                }
            }
        }
        // The Realm is closed before the superclass teardown so that nothing holds it once the
        // activity is gone.
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // cancel(true) may interrupt the background thread. A cancelled AsyncTask skips
        // onPostExecute, so showAppList is not reached from this task after the activity stops;
        // onRestart starts a new load.
        if (loadTask != null && !loadTask!!.isCancelled) {
            loadTask!!.cancel(true)
        }
    }

    /**
     * Starts a new load only when onStop cancelled the previous one. A fresh task shows its own
     * dialog and repeats the staleness check, so an unchanged list is not rewritten.
     */
    override fun onRestart() {
        super.onRestart()
        if (loadTask?.isCancelled == true) {
            loadTask = AppLoadTask(this)
            loadTask?.execute(Logger())
        }
    }

    /**
     * A nested class rather than an inner one, so it holds no hidden reference to the activity and
     * reaches it only through the weak reference. AsyncTask runs onPreExecute, then doInBackground
     * on a worker thread, then onPostExecute or onCancelled on the UI thread.
     */
    class AppLoadTask(activity: ApplistActivity) : AsyncTask<Any, Void, Void>() {
        // Weak reference to the activity that started the task
        private val activityRef: WeakReference<ApplistActivity> = WeakReference(activity)
        /**
         * Created in onPreExecute only when the activity is still alive and not finishing. It is
         * updated in showLoadingMessage and dismissed in showResult or onCancelled.
         */
        private var progressDialog: ProgressDialog? = null


        // Sort order of known packages; other apps get Int.MAX_VALUE
        private val PACKAGE_RANKS: Map<String, Int> = mapOf(
            "com.axlebolt.standoff2" to 1,
            "com.tencent.ig" to 2,
            "com.dts.freefireth" to 3,
            "com.dts.freefiremax" to 4,
            "com.activision.callofduty.shooter" to 5,
            "com.pubg.krmobile" to 6,
            "com.garena.game.codm" to 7,
            "com.axlebolt.standoff2.huawei" to 8,
            "com.roblox.client" to 9,
            "com.linecorp.lineman.driver" to 10,
            "com.gamedevltd.wwh" to 11,
            "com.criticalforceentertainment.criticalops" to 12,
            "com.tencent.iglite" to 13,
            "com.ultramax.standoffv2" to 14,
            "com.sports.real.golf.rival.online" to 15,
            "com.mojang.minecraftpe" to 16,
            "com.ForgeGames.SpecialForcesGroup2" to 17,
            "com.gamedevltd.modernstrike" to 18,
            "com.catsbit.oxidesurvivalisland" to 19,
            "com.ea.gp.apexlegendsmobilefps" to 20,
            "com.supercell.brawlstars" to 21,
            "com.gameloft.android.ANMP.GloftM5HM" to 22,
            "com.madfingergames.legends" to 23,
            "com.zhiliaoapp.musically" to 600,
            "in.celest.xash3d.cs16client" to 25,
            "com.rexetstudio.blockstrike" to 26,
            "com.TCSSTAN.StandKnifeSimulator" to 27,
            "com.chaloapps.roosterrudy" to 28,
            "com.rockstargames.gtasa" to 29,
            "com.dts.freefireth.huawei" to 30,
            "com.cg.fanofguns" to 31,
            "com.epicgames.fortnite" to 32,
            "com.gameparadiso.milkchoco" to 33,
            "ru.unisamp_mobile.launcher" to 34,
            "com.Shurick.StandKnife" to 35,
            "com.vng.pubgmobile" to 36,
            "tq.tech.Fps" to 37,
            "com.pubg.imobile" to 38,
            "com.neshurick.standknife" to 39,
            "com.skullcapstudios.bpm" to 40,
            "com.SevenBulls.CounterAttackShooter" to 42,
            "com.mobile.legends" to 43,
            "com.AlfaBravo.CombatMaster" to 44,
            "com.edkongames.mobs" to 45,
            "com.app.blockmango" to 46,
            "brutal.strike.a7" to 47,
            "com.GlobalSoFunny.Sausage" to 48,
            "com.pubg.newstate" to 49,
            "net.wargaming.wot.blitz" to 50,
            "eu.tsoml.graphicssettings" to 51,
            "com.pixel.gun.combats" to 52,
            "com.miniclip.eightballpool" to 53,
            "com.dts.freefireth.samsung" to 54,
            "com.fungames.sniper3d" to 55,
            "com.alphainteractive.sniperawpshooter" to 56,
            "lol.onevone" to 57,
            "com.rockstargames.gtabr" to 58,
            "com.DazadGame.LocalWarfareRePortable" to 59,
            "com.alanapps.standoff" to 60,
            "blackrussia.online" to 61,
            "com.begma.bhoppro" to 62,
            "ru.unisamp_mobile.game" to 63,
            "com.pixel.gun3d" to 64,
            "com.edkongames.ww2" to 65,
            "com.gameoverflow.Blockfield" to 66,
            "com.glu.zbs" to 67,
            "sampleplayer.nulls.brawlstars" to 68,
            "com.kiloo.subwaysurf" to 70,
            "com.nordcurrent.sniperarena" to 71,
            "com.garena.game.kgvn" to 72,
            "com.vng.codmvn" to 73,
            "com.craftsman.go" to 74,
            "com.nvidia.geforcenow" to 75,
            "com.TwentySeven.MelonPlayground" to 76,
            "org.telegram.messenger" to 77,
            "com.F2Games.GoreZone" to 78,
            "com.ss.android.ugc.trill" to 80,
            "com.google.android.play.games" to 81,
            "com.critical.strike2" to 82,
            "jp.konami.pesam" to 83,
            "com.MA.LAC" to 84,
            "com.olzhas.carparking.multyplayer" to 85,
            "com.netease.h75na" to 86,
            "com.Nobodyshot.kuboom" to 87,
            "com.blayzegames.newfps" to 88,
            "com.mgs.sniper1" to 89,
            "com.truedevelopersstudio.automatictap.autoclicker" to 90,
            "com.PoxelStudios.DudeTheftAuto" to 91,
            "com.facemoji.lite.xiaomi" to 92,
            "com.jssygp.bulletangel" to 93,
            "com.ohbibi.fps" to 94,
            "com.netease.mrzhna" to 95,
            "com.tencent.mf.uam" to 96,
            "com.facebook.orca" to 97,
            "com.netease.ma100asia" to 98,
            "com.supercell.clashroyale" to 99,
            "com.zhiliaoapp.musically.go" to 100,
            "jediarstudios.pubgmct" to 101,
            "com.my.warface.online.fps.pvp.action.shooter" to 102,
            "com.blayzegames.iosfps" to 103,
            "com.kitkagames.fallbuddies" to 104,
            "com.snapchat.android" to 105,
            "com.nekki.shadowfight" to 106,
            "com.coloros.gamespaceui" to 108,
            "inc.trilokia.pubgfxtool.free" to 109,
            "com.g19mobile.gameboosterplus" to 110,
            "zombie.survival.dead.shooting" to 111,
            "com.MadOut.BIG" to 112,
            "com.blitzteam.battleprime" to 113,
            "com.MobileSimulated.caseforst" to 114,
            "com.gameloft.android.ANMP.GloftM4HM" to 115,
            "com.bigbluebubble.singingmonsters.full" to 116,
            "com.ea.gp.fifamobile" to 117,
            "com.bhvr.deadbydaylight" to 118,
            "com.outfit7.talkingben" to 119,
            "com.playvicio.sampmobile" to 120,
            "com.vesperchip.ffwalls" to 122,
            "com.extremedevelopers.codeofwar" to 123,
            "com.supercell.clashofclans" to 124,
            "com.happymod.apk" to 125,
            "io.mrarm.mctoolbox" to 126,
            "com.hitrock.hideonline" to 127,
            "com.SampleCreator.Standoff2PrivateServer" to 128,
            "com.BattleLab.BuildNowGG" to 129,
            "com.miniclip.carrom" to 130,
            "com.vkontakte.android" to 131,
            "net.apex_designs.payback2" to 132,
            "com.mmircil.cnb2" to 133,
            "com.DZTeam.StrikePortDestructionLegacy" to 134,
            "com.chaloapps.strikefortressbox" to 135,
            "com.lenovo.anyshare.gps" to 136,
            "com.F2Games.GoreBoxRemastered" to 137,
            "com.Neurononfire.SupremeDuelist" to 138,
            "com.studiowildcard.wardrumstudios.ark" to 139,
            "com.deadking.fps" to 140,
            "inc.trilokia.pubgfxtool" to 141,
            "com.tencent.tmgp.kr.codm" to 143,
            "com.lemon.lvoverseas" to 144,
            "in.celest.xash3d.hl" to 145,
            "com.innersloth.spacemafia" to 146,
            "com.viber.voip" to 147,
            "com.wildspike.wormszone" to 148,
            "com.playmini.miniworld" to 149,
            "com.bgm.gfx" to 150,
            "com.appsomniacs.da2" to 151,
            "com.rekoo.pubgm" to 152,
            "com.xdg.and.eu.lifeafter" to 153,
            "com.gameloft.android.ANMP.GloftMVHM" to 154,
            "com.robtopx.geometryjump" to 155,
            "io.wormate" to 156,
            "com.arm.game.alphaace" to 157,
            "io.va.exposed" to 158,
            "com.kwai.kuaishou.video.live" to 159,
            "com.aim.racing" to 160,
            "com.sanaedev.standofftwo" to 161,
            "com.iutilities.app.turboping" to 163,
            "com.google.android.videos" to 164,
            "com.cyclopsgames.experimentz" to 165,
            "com.kuto.vpn" to 166,
            "com.gameinsight.gobandroid" to 167,
            "com.RuNixGames.CopsAndRobbers3" to 168,
            "com.illusiveray.zcs" to 169,
            "com.tencent.tmgp.pubgmhd" to 170,
            "com.ALOBGames.SCPClassifiedSite" to 171,
            "com.google.android.apps.tachyon" to 172,
            "com.maxgames.stickwarlegacy" to 173,
            "com.gokoo.flashdog" to 174,
            "com.badflyinteractive.deadeffect2" to 175,
            "redpi.apps.accelerometercalibrationfree" to 176,
            "ru.zdevs.zarchiver" to 177,
            "com.netease.bfc1game.na" to 178,
            "com.sec.android.app.popupcalculator" to 179,
            "com.offensive.strike" to 180,
            "com.brasilroleplayoficial" to 181,
            "com.paradyme.solarsmash" to 182,
            "com.discord" to 183,
            "com.cloudflare.onedotonedotonedotone" to 184,
            "com.ketchapp.knifehit" to 185,
            "com.SimpleSandbox2" to 186,
            "com.vtcmobilejsc.phuckichvtc" to 187,
            "com.ulhcawubykzkrgdjji" to 188,
            "com.gta.real.gangster.crime" to 189,
            "com.xd.t3.global" to 190,
            "com.ludia.jurassicworld" to 191,
            "ru.yandex.searchplugin" to 192,
            "com.duokan.phone.remotecontroller" to 193,
            "com.nobodyshot.POLYWAR" to 194,
            "com.robtopx.geometryjumplite" to 195,
            "com.barvikha.launcher" to 196,
            "com.blitzkriegmmo.game" to 197,
            "com.tocaboca.tocalifeworld" to 198,
            "com.tfgame.criticalstrike" to 199,
            "cop.ff.dragshot" to 200,
            "ru.SOFFGames.gco" to 201,
            "com.dts.freefireadv" to 202,
            "com.gamedevltd.destinywarfare" to 203,
            "com.titan.cd.gb" to 204,
            "com.PlayMax.playergames" to 205,
            "com.netease.chiji" to 206,
            "com.samp.mobile" to 207,
            "com.coloros.onekeylockscreen" to 208,
            "com.soccer.score.star" to 209,
            "com.g19mobile.gamebooster" to 210,
            "com.hazar.fps" to 211,
            "com.rbuttongames.battlemechs" to 212,
            "com.herogame.gplay.lastdayrulessurvival" to 213,
            "com.netease.disorder" to 214,
            "com.MA.Polyfield" to 215,
            "com.c17h21no4.freesurvival.firebattlegrounds" to 216,
            "com.sandboxol.blockymods" to 217,
            "com.snaptube.premium" to 218,
            "com.vesperchip.sensi" to 219,
            "com.jarvigames.viceonline" to 220,
            "com.chillingo.ironforce.android.rowgplay" to 221,
            "com.firsttouchgames.dls3" to 222,
            "com.dvloper.granny" to 223,
            "com.edkongames.aurora" to 224,
            "com.aldagames.zombieshooter" to 225,
            "com.fpstool.gfxfpstool" to 226,
            "com.mordor.game" to 227,
            "net.kdt.pojavlaunch" to 228,
            "com.blockstrayker.blockstrike" to 229,
            "com.samsung.android.game.gamelab" to 230,
            "com.sec.android.app.voicenote" to 231,
            "com.oppanagames.car.simulator" to 232,
            "com.tencent.tmgp.cf" to 233,
            "com.msi.sensi" to 234,
            "com.santrope.launcher" to 236,
            "com.appsamurai.greenshark" to 237,
            "com.outfit7.talkingtomgoldrun" to 238,
            "fi.twomenandadog.zombiecatchers" to 239,
            "app.rizqi.jmtools" to 240,
            "com.firsttouchgames.dls7" to 241,
            "com.amelosinteractive.snake" to 242,
            "com.google.android.apps.kids.familylinkhelper" to 243,
            "ru.sberbankmobile" to 244,
            "com.vesperchip.ffhead" to 245,
            "com.MOBGames.PoppyMobileChap1" to 246,
            "com.extremedevelopers.strikerzone" to 247,
            "com.igg.android.omegalegends" to 248,
            "us.zoom.videomeetings" to 249,
            "com.jekmant.shoxgame" to 250,
            "com.sozap.badmen" to 251,
            "com.acmore.aimchamp" to 252,
            "com.outfit7.mytalkingtom2" to 253,
            "com.polestar.super.clone" to 254,
            "com.ForgeGames.SpecialForcesGroup3" to 255,
            "io.va.exposed64" to 256,
            "com.my.reggeditmobileff" to 257,
            "com.mojang.minecraftpe_Beta" to 258,
            "com.skgames.trafficrider" to 259,
            "com.Shooter.ModernWarships" to 260,
            "com.netease.mrzhtw" to 261,
            "com.tinybuildgames.helloneighbor" to 262,
            "com.yandex.browser" to 263,
            "se.illusionlabs.touchgrindbmx2" to 264,
            "zombie.survival.craft.z" to 266,
            "com.google.android.apps.youtube.music" to 267,
            "com.threedat.aimtrainer" to 268,
            "com.sec.android.app.sbrowser" to 269,
            "com.and.games505.TerrariaPaid" to 270,
            "com.mokvold.flatzombies_defense_free" to 271,
            "com.playgendary.bowmasters" to 272,
            "com.tencent.tmgp.cod" to 273,
            "marble.strike.battle.royale" to 274,
            "tech.tboostgfxtool.free" to 275,
            "com.wWallaperforStandoff2BETA_14761427" to 276,
            "com.ChillyRoom.DungeonShooter" to 277,
            "com.SnZGames.Standoff2CaseSimulator" to 278,
            "com.ta.online.strike.fps" to 279,
            "com.mgc.RopeHero.ViceTown" to 280,
            "com.satszb.saty.gamerbox" to 281,
            "com.FDGEntertainment.redball4.gp" to 282,
            "com.tencent.igce" to 283,
            "com.clickteam.ultimatecustomnight" to 284,
            "com.semeevs.driftyrace3d" to 285,
            "com.delightutils.crosshair" to 286,
            "com.nekki.shadowfight2.paid" to 287,
            "videoeditor.videorecorder.screenrecorder" to 288,
            "com.x8zs.sandbox" to 289,
            "com.onetongames.rocketroyale" to 290,
            "com.yalla.yallagames" to 291,
            "mobisocial.arcade" to 292,
            "com.easygames.race" to 293,
            "com.gameloft.android.HUAW.GloftMC5HU.HUAWEI" to 294,
            "io.kodular.sampleuser01.Max_Sensibilidade" to 295,
            "com.fault.worry" to 296,
            "com.google.android.apps.podcasts" to 297,
            "com.vng.g6.a.zombie" to 298,
            "com.forgegames.specialforcesgroup2.huawei" to 299,
            "com.gaijin.xom" to 300,
            "com.rockstargames.samp" to 301,
            "com.activision.callofduty.codpbt" to 302,
            "com.onetongames.kingofthehill" to 303,
            "com.KotGames.SurfGO" to 304,
            "com.titan.cda.gb" to 305,
            "com.ction.playergames" to 306,
            "com.generagames.resistance" to 307,
            "com.spotify.music" to 308,
            "com.bedwars.app" to 309,
            "com.touchtao.soccerkinggoogle" to 310,
            "com.dywx.larkplayer" to 311,
            "com.miniclip.footballstrike" to 312,
            "com.zappcues.gamingmode" to 313,
            "com.ea.game.pvzfree_row" to 314,
            "com.time.trigger" to 315,
            "game.free.rise.hole.up.io.love.balls.toss.up" to 316,
            "com.Bearoff.CSS" to 317,
            "com.google.android.apps.magazines" to 318,
            "com.fingersoft.hillclimb" to 319,
            "com.playdemic.golf.android" to 320,
            "com.booster.gameboostermega" to 321,
            "com.rusergames.gta5prologue" to 322,
            "com.netflix.mediaclient" to 323,
            "air.com.hypah.io.slither" to 324,
            "com.miraclegames.farlight84" to 325,
            "com.playvicio.store" to 326,
            "com.vectorunit.purple.googleplay" to 327,
            "com.arizona.game" to 328,
            "com.videoeditorpro.android" to 329,
            "com.samsung.android.voc" to 330,
            "free.tube.premium.advanced.tuber" to 331,
            "com.ea.game.pvz2_row" to 332,
            "com.pixonic.wwr" to 333,
            "com.thg.battleops.shooting.game" to 334,
            "com.excelliance.multiaccounts" to 335,
            "com.joydo.minestrikenew" to 336,
            "com.vtconline.auditionx" to 337,
            "cz.gdmt.AnnelidsDemo" to 338,
            "com.ZtepGC.BubbleKvass" to 339,
            "com.robtopx.geometrydashworld" to 340,
            "com.MUSLIM.M" to 341,
            "com.zeptolab.bulletecho.google" to 342,
            "com.shazam.android" to 343,
            "com.TeamTerrible.BabyInYellow" to 344,
            "com.ansangha.drdriving" to 345,
            "com.mytechtrips.headshot" to 346,
            "com.outfit7.mytalkingtomfree" to 347,
            "ru.standoff2.casesimulator" to 348,
            "com.amanotes.beathopper" to 349,
            "com.fengiiley.frlegends" to 350,
            "com.google.android.apps.docs.editors.slides" to 351,
            "com.kumobius.android.walljumper" to 352,
            "com.mojang.minecrafttrialpe" to 353,
            "com.samsung.android.app.notes" to 354,
            "com.Xccelerate.CSGOM" to 355,
            "com.sampleauthor.XtremeMotorbikes" to 356,
            "com.my.shvip" to 357,
            "com.AgainstGravity.RecRoom" to 358,
            "com.gdcompany.modernshooter.warfareops" to 359,
            "free.zaycev.net" to 360,
            "com.sampledev.supervpnfree" to 361,
            "com.junesoftware.maskgun" to 362,
            "com.pronetis.ironball2" to 363,
            "com.wallpaperscraft.wallpaper" to 364,
            "com.DVloper.Granny3" to 365,
            "com.mojang.minecraftpq" to 366,
            "com.arytan.gamebooster" to 367,
            "com.notdoppler.earntodie2" to 368,
            "com.robtopx.geometrydashsubzero" to 369,
            "se.illusionlabs.bmx" to 370,
            "usa.bgmihack.toolff" to 371,
            "com.playgendary.tanks" to 372,
            "com.billiards.city.pool.nation.club" to 373,
            "com.pub.gfxtool" to 374,
            "com.stack.ball.destroy.wood" to 375,
            "com.youmusic.magictiles" to 376,
            "com.google.android.music" to 377,
            "com.strikeport.destruction" to 378,
            "com.value.SSO3" to 379,
            "com.eg.mimicry.horror.online" to 380,
            "com.firsttouchgames.hero2" to 381,
            "com.netease.lztgglobal" to 382,
            "org.golfclash.notebook" to 383,
            "com.picsart.studio" to 384,
            "in.celest.xash3d.csbte" to 385,
            "inc.trilokia.gfxtool.free" to 387,
            "sniper.gun.zombie.shooting" to 388,
            "com.Zuzex.Standoff2CaseSimulator" to 389,
            "com.instapro.android" to 390,
            "com.matreshkarp.game" to 391,
            "com.microsoft.office.officehubrow" to 392,
            "ro.samp_mobile.game" to 393,
            "com.outfit7.herodash" to 394,
            "com.tiramisu.driftmax2" to 395,
            "com.ua.building.Lokicraft" to 396,
            "com.wave.undetects" to 397,
            "snake.battle.arcade.io.game" to 398,
            "block.app.wars" to 399,
            "com.samplecoder.launcher" to 400,
            "com.twitter.android" to 401,
            "th.in.robinhood.rider" to 402,
            "com.ketchapp.rider" to 403,
            "com.catsbit.survivalsimulator" to 404,
            "headshot.gfx.tool" to 405,
            "com.microsoft.office.outlook" to 406,
            "com.plarium.mechlegion" to 407,
            "com.zing.zalo" to 408,
            "cn.wps.moffice_eng" to 409,
            "com.tencent.mobileqqq" to 410,
            "com.wildlife.games.battle.royale.free.zooba" to 411,
            "com.VectorUpGames.TallManRun" to 412,
            "com.edkongames.mobs.huawei" to 413,
            "com.gameloft.android.ANMP.GloftNOHM" to 414,
            "com.iclean.master.boost" to 415,
            "com.jelly.blob" to 416,
            "com.game.motionelf" to 417,
            "com.google.android.apps.docs.editors.docs" to 418,
            "com.samsung.android.email.provider" to 419,
            "com.malothetoad.ministrike" to 420,
            "com.superplusgames.hosandroid" to 421,
            "com.wb.goog.mkx" to 422,
            "ocean.nomad.survival.simulator" to 423,
            "app.zenly.locator" to 424,
            "com.CrashTime.RealCarCrash" to 425,
            "jpark.AOS5" to 426,
            "com.booster.gfxpro" to 427,
            "com.mgc.miami.crime.simulator.two" to 428,
            "ru.rostel" to 429,
            "com.XonStudio.TUB" to 430,
            "com.existage.v4" to 431,
            "com.kwai.video" to 432,
            "com.netease.lztglite" to 433,
            "com.scottgames.fnaf2" to 434,
            "com.squareenixmontreal.hitmansniperandroid" to 435,
            "com.Moriarty.CaseSimulatorForStandoff2" to 436,
            "com.gameloft.android.ANMP.GloftGGHM" to 437,
            "com.gz.cfm" to 438,
            "com.hhdjynhhayesw.tnmc" to 439,
            "com.rockstargames.gtavc" to 440,
            "com.gsgames.pixel.combat" to 442,
            "flar2.hbmwidget" to 443,
            "com.ffh4x" to 444,
            "com.miHoYo.GenshinImpact" to 445,
            "mod.craftgame.minigame" to 446,
            "com.OppanaGames.HuntingSimulator4x4" to 447,
            "com.my.sensibooster" to 448,
            "com.my.sensipro" to 449,
            "com.google.android.youtube" to 450,
            "com.rockstargames.gtafl" to 451,
            "nl.samplemaker.aim" to 452,
            "com.Bingo.Fighter" to 453,
            "com.aicity.aiscreen" to 454,
            "com.jekmant.matrplauncher" to 455,
            "com.maxfpspubgm" to 456,
            "com.feelingtouch.zfsniper" to 457,
            "com.outfit7.mytalkingtomfriends" to 458,
            "jp.ne.ibis.ibispaintx.app" to 459,
            "com.masomo.headball2" to 460,
            "com.pinterest" to 461,
            "com.samsung.sree" to 462,
            "com.specimen.zero.horror.survival" to 463,
            "com.mxtech.videoplayer.ad" to 464,
            "com.stickman.warriors.stickwarriors.dragon.shadow.fight" to 465,
            "com.xviptool" to 466,
            "ru.ok.android" to 467,
            "com.movile.playkids.pkxd" to 468,
            "com.playstrom.dop2" to 469,
            "com.supercell.hayday" to 470,
            "com.tencent.igxiaomi" to 471,
            "com.ucturbo" to 472,
            "com.HomeNetGames.Warplanes" to 473,
            "com.booking" to 474,
            "com.coffeestainstudios.goatsimulator.free" to 475,
            "com.frostnerd.dnschanger" to 476,
            "com.kayac.rungun" to 477,
            "com.padtool.geekgamer.global" to 478,
            "com.AarJeeBee.Dictators" to 479,
            "com.rubygames.assassin" to 480,
            "cop.ff.onetap" to 481,
            "com.butitostudio.crosshair" to 482,
            "com.moonvideo.android.resso" to 483,
            "premium.gotube.adblock.utube" to 484,
            "com.appxstudio.esportlogo" to 485,
            "com.nekki.vector" to 486,
            "in.celest.xash3d.csmowge" to 487,
            "com.haegin.playtogether" to 488,
            "com.lyxoto.master.forminecraftpe" to 489,
            "com.mi.global.bbs" to 490,
            "com.onpytools.happygfxtools" to 491,
            "com.unrealgames.RacinginCar2020" to 492,
            "ru.tele2.mytele2" to 493,
            "com.ducky.bikehill3d" to 494,
            "com.earn.win.freefire.guide" to 495,
            "video.like" to 496,
            "xash.tornado.cs" to 497,
            "com.elprofeshnal.knifecrush" to 498,
            "com.madboxgames.drifter" to 499,
            "com.rababagames.hajwalah" to 500,
        )

        /**
         * Decides whether the stored app list must be rebuilt and, if so, replaces it with the
         * current launchable apps and their ranks. Every return path closes the background Realm
         * opened on the first line.
         */
        override fun doInBackground(vararg params: Any): Void? {
            // This Realm belongs to the worker thread and cannot be handed to the UI; showAppList
            // opens its own.
            val realm = Realm.getDefaultInstance()
            val activity = activityRef.get()
            // When the activity has been collected or is finishing there is nothing to show, so
            // the Realm is closed and no work is done.
            if (activity == null || activity.isFinishing) {
                realm.close()
                return null
            }
            val packageManager = activity.packageManager
            val installedApps = packageManager.getInstalledApplications(0)
            // Only apps that have a launch intent are kept, so services and system packages
            // without a launcher entry never appear in the grid.
            val launchableApps = installedApps.filter { packageManager.getLaunchIntentForPackage(it.packageName) != null }
            val appInfos = ArrayList<AppInfo>()
            val existingAppInfos = RealmAimQueries.getAllAppInfos(realm)
            // Holds the package names that are launchable right now; isListOutdated uses it to
            // spot stored apps that are no longer installed or launchable.
            val packageNameMap = HashMap<String, Boolean>()

            launchableApps.forEach { info ->
                packageNameMap[info.packageName] = true
            }

            // An empty store always needs a full build; otherwise the stored records are checked
            // against the current apps.
            val shouldContinue = if (ListUtils.isEmpty(existingAppInfos)) {
                true
            } else {
                isListOutdated(realm, existingAppInfos, launchableApps, packageNameMap)
            }

            // When nothing changed, the stored records are left as they are. onPostExecute still
            // runs and shows them.
            if (!shouldContinue) {
                realm.close()
                return null
            }

            // Dialog views may only be touched on the UI thread, so the message change is posted
            // there while the rebuild continues here.
            activity.runOnUiThread {
                showLoadingMessage(this)
            }

            // Builds plain objects outside any transaction. Order comes from the rank table; for
            // example "com.tencent.ig" gets 2, while a package that is not in the table gets
            // Int.MAX_VALUE.
            launchableApps.forEach { ai ->
                val appInfo = AppInfo().apply {
                    packageName = ai.packageName
                    appName = ai.loadLabel(packageManager).toString()
                    order = PACKAGE_RANKS[ai.packageName] ?: Int.MAX_VALUE
                }
                packageNameMap[ai.packageName] = true
                appInfos.add(appInfo)
            }

            // Two separate transactions: the first deletes every AppInfo record, including any
            // selected flag set by an earlier pick, and the second writes the new set. Because of
            // the delete, the lookup in updateAppInfos finds nothing for each package, so a new
            // object is created for each app.
            realm.executeTransaction { clearAppInfos(it) }
            realm.executeTransaction { updateAppInfos(appInfos, realm, it) }
            realm.close()
            return null
        }

        // True when the stored list no longer matches the launchable apps
        private fun isListOutdated(realm: Realm, appInfos: ArrayList<AppInfo?>, installedApps: List<ApplicationInfo>, packageNameMap: HashMap<String, Boolean>): Boolean {
            // Rebuilds when any stored record has order 0, which a rebuild never writes because
            // every rank is at least 1 and the fallback is Int.MAX_VALUE. It also rebuilds when
            // the two stored queries together do not match the launchable count. For example, 30
            // records plus 0 against 31 launchable apps gives 30 ≠ 31.
            if (appInfos.filterNotNull().any { it.order == 0 } ||
                appInfos.size + RealmAimQueries.getAppInfos(realm).size != installedApps.size) {
                return true
            }
            // Also stale when any stored package is missing from the current launchable set, as
            // happens after that app is uninstalled.
            return appInfos.any { packageNameMap[it!!.packageName] == null || packageNameMap[it.packageName] == false }
        }

        /**
         * Only changes the text of the dialog that onPreExecute put up, to warn that a full
         * rebuild can take a while.
         */
        private fun showLoadingMessage(task: AppLoadTask) {
            task.progressDialog!!.setMessage("loading.. \n \n if you have a lot of apps it will take time \n \n first time only!")
        }

        /**
         * Deletes every AppInfo record; Realm requires this to run inside the transaction that
         * calls it.
         */
        private fun clearAppInfos(realm: Realm) {
            realm.delete(AppInfo::class.java)
        }

        /**
         * Writes each built AppInfo into the store, creating an object keyed by package name when
         * none exists and then copying the name and order onto it. The caller passes the same
         * Realm for both arguments, since executeTransaction hands back the instance it runs on.
         */
        private fun updateAppInfos(appInfos: List<AppInfo>, realm: Realm, transactionRealm: Realm) {
            for (i in appInfos.indices) {
                val ai = appInfos[i]
                var appInfo = RealmAimQueries.findAppInfo(realm, ai.packageName)
                if (appInfo == null) {
                    // createObject with a key value makes a managed object whose key is the
                    // package name; the other fields are set on the next lines.
                    appInfo = transactionRealm.createObject(AppInfo::class.java, ai.packageName)
                }
                appInfo?.appName = ai.appName
                appInfo?.order = ai.order
            }
        }

        /**
         * Runs on the UI thread once the background work is done. It returns quietly if the
         * activity has been collected, and shows the list before removing the loading dialog.
         */
        private fun showResult(aVoid: Void?) {
            super.onPostExecute(aVoid)
            val activity = activityRef.get() ?: return
            if (!activity.isFinishing) {
                activity.showAppList()
                progressDialog!!.dismiss()
            }
        }

        /**
         * AsyncTask calls this only when the task was not cancelled, so a load stopped in onStop
         * never reaches showAppList.
         */
        override fun onPostExecute(aVoid: Void?) {
            showResult(aVoid)
        }

        // A load cancelled when the screen stops takes its dialog down with it.
        override fun onCancelled() {
            progressDialog?.dismiss()
        }

        /**
         * Runs on the UI thread before the background work. The dialog has no progress value and
         * cannot be cancelled, so the user cannot dismiss it while the list is being built.
         */
        override fun onPreExecute() {
            val activity = activityRef.get() ?: return
            if (!activity.isFinishing) {
                progressDialog = ProgressDialog(activity).apply {
                    setMessage("loading apps")
                    isIndeterminate = true
                    setCancelable(false)
                    show()
                }
            }
        }
    }
}
