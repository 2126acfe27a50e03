/*
 * Holds one record of sale: customer contact and address fields, its orders and payment
 * transactions, and helpers that format these for display and text search. It also implements
 * Parcelable, but only the id and the eleven string fields are written. The orders and
 * paymentTransactionInfos lists are not parceled, so a copy rebuilt from a Parcel has both lists
 * null, and getTotal on that copy returns zero.
 */
package com.alrevel.data.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alrevel.data.TransactionListItem;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecordOfSaleInfos extends BaseModel implements Parcelable {

    /**
     * Android uses this factory to rebuild instances through the protected Parcel constructor and
     * to allocate typed arrays.
     */
    public static final Creator<RecordOfSaleInfos> CREATOR = new Creator<RecordOfSaleInfos>() {
        @Override
        public RecordOfSaleInfos createFromParcel(Parcel in) {
            return new RecordOfSaleInfos(in);
        }

        @Override
        public RecordOfSaleInfos[] newArray(int size) {
            return new RecordOfSaleInfos[size];
        }
    };
    /**
     * Not written to the parcel, so it is null after unparceling; getTotal treats null as an empty
     * list.
     */
    public ArrayList<Order> orders;
    public ArrayList<TransactionListItem> paymentTransactionInfos;
    public int recordOfSaleId;
    /**
     * Expected as yyyy-MM-dd text: getDate parses it with that pattern, and getDateString splits
     * it on hyphens.
     */
    public String customerAcquired;
    public String customerAddressLine1;
    public String customerAddressLine2;
    public String customerAddressCity;
    public String customerAddressStateProvinceStandardCode;
    public String customerAddressPostalCode;
    public String customerFirstName;
    public String customerLastName;
    public String customerPhoneNumber;
    public String customerEmail;
    public String paymentGatewayCustomerReferenceSourceId;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field
     * means changing both methods together, or values shift into the wrong fields.
     */
    protected RecordOfSaleInfos(Parcel in) {
        recordOfSaleId = in.readInt();
        customerAcquired = in.readString();
        customerAddressLine1 = in.readString();
        customerAddressLine2 = in.readString();
        customerAddressCity = in.readString();
        customerAddressStateProvinceStandardCode = in.readString();
        customerAddressPostalCode = in.readString();
        customerFirstName = in.readString();
        customerLastName = in.readString();
        customerPhoneNumber = in.readString();
        customerEmail = in.readString();
        paymentGatewayCustomerReferenceSourceId = in.readString();
    }

    public Date getDate() {
        // A new formatter is built on each call, using the default locale and time zone; text that
        // does not parse prints a stack trace and yields null.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // getString maps a null or empty value to an empty string, which fails to parse, so a
            // missing date also returns null.
            return dateFormat.parse(getString(customerAcquired));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public BigDecimal getTotal() {
        // Adds each order's totalPrice to a running sum that starts at zero, e.g. orders of 10.50
        // and 4.25 give 14.75; each totalPrice must be non-null, because BigDecimal.add throws on
        // null.
        BigDecimal total = BigDecimal.ZERO;
        if (orders != null) {
            for (Order order : orders) {
                total = total.add(order.totalPrice);
            }
        }
        return total;
    }

    public String getDateString() {
        // Turns yyyy-MM-dd into MM/dd and drops the year. This helper does not go through
        // getString, so customerAcquired must be non-null and contain at least two hyphens, or the
        // split or the index lookup throws.
        String[] split = customerAcquired.split("-");
        return split[1] + "/" + split[2];
    }

    public String getNameString() {
        // Missing names become empty strings, so a record with only a last name starts with a
        // space.
        return getString(customerFirstName) + " " + getString(customerLastName);
    }

    public String getAddress() {
        // Builds two lines: the street lines first, then city, state or province code and postal
        // code; missing parts become empty text, but their separators stay.
        return getString(customerAddressLine1) + " " + getString(customerAddressLine2) + "\n"
                + getString(customerAddressCity) + ", " + getString(customerAddressStateProvinceStandardCode) + " "
                + getString(customerAddressPostalCode);
    }

    public String getAddressLine() {
        return getString(customerAddressLine1) + " " + getString(customerAddressLine2);
    }

    public String getSearchString() {
        // Joins the id, both date forms and every contact field with spaces for text matching;
        // getDateString runs here, so the same rule applies: customerAcquired must be non-null and
        // hyphenated.
        return recordOfSaleId
                + " " + getString(getDateString())
                + " " + getString(customerAcquired)
                + " " + getString(customerAddressCity)
                + " " + getString(customerAddressLine1)
                + " " + getString(customerAddressLine2)
                + " " + getString(customerAddressPostalCode)
                + " " + getString(customerAddressStateProvinceStandardCode)
                + " " + getString(customerFirstName)
                + " " + getString(customerLastName)
                + " " + getString(customerPhoneNumber)
                + " " + getString(customerEmail);
    }

    private String getString(String string) {
        // Turns null and empty into an empty string, so concatenation never prints the word null.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        return string;
    }

    @Override
    public int describeContents() {
        // Nothing such as a file descriptor is written, so no special content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the Parcel constructor's read order field for field.
        dest.writeInt(recordOfSaleId);
        dest.writeString(customerAcquired);
        dest.writeString(customerAddressLine1);
        dest.writeString(customerAddressLine2);
        dest.writeString(customerAddressCity);
        dest.writeString(customerAddressStateProvinceStandardCode);
        dest.writeString(customerAddressPostalCode);
        dest.writeString(customerFirstName);
        dest.writeString(customerLastName);
        dest.writeString(customerPhoneNumber);
        dest.writeString(customerEmail);
        dest.writeString(paymentGatewayCustomerReferenceSourceId);
    }
}
