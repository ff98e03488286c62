package com.quanetia.android.db;

public final class R {

	private R() {}
}
