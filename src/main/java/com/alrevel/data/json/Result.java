/*
 * Holds a result's nullable numeric code, literal and reason text.
 */
package com.alrevel.data.json;

public class Result extends BaseModel {

    public Long code;
    public String literal;
    public String reason;
}
