/*
 * Adds to a GLSurfaceView a PbYUVFrameRender that each constructor creates, and drawFrame passes
 * raw frame bytes with their width and height on to that renderer.
 */
package com.galrero.pbmobile.qualerex;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class PbYUVView extends GLSurfaceView {

    private PbYUVFrameRender yuvRender = null;

    public PbYUVView(Context context) {
        super(context);
        // Both constructors call initRender, so yuvRender is set before getYUVRender or drawFrame
        // can be reached.
        initRender();
    }

    public PbYUVView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRender();
    }

    private void initRender() {
        // The renderer is given this view.
        yuvRender = new PbYUVFrameRender(this);
    }

    public PbYUVFrameRender getYUVRender() {
        return yuvRender;
    }

    public void drawFrame(byte[] data,int width, int height) {
        yuvRender.updateFrame(data,width,height);
    }
}
