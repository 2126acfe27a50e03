/*
 * Splits a grand total into an array of Installments by plan type, then reports the amount paid
 * and the balance due from that array. Both constructors set the title, store the total and count,
 * and size the array. One then calls CalculateInstallments; the other, given planned payments,
 * calls CalculateInstallmentsForLead. getAmountPaid and getBalanceDue both sum Paid, leaving out
 * the last installment when lastDueAtDelivery is set.
 */
package com.alrevel.data;

import com.alrevel.utilites.Log;
import com.alrevel.utilites.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class PaymentPlan {

    private static final String TAG = "PaymentPlan";

    /**
     * Picks the branch CalculateInstallments takes: FULL fills slot 0, HALF fills slots 0 and 1,
     * CUSTOM fills every slot.
     */
    public Type mType;

    public BigDecimal mTotal = BigDecimal.ZERO;
    /**
     * Length is numberOfInstallments, so HALF needs at least two slots, or writing slot 1 throws.
     */
    public Installment installments [];

    public int numberOfInstallments;
    public String title;
    public boolean isCustom;
    public boolean lastDueAtDelivery;

    public PaymentPlan(int numInstallments, boolean lastInsAtDelivery, int PaymentPlanNum, BigDecimal grandTotal, String planName, Type type) {
        // Only CUSTOM plans get a numbered title and isCustom set; other types use planName as
        // given.
        if (type == Type.CUSTOM) {
            title = "Payment Plan #" + PaymentPlanNum;
            isCustom = true;
        } else {
            title = planName;
        }

        mType = type;
        mTotal = grandTotal;
        lastDueAtDelivery = lastInsAtDelivery;
        numberOfInstallments = numInstallments;
        installments = new Installment[numberOfInstallments];
        CalculateInstallments();
    }

    public PaymentPlan(int numInstallments, boolean lastInsAtDelivery, int PaymentPlanNum, BigDecimal grandTotal, String planName, Type type, List<PlannedPayment> plannedPayments) {
        if (type == Type.CUSTOM) {
            title = "Payment Plan #" + PaymentPlanNum;
            isCustom = true;
        } else {
            title = planName;
        }

        mType = type;
        mTotal = grandTotal;
        lastDueAtDelivery = lastInsAtDelivery;
        numberOfInstallments = numInstallments;
        installments = new Installment[numberOfInstallments];
        // Takes amounts from plannedPayments instead of dividing the total, so that list needs at
        // least numberOfInstallments entries.
        CalculateInstallmentsForLead(plannedPayments);

    }

    public void CalculateInstallmentsForLead(List<PlannedPayment> plannedPayments) {
        String paymentNum = "Payment 1";
        BigDecimal installmentPayments = new BigDecimal(0);
        BigDecimal installmentPaid = new BigDecimal(0);

        for (int x = 0; x < numberOfInstallments; x++) {

            paymentNum = "Payment " + (x + 1); // Add one only to display index

            Log.d(TAG,"totalPaymentDue = " + installmentPayments);
            // Paid is the planned amount, while Due gets installmentPayments, which nothing here
            // changes, so each Due is zero.
            installments[x] = new Installment(plannedPayments.get(x).paymentAmount, installmentPayments, paymentNum, false);

        }
    }

    public void CalculateInstallments() {
        String paymentNum = "Payment 1";
        BigDecimal installmentPayments = new BigDecimal(0);
        BigDecimal totalInstallmentPayments = new BigDecimal(0);

        // Total split evenly to two decimals, e.g. 100.00 over 3 gives 33.33; a count of zero
        // makes divide throw ArithmeticException.
        BigDecimal eachInstallmentPayment = mTotal.divide(new BigDecimal(numberOfInstallments), 2, RoundingMode.HALF_DOWN);
        BigDecimal fraction = BigDecimal.ZERO;

        switch (mType) {
            case FULL : {
                paymentNum = "Payment 1";
                // With one installment, eachInstallmentPayment equals the whole total.
                installments[0] = new Installment(eachInstallmentPayment, eachInstallmentPayment, paymentNum, false);
            } break;
            case HALF : {
                paymentNum = "Payment 1";

                BigDecimal remainder = mTotal.subtract(eachInstallmentPayment);
                // Puts the larger of the two halves first, e.g. 101.25 over 2: 50.625 rounds
                // HALF_DOWN to 50.62 and the remainder is 50.63, so slot 0 gets 50.63.
                if (eachInstallmentPayment.compareTo(remainder) != -1)
                {
                    installments[0] = new Installment(eachInstallmentPayment, eachInstallmentPayment, paymentNum, false);
                    paymentNum = "Payment 2";
                    installments[1] = new Installment(remainder, remainder, paymentNum, false);
                }
                else
                {
                    installments[0] = new Installment(remainder, remainder, paymentNum, false);
                    paymentNum = "Payment 2";
                    installments[1] = new Installment(eachInstallmentPayment, eachInstallmentPayment, paymentNum, false);
                }

                // Move the cents onto the first installment and keep the second a whole amount
                fraction = installments[1].Due.subtract(new BigDecimal((int)installments[0].Due.doubleValue()));

                installments[1].Due = new BigDecimal((int)installments[0].Due.doubleValue());
                installments[0].Due = installments[0].Due.add(fraction);

                // Paid gets the same adjustment as Due, so both stay equal in each slot.
                installments[1].Paid = new BigDecimal((int)installments[0].Paid.doubleValue());
                installments[0].Paid = installments[0].Paid.add(fraction);
            } break;
            case CUSTOM : {
                for (int x = 0; x < numberOfInstallments; x++) {

                    paymentNum = "Payment " + (x + 1); // Add one only to display index

                    BigDecimal tempInsAmt = eachInstallmentPayment;

                    Log.d("EachInstallment", "installs " + eachInstallmentPayment);

                    // A single-installment CUSTOM plan takes the else branch, so its one slot gets
                    // the full even share with no fraction moved and no asterisks.
                    if (x == numberOfInstallments - 1 && numberOfInstallments != 1) {
                        Log.d("LastEachInstallment", "installs " + eachInstallmentPayment);

                        // The last slot takes whatever the earlier slots left, e.g. 100.00 over 3
                        // leaves 100.00 - 66.66 = 33.34.
                        tempInsAmt = mTotal.subtract(totalInstallmentPayments);
                        Log.d("PaymentPlan","totalPaymentDue = " + tempInsAmt);

                        // NOTE: Attach asterisks to the payment
                        if (lastDueAtDelivery) {
                            paymentNum = paymentNum.concat("**");
                        }

                        // NOTE: This is for dropping the fraction off the last installment
                        // Get fraction, add it to first installment, drop fraction from last installment
                        fraction = tempInsAmt.subtract(new BigDecimal((int) tempInsAmt.doubleValue()));

                        Log.d("FractionItem", "Fraction " + fraction);
                        tempInsAmt = new BigDecimal((int) tempInsAmt.doubleValue());

                        // Add the fraction amount to the first installment
                        installments[0].Paid = installments[0].Paid.add(fraction);
                        installments[0].Due = installments[0].Due.add(fraction);

                        installments[x] = new Installment(tempInsAmt, tempInsAmt, paymentNum, false);
                    } else {
                        // NOTE: We're doing this to cause the payments to be off by a penny and throw it at the last installment

                        installments[x] = new Installment(tempInsAmt, tempInsAmt, paymentNum, false);

                        // Then, take the installment and increment the total installment payment made so far
                        totalInstallmentPayments = totalInstallmentPayments.add(tempInsAmt);
                        Log.d("TopEachInstallment", "installs " + eachInstallmentPayment);
                    }
                }
            } break;
            default: break;
        }
    }

    /**
     * Total minus the Paid sum from getAmountPaid's rule. For the 100.00 three-slot plan with
     * lastDueAtDelivery, 100 - 33.67 - 33.33 leaves 33 before rounding.
     */
    public BigDecimal getBalanceDue() {

        try {
            if (mTotal != null) {

                // The total is converted through double before the subtraction.
                BigDecimal balanceDue = new BigDecimal(mTotal.doubleValue());

                for (int x = 0; x < numberOfInstallments; x++) {

                    if (x == numberOfInstallments - 1 && lastDueAtDelivery) {
                        // The last installment is not counted when it is due at delivery
                    } else {
                        balanceDue = balanceDue.subtract(installments[x].Paid);
                    }
                }

                Log.d(TAG,"balance before formatting = " + balanceDue);
                // The result is passed through Utils.getRoundedZero as a double, then turned back
                // into a BigDecimal.
                balanceDue = BigDecimal.valueOf(Utils.getRoundedZero(balanceDue.doubleValue()));
                Log.d(TAG,"balance after formatting = " + balanceDue);

                return balanceDue;
            } else {
                return zeroDefault();
            }
        } catch (Exception e) {
            // Any exception, such as an unfilled slot, yields the zero default instead of
            // propagating.
            return zeroDefault();
        }

    }

    /**
     * Builds zero through the same double conversion and Utils.getRoundedZero call as a computed
     * balance.
     */
    private BigDecimal zeroDefault() {
        BigDecimal zeroBalance = new BigDecimal(BigDecimal.ZERO.doubleValue());
        return BigDecimal.valueOf(Utils.getRoundedZero(zeroBalance.doubleValue()));
    }

    /**
     * Sums Paid over every slot except the last when it is due at delivery, without rounding or
     * exception handling.
     */
    public BigDecimal getAmountPaid() {
        BigDecimal amtPaid = new BigDecimal(0);

        for (int x = 0; x < numberOfInstallments; x++) {
            if (x == numberOfInstallments - 1 && lastDueAtDelivery) {
                // The last installment is not counted when it is due at delivery
            } else {
                amtPaid = amtPaid.add(installments[x].Paid);
            }
        }

        return amtPaid;
    }

    public BigDecimal getTotal() {
        return mTotal;
    }

    public enum Type {FULL, HALF, CUSTOM}
}
