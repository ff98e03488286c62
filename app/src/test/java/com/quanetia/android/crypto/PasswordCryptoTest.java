/*
 * Robolectric tests for the reversible password store in PasswordHelper and for the MD5 and bcrypt
 * hashers from HashFactory, each checked by hashing and then checking the same input.
 */
package com.quanetia.android.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stored passwords (server settings) and password hashes.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordCryptoTest {

    @Test
    public void storedPasswordDecryptsToWhatWasEntered() {
        // The stored form must differ from the input and decrypt back to exactly the same text.
        String stored = PasswordHelper.encrypt("s3cret-Pwd");
        assertNotEquals("s3cret-Pwd", stored);
        assertEquals("s3cret-Pwd", PasswordHelper.decrypt(stored));
        // Empty input gives null rather than cipher text.
        assertNull(PasswordHelper.encrypt(""));
        // text that is no cipher text of the key gives null
        assertNull(PasswordHelper.decrypt("bm90IGNpcGhlcg=="));
    }

    @Test
    public void md5HashIsPaddedTo32HexDigits() throws Exception {
        HashFactory.Hasher md5 = HashFactory.getHasher(HashFactory.MD5);
        // This digest begins with a 0, so the test checks that the leading zero is kept and the
        // result stays 32 hex characters.
        assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", md5.hash("27"));
        assertTrue(md5.check("27", "02e74f10e0327ad868d138f2b4fdd6f0"));
    }

    @Test
    public void bcryptHashChecksOnlyTheSamePassword() throws Exception {
        HashFactory.Hasher bcrypt = HashFactory.getHasher(HashFactory.BCRYPT);
        // bcrypt check is case-sensitive: "Pass" must not match the hash of "pass".
        String hash = bcrypt.hash("pass");
        assertTrue(bcrypt.check("pass", hash));
        assertFalse(bcrypt.check("Pass", hash));
    }
}
