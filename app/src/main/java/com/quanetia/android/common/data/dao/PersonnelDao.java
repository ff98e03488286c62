/*
 * Adds lookups, counts, updates and deletes for the personnel table to the generated personnel
 * DAO, several of them inner-joined to user_profile through personnel.user_profile_id. Most
 * lookups build an ORMLite QueryBuilder and run it directly. The two case-insensitive pin lookups
 * instead take the builder's SQL text and append a collation to it. The two listing methods write
 * raw SQL and use a RawRowMapper that fills a Personnel together with a nested UserProfile. Every
 * raw query closes its GenericRawResults in a finally block, and the mNotify flag decides whether
 * change notifications are delivered.
 */
package com.quanetia.android.common.data.dao;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.quanetia.android.db.dao.impl.PersonnelDaoImpl;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.UserProfile;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PersonnelDao extends PersonnelDaoImpl {

    /**
     * Starts true, so notifications are delivered until someone turns them off; AtomicBoolean
     * makes a change made by notifyChanges on one thread visible to the thread that next asks
     * deliverContentChangedNotifications.
     */
    private final AtomicBoolean mNotify = new AtomicBoolean(true);

    public PersonnelDao(Context context) {
        super(context);
    }

    /**
     * Reads mNotify on every call, so notifyChanges(false) suppresses notifications and
     * notifyChanges(true) restores them.
     */
    @Override
    public boolean deliverContentChangedNotifications() {
        return mNotify.get();
    }

    public void notifyChanges(boolean value) {
        mNotify.set(value);
    }

    /**
     * Returns the first personnel row whose pin equals the argument, or null when none does;
     * unlike queryByPinNoCase, no collation is added.
     */
    public Personnel queryByPin(String pin) throws SQLException {
        QueryBuilder<Personnel, Long> queryBuilder = queryBuilder();
        queryBuilder.where().eq("pin", pin);
        return queryForFirst(queryBuilder.prepare());
    }

    public Personnel queryByPinNoCase(String pin) throws SQLException {
        QueryBuilder<Personnel, Long> queryBuilder = queryBuilder();
        queryBuilder.where().eq("pin", pin);
        PreparedQuery<Personnel> preparedQuery = queryBuilder.prepare();
        // The statement text is run below through queryRaw with no arguments, so it must already
        // hold the pin value; the collation appended next applies to the pin comparison only
        // because that comparison ends the statement.
        String sql = preparedQuery.getStatement();
        // compare the pin case-insensitively
        sql = sql + " COLLATE NOCASE";
        GenericRawResults<Personnel> genericRawResults = null;
        try {
            // The DAO's own raw row mapper turns each row into a full Personnel; getFirstResult
            // gives null when nothing matches, and an input of ab12 finds a row stored as AB12.
            genericRawResults = this.queryRaw(sql, getDao().getRawRowMapper());
            if (genericRawResults == null) {
                return null;
            }
            return genericRawResults.getFirstResult();
        } finally {
            // Closing releases the cursor behind the results; a failed close is only printed, so
            // it cannot replace the returned value or an exception already thrown.
            if (genericRawResults != null) {
                try {
                    genericRawResults.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String queryPinNoCase(String pin) throws SQLException {
        QueryBuilder<Personnel, Long> queryBuilder = queryBuilder();
        queryBuilder.where().eq("pin", pin);
        // Only pin is selected, so each raw row arrives as a one-element string array.
        queryBuilder.selectColumns("pin");
        PreparedQuery<Personnel> preparedQuery = queryBuilder.prepare();
        String sql = preparedQuery.getStatement();
        // compare the pin case-insensitively
        sql = sql + " COLLATE NOCASE";

        GenericRawResults<String[]> genericRawResults = null;
        try {
            genericRawResults = this.queryRaw(sql);
            if (genericRawResults == null) {
                return null;
            }
            // Returns the pin as stored rather than as passed: an input of ab12 matching a stored
            // AB12 yields AB12, and no match yields null.
            String[] temp = genericRawResults.getFirstResult();
            if (temp == null || temp.length <= 0) {
                return null;
            }
            return temp[0];
        } finally {
            if (genericRawResults != null) {
                try {
                    genericRawResults.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The context is used only to build a UserProfileDao for its query builder; the join is an
     * inner join, and the first personnel whose profile has this identity number is returned, or
     * null.
     */
    public Personnel queryByIdentityNumber(Context context, String identityNumber) throws SQLException {
        QueryBuilder<UserProfile, Long> profileQueryBuilder = new UserProfileDao(context).queryBuilder();
        profileQueryBuilder.where().eq("identity_number", identityNumber);
        QueryBuilder<Personnel, Long> queryBuilder = queryBuilder();
        return queryBuilder.join(profileQueryBuilder).queryForFirst();
    }

    /**
     * Each returned Personnel has only pin filled from the database.
     */
    public List<Personnel> queryPin() throws SQLException {
        QueryBuilder<Personnel, Long> queryBuilder = queryBuilder();
        queryBuilder.selectColumns("pin");
        return query(queryBuilder.prepare());
    }

    /**
     * Same join as queryByIdentityNumber, matching user_profile.card_no exactly; null when no
     * profile has the card.
     */
    public Personnel queryByCardNo(Context context, String cardNo) throws SQLException {
        QueryBuilder<UserProfile, Long> profileQueryBuilder = new UserProfileDao(context).queryBuilder();
        profileQueryBuilder.where().eq("card_no", cardNo);
        QueryBuilder<Personnel, Long> queryBuilder = queryBuilder();
        return queryBuilder.join(profileQueryBuilder).queryForFirst();
    }

    /**
     * Each returned Personnel has only its id and pin filled from the database.
     */
    public List<Personnel> queryIdAndPin() throws SQLException {
        QueryBuilder<Personnel, Long> queryBuilder = queryBuilder();
        queryBuilder.selectColumns("_id", "pin");
        return query(queryBuilder.prepare());
    }

    /**
     * Each returned Personnel has only user_profile_id filled from the database.
     */
    public List<Personnel> queryUserProfileId() throws SQLException {
        QueryBuilder<Personnel, Long> queryBuilder = queryBuilder();
        queryBuilder.selectColumns("user_profile_id");
        return query(queryBuilder.prepare());
    }

    /**
     * Matches user_profile.pin, not personnel.pin, and returns null when no personnel row joins to
     * such a profile.
     */
    public String getPersonnelNameByPin(Context context, String pin) throws SQLException {
        QueryBuilder<UserProfile, Long> profileQueryBuilder = new UserProfileDao(context).queryBuilder();
        profileQueryBuilder.where().eq("pin", pin);
        QueryBuilder<Personnel, Long> queryBuilder = queryBuilder();
        Personnel personnel = queryBuilder.join(profileQueryBuilder).queryForFirst();
        return personnel != null ? personnel.getUserProfile().getName() : null;
    }

    /**
     * Uses exact equality on first_name or phone, not a substring match; an empty list comes back
     * when neither matches.
     */
    public List<Personnel> queryByNameOrPhone(Context context, String nameOrPhone) throws SQLException {
        QueryBuilder<UserProfile, Long> profileQueryBuilder = new UserProfileDao(context).queryBuilder();
        profileQueryBuilder.where().eq("first_name", nameOrPhone).or().eq("phone", nameOrPhone);
        profileQueryBuilder.distinct();
        QueryBuilder<Personnel, Long> queryBuilder = queryBuilder();
        return queryBuilder.join(profileQueryBuilder).query();
    }

    public List<Personnel> queryPersonnelWithBiometricTemplateCount() throws SQLException {
        // Selects twelve columns from personnel inner-joined to user_profile, with no filter, so
        // personnel without a matching profile are left out.
        String sqlSelectPersonnel = "select p.%s, p.%s, u.%s, u.%s, u.%s, u.%s, u.%s, u.%s, u.%s, u.%s, u.%s,u.%s from %s p inner join %s u on p.%s=u.%s";
        GenericRawResults<Personnel> genericRawResults = null;
        try {
            // The sixteen values fill the %s slots in order: twelve column names, the two table
            // names, then the join columns p.user_profile_id and u._id.
            genericRawResults = this.queryRaw(String.format(sqlSelectPersonnel, "_id",
                            "user_profile_id",
                            "address",
                            "first_name",
                            "gender",
                            "identity_number",
                            "last_name",
                            "nationality",
                            "pin",
                            "birth_date",
                            "alias",
                            "card_no",
                            "personnel",
                            "user_profile",
                            "user_profile_id",
                            "_id"),
                    new RawRowMapper<Personnel>() {
                        // Columns are matched by name, ignoring case, so their order does not
                        // matter; the profile id comes from p.user_profile_id because u._id is
                        // never selected.
                        @Override
                        public Personnel mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                            Personnel personnel = new Personnel();
                            UserProfile userProfile = new UserProfile();
                            for (int i = 0; i < columnNames.length; i++) {
                                if (columnNames[i].equalsIgnoreCase("_id")) {
                                    // Both id columns must hold digits, since Long.parseLong
                                    // throws NumberFormatException on null or non-numeric text.
                                    personnel.setId(Long.parseLong(resultColumns[i]));
                                }
                                if (columnNames[i].equalsIgnoreCase("user_profile_id")) {
                                    userProfile.setId(Long.parseLong(resultColumns[i]));
                                }
                                if (columnNames[i].equalsIgnoreCase("address")) {
                                    userProfile.setAddress(resultColumns[i]);
                                }
                                if (columnNames[i].equalsIgnoreCase("first_name")) {
                                    userProfile.setFirstName(resultColumns[i]);
                                }
                                if (columnNames[i].equalsIgnoreCase("gender")) {
                                    // gender must hold an integer in text form, since
                                    // Integer.parseInt throws on null or other text.
                                    userProfile.setGender(Integer.parseInt(resultColumns[i]));
                                }
                                if (columnNames[i].equalsIgnoreCase("identity_number")) {
                                    userProfile.setIdentityNumber(resultColumns[i]);
                                }
                                if (columnNames[i].equalsIgnoreCase("last_name")) {
                                    userProfile.setLastName(resultColumns[i]);
                                }
                                if (columnNames[i].equalsIgnoreCase("nationality")) {
                                    userProfile.setNationality(resultColumns[i]);
                                }
                                // The single selected pin column, u.pin, fills the pin of both
                                // objects.
                                if (columnNames[i].equalsIgnoreCase("pin")) {
                                    personnel.setPin(resultColumns[i]);
                                    userProfile.setPin(resultColumns[i]);
                                }
                                if (columnNames[i].equalsIgnoreCase("birth_date")) {
                                    userProfile.setBirthDate(resultColumns[i]);
                                }
                                if (columnNames[i].equalsIgnoreCase("alias")) {
                                    userProfile.setAlias(resultColumns[i]);
                                }
                                if (columnNames[i].equalsIgnoreCase("card_no")) {
                                    userProfile.setCardNo(resultColumns[i]);
                                }
                            }
                            // The profile is attached only after all columns are read, so the
                            // returned Personnel always carries a non-null UserProfile.
                            personnel.setUserProfile(userProfile);
                            return personnel;
                        }
                    });
            if (genericRawResults == null) {
                return null;
            }
            // The list is filled from the open cursor row by row, before the finally block closes
            // the results.
            List<Personnel> list = new ArrayList<>();
            for (Personnel p : genericRawResults) {
                list.add(p);
            }
            return list;
        } finally {
            if (genericRawResults != null) {
                try {
                    genericRawResults.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public List<Personnel> filterPersonnelWithBiometricTemplateCountByPinOrName(String nameOrPin) throws SQLException {

        // Uses the same columns and mapper as queryPersonnelWithBiometricTemplateCount, but joins
        // in the WHERE clause with DISTINCT and keeps only rows whose u.first_name or p.pin
        // contains the argument.
        String sqlSelectPersonnel = "select DISTINCT p.%s, p.%s, u.%s, u.%s, u.%s, u.%s, u.%s, u.%s, u.%s, u.%s, u.%s,u.%s from %s p,%s u where p.%s=u.%s and (u.%s like '%s' or p.%s like '%s')";
        // escape single quotes so the pattern stays inside the SQL string literal
        String likePattern = ("%" + nameOrPin + "%").replace("'", "''");
        // Example: O'Neil becomes %O''Neil%. A % or _ in the input still acts as a LIKE wildcard,
        // and an empty input gives %% and so keeps every joined row whose first_name or pin is not
        // null.
        GenericRawResults<Personnel> genericRawResults = null;
        try {
            // Twenty values fill the slots: the sixteen of the unfiltered query, then first_name,
            // the pattern, pin, and the pattern again.
            genericRawResults = this.queryRaw(String.format(sqlSelectPersonnel, "_id",
                            "user_profile_id",
                            "address",
                            "first_name",
                            "gender",
                            "identity_number",
                            "last_name",
                            "nationality",
                            "pin",
                            "birth_date",
                            "alias",
                            "card_no",
                            "personnel",
                            "user_profile",
                            "user_profile_id",
                            "_id",
                            "first_name",
                            likePattern,
                            "pin",
                            likePattern),
                    new RawRowMapper<Personnel>() {
                        // Identical to the mapper in queryPersonnelWithBiometricTemplateCount, so
                        // a change to the selected columns must be made in both.
                        @Override
                        public Personnel mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                            Personnel personnel = new Personnel();
                            UserProfile userProfile = new UserProfile();
                            for (int i = 0; i < columnNames.length; i++) {
                                if (columnNames[i].equalsIgnoreCase("_id")) {
                                    personnel.setId(Long.parseLong(resultColumns[i]));
                                }
                                if (columnNames[i].equalsIgnoreCase("user_profile_id")) {
                                    userProfile.setId(Long.parseLong(resultColumns[i]));
                                }
                                if (columnNames[i].equalsIgnoreCase("address")) {
                                    userProfile.setAddress(resultColumns[i]);
                                }
                                if (columnNames[i].equalsIgnoreCase("first_name")) {
                                    userProfile.setFirstName(resultColumns[i]);
                                }
                                if (columnNames[i].equalsIgnoreCase("gender")) {
                                    userProfile.setGender(Integer.parseInt(resultColumns[i]));
                                }
                                if (columnNames[i].equalsIgnoreCase("identity_number")) {
                                    userProfile.setIdentityNumber(resultColumns[i]);
                                }
                                if (columnNames[i].equalsIgnoreCase("last_name")) {
                                    userProfile.setLastName(resultColumns[i]);
                                }
                                if (columnNames[i].equalsIgnoreCase("nationality")) {
                                    userProfile.setNationality(resultColumns[i]);
                                }
                                if (columnNames[i].equalsIgnoreCase("pin")) {
                                    personnel.setPin(resultColumns[i]);
                                    userProfile.setPin(resultColumns[i]);
                                }
                                if (columnNames[i].equalsIgnoreCase("birth_date")) {
                                    userProfile.setBirthDate(resultColumns[i]);
                                }
                                if (columnNames[i].equalsIgnoreCase("alias")) {
                                    userProfile.setAlias(resultColumns[i]);
                                }
                                if (columnNames[i].equalsIgnoreCase("card_no")) {
                                    userProfile.setCardNo(resultColumns[i]);
                                }
                            }
                            personnel.setUserProfile(userProfile);
                            return personnel;
                        }
                    });
            if (genericRawResults == null) {
                return null;
            }
            List<Personnel> list = new ArrayList<>();
            for (Personnel p : genericRawResults) {
                list.add(p);
            }
            return list;
        } finally {
            if (genericRawResults != null) {
                try {
                    genericRawResults.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counts the personnel rows whose joined profile has a card_no that is neither null nor empty.
     */
    public long countOfCard(Context context) throws SQLException {
        QueryBuilder<UserProfile, Long> profileQueryBuilder = new UserProfileDao(context).queryBuilder();
        profileQueryBuilder.where().isNotNull("card_no").and().ne("card_no", "");
        QueryBuilder<Personnel, Long> queryBuilder = queryBuilder();
        queryBuilder.setCountOf(true);
        queryBuilder.selectColumns("_id");
        return countOf(queryBuilder.join(profileQueryBuilder).prepare());
    }

    @Override
    public long count() throws SQLException {
        QueryBuilder<Personnel, Long> queryBuilder = queryBuilder();
        queryBuilder.setCountOf(true);
        queryBuilder.selectColumns("_id");
        return countOf(queryBuilder.prepare());
    }

    public boolean updateTarget(Personnel personnel) throws SQLException {
        // Returns true when the update by id changed at least one row.
        return update(personnel) > 0;
    }

    /**
     * Resets resolve_state to 0 for one personnel id and stamps the change time; returns false
     * when no row has that id.
     */
    public boolean updateForPersonnelId(long personnelId) throws SQLException {
        UpdateBuilder<Personnel, Long> updateBuilder = updateBuilder();
        updateBuilder.where().eq("_id", personnelId);
        updateBuilder.updateColumnValue("resolve_state", 0);
        // update_time is stored as the decimal text of epoch milliseconds.
        updateBuilder.updateColumnValue("update_time", String.valueOf(System.currentTimeMillis()));
        return update(updateBuilder.prepare()) > 0;
    }

    /**
     * Returns true when at least one row was deleted.
     */
    public boolean deleteTarget(Personnel personnel) throws SQLException {
        return delete(personnel) > 0;
    }

    /**
     * Returns true when at least one row of the list was deleted, even if others were not.
     */
    public boolean deleteTarget(List<Personnel> personnelList) throws SQLException {
        return delete(personnelList) > 0;
    }

    /**
     * Always reports the constant LOCAL as this DAO's operator.
     */
    @Override
    public String getDaoOperator() {
        return "LOCAL";
    }
}
