/*
 * Authorizes the face algorithm license from an uploaded file. It reads the file named by the
 * "content" parameter fully into memory and hands those bytes, with the "version" parameter, to
 * ProtocolUtils. The success or failure is reported as a Result. Once the read has been attempted,
 * the file is deleted in a finally block, whether authorization succeeded or not.
 */
package com.quanetia.android.module.nanohttpd.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.communication.ProtocolUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class LicenseTransaction extends TransactionBase {

    private static final String URI_LICENSE = "/license";
    private static final String URI_FACE = "/face";
    private static final String URI_AUTHORIZE = "/authorize/";

    private static final String KEY_LICENSE_FILE = "content";
    private static final String KEY_LICENSE_VERSION = "version";

    public static final String URL_AUTHROIZE_FACE_LICENSE = URI_BASE + URI_LICENSE + URI_FACE + URI_AUTHORIZE;

    /**
     * The boolean returned by ProtocolUtils is the authorization outcome.
     */
    private static boolean authorizeFaceLicense(Context context, int version, byte[] buffer, int offset, int count) {
        return ProtocolUtils.authorizeFaceAlgorithm(context, version, buffer);
    }

    public static Result authorizeFaceLicense(Context context, Map<String, String> data) {
        Result result = new Result();

        String filename = data.get(KEY_LICENSE_FILE);

        // A missing or empty file name fails before any file is opened or deleted.
        if (TextUtils.isEmpty(filename)) {
            result.fail();
            return result;
        }

        int version = 0;

        try {
            // parseInt throws on a missing or non-numeric version, which leaves version at 0, and
            // processing continues.
            version = Integer.parseInt(data.get(KEY_LICENSE_VERSION));
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        FileInputStream fis = null;
        File licenseFile = new File(filename);

        try {
            fis = new FileInputStream(licenseFile.getAbsolutePath());

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int count;
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1; a 10000-byte file arrives as 4096,
            // 4096 and 1808 bytes.
            while ((count = fis.read(buffer, 0, buffer.length)) > 0)
                bos.write(buffer, 0, count);

            if (authorizeFaceLicense(context, version, bos.toByteArray(), 0, bos.size())) {
                result.success();
            } else {
                result.fail();
            }

            bos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception while opening, reading or authorizing turns the result into a failure.
            result.fail();
        } finally {
            // The stream is closed before the delete below so the file is no longer held open.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Delete the license file
            licenseFile.delete();
        }

        return result;
    }
}
