/*
 * Describes a state or province by numeric codes, name and standard code, and orders such entries
 * by standard code.
 */
package com.alrevel.data.json;

public class StateProvinceInfo extends BaseModel implements Comparable<StateProvinceInfo> {

    public int code;
    public int countryCode;
    public String name;
    public String standardCode;

    @Override
    public int compareTo(StateProvinceInfo another) {
        // Compares standardCode strings lexicographically and case-sensitively; neither side may
        // have a null standardCode.
        return this.standardCode.compareTo(another.standardCode);
    }
}
