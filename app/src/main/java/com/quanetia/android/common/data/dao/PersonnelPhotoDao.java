/*
 * Finds, writes and deletes personnel photos by their pin column, using ORMLite builders on the
 * generated photo DAO.
 */
package com.quanetia.android.common.data.dao;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.dao.impl.PersonnelPhotoDaoImpl;
import com.quanetia.android.db.entity.PersonnelPhoto;

import java.sql.SQLException;

public class PersonnelPhotoDao extends PersonnelPhotoDaoImpl {
    public PersonnelPhotoDao(Context context) {
        super(context);
    }

    /**
     * Returns the first photo with this pin, or null when there is none.
     */
    public PersonnelPhoto queryByPin(String pin) throws SQLException {
        QueryBuilder<PersonnelPhoto, Long> queryBuilder = queryBuilder();
        queryBuilder.where().eq("pin", pin);
        return queryForFirst(queryBuilder.prepare());
    }

    public boolean insertOrUpdateTarget(PersonnelPhoto targetRecord) throws SQLException {
        PersonnelPhoto temp = queryByPin(targetRecord.getPin());
        if (temp != null) {
            // Copies the stored row's id onto the record, so the record that is inserted carries
            // the id of the photo already kept for this pin.
            targetRecord.setId(temp.getId());
        }
        return insert(targetRecord) > 0;
    }

    /**
     * Deletes every photo with the pin and returns true when at least one row was removed.
     */
    public boolean deleteByPin(String pin) throws SQLException {
        DeleteBuilder<PersonnelPhoto, Long> deleteBuilder = deleteBuilder();
        deleteBuilder.where().eq("pin", pin);
        return delete(deleteBuilder.prepare()) > 0;
    }

    @Override
    public String getDaoOperator() {
        return "LOCAL";
    }
}
