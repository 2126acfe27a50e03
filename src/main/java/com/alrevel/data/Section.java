package com.alrevel.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One catalogue section: its name and the products listed under it. On the sets page a whole
 * section is selected at once.
 */
public class Section implements Parcelable {

    public String name;

    public ArrayList<Product> products = new ArrayList<>();

    public boolean isSelected = false;

    public Section() {
    }

    private Section(Parcel in) {
        name = in.readString();
        products = in.createTypedArrayList(Product.CREATOR);
        isSelected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeTypedList(products);
        out.writeByte((byte) (isSelected ? 1 : 0));
    }

    public static final Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            return new Section(in);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
