/*
 * Carries customer contact info plus flags for home schooling and for bypassing address
 * verification and customer matching.
 */
package com.alrevel.data.json;

public class SubmitCustomerRequest extends BaseModel {
    public CustomerPacket customerContactInfo;
    public boolean isHomeSchool;
    public boolean shouldBypassAddressVerification;
    public boolean shouldBypassCustomerMatching;
}
