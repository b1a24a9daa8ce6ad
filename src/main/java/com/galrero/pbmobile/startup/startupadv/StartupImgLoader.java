/*
 * Shows a startup image on a given view. Construction starts a single background thread that
 * chooses the image, either a pbadv.png decoded from the app's files directory or a bundled
 * drawable when that file is absent, and then posts to the main thread to make the view visible
 * with the image as its background. hideView also posts to the main thread; posts run in order, so
 * whichever of show and hide is posted last decides the final visibility.
 */
package com.galrero.pbmobile.startup.startupadv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StartupImgLoader {

    private final ExecutorService executor;
    /**
     * Bound to the main looper so view changes run on the UI thread whatever thread built the
     * loader.
     */
    private final Handler mainHandler;
    private final View targetView;
    private Drawable imageDrawable ;

    private final String imageFileName="pbadv.png";
    private Context context;

    public StartupImgLoader(Context context , View view) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.targetView = view;
        executor = Executors.newSingleThreadExecutor();
        startLoading();
    }

    private void startLoading(){

        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadImage();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(targetView!=null){
                            targetView.setVisibility(View.VISIBLE);
                            targetView.setBackground(getDrawable());
                        }
                    }
                });
            }
        });
    }

    private void loadImage(){
        if(targetView==null) return;

        String packageName = context.getFilesDir().getAbsolutePath();
        // For a files directory F and JGID J this resolves to F/pbres/J/conf/pbadv.png.
        File file = new File(packageName+ "/pbres/"+ PbGlobalData.getInstance().getJGID()+"/conf/"+imageFileName);
        if(file.exists()){
            // createFromPath returns null when the file cannot be decoded, which leaves the view
            // without a background.
            this.imageDrawable =Drawable.createFromPath(file.getAbsolutePath());
        }else{
            this.imageDrawable = context.getResources().getDrawable(R.drawable.pb_loading);
        }
    }

    public void hideView() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(targetView!=null) {
                    targetView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Null until the background load has assigned it, and it stays null when the target view is
     * null.
     */
    public Drawable getDrawable() {
        return imageDrawable;
    }
}
