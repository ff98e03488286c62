/*
 * Checks the validity end date of a read ID card. An expired card produces an expired-card message
 * and state error through the callback, status UNKNOWN and state TERMINATED, while any other card
 * gets status SUCCEEDED and state SUCCEEDED.
 */
package com.quanetia.android.module.workbench.policy.action;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.model.AuthenticateMessage;
import com.quanetia.android.module.workbench.policy.AuthenticateCache;
import com.quanetia.android.module.workbench.policy.AuthenticateResponse;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;
import com.quanetia.android.util.Date;
import com.quanetia.android.util.SimpleDateFormat;

public class IdCardAction extends Action {
	
	/**
	 * Returns true only when today, as a yyyyMMdd integer, is strictly greater than the parsed
	 * period, so the last valid day itself still passes; an empty or non-numeric period returns
	 * false and the card is treated as valid.
	 */
	private boolean validateEndPeriod(String period) {
		if (TextUtils.isEmpty(period)) {
			return false;
		}
		try {
			long periodInt = Integer.parseInt(period);
			long todayInt = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
			return todayInt > periodInt;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	@Override
	public State execute(Context context, AuthenticateCache cache) throws Exception {
		if (cache == null) {
			throw new IllegalStateException("The authenticate info is unavailable.");
		}
		if (cache.getCitizenIdentityCard() == null) {
			throw new IllegalStateException("The id card info is unavailable.");
		}
		if (TextUtils.isEmpty(cache.getCitizenIdentityCard().getIdentityNumber())) {
			throw new IllegalStateException("The identity number is empty.");
		}
		boolean invalid = validateEndPeriod(cache.getCitizenIdentityCard().getEndPeriodOfValidity());
		if (invalid) {
			// The message is built even without a callback, but it is sent only when one exists.
			AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_AUTHENTICATE_MESSAGE, new AuthenticateMessage(3, context.getString(R.string.workbench_authenticate_message_expired_idcard)));
			if (cache.mCallback != null) {
				cache.mCallback.onResponse(this, cache.mVerifyType, response);
				cache.mCallback.updateStateError(VerifyType.TYPE_IDCARD, context.getString(R.string.workbench_verify_card_expired));
			}
		}
		// Status is set before returning, whether or not a callback was notified.
		cache.setStatus(this, invalid ? AuthenticateStatus.UNKNOWN : AuthenticateStatus.SUCCEEDED);
		return invalid ? State.TERMINATED : State.SUCCEEDED;
	}

	@Override
	public Type getType() {
		return Type.ENTITY;
	}

	@Override
	public Level getLevel() {
		return Level.NONCOERCIVE;
	}

}
