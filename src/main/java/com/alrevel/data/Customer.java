/*
 * A Person for customers that adds a customerId and starts with empty Address, Info and Wallet
 * objects.
 */
package com.alrevel.data;

import com.dalrotia.object.Address;
import com.dalrotia.object.ContactInfo;
import com.dalrotia.object.Person;

import java.util.ArrayList;

public class Customer extends Person
{
    public String customerId;

    public Customer()
    {
        Address = new Address();
        Info = new ContactInfo();
        Wallet = new ArrayList<>();
    }

    @Override
    public String toString()
    {
        // Joins first and last name with a space; a null part prints as "null".
        return FirstName + " " + LastName;
    }
}
