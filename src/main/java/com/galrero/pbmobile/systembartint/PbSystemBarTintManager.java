/*
 * Reads the navigation bar height that the Android framework defines for the current orientation,
 * once when the config object is built.
 */
package com.galrero.pbmobile.systembartint;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * System bar geometry of an activity.
 */
public class PbSystemBarTintManager {

    /**
     * Sizes of the system bars as the activity's window sees them.
     */
    public static class SystemBarConfig {
        private final int navigationBarHeight;

        /**
         * translucentStatusBar and translucentNavBar tell whether the window draws under the bars.
         */
        public SystemBarConfig(Activity activity, boolean translucentStatusBar, boolean translucentNavBar) {
            Resources res = activity.getResources();
            boolean portrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // The portrait and landscape heights are separate system dimen resources, looked up by
            // name in the "android" package.
            int id = res.getIdentifier(portrait ? "navigation_bar_height" : "navigation_bar_height_landscape",
                    "dimen", "android");
            // getIdentifier returns 0 when the resource does not exist, and the height is then 0.
            navigationBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
        }

        public int getNavigationBarHeight() {
            return navigationBarHeight;
        }
    }
}
