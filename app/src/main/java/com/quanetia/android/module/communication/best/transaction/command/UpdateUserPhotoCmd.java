/*
 * Stores user photos pushed by the server. parseArgs binds the "photos" payload parameter to
 * UserPhotoBean objects. exec converts them with DataTranslator into PersonnelPhoto rows and
 * inserts or replaces each one whose pin is valid. A limit error records its code, and the loop
 * continues with the next photo. The result is SUCCEEDED if any photo was stored or the list was
 * null or empty, and FAILED otherwise.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import com.alibaba.fastjson.JSON;
import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.db.entity.PersonnelPhoto;
import com.quanetia.android.module.communication.DataTranslator;
import com.quanetia.android.module.communication.bean.UserPhotoBean;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.source.LimitExceededException;
import com.quanetia.android.module.communication.provider.source.PersonnelPhotoSource;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.ValidationUtils;

import java.util.List;

/**
 * 更新人员图片
 *
 */
public class UpdateUserPhotoCmd extends Command<Void, List<UserPhotoBean>> {
    @Override
    public List<UserPhotoBean> parseArgs(GenericMessageBody request) throws ProtocolException {
        Object obj = request.obtainPayloadParam("photos");
        if (obj == null) {
            LogTag.info("zkbest", "No user photos specified");
            return null;
        }

        // The JSON round trip lets each payload element bind to UserPhotoBean.
        return JSON.parseArray(JSON.toJSONString(obj), UserPhotoBean.class);
    }

    @Override
    public Transaction.Result exec(List<UserPhotoBean> photos) throws ProtocolException {
        if (ListUtils.isEmpty(photos)) {
            LogTag.info("zkbest", "No user photos specified");
            return Transaction.Result.SUCCEEDED;
        }

        List<PersonnelPhoto> photoList = DataTranslator.asPersonnelPhotoList(getContext(), photos);
        PersonnelPhotoSource photoSource = new PersonnelPhotoSource(getContext());

        int dataCount = 0;
        for (PersonnelPhoto photo : photoList) {
            // Photos with an invalid pin are skipped without setting an error code.
            if (!ValidationUtils.validatePin(photo.getPin())) {
                continue;
            }

            try {
                boolean succeed =
                        photoSource.insertOrReplacePhoto(photo);
                // Once any photo is stored, dataCount stays 1: results false, true, false still
                // give SUCCEEDED, while all false gives FAILED.
                if (succeed || dataCount != 0) {
                    dataCount = 1;
                }
            } catch (LimitExceededException e) {
                // Records the limit error code and carries on with the remaining photos.
                setExecResult(e.getErrorCode());
            }
        }
        return dataCount != 0 ? Transaction.Result.SUCCEEDED : Transaction.Result.FAILED;
    }

    @Override
    public int getType() {
        return DATA_COMMAND_TRANSACTION;
    }
}
