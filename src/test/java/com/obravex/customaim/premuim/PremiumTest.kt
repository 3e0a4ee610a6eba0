/*
 * Robolectric tests for the upgrade and subscription screens and for BillingRepository. They run
 * against the AdsSdk class from the ads package, with its launchBillingFlow shadowed by
 * LaunchShadow. The shadow records each sku with its list of other skus in launches and keeps the
 * calling instance in LaunchShadow.sdk. buy then reports a purchase through that same instance's
 * onPurchasesUpdated, and the screens react as they would to a store answer. Coroutines run on an
 * Unconfined scope so collectors start inline, and idle drains the main looper after each
 * purchase.
 */
package com.obravex.customaim.premuim

import ads.AdsSdk
import ads.AdsSdk.LoadState.FAILURE
import ads.AdsSdk.LoadState.LOADING
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Looper
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.PagerSnapHelper
import app.App
import app.billing.BillingRepository
import app.billing.BillingRepository.Companion.proSkus
import app.billing.BillingRepository.Companion.subscriptionSkus
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.obravex.customaim.R
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import premium.PremiumStatus
import ui.binding.PremiumBindingBase
import ui.binding.PremiumBindingImpl

/** Records the sku and downgrade skus of each billing flow, then runs the real one (no store details here). */
@Implements(AdsSdk::class)
class LaunchShadow {
    /**
     * Robolectric fills this with the AdsSdk instance the shadowed call was made on.
     */
    @RealObject lateinit var real: AdsSdk

    @ForType(AdsSdk::class)
    interface Real {
        @Direct fun launchBillingFlow(a: Activity, sku: String, others: Array<String>)
    }

    @Implementation
    fun launchBillingFlow(a: Activity, sku: String, others: Array<String>) {
        launches += sku to others.toList()
        // Overwritten on every launch, so after a screen's button is clicked it holds the AdsSdk
        // that screen uses.
        sdk = real
        reflector(Real::class.java, real).launchBillingFlow(a, sku, others)
    }

    companion object {
        val launches = ArrayList<Pair<String, List<String>>>()
        lateinit var sdk: AdsSdk
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LaunchShadow::class], instrumentedPackages = ["ads."])
class PremiumTest {
    /**
     * Unconfined runs launch and async bodies in the caller's thread up to their first suspension,
     * so collectors are already listening when the test moves on.
     */
    private val u = CoroutineScope(Dispatchers.Unconfined)
    private val launches = LaunchShadow.launches

    @Before
    fun clear() = launches.clear()

    private fun idle() = shadowOf(Looper.getMainLooper()).runToEndOfTasks()

    /**
     * A fresh AdsSdk built with the same sku lists, for repository tests that need no screen.
     */
    private fun sdk() = AdsSdk(App.get(), proSkus, subscriptionSkus, u)

    /** The store reports [sku] bought, through AdsSdk's PurchasesUpdatedListener. */
    private fun buy(sku: String, s: AdsSdk = LaunchShadow.sdk) {
        // The purchase is built from JSON holding only productId and acknowledged set to true,
        // with an empty signature.
        s.onPurchasesUpdated(BillingResult.newBuilder().build(), listOf(Purchase("""{"productId":"$sku","acknowledged":true}""", "")))
        idle()
    }

