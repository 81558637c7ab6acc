// Stand-in for the Guopan SDK (sign-in and billing): only what GameMethod calls.
package com.flamingo.sdk.access;

public class GPSDKInitResult {
    public int mInitErrCode;

    public GPSDKInitResult(int code) {
        mInitErrCode = code;
    }
}
