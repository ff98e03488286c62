/*
 * Defines the card-then-face verification flow as an ordered queue of actions, identified by
 * TYPE_CARD_FACE and ranked with priority 99. initialize must run before the queue is used, since
 * it is the only place actions are added. The order is: read the card, switch the light on, verify
 * the face, and open the door. After that come switching the light off, a duplicate-authentication
 * check, showing the result, and the entity action. The light-off and entity actions are created
 * with Action.Level.COERCIVE, while the rest use their default levels.
 */
package com.quanetia.android.module.workbench.policy.actiongroup;

import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.module.workbench.policy.action.Action;
import com.quanetia.android.module.workbench.policy.action.DisplayResultAction;
import com.quanetia.android.module.workbench.policy.action.DuplicatedAuthenticationAction;
import com.quanetia.android.module.workbench.policy.action.EntityAction;
import com.quanetia.android.module.workbench.policy.action.PeripheralAction;
import com.quanetia.android.module.workbench.policy.action.VerifyCardAction;
import com.quanetia.android.module.workbench.policy.action.VerifyFaceAction;

public class CardAndFaceVerificationActionGroup extends ActionGroup {

    public static final int PRIORITY = 99;

    @Override
    public void initialize() {
        // Enqueue order is execution order. Card verification comes first so the face step follows
        // a card read.
        mActionQueue.enqueue(new VerifyCardAction());
        mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.LIGHT_ON));
        // The face action is constructed with false, which differs from any constructor default it
        // may have.
        mActionQueue.enqueue(new VerifyFaceAction(false));

        mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.OPEN_DOOR));

        // Only this action and the final EntityAction carry the COERCIVE level.
        mActionQueue.enqueue(new PeripheralAction(Action.Level.COERCIVE, PeripheralAction.Operation.LIGHT_OFF));
        mActionQueue.enqueue(new DuplicatedAuthenticationAction());
        mActionQueue.enqueue(new DisplayResultAction());
        mActionQueue.enqueue(new EntityAction(Action.Level.COERCIVE));
    }

    @Override
    public int getId() {
        return VerifyType.TYPE_CARD_FACE;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
