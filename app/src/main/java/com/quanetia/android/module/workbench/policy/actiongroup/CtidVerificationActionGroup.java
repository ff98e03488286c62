/*
 * Builds the CTID procedure in one of two forms, chosen by the boolean in mArgs[0]. Both forms
 * switch the light on, detect a face, authenticate, switch the light off, show the result and open
 * the door. The QR-code form authenticates with QrcodeAuthAction. The other form uses
 * CtidAuthAction and adds the duplicate check, printing and the entity step.
 */
package com.quanetia.android.module.workbench.policy.actiongroup;

import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.module.workbench.policy.action.Action;
import com.quanetia.android.module.workbench.policy.action.DetectFaceAction;
import com.quanetia.android.module.workbench.policy.action.DisplayResultAction;
import com.quanetia.android.module.workbench.policy.action.DuplicatedAuthenticationAction;
import com.quanetia.android.module.workbench.policy.action.EntityAction;
import com.quanetia.android.module.workbench.policy.action.PeripheralAction;
import com.quanetia.android.module.workbench.policy.action.PrintAction;
import com.quanetia.android.module.workbench.policy.action.StateProgressAction;
import com.quanetia.android.module.workbench.policy.action.ctid.CtidAuthAction;
import com.quanetia.android.module.workbench.policy.action.ctid.QrcodeAuthAction;

public class CtidVerificationActionGroup extends ActionGroup {
    private static final String TAG = "CtidVerificationActionGroup";

    /**
     * This is the largest priority value among these groups, one above the ID-card group's 1000.
     */
    public static final int PRIORITY = 1001;

    /* false: CTID; true: QRCODE */
    public CtidVerificationActionGroup(boolean isQrcode) {
        // The flag is boxed into mArgs and read back in initialize(), which runs during this super
        // call.
        super(isQrcode);
    }

    @Override
    public void initialize() {
        // Unboxes a Boolean. The only constructor stores a boolean here, so the cast holds.
        boolean isQrcode = (boolean) mArgs[0];

        // Unlike the card groups, LIGHT_ON is COERCIVE here, so popCoerciveAction() can stop on
        // it.
        mActionQueue.enqueue(new PeripheralAction(Action.Level.COERCIVE, PeripheralAction.Operation.LIGHT_ON));
        if (isQrcode) {
            // Only the QR-code form reports progress before face detection.
            mActionQueue.enqueue(new StateProgressAction(getId(), 0));
        }
        mActionQueue.enqueue(new DetectFaceAction());
        mActionQueue.enqueue(new StateProgressAction(getId(), 0));
        if (isQrcode) {
            /* verify the qrcode */
            mActionQueue.enqueue(new QrcodeAuthAction());
            // Progress steps after authentication pass 1 instead of 0.
            mActionQueue.enqueue(new StateProgressAction(getId(), 1));
            mActionQueue.enqueue(new PeripheralAction(Action.Level.COERCIVE, PeripheralAction.Operation.LIGHT_OFF));
            mActionQueue.enqueue(new DisplayResultAction());
            // The QR-code form ends with the door step and has no EntityAction, so no COERCIVE
            // step comes after LIGHT_OFF. Its capacity is 9, against 11 for the CTID form.
            mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.OPEN_DOOR));
        } else {
            mActionQueue.enqueue(new CtidAuthAction());
            mActionQueue.enqueue(new StateProgressAction(getId(), 1));
            mActionQueue.enqueue(new PeripheralAction(Action.Level.COERCIVE, PeripheralAction.Operation.LIGHT_OFF));
            mActionQueue.enqueue(new DuplicatedAuthenticationAction());
            mActionQueue.enqueue(new DisplayResultAction());
            mActionQueue.enqueue(new PrintAction());
            // In the CTID form, the door opens after printing and before the COERCIVE entity step.
            mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.OPEN_DOOR));
            mActionQueue.enqueue(new EntityAction(Action.Level.COERCIVE));
        }
    }

    @Override
    public int getId() {
        return VerifyType.TYPE_CTID;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
