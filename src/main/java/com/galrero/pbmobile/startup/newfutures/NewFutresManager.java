/*
 * Builds a new-features screen inside a supplied container from the asset paths in
 * PbCustomConstants.extraLoginUrls. The constructor inflates the layout synchronously, wiring the
 * skip button, a pager and one indicator dot per path, then decodes every asset into a Drawable on
 * a single background thread. When decoding finishes, the drawable array is sent to
 * FeaturesHandler, which installs a NewFeaturePagerAdapter carrying the start listener; the
 * manager itself listens for page changes to move the checked dot. The handler binds to the looper
 * of the thread that constructs the manager, so setAdapter runs on that thread.
 */
package com.galrero.pbmobile.startup.newfutures;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.constants.PbCustomConstants;
import com.galrero.uimanager.data.cloudtrade.httputils.PbHttpUtils;

import java.io.BufferedInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewFutresManager implements ViewPager.OnPageChangeListener {


    /**
     * Message code that FeaturesHandler acts on; any other code is ignored.
     */
    private static final int MSG_SET_ADAPTER = -9999;
    private final Activity activity;
    private View.OnClickListener startListener;
    Handler handler;
    /**
     * Evaluated once at class load: true only when at least two paths are configured, so two paths
     * give true and one gives false.
     */
    public static final boolean isMultiFeature= PbCustomConstants.extraLoginUrls!=null && PbCustomConstants.extraLoginUrls.length >1;
    private LinearLayout indicatorContainer;
    Drawable[] drawables;
    private ViewGroup container;
    private View.OnClickListener skipListener;
    private String[] featureImagePaths;

    public NewFutresManager(Activity activity, ViewGroup container, View.OnClickListener start, View.OnClickListener skip){
        this.activity = activity;
        this.container = container;
        this.skipListener = skip;
        this.startListener = start;
        startLoading();
    }

    private void startLoading(){
        featureImagePaths = PbCustomConstants.extraLoginUrls;
        // With no paths configured nothing is inflated and no thread is started.
        if(featureImagePaths ==null || featureImagePaths.length<1){
            return;
        }

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Views must exist before the task is submitted, because the task sends its result through
        // the handler that setupViews creates.
        setupViews();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                loadDrawables();
                Message message = handler.obtainMessage();
                message.what = MSG_SET_ADAPTER;
                // The array may hold null entries for assets that failed to load.
                message.obj =drawables;
                message.sendToTarget();
            }
        });
    }

    private void setupViews() {

        View root = activity.getLayoutInflater().inflate(R.layout.pb_new_features, null,false);
        root.findViewById(R.id.iv_skip_features).setOnClickListener(skipListener);
        ViewPager v = (ViewPager) root.findViewById(R.id.new_features_container);
        handler = new FeaturesHandler(activity, v, startListener);
        container.addView(root);

        indicatorContainer = (LinearLayout) root.findViewById(R.id.vp_indicator_container);
        indicatorContainer.setVisibility(View.VISIBLE);
        // Dot count matches path count and so page count; dot 0 starts checked because the pager
        // opens on page 0.
        for (int i = 0; i < featureImagePaths.length; i++) {
            ImageView dot = new ImageView(activity);
            if(i==0){
                dot.setImageResource(R.drawable.pb_new_features_dot_checked);
            }else{
                dot.setImageResource(R.drawable.pb_new_features_dot_unchecked);
            }
            indicatorContainer.addView(dot);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dot.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Margins are in pixels.
            lp.leftMargin = 15;
            lp.rightMargin = 15;
            dot.setLayoutParams(lp);
        }

        v.addOnPageChangeListener(this);
    }

    /**
     * Runs on the background thread; each path is decoded independently, so a failing asset leaves
     * only its own slot null and the loop carries on.
     */
    final void loadDrawables() {
        drawables = new Drawable[featureImagePaths.length];
        for(int i = 0; i< featureImagePaths.length; i++){
            String path = featureImagePaths[i];
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(activity.getAssets().open(path));
                drawables[i] = Drawable.createFromStream(bis, path);
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // The stream is closed whether decoding succeeded or threw.
                PbHttpUtils.closeQuietly(bis);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Dot i corresponds to page i, so only the selected page's dot is checked and every other
        // dot is reset to unchecked.
        int childCount = indicatorContainer.getChildCount();
        for(int i =0;i<childCount;i++){
            ImageView indicator= (ImageView) indicatorContainer.getChildAt(i);
            if(i==position){
                indicator.setImageResource(R.drawable.pb_new_features_dot_checked);
            }else{
                indicator.setImageResource(R.drawable.pb_new_features_dot_unchecked);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Keeps the pager, context and start listener so the adapter can be built on the handler's
     * thread once the drawables arrive.
     */
    private static class FeaturesHandler extends Handler {
        private ViewPager viewPager;
        private final Context context;
        private final View.OnClickListener clickListener;

        private FeaturesHandler(Context context, ViewPager viewPager, View.OnClickListener clickListener) {
            this.context = context;
            this.viewPager = viewPager;
            this.clickListener = clickListener;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_ADAPTER:
                    viewPager.setAdapter(new NewFeaturePagerAdapter(context, (Drawable[]) msg.obj, clickListener));
                    break;
                default:break;
            }
        }
    }



}
