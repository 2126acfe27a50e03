/*
 * Plain holder for a dealer's id, mode, order number and location, all null after construction.
 */
package com.alrevel.data;

public class Dealer
{
    public String dealerId;
    public String mode;
    public String orderNum;
    public String city;
    public String state;
    public String zip;

    public Dealer()
    {

    }
}
