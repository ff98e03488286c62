/*
 * Holds Action values in a singly linked first-in, first-out queue with a running size. enqueue
 * appends at rear, while dequeue and peek work at front, and both return null on an empty queue
 * instead of throwing. front and rear are null together exactly when the queue is empty.
 */
package com.quanetia.android.module.workbench.policy.actiongroup;

import com.quanetia.android.module.workbench.policy.action.Action;

public class ActionLinkedQueue {
    private ActionQueueNode front;
    private ActionQueueNode rear;
    private int size;

    public ActionLinkedQueue() {
        size = 0;
        rear = front = null;
    }

    /**
     * Drops the references to both ends at once without walking the nodes.
     */
    public void clear() {
        rear = front = null;
        size = 0;
    }

    public void enqueue(Action data) {
        // Relies on front and rear being null together, so the first node becomes both ends.
        if (rear == null && front == null) {
            rear = new ActionQueueNode(data);
            front = rear;
            size++;
        } else {
            ActionQueueNode newNode = new ActionQueueNode(data);
            rear.next = newNode;
            rear = rear.next;
            size++;
        }
    }

    public Action dequeue() {
        if (front == null) { //Queue is empty (front = null); no element can be dequeued
            return null;
        } else if (front == rear) { //Queue contains only one node (front = rear)
            Action ret = front.data;
            // rear must be cleared as well, or the next enqueue would link onto a node that is no
            // longer in the queue.
            front = null;
            rear = null;
            size--;
            return ret;
        } else {
            Action ret = front.data;
            // rear still points at the tail, so only front moves.
            front = front.next;
            size--;
            return ret;
        }
    }

    public Action peek() {
        if (front == null) {
            return null;
        } else {
            return front.data;
        }
    }

    public int size() {
        return size;
    }



    static class ActionQueueNode {
        Action data;
        ActionQueueNode next;

        public ActionQueueNode() {
            this(null, null);
        }

        public ActionQueueNode(Action data) {
            this(data, null);
        }

        public ActionQueueNode(Action data, ActionQueueNode next) {
            this.data = data;
            this.next = next;
        }
    }
}
