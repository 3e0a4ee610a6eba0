/*
 * Wraps a billing data source so callers can start purchases, watch per-SKU flows and read
 * combined pro and subscription flags. Construction launches a coroutine in the given scope that
 * listens for new purchases. Subscription SKUs trigger a subscription refresh, and both they and
 * the pro-pack SKU push a string resource id into a shared flow. Most observe methods pass the SKU
 * straight through to the data source.
 */
package app.billing

import android.app.Activity
import android.util.Log
import com.obravex.customaim.R
import ads.AdsSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class BillingRepository(
    private val billingDataSource: AdsSdk,
    private val defaultScope: CoroutineScope
) {
    companion object {
        val TAG = BillingRepository::class.simpleName
        val proSkus = arrayOf(
            "pro_pack_and_remove_ads",
            "remove_ads",
            "pro_pack",
            "life_time",
            "life_time_original"
        )
        val subscriptionSkus = arrayOf(
            "one_month",
            "six_month",
            "twelve_month"
        )
        val noSkus = arrayOf<String>()
    }

    /**
     * Has no replay or buffer, so emit waits for current subscribers and drops the value when
     * there are none.
     */
    private val purchaseEvents = MutableSharedFlow<Int>()

    init {
        // Collection starts as soon as the object is built, so defaultScope must still be active
        // at that point.
        collectPurchases()
    }


    fun launchPurchaseFlow(activity: Activity, sku: String) {
        // Every subscription SKU maps to the other two subscription SKUs, for example "six_month"
        // gives ["one_month", "twelve_month"]. Any other SKU gives an empty array.
        val otherSkuForDowngrade: Array<String> = when (sku) {
            "one_month" -> arrayOf("twelve_month", "six_month")
            "six_month" -> arrayOf("one_month", "twelve_month")
            "twelve_month" -> arrayOf("one_month", "six_month")
            else -> arrayOf()
        }
        billingDataSource.launchBillingFlow(activity, sku, otherSkuForDowngrade)
    }


    fun observeSkuTitle(sku: String) = billingDataSource.observeTitle(sku)

    fun observeSkuPrice(sku: String) = billingDataSource.observePrice(sku)

    fun observeSkuAvailable(sku: String) = billingDataSource.observeAvailable(sku)

    fun observeSkuOwned(sku: String) = billingDataSource.observeOwned(sku)

    fun observeLoadState() = billingDataSource.observeLoadState()

    fun observeSkuRefunded(sku: String) = billingDataSource.observeRefunded(sku)

    fun observeSubscriptionState() : Flow<Boolean>{
        val skuOne = observeSku("one_month")
        val skuTwelve = observeSku("twelve_month")
        val skuSix = observeSku("six_month")

        // Emits only after all four flows have emitted once, then ORs the latest values. The
        // lambda names follow the argument order six, one, twelve, pro, so owning a pro SKU alone
        // also yields true.
        return combine(skuSix,skuOne,skuTwelve,observeProState()){ six, month, annual,pro ->
            month || annual || six || pro
        }
    }

    fun observeProState() : Flow<Boolean>{
        val skuPro = observeSku("pro_pack_and_remove_ads")
        val skuLifeTime = observeSku("life_time")
        val skuRemoveAds = observeSku("remove_ads")
        val skuRegularPro = observeSku("pro_pack")

        // Reduces the four listed one-time SKUs to true when any of them is owned.
        return combine(skuPro,skuLifeTime,skuRemoveAds,skuRegularPro){ pro, lifeTime, removeAds,  regularPro ->
            pro || removeAds || regularPro || lifeTime
        }
    }

    fun observeSku(sku: String) = billingDataSource.observeSkuState(sku)

    suspend fun restorePurchases() {
        billingDataSource.refreshPurchases()
    }

    private fun collectPurchases() {
        defaultScope.launch {
            try {
                billingDataSource.observeNewPurchases().collect { fetchedPurchases ->
                    fetchedPurchases.forEach { sku ->
                        when (sku) {
                            "one_month",
                            "six_month",
                            "twelve_month" -> {
                                // The refresh finishes before the event is emitted for each
                                // subscription SKU in the batch.
                                billingDataSource.refreshSubscriptions()
                                purchaseEvents.emit(R.string.app_name)
                            }
                            "pro_pack_and_remove_ads" -> {
                                purchaseEvents.emit(R.string.pro_purchased)
                            }

                        }
                        // Runs for every SKU in the batch, including those that match no branch.
                        Log.d(TAG, "NewPurchases complete $sku")
                    }
                }
            } catch (exception: Throwable) {
                // The purchase flow never completes normally; it ends when the scope is cancelled
                Log.d(TAG, "Collection complete")
                Log.d(TAG, "Collection Coroutine Scope Exited")
            }
        }
    }

}
