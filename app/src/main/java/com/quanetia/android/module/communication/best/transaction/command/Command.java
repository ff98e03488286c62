/*
 * Serves as the base class for remote commands that answer with a status string. resolve stores
 * the request's cmdId before delegating to Transaction.resolve. process checks for cancellation,
 * has the subclass turn the payload into arguments with parseArgs, runs exec, and stores a status
 * in mExecResult before calling reply(). Subclasses give specific failure codes by calling
 * setExecResult before returning FAILED. process itself supplies 0 for success, and -3 for
 * failures with no code or for exceptions thrown by exec. newResponse puts the cmdId and a status
 * under the keys cmdId and return.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import android.text.TextUtils;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

/**
 * 命令事务机类.
 */
public abstract class Command<K/*Request*/, P/*Args*/> extends Transaction<K, String> {
    public static final String PARAM_PIN = "pin";
    public static final String TRANSACTION_ID_CMD_RESPONSE = "cmd.response";
    private String mCmdId;
    /**
     * buildResponsePayload returns this status; it stays null until a subclass or process sets it,
     * and nothing in this class resets it.
     */
    private String mExecResult = null;

    @Override
    public String getId() {
        // Looks up the runtime class in CommandMapper, so a subclass that is not registered there
        // gets a null id.
        return CommandMapper.getFuncId(getClass());
    }

    @Override
    public int getType() {
        return COMMAND_TRANSACTION;
    }

    @Override
    public boolean isIssued() {
        return true;
    }

    @Override
    public K buildRequestPayload() {
        return null;
    }

    @Override
    public String buildResponsePayload() {
        return mExecResult;
    }

    @Override
    public GenericMessageBody newRequest(K requestData) {
        return null;
    }

    @Override
    public GenericMessageBody newResponse(String statusCode) {
        GenericMessageBody resMsgBody = new GenericMessageBody(TRANSACTION_ID_CMD_RESPONSE);
        resMsgBody.addPayloadParam("cmdId", mCmdId);
        // A null status code is sent as -3.
        resMsgBody.addPayloadParam("return", null == statusCode ? "-3" : statusCode);

        return resMsgBody;
    }

    @Override
    public boolean allowSubscribe() {
        return true;
    }

    public abstract P parseArgs(GenericMessageBody reqMsgBody) throws ProtocolException;

    public abstract Result exec(P args) throws ProtocolException;

    @Override
    public Result process(GenericMessageBody reqMsgBody) throws ProtocolException {
        // A cancelled command returns null without parsing, executing or replying.
        if (isCancelled()) {
            LogTag.info("zkbest", "The transaction was cancelled");
            return null;
        }

        // parseArgs runs outside the try, so anything it throws leaves process without a status or
        // a reply.
        P reqCmdArgs = parseArgs(reqMsgBody);
        try {
            Transaction.Result result = exec(reqCmdArgs);
            LogTag.info("zkbest", "The result of exec command:" + result);

            // Only a processed result sends a reply. Success overrides any code set earlier with
            // 0, while a failure keeps a subclass code such as -4 and gets -3 only when none was
            // set.
            if (Result.isProcessed(result)) {
                if (Result.isSucceeded(result)) {
                    setExecResult("0");
                } else if (Result.isFailed(result) && TextUtils.isEmpty(mExecResult)) {
                    setExecResult("-3");
                }

                reply(); //返回应答指令
            }

            return result;
        } catch (Exception e) {
            // An exception from exec or reply replaces any code the subclass had already set with
            // -3, and still sends a reply.
            e.printStackTrace();
            setExecResult("-3");
            reply(); //返回应答指令

            return Result.FAILED;
        }
    }

    @Override
    public Result resolve(GenericMessageBody reqMsg) throws ProtocolException {
        // The cmdId is stored before delegating, so it is available when newResponse builds the
        // reply.
        setCmdId(parseCmdId(reqMsg));
        return super.resolve(reqMsg);
    }

    public String getCmdId() {
        return mCmdId;
    }

    public void setCmdId(String cmdId) {
        mCmdId = cmdId;
    }

    public String getExecResult() {
        return mExecResult;
    }

    public void setExecResult(String execResult) {
        mExecResult = execResult;
    }

    public String parseCmdId(GenericMessageBody reqMsgBody) {
        return (String) reqMsgBody.obtainPayloadParam("cmdId");
    }
}
