/*
 * Person record holding name parts, contact info, an address and a list of payment options.
 */
package com.dalrotia.object;

import java.util.ArrayList;

public class Person extends Object {
    public String FirstName = "";
    public String MiddleName = "";
    public String LastName = "";
    public ContactInfo Info;
    public Address Address;
    public ArrayList<PayOption> Wallet;

}