    @Test
    fun upgradeButtonBuysProPackAndPurchaseMarksPremium() {
        val a = Robolectric.buildActivity(UpgradeActivity::class.java).setup().get()
        val b = a.findViewById<Button>(R.id.upgradeButton)
        assertTrue(b.isEnabled)
        assertEquals("UPGRADE to Premium", b.text)
        b.performClick()
        // The upgrade button launches pro_pack_and_remove_ads with no other skus, and nothing
        // counts as bought until the purchase comes back.
        assertEquals(listOf("pro_pack_and_remove_ads" to listOf<String>()), launches)
        assertFalse(PremiumStatus.isPurchased())
        buy("pro_pack_and_remove_ads")
        // After the purchase the button is disabled and shows the already-premium text.
        assertFalse(b.isEnabled)
        assertEquals(a.getString(R.string.already_premium_user), b.text)
        assertTrue(PremiumStatus.isPurchased())
        a.binding.closeButton.performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun subscriptionOpensUnpaidLoadFailedAndBuysLifetime() {
        val a = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        // The binding is fetched from the first child of the content view.
        val b = DataBindingUtil.getBinding<PremiumBindingBase>(a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))!!
        assertTrue(b is PremiumBindingImpl)
        // At start, contentLayout and layout4 are shown and progressBar, frame2 and card1 are
        // hidden; the action button is disabled while card2 is selected.
        assertEquals(listOf(VISIBLE, VISIBLE, GONE, GONE, GONE), listOf(b.contentLayout, b.layout4, b.progressBar, b.frame2, b.card1).map { it.visibility })
        assertFalse(b.actionButton.isEnabled)
        assertTrue(b.card2.isSelected)
        // text5 is drawn struck through.
        assertNotEquals(0, b.text5.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)
        assertEquals(3, b.recyclerView.adapter!!.itemCount)
        assertTrue(b.recyclerView.onFlingListener is PagerSnapHelper)
        // layout3 opens a chooser that wraps an ACTION_SENDTO mailto intent.
        b.layout3.performClick()
        val mail = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, mail.action)
        val m = mail.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO to "mailto:support@mail.example", m.action to "${m.data!!.scheme}:${m.data!!.schemeSpecificPart}")
        b.constraint1.performClick()
        b.actionButton.performClick()
        // constraint1 and then actionButton each launch life_time, which gives two identical
        // entries.
        assertEquals(List(2) { "life_time" to listOf<String>() }, launches)
        // Collection starts before the click. The first value seen is the current FAILURE, and the
        // app button's new load adds LOADING and then FAILURE; the 5-second timeout stops the test
        // from hanging if fewer than three values arrive.
        val states = u.async { LaunchShadow.sdk.observeLoadState().take(3).toList() }
        b.appButton.performClick()
        assertEquals(listOf(FAILURE, LOADING, FAILURE), runBlocking { withTimeout(5000) { states.await() } })
        assertFalse(PremiumStatus.isPurchased())
        buy("life_time")
        assertTrue(PremiumStatus.isPurchased())
        // After the life_time purchase the content layout is hidden.
        assertEquals(GONE, b.contentLayout.visibility)
        b.frame1.performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun repositoryStatesAndEventsFollowOwnedSkus() = runBlocking {
        // life_time_original (the struck-through reference price) is left out of the pro state.
        for (sku in proSkus.take(4) + subscriptionSkus) {
            val s = sdk()
            val r = BillingRepository(s, u)
            val ev = ArrayList<Int>()
            // The events flow is private and has no reader yet.
            val f = BillingRepository::class.java.getDeclaredField("purchaseEvents").apply { isAccessible = true }
            // Collected on the Unconfined scope, so each emitted event is in ev by the time buy
            // returns.
            u.launch { (f.get(r) as Flow<Int>).collect { ev += it } }
            // Takes the current value of each state flow as a pair.
            suspend fun state() = r.observeProState().first() to r.observeSubscriptionState().first()
            assertEquals(false to false, state())
            buy(sku, s)
            val sub = sku in subscriptionSkus
            // Any bought sku turns the subscription state on, but the pro state turns on only for
            // a sku that is not a subscription.
            assertEquals(sku, !sub to true, state())
            // A subscription emits app_name, the first pro sku emits pro_purchased, and the other
            // pro skus emit nothing.
            assertEquals(sku, if (sub) listOf(R.string.app_name) else if (sku == proSkus[0]) listOf(R.string.pro_purchased) else listOf(), ev)
        }
    }

    @Test
    fun subscriptionsListTheOtherTwoForDowngrade() {
        val r = BillingRepository(sdk(), u)
        // The activity is only built, not set up; the flow is just handed it.
        val a = Robolectric.buildActivity(Activity::class.java).get()
        for (sku in subscriptionSkus + "life_time") r.launchPurchaseFlow(a, sku)
        // Each subscription is launched with the other two in a fixed order, and life_time is
        // launched with none.
        assertEquals(listOf("one_month" to listOf("twelve_month", "six_month"), "six_month" to listOf("one_month", "twelve_month"),
            "twelve_month" to listOf("one_month", "six_month"), "life_time" to listOf()), launches)
    }

    @Test
    fun factoryRejectsOtherViewModels() {
        val f = UpgradeViewModel.ViewModelFactory(BillingRepository(sdk(), u))
        // The factory builds only its own ViewModel; any other class throws
        // IllegalArgumentException with this message.
        val e = assertThrows(IllegalArgumentException::class.java) { f.create((object : ViewModel() {}).javaClass) }
        assertEquals("Unknown ViewModel class", e.message)
    }
}
