/*
 * Signs the config YAML file with the signer from EncryptionFactory and writes the raw signature
 * bytes next to it. main sets the shared static path to a config folder under the working
 * directory. It then calls loadKeys, which reads the private key and falls back to generateNewKeys
 * (creating and saving a fresh key pair) when loading fails. Only after that does it call
 * generateSignature, because signing needs a key that is already loaded or generated.
 */
package com.quanetia.android.crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

public class Signature {
	private final static String CONFIG = "zkbioid_config.yml";
	private final static String PRIVATE_KEY = "key";
	private final static String PUBLIC_KEY = "key.pub";
	private final static String SIGNATURE = "signature";
	
	/**
	 * Directory prefix for every file name above; when null the bare names resolve against the
	 * working directory. For example, path "/work/config" gives the private key file
	 * "/work/config/key".
	 */
	private static String path = null;
	
	
	private static void generateNewKeys(EncryptionFactory.Signer signer) {
        try {
			signer.generateKeys();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        
        try {
			signer.savePrivate(path != null ? path + File.separator + PRIVATE_KEY : PRIVATE_KEY);
			signer.savePublic(path != null ? path + File.separator + PUBLIC_KEY : PUBLIC_KEY);
		} catch (IOException e) {
			e.printStackTrace();
		}
        
    }

    /**
     * All four load failures are handled the same way: a new key pair is generated and saved over
     * key and key.pub, so a missing or unreadable key file leads to both files being rewritten.
     */
    private static void loadKeys(EncryptionFactory.Signer signer) {
    	try {
			signer.loadPrivateKey(path != null ? path + File.separator + PRIVATE_KEY : PRIVATE_KEY);
		} catch (NoSuchAlgorithmException e) {
			generateNewKeys(signer);
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			generateNewKeys(signer);
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			generateNewKeys(signer);
			e.printStackTrace();
		} catch (IOException e) {
			generateNewKeys(signer);
			e.printStackTrace();
		}
    }

    private static void generateSignature(EncryptionFactory.Signer signer) {
        FileOutputStream out = null;
        try {
            byte[] signature = signer.signFile(path != null ? path + File.separator + CONFIG : CONFIG);
            // A null or empty signature returns before the output stream is opened, so an existing
            // signature file is left unchanged.
            if (signature == null || signature.length <= 0) {
                return;
            }
            
            out = new FileOutputStream(path != null ? path + File.separator + SIGNATURE : SIGNATURE);
            out.write(signature);
            out.flush();
        }
        catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (NoSuchProviderException exc) {
            exc.printStackTrace();
        } catch (InvalidKeyException exce) {
            exce.printStackTrace();
        } catch (SignatureException exce2) {
            exce2.printStackTrace();
        } catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                }
            }
        }
    }

    public static void main(String[] args) {
    	path = new File("").getAbsolutePath() + File.separator + "config";
    	
        EncryptionFactory.Signer signer = EncryptionFactory.getSigner();
        loadKeys(signer);
        generateSignature(signer);
    }
}
