/*
 * Builds the card-only procedure in five steps: the card check, door opening, the duplicate check,
 * the result display and the COERCIVE entity step. No progress or light steps are queued.
 */
package com.quanetia.android.module.workbench.policy.actiongroup;

import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.module.workbench.policy.action.Action;
import com.quanetia.android.module.workbench.policy.action.DisplayResultAction;
import com.quanetia.android.module.workbench.policy.action.DuplicatedAuthenticationAction;
import com.quanetia.android.module.workbench.policy.action.EntityAction;
import com.quanetia.android.module.workbench.policy.action.PeripheralAction;
import com.quanetia.android.module.workbench.policy.action.VerifyCardAction;

/**
 * <h1>This action group mainly offers
 * the procedure of card verification.</h1>
 * <p>Action List: {@link VerifyCardAction},
 * {@link PeripheralAction}</p>
 */
public class CardVerificationActionGroup extends ActionGroup {
    /**
     * This is the smallest priority value among these groups.
     */
    public static final int PRIORITY = 90;

    public CardVerificationActionGroup() {
        super();
    }

    @Override
    public void initialize() {
        // Five steps give a capacity of 5, so each removed step adds 0.2 to getProgress().
        mActionQueue.enqueue(new VerifyCardAction());
        mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.OPEN_DOOR));
        mActionQueue.enqueue(new DuplicatedAuthenticationAction());
        mActionQueue.enqueue(new DisplayResultAction());
        mActionQueue.enqueue(new EntityAction(Action.Level.COERCIVE));
    }

    @Override
    public int getId() {
        return VerifyType.TYPE_CARD;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
