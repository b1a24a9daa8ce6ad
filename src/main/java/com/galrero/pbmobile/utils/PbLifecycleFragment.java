/*
 * Fragment that reports its host activity's foreground and background transitions to one listener.
 * onResume calls onActivityForeground and onStop calls onActivityBackground, each passing
 * getActivity(). With no listener set, both callbacks only run the Fragment defaults.
 */
package com.galrero.pbmobile.utils;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public class PbLifecycleFragment extends Fragment {
    private PbInterfaceActivityLifeChanged lifeChangedListener;
    private View rootView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (lifeChangedListener != null) {
            lifeChangedListener.onActivityBackground(this.getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifeChangedListener != null) {
            lifeChangedListener.onActivityForeground(this.getActivity());
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setLifeChangedListener(PbInterfaceActivityLifeChanged lifeChangedListener) {
        this.lifeChangedListener = lifeChangedListener;
    }
}
