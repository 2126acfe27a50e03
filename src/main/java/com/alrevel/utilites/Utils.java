/*
 * Stateless static helpers for the screens: empty-text and card-prefix checks, UK postcode
 * validation, cent rounding, hiding the soft keyboard and appending to a log file.
 */
package com.alrevel.utilites;

import android.content.Context;
import android.os.Environment;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * Small static helpers shared by the screens.
 */
public class Utils {

    /**
     * One or two letters, a digit, an optional letter or digit, an optional space, then a digit
     * and two letters, case ignored; e.g. "SW1A 1AA" matches.
     */
    private static final Pattern UK_POST_CODE =
            Pattern.compile("^[A-Z]{1,2}[0-9][A-Z0-9]? ?[0-9][A-Z]{2}$", Pattern.CASE_INSENSITIVE);

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static void hideKeyBoard(Context ctx, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * Rounds to cents, so a residue such as 1.0E-12 left by double arithmetic becomes 0.
     */
    public static double getRoundedZero(double d) {
        // Rounds HALF_UP on the decimal text of the double, so 2.345 gives 2.35 and -0.005 gives
        // -0.01.
        return BigDecimal.valueOf(d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static boolean isValidPostCodeUk(String s) {
        return s != null && UK_POST_CODE.matcher(s.trim()).matches();
    }

    /**
     * Appends the text to the debug log file on external storage.
     */
    public static void appendLog(String text) {
        File logFile = new File(Environment.getExternalStorageDirectory(), "log.txt");
        // Opened in append mode and closed by try-with-resources; write failures are only logged,
        // never thrown.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.append(text).append('\n');
        } catch (IOException e) {
            Log.e("Utils", "appendLog: " + e.getMessage());
        }
    }

    /**
     * True on the first matching prefix; false for a null number or no prefixes. E.g. "5105" with
     * the Mastercard list matches "51".
     */
    public static boolean hasAnyPrefix(String number, String... prefixes) {
        if (number == null) {
            return false;
        }
        for (String prefix : prefixes) {
            if (number.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
