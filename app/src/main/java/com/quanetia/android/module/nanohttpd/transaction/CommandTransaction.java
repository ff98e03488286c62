/*
 * Carries out lock and unlock commands: each method binds synchronously to the core service, asks
 * it to open or close the lock, unbinds, and reports the outcome as a Result. Both methods follow
 * the same order: connect, call, disconnect, then build the result.
 */
package com.quanetia.android.module.nanohttpd.transaction;

import android.content.Context;

import com.quanetia.android.common.service.CoreBridge;
import com.quanetia.android.common.service.ICoreService;

public class CommandTransaction extends TransactionBase {

    public static final String URI_CMD = "/cmd";
    /**
     * Built from shared base segments, so this resolves to "/smart/cmd/unlock/"; the lock URL
     * follows the same pattern.
     */
    public static final String URL_UNLOCK = URI_BASE + URI_CMD + "/unlock/";
    public static final String URL_LOCK = URI_BASE + URI_CMD + "/lock/";

    public static Result unlock(Context context) {
        Result result = new Result();
        CoreBridge coreBridge = new CoreBridge();
        ICoreService coreService = coreBridge.connectServiceSync(context);

        // A null service means the binding failed, so this counts as a failure without calling the
        // service.
        boolean isSuccess = coreService != null ? coreService.openLock() : false;

        // Unbinding happens once the lock call has returned, whether it reported success or not.
        coreBridge.disconnectService(context);

        if (isSuccess)
            result.success();
        else
            result.fail();

        return result;
    }

    public static Result lock(Context context) {
        Result result = new Result();
        CoreBridge coreBridge = new CoreBridge();
        ICoreService coreService = coreBridge.connectServiceSync(context);

        boolean isSuccess = coreService != null ? coreService.closeLock() : false;

        coreBridge.disconnectService(context);

        if (isSuccess)
            result.success();
        else
            result.fail();

        return result;
    }
}
