/*
 * Callback contract notified when a fragment is about to change visibility.
 */
package com.galrero.pbmobile.utils;

public interface PbInterfaceFragmentLifeChanged
{
    public void onFragmentVisibleChanged(boolean willBeVisible);
}
