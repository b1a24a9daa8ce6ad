/* Stand-in for Tencent XG push (com.tencent.android.tpush, not served): a notification the user clicked, handed to the push receiver. */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
