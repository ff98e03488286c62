package com.quanetia.android.crypto;

import com.quanetia.android.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A Factory for encryption instances
 *
 */
public final class EncryptionFactory {
    private EncryptionFactory() { }

    /**
     * An helper method for decrypting with the given cipher
     *
     * @param rsa  A cipher instance
     * @param data The data to decrypt
     * @return The decrypted data
     * @throws BadPaddingException       The data padding does not match
     * @throws IllegalBlockSizeException The block size does not match
     */
    private static byte[] decrypt(final Cipher rsa, final byte[] data)
            throws IllegalBlockSizeException, BadPaddingException {
        return rsa.doFinal(data);
    }

    /**
     * An helper method for decrypting with the given cipher
     *
     * @param rsa  A cipher instance
     * @param data The hex encoded data to decrypt
     * @return The decrypted data
     * @throws BadPaddingException       The data padding does not match
     * @throws IllegalBlockSizeException The block size does not match
     */
    private static String decrypt(final Cipher rsa, final String data)
            throws IllegalBlockSizeException, BadPaddingException {
        return new String(rsa.doFinal(StringUtils.hexToBytes(data)));
    }

    /**
     * A helper method for encrypting with the given cipher
     *
     * @param cipher A cipher instance
     * @param data   The data to encrypt
     * @return The encrypted data
     * @throws BadPaddingException       The data padding does not match
     * @throws IllegalBlockSizeException The block size does not match
     */
    private static byte[] encrypt(final Cipher cipher, final byte[] data)
            throws IllegalBlockSizeException, BadPaddingException {
        return cipher.doFinal(data);
    }

    /**
     * A helper method for encrypting with the given cipher
     *
     * @param cipher A cipher instance
     * @param data   The data to encrypt
     * @return The encrypted data, hex encoded
     * @throws BadPaddingException       The data padding does not match
     * @throws IllegalBlockSizeException The block size does not match
     */
    private static String encrypt(final Cipher cipher, final String data)
            throws IllegalBlockSizeException, BadPaddingException {
        return StringUtils.bytesToHex(cipher.doFinal(data.getBytes()));
    }

