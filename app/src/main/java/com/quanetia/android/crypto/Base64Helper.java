package com.quanetia.android.crypto;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base64 Helper
 * 
 *
 */
public class Base64Helper {

    /**
     * private constructor
     */
    private Base64Helper() {
	super();
    }

    /**
     * Base64-encode the given data and return a newly allocated String with
     * the result.
     * 
     * @param input
     *            The data to be encoded.
     * @param flags
     *            Controls certain features of the encoded output. Passing
     *            DEFAULT results in output that adheres to RFC 2045.
     * @return
     */
    public static String encodeToString(byte[] input, int flags) {
	// Null or empty input returns null, not an empty string; an OutOfMemoryError on large input
	// also yields null.
	if (input == null || input.length == 0) {
	    return null;
	}
	try {
	    return Base64.encodeToString(input, flags);
	} catch (OutOfMemoryError e) {
	    e.printStackTrace();
	}

	return null;
    }

    /**
     * Decode the Base64-encoded data in input and return the data in a newly
     * allocated byte[].
     * 
     * @param data
     *            The Base64-encoded data as a byte[].
     * @param flags
     *            Controls certain features of the decoded output. Pass DEFAULT
     *            to decode standard Base64.
     * @return
     */
    public static byte[] decode(byte[] data, int flags) {
	// Null, empty and malformed Base64 input all return null, so callers cannot tell them apart.
	if (data == null || data.length == 0) {
	    return null;
	}
	try {
	    return Base64.decode(data, flags);
	} catch (IllegalArgumentException e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Decode the Base64-encoded data in input and return the data in a newly
     * allocated byte[].
     * 
     * @param data
     *            The input String.
     * @param flags
     *            Controls certain features of the decoded output. Pass DEFAULT
     *            to decode standard Base64.
     * @return
     */
    public static byte[] decode(String data, int flags) {
	if (data == null || data.length() == 0) {
	    return null;
	}
	try {
	    return Base64.decode(data, flags);
	} catch (IllegalArgumentException e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * encode file, file data convert to Base64-encoded String.
     * 
     * @param filePath
     * @param flags
     * @return
     */
    public static String encodeFile(String filePath, int flags) {
	// Returns null when nothing was written, e.g. when the file is missing or unreadable.
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	try {
	    // The overload closes its encoder before returning, which writes the trailing Base64
	    // output, so out is complete before its size is checked.
	    encodeFile(filePath, out, flags);
	    if (out.size() > 0) {
		return out.toString();
	    }
	} finally {
	    if (out != null) {
		try {
		    out.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}

	return null;
    }

    /**
     * Closing the Base64OutputStream also closes ostream, so the caller's stream is closed
     * afterwards. Errors are printed, never thrown, and a null path writes nothing.
     */
    public static void encodeFile(String filePath, OutputStream ostream,
	    int flags) {
	if (filePath == null) {
	    return;
	}

	InputStream fileInputStream = null;
	OutputStream encoder = null;

	try {
	    File file = new File(filePath);
	    fileInputStream = new BufferedInputStream(new FileInputStream(file));
	    encoder = new Base64OutputStream(ostream, flags);

	    byte[] tmp = new byte[4096];
	    int size = -1;
	    while ((size = fileInputStream.read(tmp, 0, tmp.length)) > 0) {
		encoder.write(tmp, 0, size);
	    }

	    encoder.flush();
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	} finally {
	    if (fileInputStream != null) {
		try {
		    fileInputStream.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	    if (encoder != null) {
		try {
		    encoder.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    /**
     * Returns true only after the whole string has been decoded and written. An existing regular
     * file at filePath is deleted first, so on failure it may be gone or partly written.
     */
    public static boolean decodeFile(String filePath, String encodeString,
	    int flags) {
	if (TextUtils.isEmpty(encodeString)) {
	    return false;
	}

	byte[] str = encodeString.getBytes();
	if (str.length == 0) {
	    return false;
	}

	File temFile = new File(filePath);
	// Only a regular file is removed; if filePath is a directory, opening the output stream fails
	// and false is returned.
	if (temFile.exists()) {
	    if (temFile.isFile()) {
		temFile.delete();
	    }
	}

	FileOutputStream fileOutputStream = null;
	InputStream inputStream = null;
	try {
	    fileOutputStream = new FileOutputStream(filePath);
	    inputStream = new ByteArrayInputStream(str);
	    Base64InputStream decoder = new Base64InputStream(inputStream, flags);
	    byte buffer[] = new byte[4096];
	    int size;
	    // Malformed Base64 surfaces here as an IOException, ending with false after part of the
	    // output may already be written.
	    while ((size = decoder.read(buffer)) != -1) {
		fileOutputStream.write(buffer, 0, size);
	    }
	    fileOutputStream.flush();
	    return true;
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	} finally {
	    if (fileOutputStream != null) {
		try {
		    fileOutputStream.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	    // The decoder itself is not closed; closing the byte array stream it wraps is enough, as
	    // that stream holds no system resource.
	    if (inputStream != null) {
		try {
		    inputStream.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
	return false;
    }
}
