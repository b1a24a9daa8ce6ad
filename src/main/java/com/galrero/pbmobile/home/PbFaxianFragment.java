/*
 * Reuses the licai tab's content view and then gives it its own page id and title.
 */
package com.galrero.pbmobile.home;

import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * "Discover" tab (page 907000): the static-content page of the licai tab under its own page id
 * and title.
 */
public class PbFaxianFragment extends PbLicaiFragment
{

    @Override
    public View createContentView()
    {
        View contentView = super.createContentView();
        // Set after the parent has built the view, so anything done inside super used the parent's
        // id.
        pageId = 907000;
        ((TextView) contentView.findViewById(R.id.tv_public_head_middle_name)).setText(R.string.IDS_FaXian);
        return contentView;
    }

}
