/*
 * Creates protocol clients: getDefault returns a new BestProtocolClient on each call, and
 * getProtocol maps a ProtocolType to a new client.
 */
package com.quanetia.android.module.communication;

import com.quanetia.android.communication.IProtocol;
import com.quanetia.android.communication.ProtocolType;
import com.quanetia.android.communication.exception.UnsupportProtocolTypeException;
import com.quanetia.android.module.communication.best.BestProtocolClient;

public final class ProtocolFactory {

	private ProtocolFactory() {
	}

	public static IProtocol getDefault() {
		return new BestProtocolClient();
	}

	public static IProtocol getProtocol(ProtocolType type)
			throws UnsupportProtocolTypeException {
		IProtocol protocol = null;

		switch (type) {
		case BEST:
			protocol = new BestProtocolClient();
			break;
		default:
			;
		}

		// Only BEST sets a client, so every other type reaches this exception.
		if (protocol == null) {
			throw new UnsupportProtocolTypeException(
					"Unsupported protocol type:" + type);
		}

		return protocol;
	}

}
