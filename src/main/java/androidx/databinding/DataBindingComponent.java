package androidx.databinding;

/**
 * The component passed to bindings for instance binding adapters. The app has no instance
 * adapters, so it declares no getters; the data binding compiler normally writes this interface.
 */
public interface DataBindingComponent {
}
