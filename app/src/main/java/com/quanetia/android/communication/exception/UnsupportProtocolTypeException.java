package com.quanetia.android.communication.exception;

/**
 * Usage of an unsupported protocol type.
 */
public final class UnsupportProtocolTypeException extends ProtocolException {
	/**
	 * Declared final, so unlike the other protocol exceptions here it cannot be subclassed.
	 */
	private static final long serialVersionUID = -7246612558809959480L;

	/**
	 * Construct a new exception with no detail message.
	 */
	public UnsupportProtocolTypeException() {
		super();
	}

	/**
	 * Construct a new exception with the given detail message.
	 * 
	 * @param detailMessage
	 *            the detail message to be associated with this exception.
	 */
	public UnsupportProtocolTypeException(String detailMessage) {
		super(detailMessage);
	}
}
