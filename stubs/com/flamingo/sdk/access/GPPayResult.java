// Stand-in for the Guopan SDK (sign-in and billing): only what GameMethod calls.
package com.flamingo.sdk.access;

public class GPPayResult {
    public int mErrCode;

    public GPPayResult(int code) {
        mErrCode = code;
    }
}
