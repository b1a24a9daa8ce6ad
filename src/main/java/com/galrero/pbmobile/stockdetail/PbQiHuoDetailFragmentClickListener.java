/*
 * A click listener with no state and no action, shared as one instance: the private constructor
 * blocks other instances and getInstance returns the single static one.
 */
package com.galrero.pbmobile.stockdetail;

import android.view.View;

final class PbQiHuoDetailFragmentClickListener
    implements android.view.View.OnClickListener
{

    private PbQiHuoDetailFragmentClickListener()
    {
    }

    public static android.view.View.OnClickListener getInstance()
    {
        return INSTANCE;
    }

    public void onClick(View view)
    {
        // The dialog only closes; there is nothing else to do.
    }

    private static final PbQiHuoDetailFragmentClickListener INSTANCE = new PbQiHuoDetailFragmentClickListener();

}
