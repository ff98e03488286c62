/*
 * Runs a verification procedure as a first-in, first-out queue of Action steps. A subclass's
 * initialize() fills mActionQueue, and the constructor then records the resulting step count as
 * the capacity. A caller reads the head step with pop() and takes it off with remove(), or calls
 * popCoerciveAction() to skip ahead to the next COERCIVE step. getProgress() compares the steps
 * still queued against that capacity. reset() empties the queue and refills it from the same
 * arguments, while destroy() empties it and releases both the arguments and the queue.
 */
package com.quanetia.android.module.workbench.policy.actiongroup;

import com.quanetia.android.module.workbench.policy.action.Action;

import java.util.Arrays;

public abstract class ActionGroup {
    /**
     * Holds the constructor arguments as passed. Subclasses read them by index in initialize() to
     * choose their steps.
     */
    protected Object[] mArgs;

    protected ActionLinkedQueue mActionQueue;
    private int mCapacity;

    /**
     * mArgs must be assigned before initialize() runs, because subclasses read it there. The
     * capacity is taken right afterwards, so it equals the number of steps first enqueued.
     */
    public ActionGroup(Object... args) {
        mActionQueue = new ActionLinkedQueue();
        mArgs = args;

        initialize();
        mCapacity = count();
    }

    /* groups without arguments keep mArgs null */
    public ActionGroup() {
        this((Object[]) null);
    }

    public abstract void initialize();

    public abstract int getId();

    public abstract int getPriority();

    public Action pop() {
        return mActionQueue.peek();
    }

    public Action remove() {
        return mActionQueue.dequeue();
    }

    public boolean isEmpty() {
        if (mActionQueue == null) {
            return true;
        } else {
            return mActionQueue.peek() == null;
        }
    }

    /**
     * Dequeues every non-COERCIVE step at the head until it finds a COERCIVE one, which it returns
     * without removing. If none is found, the queue ends empty and null is returned. For example,
     * with [face check, OPEN_DOOR, LIGHT_OFF(COERCIVE)], the first two steps are dequeued and
     * LIGHT_OFF is returned.
     */
    public Action popCoerciveAction() {
        Action action;
        do {
            action = mActionQueue.peek();
            if (action != null && action.getLevel() == Action.Level.COERCIVE) {
                return action;
            }
            // On an empty queue, this dequeue returns null and the loop condition then ends the
            // loop.
            mActionQueue.dequeue();
        } while (action != null);
        return null;
    }

    public void clear() {
        while (mActionQueue.dequeue() != null);
        mActionQueue.clear();
    }

    /**
     * mCapacity keeps its constructor value. The shown subclasses enqueue the same steps for the
     * same mArgs, so progress restarts from 0.
     */
    public void reset() {
        clear();
        initialize();
    }

    public int count() {
        return mActionQueue.size();
    }

    public int capacity() {
        return mCapacity;
    }

    /**
     * Gives the fraction of steps consumed. With capacity 10 and 4 steps left, (10 - 4) / 10 =
     * 0.6. An empty queue, or a capacity of 0, reports 1.
     */
    public float getProgress() {
        int remain = count();
        if (mCapacity <= 0 || remain == 0) {
            return 1f;
        } else {
            return (mCapacity - remain) * 1.0f / mCapacity;
        }
    }

    public void destroy() {
        clear();

        mArgs = null;
        mActionQueue = null;
    }

    /**
     * Equality needs the same id, class and arguments, so a group is reused only for the same
     * steps; for example, the QR-code CTID group is not the name and number CTID group.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof ActionGroup)) return false;

        ActionGroup actionGroup = (ActionGroup) obj;
        return getId() == actionGroup.getId() && getClass() == actionGroup.getClass()
                && Arrays.equals(mArgs, actionGroup.mArgs);
    }
}