    /**
     * Get a new asymmetric encryption instance
     *
     * @throws NoSuchAlgorithmException The requested algorithm does not exists
     * @throws NoSuchPaddingException   The requested padding does not exist
     */
    public static AsymmetricEncryption getAsymmetricEncryption() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return new RSAEncryption();
    }

    /**
     * Get a new signer instance
     */
    public static Signer getSigner() {
        return new DSASigner();
    }

    /**
     * Get a new symmetric encryption instance
     *
     * @throws NoSuchAlgorithmException The requested algorithm does not exist
     * @throws NoSuchPaddingException   The requested padding does not exist
     */
    public static SymmetricEncryption getSymmetricEncryption() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return new AESEncryption();
    }

    /**
     * Advanced encryption standard algorithm
     *
     */
    public static class AESEncryption implements SymmetricEncryption {
        private static final int KEY_LENGTH = 256;

        private final transient Cipher aes;
        private SecretKey key;
        private transient SecretKeySpec keySpec;

        private AESEncryption() throws NoSuchAlgorithmException, NoSuchPaddingException {
            this.aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        }

        /**
         * Decrypt the provided data with the key
         *
         * @param data The data to decrypt
         * @return The decrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        @Override
        public byte[] decrypt(final byte[] data) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
            this.aes.init(Cipher.DECRYPT_MODE, this.keySpec);
            return EncryptionFactory.decrypt(this.aes, data);
        }

        /**
         * Decrypt the provided data with the key
         *
         * @param data The data to decrypt
         * @return The decrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        @Override
        public String decrypt(final String data) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
            this.aes.init(Cipher.DECRYPT_MODE, this.keySpec);
            return EncryptionFactory.decrypt(this.aes, data);
        }

        /**
         * Encrypt the provided data using the key
         *
         * @param data The data to encrypt
         * @return The encrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        @Override
        public byte[] encrypt(final byte[] data) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
            this.aes.init(Cipher.ENCRYPT_MODE, this.keySpec);
            return EncryptionFactory.encrypt(this.aes, data);
        }

        /**
         * Encrypt the provided data using the key
         *
         * @param data The data to encrypt
         * @return The encrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        @Override
        public String encrypt(final String data) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
            this.aes.init(Cipher.ENCRYPT_MODE, this.keySpec);
            return EncryptionFactory.encrypt(this.aes, data);
        }

        /**
         * Generate a new key for this algorithm
         *
         * @throws InvalidKeySpecException The requested specification is invalid
         * @throws NoSuchAlgorithmException        The requested algorithm does not exist
         */
        @Override
        public void generateKey()
                throws NoSuchAlgorithmException, InvalidKeySpecException {
            SecureRandom random = new SecureRandom();

            byte[] salt = new BigInteger(130, random).toString(32).getBytes();
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            PBEKeySpec spec = new PBEKeySpec(new BigInteger(130, random).toString(32).toCharArray(), salt, 1000, KEY_LENGTH);
            this.key = factory.generateSecret(spec);
            this.keySpec = new SecretKeySpec(this.key.getEncoded(), "AES");
        }

        /**
         * Get the key of this instance, hex encoded
         */
        @Override
        public String getKey() {
            return StringUtils.bytesToHex(this.key.getEncoded());
        }

        /**
         * Set the key
         *
         * @param key A key in hex string form
         */
        @Override
        public void setKey(final String key) {
            byte[] keyBytes = StringUtils.hexToBytes(key);
            this.keySpec = new SecretKeySpec(keyBytes, "AES");
            this.key = this.keySpec;
        }
    }

    private static class DSASigner implements Signer {
        private static final String DSA_KEYWORD = "DSA";
        private transient PrivateKey privateKey;
        private PublicKey publicKey;

        @Override
        public void generateKeys()
                throws NoSuchAlgorithmException, NoSuchProviderException {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("DSA");
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");

            keyGen.initialize(1024, random);

            KeyPair pair = keyGen.generateKeyPair();
            this.privateKey = pair.getPrivate();
            this.publicKey = pair.getPublic();
        }

        @Override
        public byte[] getPrivateEncodedKey() {
            return this.privateKey.getEncoded();
        }

        @Override
        public byte[] getPublicEncodedKey() {
            return this.publicKey.getEncoded();
        }

        @Override
        public String getPublicKey() {
            return StringUtils.bytesToHex(this.publicKey.getEncoded());
        }

        @Override
        public void loadPrivateKey(final byte[] encodedKey)
                throws NoSuchAlgorithmException, InvalidKeySpecException {
            KeyFactory factory = KeyFactory.getInstance(DSA_KEYWORD);
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(encodedKey);
            this.privateKey = factory.generatePrivate(spec);
        }

        @Override
        public void loadPrivateKey(final String path)
                throws NoSuchAlgorithmException, NoSuchProviderException,
                IOException, InvalidKeySpecException {
            File file = new File(path);
            FileInputStream fis = new FileInputStream(path);
            byte[] encodedKey = new byte[(int) file.length()];
            try {
                //noinspection ResultOfMethodCallIgnored
                fis.read(encodedKey);
            } finally {
                fis.close();
            }

            loadPrivateKey(encodedKey);
        }

        @Override
        public void loadPublicKey(final byte[] encodedKey)
                throws NoSuchAlgorithmException, InvalidKeySpecException {
            KeyFactory factory = KeyFactory.getInstance(DSA_KEYWORD);
            X509EncodedKeySpec spec = new X509EncodedKeySpec(encodedKey);
            this.publicKey = factory.generatePublic(spec);
        }

        @Override
        public void loadPublicKey(final String path)
                throws NoSuchAlgorithmException, NoSuchProviderException,
                IOException, InvalidKeySpecException {
            File file = new File(path);
            FileInputStream fis = new FileInputStream(path);
            byte[] encodedKey = new byte[(int) file.length()];
            try {
                //noinspection ResultOfMethodCallIgnored
                fis.read(encodedKey);
            } finally {
                fis.close();
            }

            loadPublicKey(encodedKey);
        }

        private void saveKey(final Key key, final String path) throws IOException {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(key.getEncoded());
            FileOutputStream outputStream = new FileOutputStream(path);
            try {
                outputStream.write(spec.getEncoded());
            } finally {
                outputStream.close();
            }
        }

        @Override
        public void savePrivate(final String path) throws IOException {
            saveKey(this.privateKey, path);
        }

        @Override
        public void savePublic(final String path) throws IOException {
            saveKey(this.publicKey, path);
        }

        @Override
        public void setPrivateKey(final byte[] key)
                throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(key);
            this.privateKey = KeyFactory.getInstance(DSA_KEYWORD).generatePrivate(spec);
        }

        @Override
        public void setPrivateKey(final String key)
                throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException {
            setPrivateKey(StringUtils.hexToBytes(key));
        }

        @Override
        public void setPublicKey(final byte[] key)
                throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(key);
            this.publicKey = KeyFactory.getInstance(DSA_KEYWORD).generatePublic(spec);
        }

        @Override
        public void setPublicKey(final String key)
                throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException {
            setPublicKey(StringUtils.hexToBytes(key));
        }

        @Override
        public byte[] signFile(final String path)
                throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException {
            java.security.Signature dsa = java.security.Signature.getInstance("SHA1withDSA");

            dsa.initSign(this.privateKey);

            BufferedInputStream bufferedReader = null;
            try {
                bufferedReader = new BufferedInputStream(new FileInputStream(path));
                byte[] buffer = new byte[1024];

                while (bufferedReader.available() != 0) {
                    dsa.update(buffer,0,bufferedReader.read(buffer));
                }
            } catch (IOException e) {
                throw new SignatureException(e);
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return dsa.sign();
        }

        @Override
        public boolean verifySignature(final byte[] signature, final String path)
                throws InvalidKeyException, NoSuchAlgorithmException,
                NoSuchProviderException, IOException, SignatureException {
            if (this.publicKey == null) {
                throw new InvalidKeyException("No public key provided");
            }

            java.security.Signature dsa = java.security.Signature.getInstance("SHA1withDSA");

            dsa.initVerify(this.publicKey);


            FileInputStream fis = new FileInputStream(path);
            BufferedInputStream bufin = new BufferedInputStream(fis);

            try {
                byte[] buffered = new byte[1024];
                while (bufin.available() != 0) {
                    dsa.update(buffered,0,bufin.read(buffered));
                }
            } finally {
                bufin.close();
            }

            return dsa.verify(signature);
        }

        @Override
        public boolean verifySignature(final byte[] signature, final InputStream inputStream)
                throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, FileNotFoundException,
                IOException, SignatureException {
            if (this.publicKey == null) {
                throw new InvalidKeyException("No public key provided");
            }

            java.security.Signature dsa = java.security.Signature.getInstance("SHA1withDSA");

            dsa.initVerify(this.publicKey);

            BufferedInputStream bufin = new BufferedInputStream(inputStream);

            byte[] buffered = new byte[1024];
            while (bufin.available() != 0) {
                dsa.update(buffered, 0, bufin.read(buffered));
            }

            bufin.close();

            return dsa.verify(signature);
        }
    }

    /**
     * Rivest Shamir Adleman algorithm
     *
     */
    private static class RSAEncryption implements AsymmetricEncryption {
        private final transient Cipher rsa;

        private transient PrivateKey privateKey;

        private PublicKey publicKey;

        private RSAEncryption() throws NoSuchAlgorithmException, NoSuchPaddingException {
            this.rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        }

        /**
         * Decrypt the provided data with the private key
         *
         * @param data The data to decrypt
         * @return The decrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        @Override
        public byte[] decryptWithPrivate(final byte[] data)
                throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
            this.rsa.init(Cipher.DECRYPT_MODE, this.privateKey);
            return decrypt(this.rsa, data);
        }

        /**
         * Decrypt the provided data with the private key
         *
         * @param data The data to decrypt
         * @return The decrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        @Override
        public String decryptWithPrivate(final String data)
                throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
            this.rsa.init(Cipher.DECRYPT_MODE, this.privateKey);
            return decrypt(this.rsa, data);
        }

        /**
         * Decrypt the provided data with the public key
         *
         * @param data The data to decrypt
         * @return The decrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        @Override
        public byte[] decryptWithPublic(final byte[] data)
                throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
            this.rsa.init(Cipher.DECRYPT_MODE, this.publicKey);
            return decrypt(this.rsa, data);
        }

        /**
         * Decrypt the provided data with the public key
         *
         * @param data The data to decrypt
         * @return The decrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        @Override
        public String decryptWithPublic(final String data)
                throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
            this.rsa.init(Cipher.DECRYPT_MODE, this.publicKey);
            return decrypt(this.rsa, data);
        }

        /**
         * Encrypt the provided data using the private key
         *
         * @param data The data to encrypt
         * @return The encrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        @Override
        public byte[] encryptWithPrivate(final byte[] data)
                throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
            this.rsa.init(Cipher.ENCRYPT_MODE, this.privateKey);
            return encrypt(this.rsa, data);
        }

        /**
         * Encrypt the provided data using the private key
         *
         * @param data The data to encrypt
         * @return The encrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        @Override
        public String encryptWithPrivate(final String data)
                throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
            this.rsa.init(Cipher.ENCRYPT_MODE, this.privateKey);
            return encrypt(this.rsa, data);
        }

        /**
         * Encrypt the provided data using the public key
         *
         * @param data The data to encrypt
         * @return The encrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        @Override
        public byte[] encryptWithPublic(final byte[] data)
                throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
            this.rsa.init(Cipher.ENCRYPT_MODE, this.publicKey);
            return encrypt(this.rsa, data);
        }

        /**
         * Encrypt the provided data using the public key
         *
         * @param data The data to encrypt
         * @return The encrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        @Override
        public String encryptWithPublic(final String data)
                throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
            this.rsa.init(Cipher.ENCRYPT_MODE, this.publicKey);
            return encrypt(this.rsa, data);
        }

        /**
         * Generate a new key for this algorithm
         *
         * @throws NoSuchAlgorithmException The requested algorithm does not exist
         */
        @Override
        public void generateKeys() throws NoSuchAlgorithmException {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");

            KeyPair keys = keyGen.generateKeyPair();

            this.publicKey = keys.getPublic();
            this.privateKey = keys.getPrivate();
        }

        /**
         * Get the public key of this instance
         */
        @Override
        public String getPublicKey() {
            return StringUtils.bytesToHex(this.publicKey.getEncoded());
        }

        /**
         * Set the private key
         *
         * @param key A key in hex string form
         */
        @Override
        public void setPrivateKey(final String key)
                throws InvalidKeySpecException, NoSuchAlgorithmException {
            byte[] keyBytes = StringUtils.hexToBytes(key);
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
            this.privateKey = KeyFactory.getInstance("RSA").generatePrivate(spec);
        }


        /**
         * Set the public key
         *
         * @param key A key in hex string form
         */
        @Override
        public void setPublicKey(final String key)
                throws InvalidKeySpecException, NoSuchAlgorithmException {
            byte[] keyBytes = StringUtils.hexToBytes(key);
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            this.publicKey = KeyFactory.getInstance("RSA").generatePublic(spec);
        }
    }

    /**
     * An interface for asymmetric encryption
     *
     */
    public interface AsymmetricEncryption {
        /**
         * Decrypt the provided data with the private key
         *
         * @param data The data to decrypt
         * @return The decrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        byte[] decryptWithPrivate(final byte[] data)
                throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException;

        /**
         * Decrypt the provided data with the private key
         *
         * @param data The data to decrypt
         * @return The decrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        String decryptWithPrivate(final String data)
                throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException;

        /**
         * Decrypt the provided data with the public key
         *
         * @param data The data to decrypt
         * @return The decrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        byte[] decryptWithPublic(final byte[] data)
                throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException;

        /**
         * Decrypt the provided data with the public key
         *
         * @param data The data to decrypt
         * @return The decrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        String decryptWithPublic(final String data)
                throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException;

        /**
         * Encrypt the provided data using the private key
         *
         * @param data The data to encrypt
         * @return The encrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        byte[] encryptWithPrivate(final byte[] data)
                throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException;

        /**
         * Encrypt the provided data using the private key
         *
         * @param data The data to encrypt
         * @return The encrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        String encryptWithPrivate(final String data)
                throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException;

        /**
         * Encrypt the provided data using the public key
         *
         * @param data The data to encrypt
         * @return The encrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        byte[] encryptWithPublic(final byte[] data)
                throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException;

        /**
         * Encrypt the provided data using the public key
         *
         * @param data The data to encrypt
         * @return The encrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        String encryptWithPublic(final String data)
                throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException;

        /**
         * Generate a new key for this algorithm
         *
         * @throws NoSuchAlgorithmException The requested algorithm does not exist
         */
        void generateKeys() throws NoSuchAlgorithmException;

        /**
         * Get the public key of this instance
         */
        String getPublicKey();

        /**
         * Set the private key
         *
         * @param key A key in hex string form
         */
        public void setPrivateKey(final String key)
                throws InvalidKeySpecException, NoSuchAlgorithmException;

        /**
         * Set the public key
         *
         * @param key A key in hex string form
         */
        public void setPublicKey(final String key)
                throws InvalidKeySpecException, NoSuchAlgorithmException;
    }

    public interface Signer {
        void generateKeys()
                throws Exception;

        byte[] getPrivateEncodedKey();

        byte[] getPublicEncodedKey();

        String getPublicKey();

        void loadPrivateKey(final byte[] encodedKey)
                throws NoSuchAlgorithmException, InvalidKeySpecException;

        void loadPrivateKey(final String path)
                throws NoSuchAlgorithmException, NoSuchProviderException,
                IOException, InvalidKeySpecException;

        void loadPublicKey(final byte[] encodedKey)
                throws NoSuchAlgorithmException, InvalidKeySpecException;

        void loadPublicKey(final String path)
                throws NoSuchAlgorithmException, NoSuchProviderException,
                IOException, InvalidKeySpecException;

        void savePrivate(final String path) throws IOException;

        void savePublic(final String path) throws IOException;

        void setPrivateKey(final byte[] key)
                throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException;

        void setPrivateKey(final String key)
                throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException;

        void setPublicKey(final byte[] key)
                throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException;

        void setPublicKey(final String key)
                throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException;

        byte[] signFile(final String path)
                throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException;

        boolean verifySignature(final byte[] signature, final String fileName)
                throws InvalidKeyException, NoSuchAlgorithmException,
                NoSuchProviderException, FileNotFoundException, IOException, SignatureException;

        boolean verifySignature(final byte[] signature, final InputStream inputStream)
                throws InvalidKeyException, NoSuchAlgorithmException,
                NoSuchProviderException, FileNotFoundException, IOException, SignatureException;
    }

    /**
     * An interface for symmetric encryption
     *
     */
    public interface SymmetricEncryption {
        /**
         * Decrypt the provided data with the key
         *
         * @param data The data to decrypt
         * @return The decrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        byte[] decrypt(final byte[] data) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException;

        /**
         * Decrypt the provided data with the key
         *
         * @param data The data to decrypt
         * @return The decrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        String decrypt(final String data) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException;

        /**
         * Encrypt the provided data using the key
         *
         * @param data The data to encrypt
         * @return The encrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        byte[] encrypt(final byte[] data) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException;

        /**
         * Encrypt the provided data using the key
         *
         * @param data The data to encrypt
         * @return The encrypted data
         * @throws BadPaddingException       The data padding does not match
         * @throws IllegalBlockSizeException The block size does not match
         * @throws InvalidKeyException       The key does not exists
         */
        String encrypt(final String data) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException;

        /**
         * Generate a new key for this algorithm
         *
         * @throws NoSuchAlgorithmException The requested algorithm does not exist
         */
        void generateKey()
                throws NoSuchAlgorithmException, InvalidKeySpecException;

        /**
         * Get the key of this instance
         */
        String getKey();

        /**
         * Set the key
         *
         * @param key A key in hex string form
         */
        void setKey(final String key);
    }
}
