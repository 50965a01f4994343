package com.cyberix.vinscanner.vinscanner;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks Vehicle Identification Numbers and finds them in text.
 */
public class VINValidator {

    // Every character a VIN may hold, and its value in the check digit sum, in the same order
    private static final String VIN_CHARS = "0123456789ABCDEFGHJKLMNPRSTUVWXYZ";
    private static final int[] VALUES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
            1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 7, 9, 2, 3, 4, 5, 6, 7, 8, 9};
    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
    // Each run of 17 VIN characters, overlapping runs included
    private static final Pattern VIN_RUN = Pattern.compile("(?=([A-HJ-NPR-Z0-9]{17}))");

    /**
     * @return true if the vin has 17 VIN characters and its 9th is the North American check digit
     */
    public static boolean isVinValid(String vin) {
        if (vin.length() != 17) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            int index = VIN_CHARS.indexOf(vin.charAt(i));
            if (index < 0) {
                return false;
            }
            sum += VALUES[index] * WEIGHTS[i];
        }
        int checkDigit = sum % 11;
        return vin.charAt(8) == (checkDigit == 10 ? 'X' : (char) ('0' + checkDigit));
    }

    /**
     * @return the first valid VIN in the text, else its first 17 VIN characters, else the text
     */
    public static String extractVin(String text) {
        Matcher matcher = VIN_RUN.matcher(text.toUpperCase(Locale.US));
        String firstRun = null;
        while (matcher.find()) {
            String vin = matcher.group(1);
            if (isVinValid(vin)) {
                return vin;
            }
            if (firstRun == null) {
                firstRun = vin;
            }
        }
        return firstRun != null ? firstRun : text;
    }
}
