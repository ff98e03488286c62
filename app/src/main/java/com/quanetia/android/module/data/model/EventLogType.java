/*
 * Integer tags that tell the two kinds of event record apart.
 */
package com.quanetia.android.module.data.model;

public class EventLogType {
	public static final int VERIFICATION_LOG = 1;
	public static final int ID_VERIFY_LOG = 2;
}
