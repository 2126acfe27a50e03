/*
 * Plain mutable holder for a postal address, with every field a public string.
 */
package com.dalrotia.object;

public class Address {
    public String Address1;
    public String Address2;
    public String City;
    public String State;
    public String Zip;
}
