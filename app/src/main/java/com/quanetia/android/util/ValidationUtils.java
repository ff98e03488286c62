package com.quanetia.android.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of what people type or import: PINs, identity numbers, names, phone numbers, addresses.
 */
public class ValidationUtils {

    // PIN formats as SettingManager stores them: 0 digits only, 1 letters and digits.
    private static final int PIN_FORMAT_NUMERIC_ONLY = 0;
    private static final int PIN_FORMAT_ALPHANUMERIC = 1;

    private static final Pattern PIN_NUMERIC = Pattern.compile("^[0-9]{1,9}$");
    private static final Pattern PIN_ALPHANUMERIC = Pattern.compile("^[A-Za-z0-9]{1,9}$");
    private static final Pattern ALPHANUMERIC = Pattern.compile("^[A-Za-z0-9]+$");
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    // Mobile numbers (11 digits starting 13-19) or fixed lines with area code (0xx-xxxxxxx).
    private static final Pattern PHONE = Pattern.compile("^(1[3-9][0-9]{9}|0[0-9]{2,3}-?[0-9]{7,8})$");
    // Letters of any script, combining marks, digits, spaces and the usual name separators.
    private static final Pattern USER_NAME = Pattern.compile("^[\\p{L}\\p{M}0-9 ·.'_-]{1,64}$");
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])$");
    // Optional scheme, a host name or address, optional port and path.
    private static final Pattern URL = Pattern.compile(
            "^([A-Za-z][A-Za-z0-9+.-]*://)?([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*(:[0-9]{1,5})?(/[^\\s]*)?$");
    private static final Pattern FILE_NAME = Pattern.compile("^[^\\\\/:*?\"<>|\\x00-\\x1F]{1,255}$");
    // 18 characters: 17 digits and a check digit or X; 15 digits for first-generation cards.
    private static final Pattern IDENTITY_NUMBER_18 = Pattern.compile("^[0-9]{17}[0-9Xx]$");
    private static final Pattern IDENTITY_NUMBER_15 = Pattern.compile("^[0-9]{15}$");

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private static volatile int sPinFormat = PIN_FORMAT_ALPHANUMERIC;

    private ValidationUtils() {
        throw new AssertionError();
    }

    /**
     * Sets the PIN format validatePin checks against: 0 digits only, any other value letters and
     * digits.
     */
    public static void setPinFormat(int pinFormat) {
        sPinFormat = pinFormat;
    }

    /**
     * A PIN is 1 to 9 characters of the current PIN format.
     */
    public static boolean validatePin(String pin) {
        if (pin == null) {
            return false;
        }
        Pattern pattern = sPinFormat == PIN_FORMAT_NUMERIC_ONLY ? PIN_NUMERIC : PIN_ALPHANUMERIC;
        return pattern.matcher(pin).matches();
    }

    public static boolean validateAlphanumeric(String text) {
        return text != null && ALPHANUMERIC.matcher(text).matches();
    }

    public static boolean validateEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean validatePhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * A name is 1 to 64 letters, digits, spaces or name separators, not only spaces.
     */
    public static boolean validateUserName(String name) {
        return name != null && name.trim().length() > 0 && USER_NAME.matcher(name).matches();
    }

    public static boolean validateIp(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    /**
     * A port is a whole number from 1 to 65535.
     */
    public static boolean validatePort(String port) {
        if (port == null || !port.matches("^[0-9]{1,5}$")) {
            return false;
        }
        int value = Integer.parseInt(port);
        return value >= 1 && value <= 65535;
    }

    /**
     * A host name or address, with an optional scheme, port (1 to 65535) and path.
     */
    public static boolean validateUrl(String url) {
        if (url == null || !URL.matcher(url).matches()) {
            return false;
        }
        int schemeEnd = url.indexOf("://");
        String rest = schemeEnd >= 0 ? url.substring(schemeEnd + 3) : url;
        int slash = rest.indexOf('/');
        String authority = slash >= 0 ? rest.substring(0, slash) : rest;
        int colon = authority.indexOf(':');
        return colon < 0 || validatePort(authority.substring(colon + 1));
    }

    /**
     * A file name has 1 to 255 characters and none of \ / : * ? " < > | or control characters,
     * and is not "." or "..".
     */
    public static boolean validateFileName(String fileName) {
        return fileName != null && FILE_NAME.matcher(fileName).matches()
                && !".".equals(fileName) && !"..".equals(fileName);
    }

    /**
     * An identity number has the shape of a resident identity card number: 18 characters (17
     * digits and a digit or X) or 15 digits. Empty is invalid.
     */
    public static boolean validateIdentityNumber(Context context, String identityNumber) {
        return validateIdentityNumber(context, identityNumber, false);
    }

    /**
     * As {@link #validateIdentityNumber(Context, String)}; an empty number is valid when
     * allowEmpty.
     */
    public static boolean validateIdentityNumber(Context context, String identityNumber, boolean allowEmpty) {
        if (TextUtils.isEmpty(identityNumber)) {
            return allowEmpty;
        }
        return IDENTITY_NUMBER_18.matcher(identityNumber).matches()
                || IDENTITY_NUMBER_15.matcher(identityNumber).matches();
    }

    /**
     * An identity number whose birth date is a real date and, for 18 characters, whose last
     * character is the check code of the first 17 digits (ISO 7064 mod 11-2). An empty number is
     * valid when allowEmpty.
     */
    public static boolean validateIdentityNumberStrict(String identityNumber, boolean allowEmpty) {
        if (TextUtils.isEmpty(identityNumber)) {
            return allowEmpty;
        }
        if (IDENTITY_NUMBER_18.matcher(identityNumber).matches()) {
            if (!isValidBirthDate(identityNumber.substring(6, 14))) {
                return false;
            }
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (identityNumber.charAt(i) - '0') * ID_WEIGHTS[i];
            }
            return Character.toUpperCase(identityNumber.charAt(17)) == ID_CHECK_CODES[sum % 11];
        }
        if (IDENTITY_NUMBER_15.matcher(identityNumber).matches()) {
            return isValidBirthDate("19" + identityNumber.substring(6, 12));
        }
        return false;
    }

    /**
     * Residence permit numbers of Hong Kong residents start with 810000.
     */
    public static boolean isHongkongIdentityNumber(String identityNumber) {
        return identityNumber != null && identityNumber.startsWith("810000");
    }

    /**
     * Residence permit numbers of Macao residents start with 820000.
     */
    public static boolean isMacaoIdentityNumber(String identityNumber) {
        return identityNumber != null && identityNumber.startsWith("820000");
    }

    public static boolean isHongkongOrMacauIdentityNumber(String identityNumber) {
        return isHongkongIdentityNumber(identityNumber) || isMacaoIdentityNumber(identityNumber);
    }

    /**
     * Residence permit numbers of Taiwan residents start with 830000.
     */
    public static boolean isTaiwanIdentityNumber(String identityNumber) {
        return identityNumber != null && identityNumber.startsWith("830000");
    }

    private static boolean isValidBirthDate(String yyyyMMdd) {
        int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
        int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
        int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
        if (year < 1800 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
        int maxDay = (month == 2 && leap) ? 29 : daysInMonth[month - 1];
        return day <= maxDay;
    }
}
