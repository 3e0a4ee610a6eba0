/*
 * Builds the premium purchase screen. It colors the status bar, wires up an UpgradeViewModel made
 * from the app container's billing repository, and fills the plan, story and FAQ sections. Every
 * purchase button goes through startPurchase, which calls viewModel.purchase with the SKU of
 * selectedPlan. Purchase results arrive through the purchaseState LiveData; when a result is true,
 * PurchaseResultHandler calls PremiumStatus.onPurchased. binding must be inflated before
 * setupScreen runs, and viewModel must be assigned before any click listener can fire.
 */
package com.obravex.customaim.premuim

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import adapter.FaqAdapter
import app.App
import billing.PlanType
import com.obravex.customaim.R
import ui.binding.PremiumBindingBase
import model.FaqItem
import model.StoryItem
import premium.PremiumStatus
import unnamed.StoryAdapter
import utils.ViewUtils

class SubscriptionActivity : AppCompatActivity() {
    /**
     * Starts as LIFE_TIME. setupPlans and both plan options set it to the same value, so every
     * purchase here uses the lifetime SKU.
     */
    private var selectedPlan: PlanType =
        PlanType.LIFE_TIME

    private lateinit var binding: PremiumBindingBase

    private lateinit var storyAdapter: StoryAdapter
    private lateinit var faqAdapter: FaqAdapter
    /**
     * Set to this in setupScreen and handed to both adapters. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var viewModel: UpgradeViewModel

    /**
     * A stateless singleton, so the observer keeps no reference to the activity. A false result is
     * ignored and the user sees nothing.
     */
    private object PurchaseResultHandler : (Boolean) -> Unit {
        override fun invoke(success: Boolean) {
            if (success) {
                PremiumStatus.onPurchased()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =
            PremiumBindingBase.inflate(layoutInflater)

        // Lets data-binding expressions observe LiveData on the bound viewModel for as long as
        // this activity's lifecycle lasts.
        binding.lifecycleOwner = this
        setContentView(binding.root)

        setupScreen(binding)
    }

    private fun setupScreen(binding: PremiumBindingBase) {
        context = this

        // Dark status bar
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            statusBarColor = Color.parseColor("#091324")
        }

        // Initialize ViewModel and observe purchase state
        val factory =
            UpgradeViewModel.ViewModelFactory(App.get().appContainer.billingRepository)
        // ViewModelProvider returns the same instance across configuration changes, so the factory
        // builds it only the first time.
        viewModel =
            ViewModelProvider(this, factory).get(UpgradeViewModel::class.java)
        binding.setViewModel(viewModel)
        // Observed with this activity as owner, so updates stop once it is destroyed.
        viewModel.purchaseState.observe(this, Observer(PurchaseResultHandler))

        // Plans/stories/FAQ
        setupPlans(binding)
        setupStories(binding)
        setupFaq(binding)

    }

    private fun setupFaq(binding: PremiumBindingBase) {
        // Holds one question-and-answer pair taken from string resources.
        val faqItems: MutableList<FaqItem> = ArrayList<FaqItem>()
        faqItems.add(
            FaqItem(
                getString(R.string.test_quest),
                getString(R.string.test_ans)
            )
        )
        // The adapter is built here and kept in faqAdapter.
        faqAdapter = FaqAdapter(context, faqItems)
    }

    private fun setupPlans(binding: PremiumBindingBase) {

        // Preselects card2 (the lifetime card) so the UI matches the LIFE_TIME default in selectedPlan.
        binding.card2.isSelected = true
        // Both plan options are shown; the strike-through on text5 and text6 is turned on below.
        binding.constraint1.visibility = View.VISIBLE
        binding.constraint2.visibility = View.VISIBLE
        selectedPlan = PlanType.LIFE_TIME
        ViewUtils.setStrikeThrough(binding.text5, true)
        ViewUtils.setStrikeThrough(binding.text6, true)
        binding.layout5.visibility = View.VISIBLE
        // card1 is hidden, which leaves only the lifetime card visible.
        binding.card1.visibility = View.GONE



        // Listeners are attached after the plan state is set, so the first tap already sees
        // LIFE_TIME.
        initListener(binding)
    }

    private fun initListener(binding: PremiumBindingBase) {
        // Open email for support
        binding.layout3.setOnClickListener {
            val intent =
                Intent(
                    Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "support@mail.example", null)
                )
            intent.putExtra(Intent.EXTRA_SUBJECT, "Question custom aim")
            startActivity(Intent.createChooser(intent, "Send email..."))
        }


        // Close button
        binding.frame1.setOnClickListener { finish() }

        // Restore purchases
        binding.appButton.setOnClickListener { viewModel.restorePurchases() }

        // Primary purchase CTA
        binding.actionButton.setOnClickListener {
            // Logs the SKU that is about to be bought, under TAG.
            Log.d(TAG, "initListener: Selected subscription ->${selectedPlan.sku}")
            startPurchase(selectedPlan.sku)
        }

        // Plan options start the lifetime purchase
        binding.constraint1.setOnClickListener {
            selectedPlan = PlanType.LIFE_TIME
            startPurchase(selectedPlan.sku)
        }
        binding.constraint2.setOnClickListener {
            selectedPlan = PlanType.LIFE_TIME
            startPurchase(selectedPlan.sku)
        }
    }

    private fun setupStories(binding: PremiumBindingBase) {
        // Three stories are added in the order desc1, desc3, desc2, each with its own drawable.
        val storyItems: MutableList<StoryItem> = ArrayList<StoryItem>()
        storyItems.add(
            StoryItem(
                getString(R.string.desc1),
                getString(R.string.reviewer1),
                R.drawable.skeleton
            )
        )
        storyItems.add(
            StoryItem(
                getString(R.string.desc3),
                getString(R.string.reviewer3),
                R.drawable.ic_action_api
            )
        )
        storyItems.add(
            StoryItem(
                getString(R.string.desc2),
                getString(R.string.reviewer2),
                R.drawable.ic_terminal_black
            )
        )

        storyAdapter = StoryAdapter(context, storyItems)

        // PagerSnapHelper makes the list stop on one story per swipe.
        val snapHelper = androidx.recyclerview.widget.PagerSnapHelper()
        snapHelper.attachToRecyclerView(binding.recyclerView)

        binding.recyclerView.adapter = storyAdapter
    }

    /**
     * Passes this activity and the SKU to viewModel.purchase. It is public, unlike the other
     * helpers.
     */
    fun startPurchase(sku: String) {
        viewModel.purchase(this, sku)
    }

    companion object {
        private const val TAG = "SubscriptionActivity"
    }
}
