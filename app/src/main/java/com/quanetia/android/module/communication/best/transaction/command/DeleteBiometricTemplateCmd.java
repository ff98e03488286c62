/*
 * Deletes stored biometric templates for the delete-biodata command. parseArgs turns the entire
 * payload into a BiometricTemplateBean. exec then deletes all templates of a pin, those of one
 * type, or a single template, depending on which bean fields are filled. A missing payload or pin
 * is treated as nothing to delete and counts as success.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.DataTranslator;
import com.quanetia.android.module.communication.bean.BiometricTemplateBean;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.source.BiometricTemplateSource;

/**
 * 删除生物模板 指令.
 */
public class DeleteBiometricTemplateCmd extends Command<Void, BiometricTemplateBean> {

    @Override
    public BiometricTemplateBean parseArgs(GenericMessageBody reqMsgBody) throws ProtocolException {
        // The whole payload, not one named parameter, describes the template. Serializing it back
        // to JSON and parsing that string maps its fields onto the bean.
        Object payload = reqMsgBody.obtainPayloadParams();
        if (null == payload) {
            LogTag.info("zkbest", "No biometric template specified");
            return null;
        }

        return JSON.parseObject(JSON.toJSONString(payload), BiometricTemplateBean.class);
    }

    @Override
    public Result exec(BiometricTemplateBean data) throws ProtocolException {
        // No template, or no pin below, returns SUCCEEDED, so Command.process replies with 0 even
        // though nothing was deleted.
        if (null == data) {
            LogTag.info("zkbest", "No biometric template specified");
            return Result.SUCCEEDED;
        }

        String pin = data.getPin();
        if (TextUtils.isEmpty(pin)) {
            LogTag.info("zkbest", "No pin for the biometric template specified");
            return Result.SUCCEEDED;
        }

        BiometricTemplateSource bioTempDao = new BiometricTemplateSource(getContext());
        // Checks go from broad to narrow. With only a pin, every template of that pin is deleted.
        // With a pin and a type, only that type is deleted. With pin, type and no, DataTranslator
        // builds the one template to delete.
        if (TextUtils.isEmpty(data.getType())) {
            return bioTempDao.deleteBiometricTemplate(data.getPin()) ? Result.SUCCEEDED : Result.FAILED;
        } else if (TextUtils.isEmpty(data.getNo())) {
            return bioTempDao.deleteBiometricTemplate(data.getPin(), data.getType()) ? Result.SUCCEEDED : Result.FAILED;
        } else {
            return bioTempDao.deleteBiometricTemplate(DataTranslator.asBiometricTemplate(getContext(), data)) ? Result.SUCCEEDED : Result.FAILED;
        }
    }

    @Override
    public int getType() {
        return DATA_COMMAND_TRANSACTION;
    }
}
