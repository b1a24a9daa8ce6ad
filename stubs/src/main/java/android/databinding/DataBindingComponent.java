/* Stand-in for the data-binding compiler's DataBindingComponent (generated in a real build; the data-binding
   library is not served): the component handed to the bindings. The app declares no binding adapters of its own,
   so it has no members. */
package android.databinding;

public interface DataBindingComponent {
}
