/*
 * Holds a list of RecordOfSaleInfos; it has no default, so it stays null until set.
 */
package com.alrevel.data.json;

import java.util.ArrayList;

public class RetrieveRecordOfSaleList extends BaseModel {

    public ArrayList<RecordOfSaleInfos> recordOfSaleInfos;
}
