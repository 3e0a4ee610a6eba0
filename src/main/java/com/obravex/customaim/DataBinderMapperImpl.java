/*
 * Answers the data binding lookups for the app's only binding layout. It turns a layout id or a
 * root tag into the premium screen's binding class and maps binding variable ids to names. Any
 * other layout gets null or 0, which tells the binding runtime that this mapper does not handle
 * it.
 */
package com.obravex.customaim;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ui.binding.PremiumBindingImpl;

/**
 * Maps the app's data binding layouts to their binding classes. activity_premium is the only one.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String PREMIUM_TAG = "layout/activity_premium_0";

    /** Binding variable names by id: 0 is "_all", 1 is the premium screen's "viewModel". */
    private static final String[] BR_NAMES = {"_all", "viewModel"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Other layouts get null, so the other mappers can be asked.
        if (layoutId != R.layout.activity_premium) {
            return null;
        }
        Object tag = view.getTag();
        // The root of activity_premium must carry PREMIUM_TAG. Any other tag, null included, means
        // the view was not inflated from that layout, so binding stops with an exception.
        if (!PREMIUM_TAG.equals(tag)) {
            throw new IllegalArgumentException(
                    "The tag for activity_premium is invalid. Received: " + tag);
        }
        return new PremiumBindingImpl(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout of the app has a <merge> root, so there is never a binding for several roots.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // The reverse of the tag check: an unknown tag gives 0, which no layout id uses.
        return PREMIUM_TAG.equals(tag) ? R.layout.activity_premium : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Bounds check on the id: 1 gives viewModel, while 2 or -1 give null.
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
