package com.quanetia.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Shell commands as the GPIO, RTC and file helpers run them.
 */
public class ShellUtilsTest {

    @Test
    public void commandResultHoldsExitCodeAndOutput() {
        ShellUtils.CommandResult result = ShellUtils.execCommand("echo out; echo err 1>&2; exit 3", false);
        assertEquals(3, result.result);
        assertEquals("out", result.successMsg);
        assertEquals("err", result.errorMsg);
    }

    @Test
    public void silentCommandGivesNullMessages() {
        ShellUtils.CommandResult result = ShellUtils.execCommand("true", false);
        assertEquals(0, result.result);
        assertNull(result.successMsg);
        assertNull(result.errorMsg);
    }

    @Test
    public void withoutDeviceSuThereIsNoRootAndRootCommandsFail() {
        // this host has none of the su binaries a rooted device has
        assertFalse(ShellUtils.checkRootPermission());
        assertEquals(-1, ShellUtils.execCommand("echo root", true).result);
    }
}
