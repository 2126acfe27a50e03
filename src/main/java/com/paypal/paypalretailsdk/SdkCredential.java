/*
 * Holds the credentials and target environment for the SDK, and derives a repository name from the
 * lower-cased environment string when it is constructed. The setters return this so calls can be
 * chained; they add refresh settings, an access token, or a client id and secret, or replace the
 * derived repository.
 */
package com.paypal.paypalretailsdk;

import android.util.Log;

public class SdkCredential {
    private static final String LOG_TAG = SdkCredential.class.getSimpleName();
    public static final String liveService = "live";
    public static final String sandboxService = "sandbox";
    public static final String stageService = "stage";
    public static final String mockService = "mockserver";
    String clientId;
    String clientSecret;
    String accessToken;
    String refreshUrl;
    String refreshToken;
    String repository;
    String environment;


    /**
     * A null env throws NullPointerException at toLowerCase. An unrecognised env throws
     * RuntimeException from setRepoFromEnv.
     */
    public SdkCredential(String env){
        environment = env.toLowerCase();

        repository = setRepoFromEnv(environment);
    }


    public SdkCredential(String env, String token){
        environment = env.toLowerCase();
        accessToken = token;
        repository = setRepoFromEnv(environment);
    }

    /**
     * Uses substring checks in order, so the first match wins. For example, "Sandbox" lowercases
     * to "sandbox" and maps to "sandbox"; "mockserver" maps to "dev-stage-1"; a string containing
     * both "live" and "sandbox" maps to "production". Anything else is logged and then rejected
     * with an exception.
     */
    private String setRepoFromEnv(String environment){
        if (environment.contains(liveService)) {
            return "production";
        } else if (environment.contains(sandboxService)) {
            return "sandbox";
        } else if (environment.contains(stageService) || environment.contains(mockService)) {
            return "dev-stage-1";
        } else {
            Log.e(LOG_TAG, "No repository defined for this environment: " + environment);
            throw new RuntimeException("Proper environment required!");
        }
    }

    /**
     * Writes the same refreshUrl field as setTokenRefreshUrl, so whichever is called last wins.
     */
    public SdkCredential setTokenRefreshCredentials(String url){
        refreshUrl = url;
        return this;
    }
    public SdkCredential setTokenRefreshUrl(String url){
        refreshUrl = url;
        return this;
    }

    /**
     * Replaces the repository derived from the environment; the environment itself is unchanged.
     */
    public SdkCredential setRepository(String repository){
        this.repository = repository;
        return this;
    }


    public SdkCredential setFirstPartyCredentials(String clientId, String secret){
        this.clientId = clientId;
        this.clientSecret = secret;
        return this;
    }
    public SdkCredential setThirdPartyCredentials(String token){
        this.accessToken = token;
        return this;
    }

}
