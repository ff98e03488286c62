package com.quanetia.android.module.communication.provider.source;

/**
 * This class indicates that a limit has been exceeded. The code
 * {@code -3} is representative limit exceeded; unless otherwise specified.
 */
public class LimitExceededException extends Exception {

	private static final long serialVersionUID = 1509843027221937591L;

	/**
	 * Stays "-3" unless the two-argument constructor is used. The sources pass "-7" for users,
	 * "-8" for faces and "-10" for blacklist entries.
	 */
	private String errorCode = "-3";

	public LimitExceededException() {
		super();
	}

	public LimitExceededException(String detailMessage) {
		super(detailMessage);
	}

	public LimitExceededException(String errorCode, String detailMessage) {
		super(detailMessage);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

}
