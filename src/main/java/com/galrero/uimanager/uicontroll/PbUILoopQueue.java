/*
 * Unbounded FIFO of page commands with the same contract as the data queue: nulls are refused on
 * entry, and getCommand blocks until a command arrives or the thread is interrupted.
 */
package com.galrero.uimanager.uicontroll;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queue of page commands, taken by PbUILoopThread.
 */
public class PbUILoopQueue {
    private final LinkedBlockingQueue<PbUICommand> queue = new LinkedBlockingQueue<PbUICommand>();

    public void enqueue(PbUICommand command) {
        if (command != null) {
            // The queue is unbounded, so offer never rejects or blocks.
            queue.offer(command);
        }
    }

    /** Waits for the next command; null when the waiting thread is interrupted. */
    public PbUICommand getCommand() {
        try {
            return queue.take();
        } catch (InterruptedException e) {
            return null;
        }
    }
}
