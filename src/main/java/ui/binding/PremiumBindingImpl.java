/*
 * Connects the premium layout's views to an UpgradeViewModel. Each change is recorded as a bit in
 * mDirtyFlags, and the next rebind applies only the view updates those bits select. setViewModel,
 * invalidateAll and the onChangeObservable handlers set bits under the object's lock and request a
 * rebind. executeBindings later takes and clears the bits, re-registers the LiveData it reads, and
 * sets visibility, enabled state and text on the views whose inputs changed. The constructor maps
 * 35 view slots first and then calls invalidateAll, so the first pass writes every bound view.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.obravex.customaim.R;

/**
 * Binds the upgrade screen to UpgradeViewModel. Four LiveData drive it: slot 0 is the price text
 * for the original lifetime SKU, slot 1 that for the lifetime SKU, slot 2 the purchase flag, slot 3
 * the load state.
 */
public class PremiumBindingImpl extends PremiumBindingBase {
    /**
     * Maps view ids to slots 13 to 34 of the bindings array; slots 0 to 12 have no entry here and
     * are filled by mapBindings alone, giving the 35 slots used below. For example,
     * R.id.animation_view maps to 16, which the constructor passes to the base as animationView.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.frame_container, 13);
        sViewsWithIds.put(R.id.premium_image3, 14);
        sViewsWithIds.put(R.id.premium_text9, 15);
        sViewsWithIds.put(R.id.animation_view, 16);
        sViewsWithIds.put(R.id.card2, 17);
        sViewsWithIds.put(R.id.premium_layout2, 18);
        sViewsWithIds.put(R.id.premium_layout7, 19);
        sViewsWithIds.put(R.id.premium_image2, 20);
        sViewsWithIds.put(R.id.restore_button, 21);
        sViewsWithIds.put(R.id.constraint1, 22);
        sViewsWithIds.put(R.id.percent, 23);
        sViewsWithIds.put(R.id.original_price, 24);
        sViewsWithIds.put(R.id.premium_layout5, 25);
        sViewsWithIds.put(R.id.card1, 26);
        sViewsWithIds.put(R.id.premium_layout1, 27);
        sViewsWithIds.put(R.id.premium_layout6, 28);
        sViewsWithIds.put(R.id.toggle_image, 29);
        sViewsWithIds.put(R.id.stories_recycler, 30);
        sViewsWithIds.put(R.id.constraint2, 31);
        sViewsWithIds.put(R.id.premium_text8, 32);
        sViewsWithIds.put(R.id.original_price2, 33);
        sViewsWithIds.put(R.id.support_layout, 34);
    }

    /**
     * Exists only in this class; executeBindings shows it when the purchase state is true.
     */
    private final LinearLayout mboundView1;

    private final LinearLayout mboundView2;

    /**
     * Slot 0, the layout's root view.
     */
    private final ConstraintLayout rootLayout;

