/*
 * Plain JUnit tests, with no Android runtime, of VINValidator's static isVinValid and extractVin:
 * length, characters and check digit, then picking a VIN out of free text.
 */
package com.cyberix.vinscanner.vinscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VINValidatorTest {

    @Test
    public void isVinValidChecksCharactersLengthAndCheckDigit() {
        assertTrue(VINValidator.isVinValid("1HGCM82633A004352"));
        assertTrue(VINValidator.isVinValid("1M8GDM9AXKP042788"));
        // Differs from the first valid VIN only in the ninth character, the check digit position.
        assertFalse(VINValidator.isVinValid("1HGCM82643A004352"));
        // An O replaces a zero; O is not allowed in a VIN.
        assertFalse(VINValidator.isVinValid("1HGCM82633A0O4352"));
        // 16 characters here and 18 on the next line; both lengths are refused.
        assertFalse(VINValidator.isVinValid("1HGCM82633A00435"));
        assertFalse(VINValidator.isVinValid("1HGCM82633A0043521"));
    }

    @Test
    public void extractVinPrefersAValidRunThenTheFirstRunThenTheText() {
        // The first 17-character run fails validation, so the later valid run wins and comes back
        // uppercased.
        assertEquals("1HGCM82633A004352", VINValidator.extractVin("11111111111111112, vin: 1hgcm82633a004352."));
        // With no valid run, the first 17-character run is returned as it is.
        assertEquals("11111111111111112", VINValidator.extractVin("VIN: 11111111111111112 blue"));
        // With no run at all, the input comes back unchanged.
        assertEquals("no vin here", VINValidator.extractVin("no vin here"));
    }
}
