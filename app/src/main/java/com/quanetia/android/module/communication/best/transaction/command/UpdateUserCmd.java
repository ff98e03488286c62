/*
 * Applies a server-pushed list of users to local storage. parseArgs turns the "users" payload
 * parameter into UserBean objects. exec converts them with DataTranslator into person-to-template
 * maps, writes each person and replaces that person's fingerprint templates. A person whose pin
 * fails validation is skipped, and a limit error on one person records its code and moves on to
 * the next. The command reports success if at least one person was stored, or if there was nothing
 * to store.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import com.alibaba.fastjson.JSON;
import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.module.communication.DataTranslator;
import com.quanetia.android.module.communication.bean.UserBean;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.source.BiometricTemplateSource;
import com.quanetia.android.module.communication.provider.source.LimitExceededException;
import com.quanetia.android.module.communication.provider.source.PersonnelSource;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.ValidationUtils;

import java.util.List;
import java.util.Map;

/**
 * 远程下发人员
 *
 */
public class UpdateUserCmd extends Command<Void, List<UserBean>> {
    @Override
    public List<UserBean> parseArgs(GenericMessageBody request) throws ProtocolException {
        // A missing parameter returns null, which exec treats like an empty list and reports as
        // success.
        Object obj = request.obtainPayloadParam("users");
        if (obj == null) {
            LogTag.info("zkbest", "No users specified");
            return null;
        }

        // The raw payload object is serialized and parsed back as a JSON array, so each element
        // binds to a UserBean whatever map or list type the payload held.
        return JSON.parseArray(JSON.toJSONString(obj), UserBean.class);
    }

    private int getMaxPersonCount() {
        // This fixed cap is passed to insertOrReplaceUserInfo, which signals overflow with
        // LimitExceededException.
        return 10000;
    }

    @Override
    public Transaction.Result exec(List<UserBean> users) throws ProtocolException {
        if (ListUtils.isEmpty(users)) {
            LogTag.info("zkbest", "No users specified");
            return Transaction.Result.SUCCEEDED;
        }

        int maxPersonCount = getMaxPersonCount();
        PersonnelSource personnelSource = new PersonnelSource(getContext());
        BiometricTemplateSource biometricTemplateSource =
                new BiometricTemplateSource(getContext());

        int dataCount = 0;
        List<Map<Personnel, List<BiometricTemplate>>> personWithTemplateList =
                DataTranslator.asPersonnelWithBiometricTemplateMapList(getContext(), users);
        for (Map<Personnel, List<BiometricTemplate>> mapping : personWithTemplateList) {
            for (Map.Entry<Personnel, List<BiometricTemplate>> entry : mapping.entrySet()) {
                Personnel personnel = entry.getKey();
                List<BiometricTemplate> templateList = entry.getValue();
                // Invalid pins are dropped silently: they neither count toward success nor set an
                // error code.
                if (!ValidationUtils.validatePin(personnel.getPin())) {
                    continue;
                }

                boolean succeed = false;
                try {
                    succeed = personnelSource.insertOrReplaceUserInfo(personnel, maxPersonCount);
                } catch (LimitExceededException e) {
                    // Only the error code is kept. This person is skipped, but later entries still
                    // run, so a later success still yields SUCCEEDED.
                    setExecResult(e.getErrorCode());
                    continue;
                }
                if (succeed) {
                    // Fingerprint templates are deleted only after the person row is written, so
                    // the templates in this message replace the stored ones instead of adding to
                    // them.
                    biometricTemplateSource.deleteBiometricTemplate(personnel.getPin(),
                            String.valueOf(BiometricTemplate.TYPE_FINGERPRINT));
                }
                if (succeed && !ListUtils.isEmpty(templateList)) {
                    for (BiometricTemplate template : templateList) {
                        try {
                            // Each template write overwrites succeed, so after the loop it
                            // reflects the last template written, or the earlier value if that
                            // write threw.
                            succeed = personnelSource.insertOrReplaceBiometricTemplate(template);
                        } catch (LimitExceededException e) {
                            setExecResult(e.getErrorCode());
                        }
                    }
                }

                // dataCount works as a sticky flag. With three people whose writes give false,
                // true and false, it becomes 1 at the second and stays 1, so exec returns
                // SUCCEEDED.
                if (succeed || dataCount != 0) {
                    dataCount = 1;
                }
            }
        }

        return dataCount != 0 ? Transaction.Result.SUCCEEDED : Transaction.Result.FAILED;
    }

    @Override
    public int getType() {
        return DATA_COMMAND_TRANSACTION;
    }
}