    public PremiumBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the inflated tree and returns an array indexed by slot; the private
        // constructor then casts each slot to its view type.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 35, null, sViewsWithIds));
    }

    private PremiumBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of LiveData slots (0 to 3) that onFieldChange handles and
        // executeBindings registers.
        super(bindingComponent, root, 4
                , (LottieAnimationView) bindings[16]
                , (LinearLayout) bindings[27]
                , (LinearLayout) bindings[18]
                , (CardView) bindings[26]
                , (CardView) bindings[17]
                , (ConstraintLayout) bindings[11]
                , (LinearLayout) bindings[34]
                , (LinearLayout) bindings[4]
                , (TextView) bindings[6]
                , (TextView) bindings[9]
                , (FrameLayout) bindings[13]
                , (Button) bindings[12]
                , (LinearLayout) bindings[25]
                , (ImageView) bindings[29]
                , (ImageView) bindings[20]
                , (ConstraintLayout) bindings[22]
                , (ConstraintLayout) bindings[31]
                , (ProgressBar) bindings[3]
                , (TextView) bindings[7]
                , (TextView) bindings[10]
                , (TextView) bindings[24]
                , (TextView) bindings[33]
                , (FrameLayout) bindings[5]
                , (FrameLayout) bindings[8]
                , (TextView) bindings[23]
                , (TextView) bindings[32]
                , (AppCompatButton) bindings[21]
                , (RecyclerView) bindings[30]
                , (ImageView) bindings[14]
                , (TextView) bindings[15]
                , (LinearLayout) bindings[28]
                , (LinearLayout) bindings[19]
        );
        // Clears the tags of the views in slots 0 to 12, the ones without an sViewsWithIds entry;
        // the thirteen calls here cover exactly those slots.
        this.contentLayout.setTag(null);
        this.layout4.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.text1.setTag(null);
        this.text2.setTag(null);
        this.text3.setTag(null);
        this.text4.setTag(null);
        this.actionButton.setTag(null);
        this.frame2.setTag(null);
        this.frame3.setTag(null);
        this.progressBar.setTag(null);
        // Stores this binding on the root view, which lets DataBindingUtil.getBinding(root) find
        // it later.
        setRootTag(root);
        // Sets only bit 5, so the first executeBindings passes every mask test and writes all
        // views.
        invalidateAll();
    }

    @Override
    public void setViewModel(com.obravex.customaim.premuim.UpgradeViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 4 (0x10) is part of every update mask in executeBindings (0x31, 0x32, 0x34,
            // 0x38), so a new view model refreshes the prices, the purchase views and the
            // load-state views together.
            mDirtyFlags |= 0x10L;
        }
        // Property id 1 is the same id that setVariable accepts for the view model.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Variable 1 is the view model; other ids are not variables of this layout.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 1) {
            setViewModel((com.obravex.customaim.premuim.UpgradeViewModel) variable);
            return true;
        }
        return false;
    }

    /**
     * @return true if the data binding has pending changes, false otherwise.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts, including the 0x20 left by invalidateAll until the first
            // executeBindings clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks every binding expression dirty and requests a rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: bit 5 alone satisfies every mask, so earlier single bits
            // would add nothing.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number that executeBindings gave to updateLiveDataRegistration;
        // an unknown slot returns false, so no rebind follows.
        switch (localFieldId) {
            case 0:
                return onChangeObservable0((LiveData<String>) object, fieldId);
            case 1:
                return onChangeObservable1((LiveData<String>) object, fieldId);
            case 2:
                return onChangeObservable2((LiveData<Boolean>) object, fieldId);
            case 3:
                return onChangeObservable3((LiveData<ads.AdsSdk.LoadState>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeObservable0(LiveData<String> Observable, int fieldId) {
        // fieldId 0 is the id a LiveData change is reported with. Setting bit 0 makes only the
        // 0x31 and 0x3f masks match, so the next pass rewrites text3 and text4 and leaves the
        // other views alone.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeObservable1(LiveData<String> Observable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Bit 1 selects the 0x32 mask, so only text1 and text2 are rewritten.
                mDirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeObservable2(LiveData<Boolean> Observable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Bit 2 selects the 0x34 mask: the visibility of contentLayout, mboundView1 and
                // mboundView2.
                mDirtyFlags |= 0x4L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeObservable3(LiveData<ads.AdsSdk.LoadState> Observable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Bit 3 selects the 0x38 mask: layout4, actionButton, progressBar, frame2 and
                // frame3.
                mDirtyFlags |= 0x8L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing under the lock means a change reported while this method runs
            // sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        com.obravex.customaim.premuim.UpgradeViewModel viewModel = this.viewModel;
        // SKU strings are fetched only when their price text must be recomputed; mask 0x32 is bits
        // 1, 4 and 5, and 0x31 is bits 0, 4 and 5.
        String lifetimeSku = (dirtyFlags & 0x32L) != 0L ? billing.PlanType.LIFE_TIME.getSku() : null;
        String originalLifetimeSku = (dirtyFlags & 0x31L) != 0L
                ? billing.PlanType.LIFE_TIME_ORIGINAL.getSku() : null;
        int purchaseVisibility;
        boolean loadSucceeded;
        int failureVisibility;
        int successVisibility;
        String lifetimeText;
        int loadingVisibility;
        int noPurchaseVisibility;
        String originalLifetimeText;
        // 0x3f covers bits 0 to 5. When none of them is set, every value keeps its placeholder and
        // no view update below runs, because each update mask lies inside 0x3f.
        if ((dirtyFlags & 0x3fL) != 0L) {
            long purchaseFlags = dirtyFlags & 0x34L;
            if (purchaseFlags != 0L) {
                LiveData<Boolean> purchaseState = viewModel != null ? viewModel.getPurchaseState() : null;
                // Re-registering slot 2 on each recompute points it at the LiveData the current
                // view model returns; with no view model it registers null.
                updateLiveDataRegistration(2, purchaseState);
                // safeUnbox turns a null value into false, so an unset purchase state shows the
                // not-purchased views.
                boolean purchaseStateValue = ViewDataBinding.safeUnbox(
                        purchaseState != null ? purchaseState.getValue() : null);
                if (purchaseFlags != 0L) {
                    if (purchaseStateValue) {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x1000L;
                    }
                }
                // When purchased is true, contentLayout and mboundView2 are GONE and mboundView1 is
                // VISIBLE; false gives the reverse.
                noPurchaseVisibility = purchaseStateValue ? View.GONE : View.VISIBLE;
                purchaseVisibility = purchaseStateValue ? View.VISIBLE : View.GONE;
            } else {
                // These zeros are never written to a view: the 0x34 update below runs only when
                // purchaseFlags is non-zero, and in that case the branch above computed real
                // values.
                purchaseVisibility = 0;
                noPurchaseVisibility = 0;
            }
            // A null view model or null flows for the original lifetime SKU leave
            // originalLifetimeText null, and slot 0 is registered with null.
            if ((dirtyFlags & 0x31L) != 0L) {
                com.obravex.customaim.premuim.UpgradeViewModel.SkuFlows originalSkuFlows =
                        viewModel != null ? viewModel.getSkuFlows(originalLifetimeSku) : null;
                LiveData<String> originalPrice =
                        originalSkuFlows != null ? originalSkuFlows.getPrice() : null;
                updateLiveDataRegistration(0, originalPrice);
                originalLifetimeText = originalPrice != null ? originalPrice.getValue() : null;
            } else {
                originalLifetimeText = null;
            }
            if ((dirtyFlags & 0x32L) != 0L) {
                com.obravex.customaim.premuim.UpgradeViewModel.SkuFlows lifetimeSkuFlows =
                        viewModel != null ? viewModel.getSkuFlows(lifetimeSku) : null;
                LiveData<String> lifetimePrice =
                        lifetimeSkuFlows != null ? lifetimeSkuFlows.getPrice() : null;
                updateLiveDataRegistration(1, lifetimePrice);
                lifetimeText = lifetimePrice != null ? lifetimePrice.getValue() : null;
            } else {
                lifetimeText = null;
            }
            long loadFlags = dirtyFlags & 0x38L;
            if (loadFlags != 0L) {
                LiveData<ads.AdsSdk.LoadState> loadState = viewModel != null ? viewModel.getLoadState() : null;
                updateLiveDataRegistration(3, loadState);
                ads.AdsSdk.LoadState loadStateValue = loadState != null ? loadState.getValue() : null;
                // Each flag compares against one LoadState constant, so at most one is true. A
                // null value or any other state leaves all three false, which hides layout4,
                // progressBar, frame2 and frame3 and disables actionButton.
                boolean loadFailed = loadStateValue == ads.AdsSdk.LoadState.FAILURE;
                loadSucceeded = loadStateValue == ads.AdsSdk.LoadState.SUCCESS;
                boolean loading = loadStateValue == ads.AdsSdk.LoadState.LOADING;
                if (loadFlags != 0L) {
                    if (loadFailed) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                if ((dirtyFlags & 0x38L) != 0L) {
                    if (loadSucceeded) {
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }
                if ((dirtyFlags & 0x38L) != 0L) {
                    if (loading) {
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                    }
                }
                failureVisibility = loadFailed ? View.VISIBLE : View.GONE;
                successVisibility = loadSucceeded ? View.VISIBLE : View.GONE;
                loadingVisibility = loading ? View.VISIBLE : View.GONE;
            } else {
                failureVisibility = 0;
                loadSucceeded = false;
                successVisibility = 0;
                loadingVisibility = 0;
            }
        } else {
            failureVisibility = 0;
            loadingVisibility = 0;
            lifetimeText = null;
            noPurchaseVisibility = 0;
            loadSucceeded = false;
            successVisibility = 0;
            purchaseVisibility = 0;
            originalLifetimeText = null;
        }
        if ((dirtyFlags & 0x34L) != 0L) {
            this.contentLayout.setVisibility(noPurchaseVisibility);
            this.mboundView1.setVisibility(purchaseVisibility);
            this.mboundView2.setVisibility(noPurchaseVisibility);
        }
        // actionButton is enabled only in the SUCCESS state, the same state that shows frame2 and
        // frame3.
        if ((dirtyFlags & 0x38L) != 0L) {
            this.layout4.setVisibility(failureVisibility);
            this.actionButton.setEnabled(loadSucceeded);
            this.progressBar.setVisibility(loadingVisibility);
            this.frame2.setVisibility(successVisibility);
            this.frame3.setVisibility(successVisibility);
        }
        // text1 and text2 always receive the same lifetime price string, and text3 and text4 the
        // same original lifetime price string.
        if ((dirtyFlags & 0x32L) != 0L) {
            adapters.TextViewAdapter.setText(this.text1, lifetimeText);
            adapters.TextViewAdapter.setText(this.text2, lifetimeText);
        }
        if ((dirtyFlags & 0x31L) != 0L) {
            adapters.TextViewAdapter.setText(this.text3, originalLifetimeText);
            adapters.TextViewAdapter.setText(this.text4, originalLifetimeText);
        }
    }

    // Bits 0-3 mark a changed LiveData, bit 4 the view model, bit 5 a full rebind.
    private long mDirtyFlags = 0xffffffffffffffffL;
}
