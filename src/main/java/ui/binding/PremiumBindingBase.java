/*
 * Declares the typed view references and the view-model slot for the activity_premium layout on
 * top of the data-binding base class, and leaves the binding logic to a subclass. inflate passes
 * the layout to ViewDataBinding.inflateInternal with no parent, which builds the binding class the
 * data-binding mapper has for that layout; the result is returned cast to this type. Callers then
 * hand over an UpgradeViewModel through setViewModel, whose implementation records the change and
 * requests a rebind. The view fields are final and set once in the constructor, while viewModel
 * can be replaced at any time.
 */
package ui.binding;

import android.view.LayoutInflater;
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.obravex.customaim.R;

public abstract class PremiumBindingBase extends ViewDataBinding {
    public final LottieAnimationView animationView;

    public final LinearLayout layout1;

    public final LinearLayout layout2;

    public final CardView card1;

    public final CardView card2;

    public final ConstraintLayout contentLayout;

    public final LinearLayout layout3;

    public final LinearLayout layout4;

    /**
     * Protected so the subclass can set and read it; it is null until setViewModel runs, and
     * executeBindings then reads no LiveData from it.
     */
    protected com.obravex.customaim.premuim.UpgradeViewModel viewModel;

    public final TextView text1;

    public final TextView text2;

    public final FrameLayout frame1;

    public final Button actionButton;

    public final LinearLayout layout5;

    public final ImageView image1;

    public final ImageView image2;

    public final ConstraintLayout constraint1;

    public final ConstraintLayout constraint2;

    public final ProgressBar progressBar;

    public final TextView text3;

    public final TextView text4;

    public final TextView text5;

    public final TextView text6;

    public final FrameLayout frame2;

    public final FrameLayout frame3;

    public final TextView text7;

    public final TextView text8;

    public final AppCompatButton appButton;

    public final RecyclerView recyclerView;

    public final ImageView image3;

    public final TextView text9;

    public final LinearLayout layout6;

    public final LinearLayout layout7;

    /**
     * _localFieldCount sizes the base class's table of observed objects; PremiumBindingImpl passes
     * 4, one per LiveData slot. The views arrive already located and cast, so this constructor
     * only stores them.
     */
    protected PremiumBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            LottieAnimationView animationView, LinearLayout layout1, LinearLayout layout2,
            CardView card1, CardView card2, ConstraintLayout contentLayout, LinearLayout layout3,
            LinearLayout layout4, TextView text1, TextView text2, FrameLayout frame1,
            Button actionButton, LinearLayout layout5, ImageView image1, ImageView image2,
            ConstraintLayout constraint1, ConstraintLayout constraint2, ProgressBar progressBar,
            TextView text3, TextView text4, TextView text5, TextView text6, FrameLayout frame2,
            FrameLayout frame3, TextView text7, TextView text8, AppCompatButton appButton,
            RecyclerView recyclerView, ImageView image3, TextView text9, LinearLayout layout6,
            LinearLayout layout7) {
        super(_bindingComponent, _root, _localFieldCount);
        this.animationView = animationView;
        this.layout1 = layout1;
        this.layout2 = layout2;
        this.card1 = card1;
        this.card2 = card2;
        this.contentLayout = contentLayout;
        this.layout3 = layout3;
        this.layout4 = layout4;
        this.text1 = text1;
        this.text2 = text2;
        this.frame1 = frame1;
        this.actionButton = actionButton;
        this.layout5 = layout5;
        this.image1 = image1;
        this.image2 = image2;
        this.constraint1 = constraint1;
        this.constraint2 = constraint2;
        this.progressBar = progressBar;
        this.text3 = text3;
        this.text4 = text4;
        this.text5 = text5;
        this.text6 = text6;
        this.frame2 = frame2;
        this.frame3 = frame3;
        this.text7 = text7;
        this.text8 = text8;
        this.appButton = appButton;
        this.recyclerView = recyclerView;
        this.image3 = image3;
        this.text9 = text9;
        this.layout6 = layout6;
        this.layout7 = layout7;
    }

    /**
     * The implementation stores the model and marks the bindings that depend on it as dirty, so
     * the views pick up its data on the next rebind.
     */
    public abstract void setViewModel(
            com.obravex.customaim.premuim.UpgradeViewModel viewModel);

    /**
     * Shorthand that continues with a null binding component.
     */
    public static PremiumBindingBase inflate(LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }

    public static PremiumBindingBase inflate(LayoutInflater inflater,
            Object component) {
        // No parent and attachToParent false, so the caller must add getRoot() to a hierarchy. The
        // cast relies on the mapper returning a PremiumBindingBase for activity_premium.
        return (PremiumBindingBase) ViewDataBinding.inflateInternal(inflater, R.layout.activity_premium, null, false, component);
    }
}
