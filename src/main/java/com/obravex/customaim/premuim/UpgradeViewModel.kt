/*
 * Exposes billing state to the upgrade screen as LiveData and forwards purchase and restore
 * requests to the BillingRepository that the factory injects.
 */
package com.obravex.customaim.premuim

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.billing.BillingRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UpgradeViewModel(private val billingRepository: BillingRepository) : ViewModel() {

    class ViewModelFactory(private val billingRepository: BillingRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only UpgradeViewModel or a supertype of it passes isAssignableFrom; any other
            // requested class throws.
            if (modelClass.isAssignableFrom(UpgradeViewModel::class.java)) {
                return UpgradeViewModel(billingRepository) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

    /**
     * Wraps the repository's per-product flows as LiveData for a single product id; only price is
     * readable from outside.
     */
    class SkuFlows(
        private val sku: String,
        billingRepository: BillingRepository
    ) {
        private val owned = billingRepository.observeSkuOwned(sku).asLiveData()
        private val title = billingRepository.observeSkuTitle(sku).asLiveData()
        val price = billingRepository.observeSkuPrice(sku).asLiveData()
        private val available = billingRepository.observeSkuAvailable(sku).asLiveData()
        private val refunded = billingRepository.observeSkuRefunded(sku).asLiveData()
    }

    fun getSkuFlows(sku: String): SkuFlows {
        return SkuFlows(sku, billingRepository)
    }

    /**
     * Each read wraps the repository flow in a new LiveData; UpgradeActivity reads purchaseState
     * once in onCreate and observes that instance.
     */
    val loadState
        get() = billingRepository.observeLoadState().asLiveData()

    val purchaseState
        get() = billingRepository.observeSubscriptionState().asLiveData()

    fun purchase(activity: Activity, sku: String) {
        billingRepository.launchPurchaseFlow(activity, sku)
    }

    fun restorePurchases() {
        // Runs on the IO dispatcher inside viewModelScope, so the restore job is cancelled when
        // the view model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            billingRepository.restorePurchases()
        }
    }
}
