// Stand-in for the Guopan SDK (sign-in and billing): only what GameMethod calls.
package com.flamingo.sdk.access;

public class GPUserResult {
    public int mErrCode;

    public GPUserResult(int code) {
        mErrCode = code;
    }
}
