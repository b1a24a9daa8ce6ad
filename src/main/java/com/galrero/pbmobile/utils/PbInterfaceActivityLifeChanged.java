/*
 * Callback contract notified when an activity moves to the foreground or background.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;

public interface PbInterfaceActivityLifeChanged
{
    public void onActivityForeground(Activity activity);

    public void onActivityBackground(Activity activity);
}
