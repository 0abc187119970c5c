// Stand-in for the data-binding runtime (android.databinding), which is not served here: the component the bindings are built with; the app's bindings use no custom adapters, so it has no members.
package android.databinding;

public interface DataBindingComponent {
}
