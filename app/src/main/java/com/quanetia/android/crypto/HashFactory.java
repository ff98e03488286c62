package com.quanetia.android.crypto;

import com.quanetia.android.util.StringUtils;
import org.mindrot.jbcrypt.BCrypt;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A factory for hashing and checking hashes
 *
 */
public final class HashFactory {
    /**
     * Hash using the BCrypt algorithm
     */
    public static final int BCRYPT = 1;

    /**
     * Hash using the MD5 algorithm
     */
    public static final int MD5 = 0;

    private HashFactory() { }

    /**
     * Get a new hasher instance for the requested algorithm
     *
     * @param type The algorithm, {@link #MD5} or {@link #BCRYPT}
     * @return The hasher instance
     * @throws NoSuchAlgorithmException If the requested algorithm is unknown or not available
     */
    public static Hasher getHasher(final int type) throws NoSuchAlgorithmException {
        Hasher instance;

        switch (type) {
            case MD5:
                instance = new MD5Hasher();
                break;
            case BCRYPT:
                instance = new BCryptHasher();
                break;
            default:
                throw new NoSuchAlgorithmException();
        }

        return instance;
    }

    /**
     * A value hasher using the MD5 algorithm
     */
    private static class MD5Hasher implements Hasher {
        private static final int HASH_LONG = 32;

        private final MessageDigest digest;

        private MD5Hasher() throws NoSuchAlgorithmException {
            this.digest = MessageDigest.getInstance("MD5");
        }

        /**
         * Check a string against its hash
         *
         * @param target The string to check
         * @param source The hash
         * @return true if the string matches its hash, false otherwise
         */
        @Override
        public boolean check(final String target, final String source) {
            return hash(target).equals(source.substring(0, HASH_LONG));
        }

        /**
         * Check a string against its hash
         *
         * @param target The string to check
         * @param source The hash
         * @param salt   The salt
         * @return true if the string matches its hash, false otherwise
         */
        @Override
        public boolean check(final String target, final String source, final String salt) {
            return check(target, source + salt);
        }

        /**
         * Hash the provided string
         *
         * @param target The string to hash
         * @return The hashed string
         */
        @Override
        public String hash(final String target) {
            if (target == null) {
                return null;
            }

            byte[] bytes = target.getBytes();
            this.digest.update(bytes, 0, bytes.length);

            String hashed = new BigInteger(1, this.digest.digest()).toString(16);

            if (hashed.length() != HASH_LONG) {
                hashed = StringUtils.padLeft(hashed, "0", HASH_LONG);
            }

            return hashed;
        }

        /**
         * Hash the provided string
         *
         * @param target The string to hash
         * @param salt   The salt to apply to the string
         * @return The hashed string
         */
        @Override
        public String hash(final String target, final String salt) {
            return hash(target) + salt;
        }
    }

    /**
     * An hashing algorithm interface
     */
    public interface Hasher {
        /**
         * Check a string against its hash
         *
         * @param target The string to check
         * @param source The hash
         * @return true if the string matches its hash, false otherwise
         */
        boolean check(final String target, final String source);

        /**
         * Check a string against its hash
         *
         * @param target The string to check
         * @param source The hash
         * @param salt   The salt
         * @return true if the string matches its hash, false otherwise
         */
        boolean check(final String target, final String source, final String salt);

        /**
         * Hash the provided string
         *
         * @param target The string to hash
         * @return The hashed string
         */
        String hash(final String target);

        /**
         * Hash the provided string
         *
         * @param target The string to hash
         * @param salt   The salt to apply to the string
         * @return The hashed string
         */
        String hash(final String target, final String salt);
    }

    /**
     * A value hasher using the BCrypt algorithm
     */
    private static class BCryptHasher implements Hasher {
        /**
         * Check a string against its hash
         *
         * @param target The string to check
         * @param source The hash
         * @return true if the string matches its hash, false otherwise
         */
        @Override
        public boolean check(final String target, final String source) {
            return BCrypt.checkpw(target, source);
        }

        /**
         * Check a string against its hash
         *
         * @param target The string to check
         * @param source The hash
         * @param salt   The salt
         * @return true if the string matches its hash, false otherwise
         */
        @Override
        public boolean check(final String target, final String source, final String salt) {
            return check(target, source);
        }

        /**
         * Hash a string using the BCrypt extension class
         *
         * @param target The string to hash
         * @return The hashed string
         */
        @Override
        public String hash(final String target) {
            return hash(target, BCrypt.gensalt());
        }

        /**
         * Hash a string using the BCrypt extension class
         *
         * @param target The string to hash
         * @param salt   The salt to apply to the string
         * @return The hashed string
         */
        @Override
        public String hash(final String target, final String salt) {
            return BCrypt.hashpw(target, salt);
        }
    }
}
