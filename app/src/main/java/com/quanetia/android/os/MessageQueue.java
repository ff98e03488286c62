package com.quanetia.android.os;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * First-in first-out queue that can also be read and cut by index. Not synchronized: callers
 * guard it.
 *
 * @param <T> the kind of message
 */
public class MessageQueue<T> {

    private final LinkedList<T> mQueue = new LinkedList<T>();

    /**
     * Adds message at the tail.
     */
    public void enqueue(T message) {
        mQueue.addLast(message);
    }

    /**
     * Removes and returns the head, or null when the queue is empty.
     */
    public T dequeue() {
        return mQueue.pollFirst();
    }

    /**
     * Returns the head without removing it; throws NoSuchElementException when the queue is
     * empty.
     */
    public T peek() {
        return mQueue.getFirst();
    }

    public T get(int index) {
        return mQueue.get(index);
    }

    public T remove(int index) {
        return mQueue.remove(index);
    }

    /**
     * A copy of the messages, head first.
     */
    public List<T> list() {
        return new ArrayList<T>(mQueue);
    }

    public Iterator<T> iterator() {
        return mQueue.iterator();
    }

    public void clear() {
        mQueue.clear();
    }

    public boolean isEmpty() {
        return mQueue.isEmpty();
    }

    public int size() {
        return mQueue.size();
    }
}
