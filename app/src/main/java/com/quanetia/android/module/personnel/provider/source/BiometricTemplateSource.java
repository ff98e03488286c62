/*
 * Loads the fingerprint-type templates stored for a pin through a new template DAO; on
 * SQLException the trace is printed and null is returned, so callers must handle null.
 */
package com.quanetia.android.module.personnel.provider.source;

import android.content.Context;

import com.quanetia.android.common.data.dao.BiometricTemplateDao;
import com.quanetia.android.db.entity.BiometricTemplate;

import java.sql.SQLException;
import java.util.List;

public class BiometricTemplateSource {
	public static List<BiometricTemplate> loadFingerprintTemplates(Context context, String pin) {
		try {
			// 1: fingerprint template type
			return new BiometricTemplateDao(context).query(pin, BiometricTemplate.TYPE_FINGERPRINT);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
