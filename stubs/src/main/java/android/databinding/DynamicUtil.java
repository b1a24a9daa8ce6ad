/* Stand-in for android.databinding.DynamicUtil of the data-binding runtime (com.android.databinding:library, not
   served): unboxing of values read in binding expressions. */
package android.databinding;

public class DynamicUtil {
    /**
     * A null Boolean reads as false, as a binding expression does.
     */
    public static boolean safeUnbox(Boolean boxed) {
        return boxed == null ? false : boxed;
    }
}
