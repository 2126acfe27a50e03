/*
 * Holds contact details; Verify returns true only when the email contains an at sign and the cell
 * number splits on dashes into exactly three parts.
 */
package com.dalrotia.object;

public class ContactInfo {
    public boolean NoEmail = false;
    public boolean NoPhone = false;
    public String EmailAddress = "";
    public String CellNumber;

    public boolean Verify(){
        boolean checked = true;
        if(!EmailAddress.contains("@"))checked = false;
        if(CellNumber == null || CellNumber.split("-").length != 3) checked =false;
        return checked;
    }
}
