package com.brisara.traffic.util.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Format checks for what the forms take in: resident ID numbers and mobile numbers.
 */
public class VerificationUtil {

    /**
     * The weight of digit i is 2^(17-i) mod 11. For example, 2^17 mod 11 = 7 and 2^16 mod 11 = 9.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by sum % 11. Remainder 2 gives X, which stands for 10.
     */
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * A resident ID number: 18 characters (17 digits, a birth date yyyyMMdd at 6..14, and the
     * ISO 7064 MOD 11-2 check character, X for 10), or the old 15 digits (birth date yyMMdd at 6..12).
     */
    public static boolean isIdcard(String id) {
        if (id == null) {
            return false;
        }
        if (id.matches("\\d{15}")) {
            // Old numbers have a two-digit year, so "19" is put in front before the date check.
            return isDate("19" + id.substring(6, 12));
        }
        // Non-lenient parsing makes month 13 or day 30 of February fail here.
        if (!id.matches("\\d{17}[\\dXx]") || !isDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // A lowercase x is accepted like X.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            format.parse(yyyyMMdd);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * A mainland mobile number: 11 digits starting 13 to 19.
     */
    public static boolean isValidTelNumber(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }
}
