/*
 * Builds the card-plus-face procedure. It runs the card check, then switches the light on for the
 * face check, then opens the door, switches the light off, runs the duplicate check, shows the
 * result and runs the entity step. A progress step follows each check and reports against this
 * group's id with 0. The group takes no arguments, so mArgs stays null and any two instances
 * compare equal.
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
import com.quanetia.android.module.workbench.policy.action.VerifyFaceAction;

/**
 * <h1>This action group mainly offers
 * the procedure of Card + Face verification.</h1>
 * <p>Action List:
 * <ul>
 *     <li>{@link VerifyCardAction}</li>
 *     <li>{@link StateProgressAction}</li>
 *     <li>{@link PeripheralAction} : LIGHT_ON</li>
 *     <li>{@link VerifyFaceAction}</li>
 *     <li>{@link StateProgressAction}</li>
 *     <li>{@link PeripheralAction} : OPEN_DOOR</li>
 *     <li>{@link PeripheralAction} : LIGHT_OFF</li>
 *     {@link DuplicatedAuthenticationAction}
 *     {@link DisplayResultAction}
 *     {@link EntityAction}
 * </ul></p>
 */
public class CardPlusFaceVerificationActionGroup extends ActionGroup {
    /**
     * getPriority() returns this value. It sits between the card-only group (90) and the other two
     * card groups (102, 103).
     */
    public static final int PRIORITY = 101;

    public CardPlusFaceVerificationActionGroup() {
        super();
    }

    @Override
    public void initialize() {
        // The base constructor calls this before taking the capacity, so these ten steps give a
        // capacity of 10.
        mActionQueue.enqueue(new VerifyCardAction());
        mActionQueue.enqueue(new StateProgressAction(getId(), 0));
        mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.LIGHT_ON));
        // The face check is built with false, unlike the true used by the ID-card group.
        mActionQueue.enqueue(new VerifyFaceAction(false));
        mActionQueue.enqueue(new StateProgressAction(getId(), 0));
        mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.OPEN_DOOR));
        // LIGHT_OFF and the final EntityAction are the only COERCIVE steps here. They are
        // therefore the steps popCoerciveAction() can stop at once it has skipped the others.
        mActionQueue.enqueue(new PeripheralAction(Action.Level.COERCIVE, PeripheralAction.Operation.LIGHT_OFF));
        mActionQueue.enqueue(new DuplicatedAuthenticationAction());
        mActionQueue.enqueue(new DisplayResultAction());
        mActionQueue.enqueue(new EntityAction(Action.Level.COERCIVE));
    }

    @Override
    public int getId() {
        // getId() runs inside initialize(), so this id also tags both progress steps above.
        return VerifyType.TYPE_CARD_FACE;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
