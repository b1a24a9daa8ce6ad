/* Stand-in for android.databinding.adapters.ViewBindingAdapter of the data-binding adapters
   (com.android.databinding:adapters, not served): sets bound View attributes. */
package android.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewBindingAdapter {
    public static void setBackground(View view, Drawable drawable) {
        // Calls setBackground on every API level, unlike the data-binding library, which uses
        // setBackgroundDrawable on older ones.
        view.setBackground(drawable);
    }
}
