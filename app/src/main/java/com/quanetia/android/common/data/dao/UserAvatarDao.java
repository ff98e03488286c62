/*
 * Keeps user avatars linked to profiles through user_profile_id. The upsert gives a record the id
 * of the avatar already stored for its profile, and the read methods select only the _data column.
 */
package com.quanetia.android.common.data.dao;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.dao.impl.UserAvatarDaoImpl;
import com.quanetia.android.db.entity.UserAvatar;

import java.sql.SQLException;
import java.util.List;

public class UserAvatarDao extends UserAvatarDaoImpl {

    public UserAvatarDao(Context context) {
        super(context);
    }

    /**
     * Returns the first avatar for the profile, or null when the profile has none.
     */
    private UserAvatar queryByUserProfileId(long userProfileId) throws SQLException {
        final QueryBuilder<UserAvatar, Long> queryBuilder = queryBuilder();
        queryBuilder.where().eq("user_profile_id", userProfileId);
        return queryForFirst(queryBuilder.prepare());
    }

    public boolean insertOrUpdateTarget(UserAvatar targetRecord) throws SQLException {
        // Without a profile there is nothing to look up, so the record goes straight to
        // insertIfNotExists.
        if (targetRecord.getUserProfile() == null) {
            return insertIfNotExists(targetRecord) != null;
        }

        UserAvatar avatar = queryByUserProfileId(targetRecord.getUserProfile().getId());
        if (avatar == null) {
            return insertIfNotExists(targetRecord) != null;
        } else {
            // Copies the id of the profile's existing avatar, so the record that is inserted
            // carries that id.
            targetRecord.setId(avatar.getId());
            return insert(targetRecord) > 0;
        }
    }

    /**
     * Deletes every avatar of the profile and returns true when at least one row was removed.
     */
    public boolean deleteUserProfileId(long userProfileId) throws SQLException {
        DeleteBuilder<UserAvatar, Long> deleteBuilder = deleteBuilder();
        deleteBuilder.where().eq("user_profile_id", userProfileId);
        return delete(deleteBuilder.prepare()) > 0;
    }

    /**
     * Only _data is filled in the returned avatar; null comes back when the profile has no avatar.
     */
    public UserAvatar queryData(long userProfileId) throws SQLException {
        final QueryBuilder<UserAvatar, Long> queryBuilder = queryBuilder();
        queryBuilder.selectColumns("_data");
        queryBuilder.where().eq("user_profile_id", userProfileId);
        return queryForFirst(queryBuilder.prepare());
    }

    /**
     * Each returned avatar carries only _data, so the results cannot be matched back to profile
     * ids, and their order is not tied to the order of the input ids.
     */
    public List<UserAvatar> queryDataByUserProfileIds(List<Long> userProfileIds) throws SQLException {
        final QueryBuilder<UserAvatar, Long> queryBuilder = queryBuilder();
        queryBuilder.selectColumns("_data");
        queryBuilder.where().in("user_profile_id", userProfileIds);
        return query(queryBuilder.prepare());
    }

    @Override
    public String getDaoOperator() {
        return "LOCAL";
    }
}
