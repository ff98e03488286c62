/*
 * Restarts the protocol client by broadcasting ACTION_REBOOT_PROTOCOL_CLIENT from a separate
 * thread after a 500 ms pause. exec reports success at once.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import android.content.Intent;

import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.CommunicationReceiver;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.util.ThreadFactory;
import com.quanetia.android.util.ThreadHelper;

/**
 * 终端注销切换 指令.
 */
public class ReLoginCmd extends Command<Void, Void> {

    @Override
    public Result exec(Void args) throws ProtocolException {
        // exec returns right away, so Command.process records 0 and calls reply() while this
        // thread is still inside its 500 ms sleep.
        ThreadFactory.startNewThread("ReLogin", new Runnable() {
            @Override
            public void run() {
                ThreadHelper.sleep(500L);

                final Intent intent = new Intent(CommunicationReceiver.ACTION_REBOOT_PROTOCOL_CLIENT);
                // getContext() is called on the background thread when the broadcast is sent, not
                // when exec runs.
                getContext().sendBroadcast(intent);
            }
        });

        return Transaction.Result.SUCCEEDED;
    }

    @Override
    public Void parseArgs(GenericMessageBody reqMsgBody) throws ProtocolException {
        return null;
    }
}
