package com.galrero.pbmobile.trade.tradedetailpages.interfaces;

/**
 * 当可选的表头的视图被选择后，执行的回调事件
 */

public interface OnBottomViewChangedListener {
    /**
     * @param viewType 被选择的表头类型
     */
    void onBottomViewChanged(int viewType);
}
