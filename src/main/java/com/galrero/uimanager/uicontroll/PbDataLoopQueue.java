/*
 * Unbounded FIFO that hands PbDataCommand objects from enqueuing threads to worker threads blocked
 * in getCommand. Nulls are dropped on entry, so a null from getCommand always means the waiting
 * thread was interrupted.
 */
package com.galrero.uimanager.uicontroll;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queue of module callbacks, taken by the PbDataLoopThread workers.
 */
public class PbDataLoopQueue {
    private final LinkedBlockingQueue<PbDataCommand> queue = new LinkedBlockingQueue<PbDataCommand>();

    public void enqueue(PbDataCommand command) {
        if (command != null) {
            // The queue is unbounded, so offer neither rejects nor blocks the caller.
            queue.offer(command);
        }
    }

    /** Waits for the next command; null when the waiting thread is interrupted. */
    public PbDataCommand getCommand() {
        try {
            return queue.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

    public int getQueueSize() {
        // A snapshot only: other threads may change the count before the caller acts on it.
        return queue.size();
    }
}
