/* Stand-in for android.databinding.adapters.Converters of the data-binding adapters
   (com.android.databinding:adapters, not served): turns a colour into a drawable for a background. */
package android.databinding.adapters;

import android.graphics.drawable.ColorDrawable;

public class Converters {
    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }
}
