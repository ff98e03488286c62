package com.quanetia.android.communication.exception;

/**
 * Usage of an unsupported scheme of protocol.
 */
public class UnsupportedSchemeException extends ProtocolException {
	private static final long serialVersionUID = -3437112795616515422L;
	private static final String UNSUPPORTED_SCHEME_PREFIX = "Unsupported scheme: ";

	/**
	 * construct a new exception with propmt that the scheme is unsupported
	 * @param scheme
	 * 		the scheme that is unsupported
	 */
	public UnsupportedSchemeException(String scheme) {
		// A null scheme is appended as the text "null" by string concatenation.
		super(UNSUPPORTED_SCHEME_PREFIX + scheme);
	}
	
	/**
	 * construct a new exception with propmt that the scheme is unsupported
	 * @param scheme
	 * 		the scheme that is unsupported
	 * @param message
	 * 		the prompt
	 */
	public UnsupportedSchemeException(String scheme, String message) {
		// A comma with no space joins scheme and message, e.g. "Unsupported scheme: ftp,no
		// handler".
		super(UNSUPPORTED_SCHEME_PREFIX + scheme + "," + message);
	}
}
