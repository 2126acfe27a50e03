package com.alrevel.data.json;

/**
 * Template object to define payment card details
 */
public class PaymentCard extends BaseModel {

    public String accountNumber;
    public String cardholderName;
    public Long expirationMonth;
    public Long expirationYear;
    /**
     * cvv2 and token start as empty strings, so they are sent even when unset.
     */
    public String cvv2 = "";
    public String token = "";
    public String type;
}
