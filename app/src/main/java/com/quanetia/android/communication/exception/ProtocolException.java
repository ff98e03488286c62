package com.quanetia.android.communication.exception;

/**
 * Usage of the protocol failed.
 */
public class ProtocolException extends Exception {
	/**
	 * Base of the other protocol exceptions here, so one catch of this type also covers unknown
	 * host, unsupported type and unsupported scheme.
	 */
	private static final long serialVersionUID = -2740901867708116139L;

	/**
	 * Construct a new exception with no detail message.
	 */
	public ProtocolException() {
		super();
	}

	/**
	 * Construct a new exception with the given detail message.
	 * 
	 * @param detailMessage
	 *            the detail message.
	 */
	public ProtocolException(String detailMessage) {
		super(detailMessage);
	}
	
	/**
	 * Construct a new exception with a causative exception.
	 * 
	 * @param exception
	 * 			The exception that causes this exception.
	 */
	public ProtocolException(Throwable exception) {
		super(exception);
	}
}
