/*
 * Builds the visitor verification run from a verification type and a whitelist flag, and
 * initialize() reads both back from mArgs. It queues a swipe, the list checks and the ID card
 * read, then a type-specific run of light, face, fingerprint or CTID steps with progress markers.
 * It ends with a fixed tail: light off, duplicate check, result display, print, door opening and
 * entity recording. reset() reuses the same mArgs, so each refill has the same steps.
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
import com.quanetia.android.module.workbench.policy.action.SwipeIdCardAction;
import com.quanetia.android.module.workbench.policy.action.VerifyFaceAction;
import com.quanetia.android.module.workbench.policy.action.VerifyFingerprintAction;
import com.quanetia.android.module.workbench.policy.action.WhitelistAction;
import com.quanetia.android.module.workbench.policy.action.ctid.CtidAuthAction;

/**
 * <h1>This action group mainly offers
 * the procedure of visitor verification.</h1>
 */
public class VisitorVerificationActionGroup extends ActionGroup {
    /**
     * This is the highest PRIORITY of the groups shown, and getPriority() returns it.
     */
    public static final int PRIORITY = 1002;

    /* mArgs[0]: verification type, mArgs[1]: need whiteList */
    public VisitorVerificationActionGroup(int type, boolean needWhitelist) {
        // Argument order must match the mArgs indices read in initialize().
        super(type, needWhitelist);
    }

    @Override
    public void initialize() {
        // Unlike IdCardVerificationActionGroup, this starts with the swipe step and has no online
        // authentication. Otherwise the steps match.
        mActionQueue.enqueue(new SwipeIdCardAction());

        mActionQueue.enqueue(new BlacklistAction());
        // mArgs[1] holds the boxed needWhitelist value, so the cast unboxes a constructor-supplied
        // boolean.
        if ((boolean) mArgs[1]) {
            mActionQueue.enqueue(new WhitelistAction());
        }

        // Any type other than 1, 2, 3 or 5 adds no verification step. Capacity: 10 fixed actions,
        // plus 1 with a whitelist, plus 3 for type 1 or 5 for types 2, 3 and 5.
        int type = (int) mArgs[0];
        mActionQueue.enqueue(new IdCardAction());
        mActionQueue.enqueue(new StateProgressAction(getId(), 0));
        // Worked count for IDCARD_VERIFICATION_MODE_FACE with a whitelist: swipe, blacklist,
        // whitelist, read and progress make 5, this branch adds 3 and the tail adds 6, giving
        // capacity 14.
        if (type == SettingManager.IDCARD_VERIFICATION_MODE_FACE) {
            mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.LIGHT_ON));
            mActionQueue.enqueue(new VerifyFaceAction(true));
            mActionQueue.enqueue(new StateProgressAction(getId(), 0));
        } else if (type == SettingManager.IDCARD_VERIFICATION_MODE_FACE_FP){
            mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.LIGHT_ON));
            mActionQueue.enqueue(new VerifyFaceAction(true));
            mActionQueue.enqueue(new StateProgressAction(getId(), 0));
            mActionQueue.enqueue(new VerifyFingerprintAction());
            mActionQueue.enqueue(new StateProgressAction(getId(), 0));
        } else if (type == SettingManager.IDCARD_VERIFICATION_MODE_FP_FACE) {
            // Fingerprint runs first on this path, so LIGHT_ON comes only after its progress step
            // and the light covers just the face step.
            mActionQueue.enqueue(new VerifyFingerprintAction());
            mActionQueue.enqueue(new StateProgressAction(getId(), 0));
            mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.LIGHT_ON));
            mActionQueue.enqueue(new VerifyFaceAction(true));
            mActionQueue.enqueue(new StateProgressAction(getId(), 0));
        } else if (type == SettingManager.IDCARD_VERIFICATION_MODE_FACE_CTID) {
            mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.LIGHT_ON));
            mActionQueue.enqueue(new VerifyFaceAction(true));
            mActionQueue.enqueue(new StateProgressAction(getId(), 0));
            // This progress step passes 0, while CtidVerificationActionGroup passes 1 after its
            // CtidAuthAction.
            mActionQueue.enqueue(new CtidAuthAction());
            mActionQueue.enqueue(new StateProgressAction(getId(), 0));
        }

        // LIGHT_OFF is queued even when the type added no LIGHT_ON. Being COERCIVE, it is where
        // popCoerciveAction() stops when called from any earlier step.
        mActionQueue.enqueue(new PeripheralAction(Action.Level.COERCIVE, PeripheralAction.Operation.LIGHT_OFF));
        mActionQueue.enqueue(new DuplicatedAuthenticationAction());
        mActionQueue.enqueue(new DisplayResultAction());
        mActionQueue.enqueue(new PrintAction());
        mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.OPEN_DOOR));
        // Once LIGHT_OFF is removed, popCoerciveAction() skips the duplicate, display, print and
        // door steps and stops at this last COERCIVE action.
        mActionQueue.enqueue(new EntityAction(Action.Level.COERCIVE));
    }

    @Override
    public int getId() {
        // Same id as IdCardVerificationActionGroup, but equals() also compares the class.
        return VerifyType.TYPE_IDCARD;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
