// Stand-in for the Guopan SDK (sign-in and billing): only what GameMethod calls.
package com.flamingo.sdk.access;

public class GPExitResult {
    public int mResultCode;

    public GPExitResult(int code) {
        mResultCode = code;
    }
}
