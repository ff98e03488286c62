/*
 * Exercises static validators, one of which keeps state: setPinFormat changes how every later
 * validatePin call judges, so the After hook puts format 1 back. Identity numbers are checked
 * either strictly or by shape only. Residence permits are told apart by their first two digits,
 * and addresses, IPs and ports are checked by range.
 */
package com.quanetia.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The checks that person imports, the editors and the workbench labels rest on.
 */
public class ValidationUtilsTest {

    @After
    public void restorePinFormat() {
        ValidationUtils.setPinFormat(1);
    }

    @Test
    public void strictIdentityNumberChecksCheckCodeAndBirthDate() {
        // By the national check rule, the first 17 digits weigh to 167 and 167 mod 11 is 2.
        // Remainder 2 maps to X, so this number passes, in either letter case.
        assertTrue(ValidationUtils.validateIdentityNumberStrict("11010519491231002X", false));
        assertTrue(ValidationUtils.validateIdentityNumberStrict("11010519491231002x", false));
        // last character is not the check code of the first 17 digits
        assertFalse(ValidationUtils.validateIdentityNumberStrict("110105194912310021", false));
        // 30 February
        assertFalse(ValidationUtils.validateIdentityNumberStrict("110105194902300021", false));
        // first-generation 15-digit number with a real birth date (1949-12-31)
        assertTrue(ValidationUtils.validateIdentityNumberStrict("110105491231002", false));
        // Seventeen digits fit neither the 15-digit nor the 18-digit form.
        assertFalse(ValidationUtils.validateIdentityNumberStrict("11010519491231002", false));
    }

    @Test
    public void emptyIdentityNumberPassesOnlyWhenAllowed() {
        // The flag decides what happens to empty input: false rejects an empty string, while true
        // lets null through.
        assertFalse(ValidationUtils.validateIdentityNumberStrict("", false));
        assertTrue(ValidationUtils.validateIdentityNumberStrict(null, true));
        assertFalse(ValidationUtils.validateIdentityNumber(null, ""));
        // the editors check the shape only
        assertTrue(ValidationUtils.validateIdentityNumber(null, "110105194912310021", false));
        // Y is neither a digit nor X, so even the shape check fails, whereas the number above
        // passes it with a wrong check code.
        assertFalse(ValidationUtils.validateIdentityNumber(null, "11010519491231002Y", false));
    }

    @Test
    public void residencePermitPrefixesTellRegion() {
        // Prefix 81 marks Hong Kong, 82 Macao and 83 Taiwan. The combined check takes 82 but not
        // 83.
        assertTrue(ValidationUtils.isHongkongIdentityNumber("810000199001010012"));
        assertTrue(ValidationUtils.isMacaoIdentityNumber("820000199001010012"));
        assertTrue(ValidationUtils.isTaiwanIdentityNumber("830000199001010012"));
        assertTrue(ValidationUtils.isHongkongOrMacauIdentityNumber("820000199001010012"));
        assertFalse(ValidationUtils.isHongkongOrMacauIdentityNumber("830000199001010012"));
        assertFalse(ValidationUtils.isTaiwanIdentityNumber("11010519491231002X"));
    }

    @Test
    public void pinFollowsPinFormat() {
        // Format 1 takes letters mixed with digits but refuses ten characters. Format 0 takes
        // digits only, passes nine of them, and never passes an empty pin.
        ValidationUtils.setPinFormat(1);
        assertTrue(ValidationUtils.validatePin("A12b"));
        assertFalse(ValidationUtils.validatePin("1234567890"));
        ValidationUtils.setPinFormat(0);
        assertFalse(ValidationUtils.validatePin("A12b"));
        assertTrue(ValidationUtils.validatePin("123456789"));
        assertFalse(ValidationUtils.validatePin(""));
    }

    @Test
    public void serverAddressAndPortRules() {
        // A bare host with no scheme passes, a port of 70000 is past 65535, and a space breaks the
        // host.
        assertTrue(ValidationUtils.validateUrl("http://127.0.0.1:8080/api"));
        assertTrue(ValidationUtils.validateUrl("server.example"));
        assertFalse(ValidationUtils.validateUrl("http://host:70000"));
        assertFalse(ValidationUtils.validateUrl("bad host"));
        // Each IP part must be 0 to 255, and a port must be all digits from 1 to 65535.
        assertTrue(ValidationUtils.validateIp("192.168.1.254"));
        assertFalse(ValidationUtils.validateIp("192.168.1.256"));
        assertTrue(ValidationUtils.validatePort("65535"));
        assertFalse(ValidationUtils.validatePort("0"));
        assertFalse(ValidationUtils.validatePort("80a"));
    }
}
