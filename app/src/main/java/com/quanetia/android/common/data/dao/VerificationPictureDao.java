/*
 * Reads verification pictures through ORMLite. For bulk loads it indexes them in an ArrayMap by
 * the id of their owning verification log, so a caller holding log ids can look up each log's
 * picture. The other queries pick pictures that have stored _data, or fetch just _data for a given
 * pin, profile and date.
 */
package com.quanetia.android.common.data.dao;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.dao.impl.VerificationPictureDaoImpl;
import com.quanetia.android.db.entity.VerificationPicture;
import com.quanetia.android.util.ListUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class VerificationPictureDao extends VerificationPictureDaoImpl {

    public VerificationPictureDao(Context context) {
        super(context);
    }

    /**
     * Keys are log ids, so if two pictures reference the same log, the later one in query order
     * replaces the earlier. Every picture must have a non-null verification log. An empty table
     * yields an empty map.
     */
    public Map<Long, VerificationPicture> loadAll() throws java.sql.SQLException {
        Map<Long, VerificationPicture> pictures = new ArrayMap<>();
        List<VerificationPicture> fullPictures = queryForAll();
        if (!ListUtils.isEmpty(fullPictures)) {
            for (VerificationPicture verificationPicture : fullPictures) {
                pictures.put(verificationPicture.getVerificationLog().getId(), verificationPicture);
            }
        }
        return pictures;
    }

    public Map<Long, VerificationPicture> loadByLogIds(List<Long> logIds) throws java.sql.SQLException {
        Map<Long, VerificationPicture> pictures = new ArrayMap<>();
        QueryBuilder<VerificationPicture, Long> builder = queryBuilder();
        // Uses an IN clause over the given log ids; the result map is keyed the same way as in
        // loadAll.
        builder.where().in("verification_log_id", logIds);
        List<VerificationPicture> fullPictures = query(builder.prepare());
        if (!ListUtils.isEmpty(fullPictures)) {
            for (VerificationPicture verificationPicture : fullPictures) {
                pictures.put(verificationPicture.getVerificationLog().getId(), verificationPicture);
            }
        }
        return pictures;
    }

    public List<VerificationPicture> queryByData(long limit, boolean ascending) throws java.sql.SQLException {
        // Keeps only rows whose _data is neither null nor the empty string and returns the first
        // limit of them in _id order. Offset 0 starts at the beginning.
        return queryBuilder().limit(limit).offset(0L).orderBy("_id", ascending).where().isNotNull("_data").and().ne("_data", "").query();
    }

    public VerificationPicture queryData(String pin, long userProfileId, String date) throws java.sql.SQLException {
        QueryBuilder<VerificationPicture, Long> builder = queryBuilder();
        builder.selectColumns("_data");
        // Only _data is requested, so the returned object's other fields are not read from the
        // row. The result is null when nothing matches.
        builder.where().eq("pin", pin).and().eq("user_profile_id", userProfileId).and().eq("date", date);
        return queryForFirst(builder.prepare());
    }

    @Override
    public String getDaoOperator() {
        return "LOCAL";
    }
}
