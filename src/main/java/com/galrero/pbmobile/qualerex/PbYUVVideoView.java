/*
 * Extends the YUV drawing view so it also records whose video it shows. Changing the stored
 * UsrVideoId switches the person, and setting it to null also clears the picture.
 */
package com.galrero.pbmobile.qualerex;

import android.content.Context;
import android.util.AttributeSet;

import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

/**
 * 视频画面绘制视图，此视图还需要待显示的人员，改变不同的人员可以显示不同的画面
 */
public class PbYUVVideoView extends PbYUVView {

    /**
     * Null until setUsrVideoId is called, so a new view reports no person.
     */
    private UsrVideoId usrVideoId = null;

    public PbYUVVideoView(Context context) {
        super(context);
    }

    public PbYUVVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 返回显示的人员的usrVideoId
    public UsrVideoId getUsrVideoId() {
        return usrVideoId;
    }

    // 设置当前显示的人员的UsrVideoId，为空时清空画面
    public void setUsrVideoId(UsrVideoId usrVideoId) {
        this.usrVideoId = usrVideoId;
        // A non-null id only updates the field and draws nothing. A null id also pushes an empty
        // frame of 0 by 0 to the renderer.
        if (usrVideoId == null) {
            getYUVRender().updateFrame(null,0, 0);
        }
    }
}
