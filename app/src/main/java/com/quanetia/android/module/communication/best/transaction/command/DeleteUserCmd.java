/*
 * Deletes personnel records by pin. parseArgs reads the value under Command.PARAM_PIN ("pin") and
 * converts it to a list of strings. exec treats a missing or empty list as success with nothing
 * deleted. Otherwise it hands the whole list to PersonnelSource.deletePersonnel.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import com.alibaba.fastjson.JSON;
import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.source.PersonnelSource;
import com.quanetia.android.util.ListUtils;

import java.util.List;

/**
 * 批量删除人员信息 指令.
 */
public class DeleteUserCmd extends Command<Void, List<String /*pin*/>> {

    @Override
    public List<String> parseArgs(GenericMessageBody reqMsgBody) throws ProtocolException {
        Object payload = reqMsgBody.obtainPayloadParam(PARAM_PIN);
        if (null == payload) {
            LogTag.info("zkbest", "No pins specified");
            return null;
        }

        // A JSON round trip turns the payload value into a List of String, whatever collection
        // type the message held.
        return JSON.parseArray(JSON.toJSONString(payload), String.class);
    }

    @Override
    public Result exec(List<String /*pin*/> pins) throws ProtocolException {
        if (ListUtils.isEmpty(pins)) {
            LogTag.info("zkbest", "No pins specified");
            return Result.SUCCEEDED;
        }

        PersonnelSource userProviderService = new PersonnelSource(getContext());
        // A false return from the batch delete becomes FAILED, which Command.process reports as -3
        // because no specific code is set.
        return userProviderService.deletePersonnel(pins) ? Result.SUCCEEDED : Result.FAILED;
    }

    @Override
    public int getType() {
        return DATA_COMMAND_TRANSACTION;
    }
}
