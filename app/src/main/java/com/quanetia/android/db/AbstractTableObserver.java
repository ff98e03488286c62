/*
 * Lets a subclass hear about inserts, updates and deletes on chosen database tables through its
 * onChange method. A register call turns its filter into a set of table names and records an
 * operator whose own changes are ignored. It then builds one DAO per known table name and attaches
 * a single shared listener to the DAOs of the filtered tables. That listener drops changes from
 * the excluded operator or from unfiltered tables, maps the action code to StmtType and calls
 * onChange. The three fields are read and written only while holding sLock, and
 * unregisterTableObserver detaches the listener and resets them.
 */
package com.quanetia.android.db;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.db.dao.DaoInterface;
import com.quanetia.android.db.dao.impl.AbstractDaoImpl;
import com.quanetia.android.db.dao.impl.BiometricImageDaoImpl;
import com.quanetia.android.db.dao.impl.BiometricTemplateDaoImpl;
import com.quanetia.android.db.dao.impl.BlacklistDaoImpl;
import com.quanetia.android.db.dao.impl.CitizenIdentityCardDaoImpl;
import com.quanetia.android.db.dao.impl.IDPhotoDaoImpl;
import com.quanetia.android.db.dao.impl.IDVerifyLogDaoImpl;
import com.quanetia.android.db.dao.impl.OperatorDaoImpl;
import com.quanetia.android.db.dao.impl.OptionDaoImpl;
import com.quanetia.android.db.dao.impl.PersonnelDaoImpl;
import com.quanetia.android.db.dao.impl.PersonnelPhotoDaoImpl;
import com.quanetia.android.db.dao.impl.UserAvatarDaoImpl;
import com.quanetia.android.db.dao.impl.UserProfileDaoImpl;
import com.quanetia.android.db.dao.impl.VerificationLogDaoImpl;
import com.quanetia.android.db.dao.impl.VerificationPictureDaoImpl;
import com.quanetia.android.db.dao.impl.VerifyCombinationDaoImpl;
import com.quanetia.android.db.dao.impl.WhitelistDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractTableObserver {	

	public static enum StmtType {
		INSERT, UPDATE, DELETE, SELECT
	}
	
	/**
	 * Guards the three fields below; the listener also calls onChange while holding it, so
	 * callbacks run one at a time and register or unregister on other threads wait until a
	 * callback returns.
	 */
	private final Object sLock = new Object();
	private Set<String> tableFilters;
	private Map<String, AbstractDaoImpl> tableToDaoMap;
	private String excludedOperator;
	
	private AbstractDaoImpl.ContentObserver tableChangedListener = new AbstractDaoImpl.ContentObserver() {
		
		@Override
		public void onChange(String operator, String tableName, int action, boolean selfChange) {
			synchronized (sLock) {
				// An empty filter set, as left by a register call with no usable table name,
				// silences every change.
				if (tableFilters == null || tableFilters.isEmpty()) {
					return;
				}
				
				// 忽略由被排除的操作者引起的数据变化
				if (excludedOperator != null && excludedOperator.equalsIgnoreCase(operator)) {
					return;
				}
				
				if (tableFilters.contains(tableName)) {
					// Any action code other than the three DaoInterface statement codes is
					// reported as SELECT.
					StmtType stmtType = StmtType.SELECT;
					if (action == DaoInterface.STMT_INSERT) {
						stmtType = StmtType.INSERT;
					} else if (action == DaoInterface.STMT_DELETE) {
						stmtType = StmtType.DELETE;
					} else if (action == DaoInterface.STMT_UPDATE) {
						stmtType = StmtType.UPDATE;
					}
					
					AbstractTableObserver.this.onChange(tableName, stmtType);
				}
			}
		}
	};

	private void initTableToDaoMap(Context context) {
		// Built only when absent, so the context of the first registration backs every DAO until
		// unregistering sets the map back to null.
		if (tableToDaoMap == null) {
			tableToDaoMap = new HashMap<String, AbstractDaoImpl>();
			tableToDaoMap.put("operator", new OperatorDaoImpl(context));
			tableToDaoMap.put("option", new OptionDaoImpl(context));
			tableToDaoMap.put("citizen_identity_card", new CitizenIdentityCardDaoImpl(context));
			tableToDaoMap.put("id_photo", new IDPhotoDaoImpl(context));
			tableToDaoMap.put("id_verify_log", new IDVerifyLogDaoImpl(context));
			tableToDaoMap.put("whitelist", new WhitelistDaoImpl(context));
			tableToDaoMap.put("blacklist", new BlacklistDaoImpl(context));
			tableToDaoMap.put("user_profile", new UserProfileDaoImpl(context));
			tableToDaoMap.put("user_avatar", new UserAvatarDaoImpl(context));
			tableToDaoMap.put("personnel", new PersonnelDaoImpl(context));
			tableToDaoMap.put("personnel_photo", new PersonnelPhotoDaoImpl(context));
			tableToDaoMap.put("biometric_template", new BiometricTemplateDaoImpl(context));
			tableToDaoMap.put("biometric_image", new BiometricImageDaoImpl(context));
			tableToDaoMap.put("verify_combination", new VerifyCombinationDaoImpl(context));
			tableToDaoMap.put("verification_log", new VerificationLogDaoImpl(context));
			tableToDaoMap.put("verification_picture", new VerificationPictureDaoImpl(context));
		}
	}
	
	
	private void registerTableListener(Context context, String operator, Set<String> tables) {
		// A second registration replaces the filters without detaching the listener from DAOs of
		// earlier tables; changes there are still dropped by the filter check in the listener.
		excludedOperator = operator;
		tableFilters = tables;
		
		initTableToDaoMap(context);
		
		if (tableFilters == null) {
			return;
		}
		
		for (String table : tableFilters) {
			// Names with no entry in the map, such as a misspelled table, get no listener and are
			// skipped without error.
			AbstractDaoImpl daoImpl = tableToDaoMap.get(table);
			if (daoImpl != null) {
				daoImpl.registerObserver(tableChangedListener);
			}
		}
	}

	private void unregisterTableListener(Context context) {
		if (tableFilters != null) {
			for (String table : tableFilters) {
				AbstractDaoImpl daoImpl = tableToDaoMap.get(table);
				if (daoImpl != null) {
					daoImpl.unregisterObserver(tableChangedListener);
				}
			}
			// The cleared set is always one built inside a register method, so no collection owned
			// by a caller is changed.
			tableFilters.clear();
			tableFilters = null;
		}
		
		if (tableToDaoMap != null) {
			tableToDaoMap.clear();
			tableToDaoMap = null;
		}
		
		excludedOperator = null;
	}
	
	 /**
     * <p>Users can register only to single table changes. If both registerTableObserver
     * are called with non-null arguments then the result is undefined.
     */
	public void registerTableObserver(Context context ,String operator, TableFilter tableFilte) {
		synchronized (sLock) {

			// An empty set is passed on even when the filter is null or names no table, which
			// leaves the listener attached to no DAO.
			Set<String> table = new HashSet<String>();
			
			if (tableFilte != null && !TextUtils.isEmpty(tableFilte.getTableName())) {
				table.add(tableFilte.getTableName());
			}

			this.registerTableListener(context, operator, table);
		}
	}

	 /**
     * <p>Users can register only to multiple tables changes. If both registerTableObserver
     * are called with non-null arguments then the result is undefined.
     */
	public void registerTableObserver(Context context, String operator, TableFilterList tableFilteList) {
		synchronized (sLock) {
			
			Set<String> tables = new HashSet<String>();
			if (tableFilteList != null && !tableFilteList.isEmpty()) {
				for (TableFilter filter : tableFilteList) {
					// Null entries and blank names are skipped, and the set drops duplicate names,
					// so this call attaches the listener to each DAO once.
					if (filter != null && !TextUtils.isEmpty(filter.getTableName())) {
						tables.add(filter.getTableName());
					}
				}
			}
			
			this.registerTableListener(context, operator, tables);
		}
	}
	
	public void unregisterTableObserver(Context context) {
		synchronized (sLock) {
			this.unregisterTableListener(context);
		}
	}
	
	/**
	 * Called from the listener with sLock held; tableName is always one of the filtered names and
	 * stmt is never null.
	 */
	public abstract void onChange(String tableName, StmtType stmt);
}
