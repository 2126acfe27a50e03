package com.alrevel.data.json;

/**
 * Template object for a swiped credit card
 */
public class SwipedPaymentCard extends BaseModel {

    public String accountNumber;
    public String cardholderName;
    public Long expirationMonth;
    public Long expirationYear;
    public String cvv2 = "";
    /**
     * token has no default here, while PaymentCard starts it as an empty string.
     */
    public String token;
    public String type;

}
