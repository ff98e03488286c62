/*
 * Applies a remote request that sets device options. parseArgs turns the request's payload params
 * into a fresh map without cmdId, and exec writes each remaining entry through OptionSource,
 * creating a new Option when the key is not stored yet.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.db.entity.Option;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.source.OptionSource;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置设备参数 指令. Each param except cmdId is stored as an option (key to value).
 */
public class UpdateOptionCmd extends Command<Void, Map<String, Object>> {

    @Override
    public Map<String, Object> parseArgs(GenericMessageBody request) throws ProtocolException {
        Object params = request.obtainPayloadParams();
        if (params == null) {
            LogTag.info("zkbest", "No options specified");
            return null;
        }

        // Copied so that removing cmdId leaves the request's own params untouched. A payload that
        // is not a Map throws ClassCastException here.
        Map<String, Object> options = new HashMap<>((Map<String, Object>) params);
        options.remove("cmdId");
        return options;
    }

    @Override
    public Result exec(Map<String, Object> options) throws ProtocolException {
        // A request carrying only cmdId ends up here as an empty map and counts as success without
        // touching storage.
        if (options == null || options.isEmpty()) {
            LogTag.info("zkbest", "No options specified");
            return Result.SUCCEEDED;
        }

        OptionSource source = new OptionSource(getContext());
        boolean succeed = true;
        for (Map.Entry<String, Object> entry : options.entrySet()) {
            Option option = source.getOption(entry.getKey());
            if (option == null) {
                option = new Option();
                option.setKey(entry.getKey());
            }
            // Values are stored as text: 5 becomes "5" and true becomes "true", while a null value
            // stays null rather than "null".
            option.setValue(entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            // &= lets the loop continue after a failed write, so later options are still saved;
            // one failure among three entries gives FAILED.
            succeed &= source.setOption(option);
        }

        return succeed ? Result.SUCCEEDED : Result.FAILED;
    }

    @Override
    public int getType() {
        return CONTROL_COMMAND_TRANSACTION;
    }
}
