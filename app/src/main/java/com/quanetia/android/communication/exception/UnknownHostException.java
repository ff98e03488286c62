package com.quanetia.android.communication.exception;

/**
 * The host name given could not be resolved to an IP address.
 * 
 */
public class UnknownHostException extends ProtocolException {
	private static final long serialVersionUID = -3937820056196315420L;

	/**
	 * Construct a new {@code UnknownHostException} with the host name given.
	 * 
	 * @param host
	 *            the requested host name.
	 */
	public UnknownHostException(String host) {
		// The host text never appears in the message; only whether it was null picks the wording.
		super("The host name " + (host == null ? "is null" : "can not be resolved"));
	}
}
