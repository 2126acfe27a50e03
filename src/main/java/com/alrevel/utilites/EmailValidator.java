package com.alrevel.utilites;

import java.util.regex.Pattern;

/**
 * Syntax check of an e-mail address: local part, "@", and a domain ending in a label of at least
 * two letters.
 */
public class EmailValidator {

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9_+-]+(\\.[A-Za-z0-9_+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public boolean validate(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }
}
