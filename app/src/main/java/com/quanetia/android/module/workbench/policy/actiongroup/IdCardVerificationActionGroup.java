/*
 * Builds the ID-card procedure from two arguments: a verification mode in mArgs[0] and a whitelist
 * flag in mArgs[1]. It always starts with the blacklist step, adds the whitelist step if the flag
 * is set, reads the ID card, and then runs the checks the mode selects, each followed by a
 * progress step. Every mode then shares the same seven-step tail: light off, online
 * authentication, duplicate check, result display, printing, door opening and the entity step.
 */
package com.quanetia.android.module.workbench.policy.actiongroup;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.module.workbench.policy.action.Action;
import com.quanetia.android.module.workbench.policy.action.BlacklistAction;
import com.quanetia.android.module.workbench.policy.action.DisplayResultAction;
import com.quanetia.android.module.workbench.policy.action.DuplicatedAuthenticationAction;
import com.quanetia.android.module.workbench.policy.action.EntityAction;
import com.quanetia.android.module.workbench.policy.action.IdCardAction;
import com.quanetia.android.module.workbench.policy.action.PeripheralAction;
import com.quanetia.android.module.workbench.policy.action.PrintAction;
import com.quanetia.android.module.workbench.policy.action.StateProgressAction;
import com.quanetia.android.module.workbench.policy.action.VerifyFaceAction;
import com.quanetia.android.module.workbench.policy.action.VerifyFingerprintAction;
import com.quanetia.android.module.workbench.policy.action.WhitelistAction;
import com.quanetia.android.module.workbench.policy.action.ca.OnlineAuthenticationAction;
import com.quanetia.android.module.workbench.policy.action.ctid.CtidAuthAction;

/**
 * <h1>This action group mainly offers
 * the procedure of IDCard verification.</h1>
 */
public class IdCardVerificationActionGroup extends ActionGroup {
    /**
     * This is one below the CTID group's 1001.
     */
    public static final int PRIORITY = 1000;

    /* mArgs[0]: verification type, mArgs[1]: need whiteList */
    public IdCardVerificationActionGroup(int type, boolean needWhitelist) {
        // Both values are boxed into mArgs in this order, and initialize() reads them back by
        // index during this call.
        super(type, needWhitelist);
    }

    @Override
    public void initialize() {
        // The blacklist step comes before the whitelist step and the card read for every mode.
        mActionQueue.enqueue(new BlacklistAction());
        // Unboxes a Boolean. The constructor's boolean parameter guarantees the type.
        if ((boolean) mArgs[1]) {
            mActionQueue.enqueue(new WhitelistAction());
        }

        // A mode that matches none of the four branches below queues no face, fingerprint or CTID
        // step. Only the card read and its progress step then come before the shared tail.
        int type = (int) mArgs[0];
        mActionQueue.enqueue(new IdCardAction());
        mActionQueue.enqueue(new StateProgressAction(getId(), 0));
        // Face only adds three steps. With the whitelist on, the total is 2 + 2 + 3 + 7 = 14
        // steps, so the capacity is 14.
        if (type == SettingManager.IDCARD_VERIFICATION_MODE_FACE) {
            mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.LIGHT_ON));
            // The face checks in this group pass true, where the card groups pass false.
            mActionQueue.enqueue(new VerifyFaceAction(true));
            mActionQueue.enqueue(new StateProgressAction(getId(), 0));
        } else if (type == SettingManager.IDCARD_VERIFICATION_MODE_FACE_FP){
            mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.LIGHT_ON));
            mActionQueue.enqueue(new VerifyFaceAction(true));
            mActionQueue.enqueue(new StateProgressAction(getId(), 0));
            mActionQueue.enqueue(new VerifyFingerprintAction());
            mActionQueue.enqueue(new StateProgressAction(getId(), 0));
        } else if (type == SettingManager.IDCARD_VERIFICATION_MODE_FP_FACE) {
            // Uses the same five steps as the previous branch, with the fingerprint check moved
            // ahead of the light and face steps.
            mActionQueue.enqueue(new VerifyFingerprintAction());
            mActionQueue.enqueue(new StateProgressAction(getId(), 0));
            mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.LIGHT_ON));
            mActionQueue.enqueue(new VerifyFaceAction(true));
            mActionQueue.enqueue(new StateProgressAction(getId(), 0));
        } else if (type == SettingManager.IDCARD_VERIFICATION_MODE_FACE_CTID) {
            // Face check followed by CtidAuthAction, each with its own progress step.
            mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.LIGHT_ON));
            mActionQueue.enqueue(new VerifyFaceAction(true));
            mActionQueue.enqueue(new StateProgressAction(getId(), 0));
            mActionQueue.enqueue(new CtidAuthAction());
            mActionQueue.enqueue(new StateProgressAction(getId(), 0));
        }

        // LIGHT_OFF is COERCIVE and is queued for every mode. Together with the final
        // EntityAction, it is where popCoerciveAction() can stop.
        mActionQueue.enqueue(new PeripheralAction(Action.Level.COERCIVE, PeripheralAction.Operation.LIGHT_OFF));
        // Online authentication runs after every local check and before the duplicate check.
        mActionQueue.enqueue(new OnlineAuthenticationAction());
        mActionQueue.enqueue(new DuplicatedAuthenticationAction());
        mActionQueue.enqueue(new DisplayResultAction());
        mActionQueue.enqueue(new PrintAction());
        mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.OPEN_DOOR));
        mActionQueue.enqueue(new EntityAction(Action.Level.COERCIVE));
    }

    @Override
    public int getId() {
        // Same id as VisitorVerificationActionGroup, but equals() also compares the class.
        return VerifyType.TYPE_IDCARD;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
