/*
 * Holds the array of items in a payment transaction list.
 */
package com.alrevel.data;

public class TransactionList {
	public TransactionListItem[] pointOfSalePaymentTransactionInfos;
}
