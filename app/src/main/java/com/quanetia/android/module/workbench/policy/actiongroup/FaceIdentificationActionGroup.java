/*
 * Builds the face identification run, which turns the light on, identifies the face, opens the
 * door, turns the light off, checks for duplicates, shows the result and records the entity.
 * Because no arguments are read, every reset() refills the queue with the same seven steps.
 */
package com.quanetia.android.module.workbench.policy.actiongroup;

import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.module.workbench.policy.action.Action;
import com.quanetia.android.module.workbench.policy.action.DisplayResultAction;
import com.quanetia.android.module.workbench.policy.action.DuplicatedAuthenticationAction;
import com.quanetia.android.module.workbench.policy.action.EntityAction;
import com.quanetia.android.module.workbench.policy.action.IdentifyFaceAction;
import com.quanetia.android.module.workbench.policy.action.PeripheralAction;

public class FaceIdentificationActionGroup extends ActionGroup {
    /**
     * This is the lowest PRIORITY of the groups shown, and getPriority() returns it unchanged.
     */
    public static final int PRIORITY = 10;

    /**
     * Ten constructor-less groups use super(), leaving mArgs null.
     */
    public FaceIdentificationActionGroup() {
        super();
    }

    @Override
    public void initialize() {
        // Seven actions, so capacity is 7. The light is on only around face identification, and
        // LIGHT_OFF is COERCIVE.
        mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.LIGHT_ON));
        mActionQueue.enqueue(new IdentifyFaceAction());
        mActionQueue.enqueue(new PeripheralAction(PeripheralAction.Operation.OPEN_DOOR));
        // LIGHT_OFF comes after OPEN_DOOR. If popCoerciveAction() is called while
        // IdentifyFaceAction is at the head, it drops that action and OPEN_DOOR and stops here.
        mActionQueue.enqueue(new PeripheralAction(Action.Level.COERCIVE, PeripheralAction.Operation.LIGHT_OFF));
        mActionQueue.enqueue(new DuplicatedAuthenticationAction());
        mActionQueue.enqueue(new DisplayResultAction());
        mActionQueue.enqueue(new EntityAction(Action.Level.COERCIVE));
    }

    @Override
    public int getId() {
        return VerifyType.TYPE_FACE;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
