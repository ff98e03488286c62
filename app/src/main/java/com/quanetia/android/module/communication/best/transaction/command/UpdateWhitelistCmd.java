/*
 * Applies a server-pushed whitelist. parseArgs reads the "users" payload parameter as
 * WhitelistBean objects, and exec converts them with DataTranslator and updates each entry through
 * WhitelistSource. Unlike the user and photo commands, no pin check is made before writing. A
 * limit error records its code and processing goes on. The result is SUCCEEDED if any entry was
 * updated or the list was empty, and FAILED otherwise.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import com.alibaba.fastjson.JSON;
import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.db.entity.Whitelist;
import com.quanetia.android.module.communication.DataTranslator;
import com.quanetia.android.module.communication.bean.WhitelistBean;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.source.LimitExceededException;
import com.quanetia.android.module.communication.provider.source.WhitelistSource;
import com.quanetia.android.util.ListUtils;

import java.util.List;

/**
 * 远程下发白名单
 *
 */
public class UpdateWhitelistCmd extends Command<Void, List<WhitelistBean>> {
    @Override
    public List<WhitelistBean> parseArgs(GenericMessageBody request) throws ProtocolException {
        // The whitelist arrives under the "users" key. A missing key returns null, which exec
        // accepts as success.
        Object obj = request.obtainPayloadParam("users");
        if (obj == null) {
            LogTag.info("zkbest", "No whitelist specified");
            return null;
        }

        return JSON.parseArray(JSON.toJSONString(obj), WhitelistBean.class);
    }

    @Override
    public Transaction.Result exec(List<WhitelistBean> whitelists) throws ProtocolException {
        if (ListUtils.isEmpty(whitelists)) {
            LogTag.info("zkbest", "No whitelist specified");
            return Transaction.Result.SUCCEEDED;
        }

        List<Whitelist> whitelistList = DataTranslator.asWhitelist(getContext(), whitelists);
        WhitelistSource tempCardWhitelistSource = new WhitelistSource(getContext());

        int dataCount = 0;
        for (Whitelist whitelist : whitelistList) {
            try {
                boolean succeed =
                        tempCardWhitelistSource.updateWhitelists(whitelist);
                // After the first successful update, later failures cannot turn the result back to
                // FAILED.
                if (succeed || dataCount != 0) {
                    dataCount = 1;
                }
            } catch (LimitExceededException e) {
                // Keeps the error code and continues with the remaining entries.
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
