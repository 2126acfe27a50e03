/*
 * A product that can travel in an Android Parcel and compares equal by code and description.
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order:
 * isSelected, description, retailPrice as text, then productCount, code, listPriority and
 * groupCode as ints, then three flags. retailPriceModifier is not written, so it comes back null.
 */
package com.alrevel.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class Product implements Parcelable {

    /*
        The boolean below is used to determine whether or not the item
        is selected in spinners and the like, in order to avoid confusion
        over whether an item is actually selected or simply highlighted
    */
    public boolean isSelected = false;

    public BigDecimal retailPrice;

    /**
     * Boxed Integer and Boolean fields are unboxed in writeToParcel, so each must be non-null
     * before writing.
     */
    public Integer productCount = 0;

    public Integer code;

    public String description;

    public Integer listPriority;

    public Integer groupCode;

    public Boolean isHiddenForSelection;

    public Boolean isTaxable;

    public Boolean isShippingHandlingApplicable;

    public String retailPriceModifier;

    public Product()
    {

    }

    private Product(Parcel in)
    {
        isSelected = in.readByte() != 0;
        description = in.readString();
        // The price travels as its string form, so value and scale both survive the round trip.
        retailPrice = new BigDecimal(in.readString());
        productCount =in.readInt();
        code = in.readInt();
        listPriority = in.readInt();
        groupCode = in.readInt();
        // Flags come back as non-null Booleans; a false flag and a missing one read back the same.
        isHiddenForSelection = in.readByte() != 0;
        isTaxable = in.readByte() != 0;
        isShippingHandlingApplicable = in.readByte() != 0;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeByte((byte)(isSelected ? 1 : 0));
        out.writeString(description);
        out.writeString(retailPrice.toString());
        out.writeInt(productCount);
        out.writeInt(code);
        out.writeInt(listPriority);
        out.writeInt(groupCode);
        out.writeByte((byte)(isHiddenForSelection ? 1 : 0));
        out.writeByte((byte)(isTaxable ? 1 : 0));
        out.writeByte((byte)(isShippingHandlingApplicable ? 1 : 0));
    }

    /**
     * The Parcelable machinery uses CREATOR to rebuild single products and arrays of them.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>()
    {
        @Override
        public Product createFromParcel(Parcel in)
        {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size)
        {
            return new Product[size];
        }
    };

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, so equal products hash alike; code must be non-null.
        int hash = code.hashCode();
        hash += (description != null) ? description.hashCode() : 0;
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if ((obj == null) || (getClass() != obj.getClass()))
        {
            return false;
        }

        Product item = (Product) obj;
        // Needs non-null code and description on this object; the other's may be null.
        return code.equals(item.code) && description.equals(item.description);

    }
}
