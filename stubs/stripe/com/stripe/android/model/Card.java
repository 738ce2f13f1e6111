/* Stand-in for Stripe's Card model (com.stripe:stripe-android); written for this project from its callers. The
 * checks are done locally: the number (any non-digits stripped) by brand prefix, length and the Luhn checksum; the
 * expiry by month range and against the current month; the CVC by length for the brand. */
package com.stripe.android.model;

import java.util.Calendar;

/** Card details typed by the user. */
public class Card {

    public static final String AMERICAN_EXPRESS = "American Express";
    public static final String DISCOVER = "Discover";
    public static final String JCB = "JCB";
    public static final String DINERS_CLUB = "Diners Club";
    public static final String VISA = "Visa";
    public static final String MASTERCARD = "MasterCard";
    public static final String UNIONPAY = "UnionPay";
    public static final String UNKNOWN = "Unknown";

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;
    private String name;

    /** The number may contain spaces or dashes; a two-digit year means this century. */
    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.replaceAll("[^0-9]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The brand its first digits name, or UNKNOWN. */
    public String getBrand() {
        if (number == null || number.isEmpty()) return UNKNOWN;
        if (hasPrefix(34, 34, 2) || hasPrefix(37, 37, 2)) return AMERICAN_EXPRESS;
        if (hasPrefix(6011, 6011, 4) || hasPrefix(644, 649, 3) || hasPrefix(65, 65, 2)) return DISCOVER;
        if (hasPrefix(3528, 3589, 4)) return JCB;
        if (hasPrefix(300, 305, 3) || hasPrefix(309, 309, 3) || hasPrefix(36, 36, 2) || hasPrefix(38, 39, 2)) {
            return DINERS_CLUB;
        }
        if (hasPrefix(4, 4, 1)) return VISA;
        if (hasPrefix(51, 55, 2) || hasPrefix(2221, 2720, 4)) return MASTERCARD;
        if (hasPrefix(62, 62, 2)) return UNIONPAY;
        return UNKNOWN;
    }

    /** Digits only, a length the brand uses, and a correct Luhn check digit. */
    public boolean validateNumber() {
        if (number == null || number.isEmpty()) return false;
        int length = number.length();
        boolean lengthOk;
        switch (getBrand()) {
            case AMERICAN_EXPRESS:
                lengthOk = length == 15;
                break;
            case DINERS_CLUB:
                lengthOk = length == 14 || length == 16;
                break;
            case VISA:
                lengthOk = length == 13 || length == 16 || length == 19;
                break;
            case DISCOVER:
            case JCB:
            case UNIONPAY:
                lengthOk = length >= 16 && length <= 19;
                break;
            default:
                // MasterCard, and numbers of no known brand.
                lengthOk = length == 16;
        }
        return lengthOk && luhn(number);
    }

    /** A month 1-12 and a year, together not before the current month. */
    public boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12 || expYear < 0) return false;
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int year = expYear < 100 ? currentYear / 100 * 100 + expYear : expYear;
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return year > currentYear || (year == currentYear && expMonth >= currentMonth);
    }

    /** Digits only: 4 of them for American Express, 3 for other brands. */
    public boolean validateCVC() {
        if (cvc == null || cvc.isEmpty()) return false;
        for (int i = 0; i < cvc.length(); i++) {
            if (!Character.isDigit(cvc.charAt(i))) return false;
        }
        return cvc.length() == (AMERICAN_EXPRESS.equals(getBrand()) ? 4 : 3);
    }

    /** Number and expiry valid, and the CVC too when one is given. */
    public boolean validateCard() {
        if (cvc == null) return validateNumber() && validateExpiryDate();
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    /** Whether the first digits of the number, read as a number, lie in [low, high]. */
    private boolean hasPrefix(int low, int high, int digits) {
        if (number.length() < digits) return false;
        int prefix = Integer.parseInt(number.substring(0, digits));
        return prefix >= low && prefix <= high;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
