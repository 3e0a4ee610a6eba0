/*
 * Shows the premium upgrade screen. It tints the status bar, wires a close button, and links an
 * upgrade button to UpgradeViewModel, which it gets through a factory fed with the app's billing
 * repository. The button's enabled state and label follow the view model's purchase state. A
 * purchased state is also recorded in PremiumStatus, which RewardsActivity checks on resume. A tap
 * starts the billing purchase flow for one fixed product id.
 */
package com.obravex.customaim.premuim

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import app.App
import com.obravex.customaim.BaseActivity
import com.obravex.customaim.R
import ui.binding.UpgradeBinding
import premium.PremiumStatus

class UpgradeActivity : BaseActivity() {

    private lateinit var viewModel: UpgradeViewModel
    val binding: UpgradeBinding by lazy {
        UpgradeBinding.inflate(layoutInflater)
    }

    private var upgradeButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lazy binding is inflated here on first access; the findViewById lookup for the
        // upgrade button below finds it only after this call.
        setContentView(binding.root)
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            statusBarColor = Color.parseColor("#091324")
        }
        binding.closeButton.setOnClickListener {
            finish()
        }
        upgradeButton = findViewById(R.id.upgradeButton)
        // ViewModelProvider keeps the same UpgradeViewModel across configuration changes, so the
        // factory runs only when none exists yet for this activity.
        viewModel = ViewModelProvider(
            this, UpgradeViewModel.ViewModelFactory(
                App.app.appContainer.billingRepository
            )
        ).get(UpgradeViewModel::class.java)
        // A purchased state disables the button and shows the already-premium text; not purchased
        // leaves it enabled for a new purchase.
        viewModel.purchaseState.observe(this) { isPurchased ->
            upgradeButton?.isEnabled = !isPurchased
            upgradeButton?.text = if (isPurchased) getString(R.string.already_premium_user) else "UPGRADE to Premium"
            if (isPurchased) {
                PremiumStatus.instance.markPurchased()
            }
        }

        upgradeButton!!.setOnClickListener {
            viewModel.purchase(this, "pro_pack_and_remove_ads")
        }
    }

    companion object {
        fun startSubscription(context: Context) {
            context.startActivity(Intent(context, SubscriptionActivity::class.java))
        }

        fun startSubscriptionForResult(context: Activity, requestCode: Int) {
            context.startActivityForResult(
                Intent(context, SubscriptionActivity::class.java),
                requestCode
            )
        }
    }
}
