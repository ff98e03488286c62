/*
 * Stores key/value settings as Option rows in the settings database, which getDatabaseHelper
 * selects through SettingDatabaseHelper rather than WorkDatabaseHelper. Reads begin with a lookup
 * by key, and typed getters turn the result into a string, boolean, int or float with fallbacks;
 * writes go through a private helper that reuses a found row or builds a new one, then inserts it.
 * Every method passes SQLException on to the caller.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.SettingDatabaseHelper;
import com.quanetia.android.db.entity.Option;

import java.sql.SQLException;
import java.util.List;

/**
 * Option DAO Impl.
 *
 */
public class OptionDaoImpl extends AbstractDaoImpl<Option, Long> {
    public static final String TABLE_NAME = "option";

    public OptionDaoImpl(Context context) {
        super(context);
    }

    @Override
    public Dao<Option, Long> getDao() throws SQLException {
        return databaseHelper.getDao(Option.class);
    }

    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return SettingDatabaseHelper.getHelper(context);
    }

    /**
     * Queries the "key" column for an exact match and returns the first row; with duplicate keys
     * only that first row counts, and the next method treats a null result as a missing key.
     */
    public Option getOption(String key) throws SQLException {
        QueryBuilder<Option, Long> queryBuilder = queryBuilder();
        queryBuilder.where().eq("key", key);
        return queryForFirst(queryBuilder.prepare());
    }

    /**
     * Falls back in three steps: stored value, then the row's own default value, then the caller's
     * default; for example a row with value null and default "5" yields "5", and no row at all
     * yields defaultValue.
     */
    public String getOption(String key, String defaultValue) throws SQLException {
        QueryBuilder<Option, Long> queryBuilder = queryBuilder();
        queryBuilder.where().eq("key", key);
        Option option = queryForFirst(queryBuilder.prepare());
        if (option != null) {
            if (option.getValue() != null) {
                return option.getValue();
            } else if (option.getDefaultValue() != null) {
                return option.getDefaultValue();
            }
            return defaultValue;
        }
        return defaultValue;
    }

    /**
     * Only text that Boolean.parseBoolean reads as true gives true, so a stored "yes" reads as
     * false whatever the default.
     */
    public boolean getOption(String key, boolean defaultValue) throws SQLException {
        String value = getOption(key, String.valueOf(defaultValue));
        return Boolean.parseBoolean(value);
    }

    /**
     * A value that does not parse as an int, such as "1.5", returns 0 rather than defaultValue.
     */
    public int getOption(String key, int defaultValue) throws SQLException {
        String value = getOption(key, String.valueOf(defaultValue));
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignore) {
            return 0;
        }
    }

    /**
     * A parse failure likewise returns 0, not defaultValue.
     */
    public float getOption(String key, float defaultValue) throws SQLException {
        String value = getOption(key, String.valueOf(defaultValue));
        if (value != null) {
            try {
                return Float.parseFloat(value);
            } catch (NumberFormatException ignore) {
                return 0;
            }
        }
        return 0;
    }

    public List<Option> loadOptions() throws SQLException {
        return queryForAll();
    }

    /**
     * Reports success when insert returns a count above zero.
     */
    public boolean setOption(Option option) throws SQLException {
        return insert(option) > 0;
    }

    /**
     * A row found for the key keeps its stored type and only gets the new value; defaultType
     * applies only when the key is new.
     */
    private boolean setOption(String key, String value, int defaultType) throws SQLException {
        Option option = getOption(key);
        if (option == null) {
            option = new Option();
            option.setKey(key);
            option.setType(defaultType);
        }
        option.setValue(value);
        return setOption(option);
    }

    public boolean setOption(String key, String value) throws SQLException {
        return setOption(key, value, Option.TYPE_STRING);
    }

    /**
     * The typed setters store String.valueOf text, so 3 becomes "3" and true becomes "true".
     */
    public boolean setOption(String key, int value) throws SQLException {
        return setOption(key, String.valueOf(value), Option.TYPE_INTEGER);
    }

    public boolean setOption(String key, float value) throws SQLException {
        return setOption(key, String.valueOf(value), Option.TYPE_FLOAT);
    }

    public boolean setOption(String key, boolean value) throws SQLException {
        return setOption(key, String.valueOf(value), Option.TYPE_BOOLEAN);
    }

    public boolean updateOption(Option option) throws SQLException {
        return update(option) > 0;
    }

    /**
     * Inserts whatever Option.createDefaults builds and returns true when insert reports more than
     * zero rows.
     */
    public boolean createDefaults() throws SQLException {
        return insert(Option.createDefaults()) > 0;
    }
}
