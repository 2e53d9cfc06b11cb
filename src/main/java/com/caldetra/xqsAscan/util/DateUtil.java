package com.caldetra.xqsAscan.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Local checks of the numbers typed on the number-check tab.
 */
public class DateUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * A mainland mobile number: 11 digits starting 13 to 19.
     */
    public static boolean isPhoneNumber(String num) {
        return num.matches("1[3-9]\\d{9}");
    }

    /**
     * A resident ID number: 18 characters (17 digits and a digit or X, upper or lower case) with a real birth date and
     * the ISO 7064 MOD 11-2 check digit, or the older 15 digits with a real birth date (19yy).
     */
    public static boolean personIdValidation(String id) {
        if (id.matches("\\d{15}")) {
            return isRealDate("19" + id.substring(6, 12));
        }
        if (!id.matches("\\d{17}[\\dXx]") || !isRealDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }

    private static boolean isRealDate(String yyyyMMdd) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        sdf.setLenient(false);
        try {
            sdf.parse(yyyyMMdd);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
