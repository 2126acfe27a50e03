/*
 * Describes a country by numeric code, name and standard code string.
 */
package com.alrevel.data.json;

public class CountryInfo extends BaseModel {
    public int code;
    public String name;
    public String standardCode;
}
