/*
 * Supplies one ViewPager page per drawable, inflating a layout whose iv_intro view takes the
 * drawable at that position as its background. The final position uses a separate layout and gets
 * an image button added to its ll_intro_btn_container, wired to the listener given at
 * construction. Each page view is its own key object: instantiateItem adds it to the container and
 * returns it, isViewFromObject compares by identity and destroyItem removes it.
 */
package com.galrero.pbmobile.startup.newfutures;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrero.pbmobile.R;

public class NewFeaturePagerAdapter extends PagerAdapter {

    /**
     * Page count equals this array's length, so an empty array gives no pages and instantiateItem
     * is never reached.
     */
    @NonNull
    private final Drawable[] images;
    private final Context context;
    private final View.OnClickListener clickListener;

    public NewFeaturePagerAdapter(Context context,@NonNull Drawable[] imgRes, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.images = imgRes;
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View inflate ;
        // Only the last index, images.length - 1, gets the button layout; with three images that
        // is position 2.
        if(position !=images.length-1){
            inflate = View.inflate(context, R.layout.pb_startup_intro_page, null);
        }else{
            inflate = View.inflate(context, R.layout.pb_startup_intro_page_last, null);
            ViewGroup btnContainer = (ViewGroup) inflate.findViewById(R.id.ll_intro_btn_container);
            ImageView tryNow = new ImageView(context);
            tryNow.setImageDrawable(context.getResources().getDrawable(R.drawable.pb_try_now_selector));
            btnContainer.addView(tryNow);
            // Parameters are read only after addView, because the container assigns default ones
            // when the view is added; they are then edited in place to wrap content.
            ViewGroup.LayoutParams layoutParams = tryNow.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // A null listener leaves the button without a click handler.
            if(clickListener !=null){
                tryNow.setOnClickListener(clickListener);
            }

        }
        View ivForeGround = inflate.findViewById(R.id.iv_intro);
        Drawable d = images[position];
        ivForeGround.setBackground(d);
        container.addView(inflate);
        return inflate;
    }
}
