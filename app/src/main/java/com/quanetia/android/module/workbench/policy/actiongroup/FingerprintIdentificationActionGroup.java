/*
 * Builds the fingerprint identification run, which identifies the fingerprint, opens the door,
 * checks for duplicates, shows the result and records the entity, with no light or progress steps.
 * Capacity is 5, so after three removals getProgress() gives (5-2)/5 = 0.6.
 */
package com.quanetia.android.module.workbench.policy.actiongroup;

import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.module.workbench.policy.action.Action;
import com.quanetia.android.module.workbench.policy.action.DisplayResultAction;
import com.quanetia.android.module.workbench.policy.action.DuplicatedAuthenticationAction;
import com.quanetia.android.module.workbench.policy.action.EntityAction;
import com.quanetia.android.module.workbench.policy.action.IdentifyFingerprintAction;
import com.quanetia.android.module.workbench.policy.action.PeripheralAction;

public class FingerprintIdentificationActionGroup extends ActionGroup {
    /**
     * Priority constant; the group is identified separately by getId().
     */
    public static final int PRIORITY = 100;

    public FingerprintIdentificationActionGroup() {
        super();
    }

    @Override
    public void initialize() {
        // Five actions, so capacity is 5. Only EntityAction is COERCIVE.
        mActionQueue.enqueue(new IdentifyFingerprintAction());
        // OPEN_DOOR is not COERCIVE. A popCoerciveAction() call after a failed identification
        // drops it along with the duplicate check and the result display.
        mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.OPEN_DOOR));
        mActionQueue.enqueue(new DuplicatedAuthenticationAction());
        mActionQueue.enqueue(new DisplayResultAction());
        mActionQueue.enqueue(new EntityAction(Action.Level.COERCIVE));
    }

    @Override
    public int getId() {
        // mArgs stays null for every instance, so equals() treats any two of these groups as
        // equal.
        return VerifyType.TYPE_FP;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
