/*
 * Wires the billing layer once: one main scope is shared by the AdsSdk data source and the
 * BillingRepository built over it. The sku lists come from BillingRepository.
 */
package app;

import android.content.Context;

import ads.AdsSdk;
import app.billing.BillingRepository;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * App-wide dependencies: one billing repository over one billing data source.
 */
public class AppContainer {
    private final BillingRepository billingRepository;

    public AppContainer(Context context) {
        // MainScope runs on the main dispatcher and is not cancelled here, so it lives as long as
        // this container.
        CoroutineScope scope = CoroutineScopeKt.MainScope();
        // The application context keeps the long-lived billing client from holding on to a screen.
        AdsSdk billingDataSource = new AdsSdk(context.getApplicationContext(),
                BillingRepository.Companion.getProSkus(),
                BillingRepository.Companion.getSubscriptionSkus(), scope);
        billingRepository = new BillingRepository(billingDataSource, scope);
    }

    public BillingRepository getBillingRepository() {
        return billingRepository;
    }
}
