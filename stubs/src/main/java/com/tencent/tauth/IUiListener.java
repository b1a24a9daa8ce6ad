/* Stand-in for the QQ open SDK (com.tencent.tauth, not served): told how a request to QQ ended. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
