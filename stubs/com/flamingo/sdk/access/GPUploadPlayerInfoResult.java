// Stand-in for the Guopan SDK (sign-in and billing): only what GameMethod calls.
package com.flamingo.sdk.access;

public class GPUploadPlayerInfoResult {
    public int mResultCode;

    public GPUploadPlayerInfoResult(int code) {
        mResultCode = code;
    }
}
