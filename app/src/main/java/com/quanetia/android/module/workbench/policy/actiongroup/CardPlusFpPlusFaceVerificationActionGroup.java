/*
 * Builds the card, fingerprint and face procedure. It runs the card check, the fingerprint check,
 * and then the face check with the light switched on, each followed by a progress step. It then
 * opens the door, switches the light off, runs the duplicate check, shows the result and runs the
 * entity step. The steps match the card-plus-face group, with the fingerprint check and its
 * progress step added after the card check, for twelve steps in all.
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
import com.quanetia.android.module.workbench.policy.action.VerifyFingerprintAction;

/**
 * <h1>This action group mainly offers
 * the procedure of Card + Face + FP verification.</h1>
 * <ul>
 *     <li>{@link VerifyCardAction}</li>
 *     <li>{@link StateProgressAction}</li>
 *     <li>{@link VerifyFingerprintAction}</li>
 *     <li>{@link StateProgressAction}</li>
 *     <li>{@link PeripheralAction} : LIGHT_ON</li>
 *     <li>{@link VerifyFaceAction}</li>
 *     <li>{@link StateProgressAction}</li>
 *     <li>{@link PeripheralAction} : OPEN_DOOR</li>
 *     <li>{@link PeripheralAction} : LIGHT_OFF</li>
 *     {@link DuplicatedAuthenticationAction}
 *     {@link DisplayResultAction}
 *     {@link EntityAction}
 * </ul>
 */
public class CardPlusFpPlusFaceVerificationActionGroup extends ActionGroup {
    /**
     * This is one above the card-plus-face group's 101.
     */
    public static final int PRIORITY = 102;

    public CardPlusFpPlusFaceVerificationActionGroup() {
        super();
    }

    @Override
    public void initialize() {
        // LIGHT_OFF and EntityAction are the only COERCIVE steps. A skip from any of the three
        // checks therefore lands on LIGHT_OFF first.
        mActionQueue.enqueue(new VerifyCardAction());
        mActionQueue.enqueue(new StateProgressAction(getId(), 0));
        mActionQueue.enqueue(new VerifyFingerprintAction());
        mActionQueue.enqueue(new StateProgressAction(getId(), 0));
        // The light goes on only after the fingerprint step, just ahead of the face check.
        mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.LIGHT_ON));
        mActionQueue.enqueue(new VerifyFaceAction(false));
        mActionQueue.enqueue(new StateProgressAction(getId(), 0));
        mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.OPEN_DOOR));
        mActionQueue.enqueue(new PeripheralAction(Action.Level.COERCIVE, PeripheralAction.Operation.LIGHT_OFF));
        mActionQueue.enqueue(new DuplicatedAuthenticationAction());
        mActionQueue.enqueue(new DisplayResultAction());
        mActionQueue.enqueue(new EntityAction(Action.Level.COERCIVE));
    }

    @Override
    public int getId() {
        // This id is also passed to each of the three progress steps, since initialize() calls
        // getId().
        return VerifyType.TYPE_CARD_FP_FACE;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
