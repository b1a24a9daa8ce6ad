/* Stand-in for Tencent XG push (com.tencent.android.tpush, not served): the result of a registration, handed to the push receiver. */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
