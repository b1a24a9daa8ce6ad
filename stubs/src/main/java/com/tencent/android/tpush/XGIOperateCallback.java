/* Stand-in for Tencent XG push (com.tencent.android.tpush, not served): the callback of a push operation such as
   registering. */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
