package com.galrero.pbmobile.trade.tradedetailpages.interfaces;

import android.support.annotation.WorkerThread;

/**
 * 回调，当推送数据计算完毕时回调函数被触发(通知界面重绘)
 */

public interface OnDataPushProcessedListener {

    /**
     * 触发回调函数
     *
     * @param views 该标识的值，表示可能需要更新的页面
     */
    @WorkerThread
    void onDataPushProcessed(int views);
}
