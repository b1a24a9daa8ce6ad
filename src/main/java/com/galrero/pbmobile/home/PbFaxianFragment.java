package com.galrero.pbmobile.home;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;

/**
 * "Discover" tab (page 907000), with static content like the licai tab: the web view is hidden
 * and an image is shown in its place.
 */
public class PbFaxianFragment extends PbBaseWebViewFragment
{

    private TextView titleView;
    private View contentView;

    @Override
    public View createContentView()
    {
        contentView = LayoutInflater.from(activity).inflate(R.layout.pb_my_user_fragment, null);
        // The page id is fixed here, before the handler is attached.
        pageId = 907000;

        handler = h5Handler;
        initViews();
        return contentView;
    }

    private void initViews()
    {
        titleView = (TextView) contentView.findViewById(R.id.tv_public_head_middle_name);
        webView = (PbWebView)contentView.findViewById(R.id.pbwv_setting);
        webView.setVisibility(View.GONE);
        ImageView image = (ImageView) contentView.findViewById(R.id.im_setting);
        image.setVisibility(View.VISIBLE);

        titleView.setText(R.string.IDS_FaXian);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing is done with H5 messages, since this page loads no web content.
     */
    @Override
    public void handleH5Message(Message msg)
    {
    }

}
