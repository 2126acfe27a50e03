/*
 * Pairs an id that is set once in the constructor with a checked flag, which starts false and
 * changes only through setChecked.
 */
package com.dalrotia.object;

public class RemitanceItem {
    private String remitanceId;
    private boolean isChecked;

    public RemitanceItem(String remitanceId) {
        super();
        this.remitanceId = remitanceId;
    }

    public String getRemitanceId() {
        return remitanceId;
    }


    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
