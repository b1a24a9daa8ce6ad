/* Stand-in for Tencent XG push (com.tencent.android.tpush, not served): a notification that was shown, handed to the push receiver. */
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
