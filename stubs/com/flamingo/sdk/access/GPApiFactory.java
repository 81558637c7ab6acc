// Stand-in for the Guopan SDK (sign-in and billing): only what GameMethod calls.
package com.flamingo.sdk.access;

public class GPApiFactory {
    private static final GPApi api = new GPApi();

    public static GPApi getGPApi() {
        return api;
    }
}
