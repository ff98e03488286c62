/*
 * Exposes user profiles only for wiping. clearAll removes photo, personnel and avatar rows, then
 * the profiles, and on success cleans up the user photo directory. The sync hooks report nothing
 * to sync for profiles: they return false for flag updates, null for ids and queue info, and true
 * for foreign-item checks.
 */
package com.quanetia.android.module.communication.provider.source;

import android.content.Context;

import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.gui.profile.StorageProfile;
import com.quanetia.android.gui.util.RedundantDataEliminator;
import com.quanetia.android.module.communication.provider.dao.PersonnelDao;
import com.quanetia.android.module.communication.provider.dao.PersonnelPhotoDao;
import com.quanetia.android.module.communication.provider.dao.UserAvatarDao;
import com.quanetia.android.module.communication.provider.dao.UserProfileDao;

import java.sql.SQLException;
import java.util.List;

public class UserProfileSource extends DataSource {
    private UserProfileDao mDao;

    public UserProfileSource(Context context) {
        super(context);

        mDao = new UserProfileDao(context);
    }

    @Override
    public boolean updateSyncFlagAsSilent(long fromRowId, long toRowId) {
        return false;
    }

    @Override
    public boolean resetSyncFlagAsSilent(long fromRowId, long toRowId) {
        return false;
    }

    @Override
    public List<Long> getSilentSyncingIds(long fromRowId, long toRowId, int limit) {
        return null;
    }

    @Override
    public boolean isForeignItemSynced(long rowId) {
        return true;
    }

    @Override
    public boolean isForeignItemExisted(long rowId) {
        return true;
    }

    @Override
    public boolean clearAll() {
        // The three dependent tables are cleared before the profiles. A SQLException stops the
        // remaining deletes in this block but is only printed, so the profile table is still
        // cleared.
        try {
            new PersonnelPhotoDao(getContext()).deleteAll();
            new PersonnelDao(getContext()).deleteAll();
            new UserAvatarDao(getContext()).deleteAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        boolean result = mDao.clearAll();
        // Files under "/user_photo" are cleaned only when the profile table was cleared.
        if (result) {
            RedundantDataEliminator.eliminate(getContext(), StorageProfile.getDirectory("/user_photo"));
        }

        return result;
    }

    @Override
    public SilentMessageQueue getSyncInfo() {
        return null;
    }

    @Override
    public SilentMessageQueue getSyncInfoForPin(String pin) {
        return null;
    }
}
