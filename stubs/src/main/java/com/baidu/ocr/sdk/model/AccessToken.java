/* Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk, not served), kept under the name the app calls: the token
   the OCR calls are made with. */
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** The token. */
    public String getAccessToken() {
        return accessToken;
    }
}
