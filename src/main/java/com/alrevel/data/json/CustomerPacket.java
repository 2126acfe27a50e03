/*
 * Holds a customer's contact details; stateProvinceCode is a boxed Integer, so an absent province
 * stays null rather than becoming zero.
 */
package com.alrevel.data.json;

public class CustomerPacket extends BaseModel {

    public String addressLine1;
    public String city;
    public String customerId;
    public String emailAddress;
    public String firstName;
    public String lastName;
    public String mobilePhoneNumber;
    public String postalCode;
    public Integer stateProvinceCode;
}
