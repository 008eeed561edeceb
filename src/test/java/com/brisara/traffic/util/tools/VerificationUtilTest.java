package com.brisara.traffic.util.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VerificationUtilTest {

    @Test
    public void idNumberNeedsItsCheckCharacterAndARealBirthDate() {
        assertTrue(VerificationUtil.isIdcard("11010519491231002X"));
        assertTrue(VerificationUtil.isIdcard("11010519491231002x"));
        assertTrue(VerificationUtil.isIdcard("440301199003071230"));
        // one digit off: the check character no longer fits
        assertFalse(VerificationUtil.isIdcard("440301199003071231"));
        assertFalse(VerificationUtil.isIdcard("11010519491231003X"));
        // 30 February, with the check character that its digits would give
        assertFalse(VerificationUtil.isIdcard("110105194902300020"));
        // With 17 characters it fits neither the 18-digit nor the 15-digit form.
        assertFalse(VerificationUtil.isIdcard("44030119900307123"));
        // the old 15-digit number: digits only, a yyMMdd birth date at 6..12
        assertTrue(VerificationUtil.isIdcard("440301900307123"));
        // Month 13 in the yyMMdd part.
        assertFalse(VerificationUtil.isIdcard("440301901307123"));
    }

    @Test
    public void mobileNumberIsElevenDigitsFrom13To19() {
        assertTrue(VerificationUtil.isValidTelNumber("13800138000"));
        assertTrue(VerificationUtil.isValidTelNumber("19912345678"));
        // A second digit of 2 is below the allowed 3 to 9.
        assertFalse(VerificationUtil.isValidTelNumber("12800138000"));
        assertFalse(VerificationUtil.isValidTelNumber("1380013800"));
        assertFalse(VerificationUtil.isValidTelNumber("138001380001"));
        // A dash is not a digit.
        assertFalse(VerificationUtil.isValidTelNumber("0755-8888888"));
    }
}
