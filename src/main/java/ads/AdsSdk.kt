/*
 * Tracks the store state of a set of skus over the Play Billing client and exposes it as flows.
 * Construction registers a SkuFlows for each known sku and starts the connection.
 * onBillingSetupFinished then loads product details and both purchase types on defaultScope, and
 * onBillingServiceDisconnected retries with a doubling delay. Purchases arrive from the purchase
 * screen through onPurchasesUpdated or from purchase queries, and both paths go through markOwned.
 * The skuFlows map is the state that every observe method and launchBillingFlow read, and flowsOf
 * adds an entry for any sku it is asked about.
 */
package ads

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Billing data source over the Play Billing library. It connects once on construction, then loads
 * the product details of the known skus and the purchases the store reports.
 *
 * A sku counts as owned only when the store reports a PURCHASED purchase for it, either through
 * [onPurchasesUpdated] or through a purchase query. Without a Play Store the client never connects,
 * so the load state is FAILURE and nothing is owned.
 */
class AdsSdk(
    context: Context,
    private val knownInappSkus: Array<String>,
    private val knownSubscriptionSkus: Array<String>,
    private val defaultScope: CoroutineScope
) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * A failed product details query never leads to FAILURE. Only setup, disconnection and the two
     * purchase queries decide the state.
     */
    enum class LoadState { LOADING, SUCCESS, FAILURE }

    /** The observable state of one sku. */
    private class SkuFlows {
        /**
         * Null until a details query returns this sku, so observeTitle and observePrice emit
         * nothing and observeAvailable emits false before then.
         */
        val details = MutableStateFlow<ProductDetails?>(null)
        /**
         * markOwned clears refunded when it sets owned, and the missing-sku pass of a purchase
         * query clears owned when it sets refunded. After either step the two flags are never both
         * true.
         */
        val owned = MutableStateFlow(false)
        val refunded = MutableStateFlow(false)

        /** Token of the purchase that made the sku owned, needed to replace a subscription. */
        @Volatile
        var purchaseToken: String? = null
    }

    /**
     * Carries the two callback arguments out of suspendCancellableCoroutine as one value;
     * DetailsResponse does the same for details.
     */
    private class PurchasesResponse(val result: BillingResult, val purchases: List<Purchase>)

    private class DetailsResponse(val result: BillingResult, val details: List<ProductDetails>)

    /**
     * A concurrent map, because coroutines, billing callbacks and observe callers all fill it. The
     * ConcurrentMap getOrPut used by flowsOf keeps one SkuFlows per sku even when two calls race.
     */
    private val skuFlows = ConcurrentHashMap<String, SkuFlows>()

    private val loadState = MutableStateFlow(LoadState.LOADING)

    // A small buffer so a batch is not lost while the collector is busy with the previous one;
    // with no collector a batch is dropped.
    private val newPurchases = MutableSharedFlow<List<String>>(extraBufferCapacity = 16)

    /**
     * Wait before the next reconnect attempt. It doubles after each disconnection up to
     * RECONNECT_MAX_MS and goes back to RECONNECT_START_MS once setup succeeds.
     */
    @Volatile
    private var reconnectDelayMs = RECONNECT_START_MS

    /**
     * Built with this as the purchase listener, so purchases made on the store screen reach
     * onPurchasesUpdated. Pending purchases are reported too, and handleNewPurchases only logs
     * them.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    init {
        // Registering every known sku up front gives observers a flow before details arrive. It
        // also puts the in-app skus among the map keys that skusOfType checks for refunds.
        knownInappSkus.forEach { flowsOf(it) }
        knownSubscriptionSkus.forEach { flowsOf(it) }
        // Last: the client may call onBillingSetupFinished before startConnection returns.
        connect()
    }

    private fun flowsOf(sku: String): SkuFlows = skuFlows.getOrPut(sku) { SkuFlows() }

    private fun connect() {
        // Reset on every attempt, so observers see LOADING again while a reconnect is in progress.
        loadState.value = LoadState.LOADING
        billingClient.startConnection(this)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // A failed setup only sets FAILURE and schedules no retry. A new attempt comes from a
        // disconnection callback or from refreshPurchases finding the client DISCONNECTED.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing setup failed: ${billingResult.responseCode} ${billingResult.debugMessage}")
            loadState.value = LoadState.FAILURE
            return
        }
        Log.d(TAG, "Billing setup finished")
        reconnectDelayMs = RECONNECT_START_MS
        // Runs the two details queries and then the two purchase queries, one after another. The
        // load state is set only after all four have returned, and a failed details query is
        // logged without stopping the purchase queries.
        defaultScope.launch {
            queryProductDetails(BillingClient.ProductType.INAPP, knownInappSkus.toList())
            queryProductDetails(BillingClient.ProductType.SUBS, knownSubscriptionSkus.toList())
            loadState.value = if (queryAllPurchases()) LoadState.SUCCESS else LoadState.FAILURE
        }
    }

    override fun onBillingServiceDisconnected() {
        Log.w(TAG, "Billing service disconnected, retrying in $reconnectDelayMs ms")
        loadState.value = LoadState.FAILURE
        // The current wait is used now and the doubled one is stored for the next disconnection.
        // Waits run 1 000, 2 000, 4 000 … 512 000 ms, then stay at 900 000 ms, because 1 024 000
        // is capped by minOf.
        val wait = reconnectDelayMs
        reconnectDelayMs = minOf(wait * 2, RECONNECT_MAX_MS)
        defaultScope.launch {
            delay(wait)
            connect()
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases == null) {
                    Log.d(TAG, "Purchases updated without a purchase list")
                } else {
                    handleNewPurchases(purchases)
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> Log.i(TAG, "Purchase canceled by the user")
            // refreshPurchases suspends, so it runs on defaultScope, and it queries only when the
            // client is ready.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.i(TAG, "Item already owned, reloading purchases")
                defaultScope.launch { refreshPurchases() }
            }
            else -> Log.w(TAG, "Purchase failed: ${billingResult.responseCode} ${billingResult.debugMessage}")
        }
    }

    private fun handleNewPurchases(purchases: List<Purchase>) {
        // Collects only skus of PURCHASED purchases. PENDING ones stay unowned until a later
        // update or query reports them PURCHASED.
        val purchasedSkus = ArrayList<String>()
        for (purchase in purchases) {
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    markOwned(purchase)
                    purchasedSkus.addAll(purchase.products)
                }
                Purchase.PurchaseState.PENDING -> Log.d(TAG, "Purchase pending: ${purchase.products}")
                else -> Log.d(TAG, "Purchase in unknown state: ${purchase.products}")
            }
        }
        // tryEmit never suspends. With no collector the batch is discarded yet reported as
        // emitted, and it returns false only when collectors fall behind by more than the 16
        // buffered batches.
        if (purchasedSkus.isNotEmpty() && !newPurchases.tryEmit(purchasedSkus.toList())) {
            Log.w(TAG, "New purchases dropped: $purchasedSkus")
        }
    }

    /** Marks every sku of a PURCHASED purchase owned and acknowledges the purchase if needed. */
    private fun markOwned(purchase: Purchase) {
        // A purchase can cover several products, so each one gets the token. A later purchase of
        // the same sku overwrites it.
        for (sku in purchase.products) {
            val flows = flowsOf(sku)
            flows.purchaseToken = purchase.purchaseToken
            flows.refunded.value = false
            flows.owned.value = true
        }
        // The sku is marked owned before the acknowledgement result is known, and a failed
        // acknowledgement is only logged. A later purchase query passes the purchase through
        // markOwned again, so an unacknowledged purchase is acknowledged again.
        if (!purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient.acknowledgePurchase(params) { result ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Purchase acknowledged: ${purchase.products}")
                } else {
                    Log.w(TAG, "Acknowledge failed: ${result.responseCode} ${result.debugMessage}")
                }
            }
        }
    }

    /** Queries in-app products and subscriptions; true if both queries succeeded. */
    private suspend fun queryAllPurchases(): Boolean {
        // These are separate statements, so the subscription query runs even when the in-app one
        // fails.
        val inappOk = refreshPurchasesOfType(BillingClient.ProductType.INAPP)
        val subsOk = refreshPurchasesOfType(BillingClient.ProductType.SUBS)
        return inappOk && subsOk
    }

    private suspend fun refreshPurchasesOfType(productType: String): Boolean {
        val params = QueryPurchasesParams.newBuilder().setProductType(productType).build()
        // Bridges the callback to the coroutine. The isActive check avoids resuming a coroutine
        // that was cancelled while the query was running.
        val response = suspendCancellableCoroutine<PurchasesResponse> { cont ->
            billingClient.queryPurchasesAsync(params) { result, purchases ->
                if (cont.isActive) cont.resume(PurchasesResponse(result, purchases))
            }
        }
        // A failed query changes nothing, so owned skus keep their last state instead of being
        // taken as refunded.
        if (response.result.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Purchase query ($productType) failed: ${response.result.responseCode}")
            return false
        }
        val purchased = HashSet<String>()
        for (purchase in response.purchases) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                markOwned(purchase)
                purchased.addAll(purchase.products)
            }
        }
        // An owned sku of this type missing from the store's list is taken as refunded.
        for (sku in skusOfType(productType)) {
            val flows = flowsOf(sku)
            // For example, a sku that an earlier query marked owned is missing from an OK in-app
            // result. Its owned flag turns false, refunded turns true and its token is dropped, so
            // launchBillingFlow no longer picks it for replacement.
            if (sku !in purchased && flows.owned.value) {
                Log.i(TAG, "Sku no longer owned: $sku")
                flows.purchaseToken = null
                flows.owned.value = false
                flows.refunded.value = true
            }
        }
        return true
    }

    /** Known subscription skus are SUBS; every other sku is treated as an in-app product. */
    private fun skusOfType(productType: String): List<String> =
        if (productType == BillingClient.ProductType.SUBS) {
            knownSubscriptionSkus.toList()
        } else {
            // Every map key not known as a subscription is checked against the in-app result,
            // including skus that only got an entry through an observe call or a purchase.
            skuFlows.keys.filter { it !in knownSubscriptionSkus }
        }

    private suspend fun queryProductDetails(productType: String, skus: List<String>) {
        // An empty product list is never sent, for example when no subscription skus are known.
        if (skus.isEmpty()) return
        val products = skus.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(productType)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        val response = suspendCancellableCoroutine<DetailsResponse> { cont ->
            billingClient.queryProductDetailsAsync(params) { result, details ->
                if (cont.isActive) cont.resume(DetailsResponse(result, details))
            }
        }
        if (response.result.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Product details query ($productType) failed: ${response.result.responseCode}")
            return
        }
        // Only skus the store returns get details. The rest stay null, and launchBillingFlow
        // refuses them.
        for (details in response.details) {
            flowsOf(details.productId).details.value = details
        }
    }

    /**
     * A one-time product gives its single price, and a subscription gives the first pricing phase
     * of its first offer. The result is null when neither exists, and observePrice then emits
     * nothing.
     */
    private fun formattedPrice(details: ProductDetails): String? =
        details.oneTimePurchaseOfferDetails?.formattedPrice
            ?: details.subscriptionOfferDetails?.firstOrNull()
                ?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice

    /**
     * Starts the store's purchase screen for [sku]. For a subscription, the first owned sku of
     * [otherSkus] is replaced by the new one.
     */
    fun launchBillingFlow(activity: Activity, sku: String, otherSkus: Array<String>) {
        // Details come from a successful details query. Before that query, or for a sku the store
        // did not return, no flow is launched.
        val details = flowsOf(sku).details.value
        if (details == null) {
            Log.e(TAG, "No product details for $sku, billing flow not started")
            return
        }
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        val flowParams = BillingFlowParams.newBuilder()
        if (details.productType == BillingClient.ProductType.SUBS) {
            // Uses the first offer the store lists for the subscription.
            val offerToken = details.subscriptionOfferDetails?.firstOrNull()?.offerToken
            if (offerToken == null) {
                Log.e(TAG, "No subscription offer for $sku, billing flow not started")
                return
            }
            productParams.setOfferToken(offerToken)
            // A sku counts only if it is owned and has a stored token. An owned sku with a null
            // token is passed over, and the next entry in otherSkus is tried.
            val oldToken = otherSkus.firstNotNullOfOrNull { other ->
                flowsOf(other).takeIf { it.owned.value }?.purchaseToken
            }
            if (oldToken != null) {
                // IMMEDIATE_WITH_TIME_PRORATION switches plans at once and credits the unused time
                // of the old purchase.
                flowParams.setSubscriptionUpdateParams(
                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldToken)
                        .setReplaceProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION)
                        .build()
                )
            }
        }
        flowParams.setProductDetailsParamsList(listOf(productParams.build()))
        // The result only says whether the store screen opened. The purchase itself arrives later
        // through onPurchasesUpdated.
        val result = billingClient.launchBillingFlow(activity, flowParams.build())
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing flow for $sku failed: ${result.responseCode} ${result.debugMessage}")
        }
    }

    /** The product's title from the store; nothing until its details are known. */
    fun observeTitle(sku: String): Flow<String> = flowsOf(sku).details.mapNotNull { it?.title }

    /** The product's formatted price from the store; nothing until its details are known. */
    fun observePrice(sku: String): Flow<String> =
        flowsOf(sku).details.mapNotNull { it?.let { details -> formattedPrice(details) } }

    /** True while the product's details are known and it is not owned. */
    fun observeAvailable(sku: String): Flow<Boolean> =
        combine(flowsOf(sku).details, flowsOf(sku).owned) { details, owned -> details != null && !owned }

    /** True while the store reports a PURCHASED purchase for the sku. */
    fun observeOwned(sku: String): Flow<Boolean> = flowsOf(sku).owned.asStateFlow()

    /** True once an owned sku is missing from a later purchase query; false again when bought. */
    fun observeRefunded(sku: String): Flow<Boolean> = flowsOf(sku).refunded.asStateFlow()

    /** The sku's state as one flag: the same as [observeOwned]. */
    fun observeSkuState(sku: String): Flow<Boolean> = flowsOf(sku).owned.asStateFlow()

    /** LOADING while connecting, SUCCESS after setup and purchase query, FAILURE otherwise. */
    fun observeLoadState(): Flow<LoadState> = loadState.asStateFlow()

    /** The skus of each batch bought through the purchase screen. */
    fun observeNewPurchases(): Flow<List<String>> = newPurchases.asSharedFlow()

    /** Reloads in-app and subscription purchases; reconnects first if the client is disconnected. */
    suspend fun refreshPurchases() {
        // isReady is also false while a connection is in progress. Only the DISCONNECTED state
        // starts a new one, and the purchases are then queried by onBillingSetupFinished rather
        // than here.
        if (!billingClient.isReady) {
            Log.w(TAG, "Billing client not ready, purchases not refreshed")
            if (billingClient.connectionState == BillingClient.ConnectionState.DISCONNECTED) {
                connect()
            }
            return
        }
        queryAllPurchases()
    }

    /** Reloads subscription purchases only. */
    suspend fun refreshSubscriptions() {
        // Unlike refreshPurchases, a client that is not ready is never reconnected here.
        if (!billingClient.isReady) {
            Log.w(TAG, "Billing client not ready, subscriptions not refreshed")
            return
        }
        // The Boolean result is dropped, so a failed query leaves loadState as it was.
        refreshPurchasesOfType(BillingClient.ProductType.SUBS)
    }

    companion object {
        private const val TAG = "AdsSdk"
        private const val RECONNECT_START_MS = 1_000L
        private const val RECONNECT_MAX_MS = 15 * 60 * 1_000L
    }
}
