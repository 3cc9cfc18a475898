package com.rendanix.aoyuandata.common.util.validate;

/**
 * Checks of form input.
 */
public class FormValidator {

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobile(String text) {
        return text != null && text.matches("1\\d{10}");
    }

    /** 6 to 20 printable ASCII characters, no spaces. */
    public static boolean isValidPassword(String text) {
        return text != null && text.matches("[\\x21-\\x7e]{6,20}");
    }
}
