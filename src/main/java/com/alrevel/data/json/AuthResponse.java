/*
 * Carries a reply's status code, message and reason plus a token string.
 */
package com.alrevel.data.json;

public class AuthResponse extends BaseModel {
    public String statusCode;
    public String statusMessage;
    public String statusReason;

    public String token;
}
