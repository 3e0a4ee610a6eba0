/*
 * Registers the app's own binding mapper with the merged mapper, so DataBindingUtil can find the
 * app's binding layouts.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil creates on first use (normally written by the data binding compiler).
 * It delegates to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.obravex.customaim.DataBinderMapperImpl());
    }
}
