/*
 * Builds the card-plus-fingerprint procedure in eight steps. The card check and the fingerprint
 * check are each followed by a progress step, and then come door opening, the duplicate check, the
 * result display and the entity step.
 */
package com.quanetia.android.module.workbench.policy.actiongroup;

import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.module.workbench.policy.action.Action;
import com.quanetia.android.module.workbench.policy.action.DisplayResultAction;
import com.quanetia.android.module.workbench.policy.action.DuplicatedAuthenticationAction;
import com.quanetia.android.module.workbench.policy.action.EntityAction;
import com.quanetia.android.module.workbench.policy.action.PeripheralAction;
import com.quanetia.android.module.workbench.policy.action.StateProgressAction;
import com.quanetia.android.module.workbench.policy.action.VerifyCardAction;
import com.quanetia.android.module.workbench.policy.action.VerifyFingerprintAction;

/**
 * <h1>This action group mainly offers
 * the procedure of verification with card and fingerprint.</h1>
 * <p>Action List: {@link VerifyCardAction},
 * {@link VerifyFingerprintAction},
 * {@link PeripheralAction}</p>
 */
public class CardPlusFpVerificationActionGroup extends ActionGroup {
    /**
     * This is the largest priority value among the three card groups.
     */
    public static final int PRIORITY = 103;

    public CardPlusFpVerificationActionGroup() {
        super();
    }

    @Override
    public void initialize() {
        // No light steps are queued because there is no face check. EntityAction is therefore the
        // only COERCIVE step, and popCoerciveAction() skips straight to it.
        mActionQueue.enqueue(new VerifyCardAction());
        mActionQueue.enqueue(new StateProgressAction(getId(), 0));
        mActionQueue.enqueue(new VerifyFingerprintAction());
        mActionQueue.enqueue(new StateProgressAction(getId(), 0));
        mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.OPEN_DOOR));
        mActionQueue.enqueue(new DuplicatedAuthenticationAction());
        mActionQueue.enqueue(new DisplayResultAction());
        mActionQueue.enqueue(new EntityAction(Action.Level.COERCIVE));
    }

    @Override
    public int getId() {
        return VerifyType.TYPE_CARD_FP;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
