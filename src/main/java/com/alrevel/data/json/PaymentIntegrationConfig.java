/*
 * Holds an access token, a URL for refreshing it, and a mode string.
 */
package com.alrevel.data.json;

public class PaymentIntegrationConfig extends BaseModel {
    public String accessToken;
    public String accessTokenRefreshUrl;
    public String mode;
}
